/*
 * A command-line main that writes an OrmLite table configuration file for the listed preview,
 * model, operation and subscription classes. It uses OrmLiteConfigUtil from OrmLite's Android
 * tools. Any exception escapes main and ends the run.
 */
import air.com.joongang.jsunday.A2013.library.operation.FolioArchive;
import air.com.joongang.jsunday.A2013.library.operation.FolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.FolioUpdate;
import air.com.joongang.jsunday.A2013.library.operation.SectionDownload;
import air.com.joongang.jsunday.A2013.library.operation.SectionUpdate;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewRecord;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.OtherFolioPart;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.model.Subscription;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

// generate the ormlite configuration text file using the ormlite helper utils
public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {

	/**
	 * Only the classes listed here are written to the generated file. A persisted class that is
	 * missing from this list gets no entry.
	 */
	private static final Class<?>[] CLASSES = new Class[] {
		FolioPreviewRecord.class, 
		Folio.class, Article.class, Section.class, OtherFolioPart.class,
		SectionDownload.class, FolioDownload.class, FolioUpdate.class, FolioArchive.class, SectionUpdate.class,
		Subscription.class
	};

    public static void main(String[] args) throws Exception {
        // OrmLite searches for a res/raw directory starting from the current working directory and
        // writes this file name there, so the tool must run from inside the project tree.
        writeConfigFile("ormlite_config.txt", CLASSES);
    }    
}
