package air.com.joongang.jsunday.A2013.persistence;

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

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens the app's database. The tables are made from the classes' ORMLite annotations; an old
 * database is first brought up to date by UpgradeHelper.
 */
@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper
{
	public static final String DATABASE_NAME = "viewer.db";
	/**
	 * UpgradeHelper.upgradeDatabase holds one step per version below this one.
	 */
	public static final int DATABASE_VERSION = 7;

	/**
	 * Every persisted class, as ViewerDatabaseConfigUtil lists them; a class that is stored later
	 * is added here.
	 */
	static final Class<?>[] CLASSES = new Class<?>[] {
		FolioPreviewRecord.class,
		Folio.class, Article.class, Section.class, OtherFolioPart.class,
		SectionDownload.class, FolioDownload.class, FolioUpdate.class, FolioArchive.class, SectionUpdate.class,
		Subscription.class
	};

	private final UpgradeHelper _upgradeHelper;

	@Inject
	public ApplicationOpenHelper(Context context, UpgradeHelper upgradeHelper)
	{
		// Raising DATABASE_VERSION makes the next open call onUpgrade with the stored version and
		// this one. The null cursor factory means the default one.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		_upgradeHelper = upgradeHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
		// A new database gets every table in CLASSES.
		createMissingTables(connectionSource);
	}

	/**
	 * The upgrade steps may drop tables or run on a database that never had some of them, so every
	 * table that is missing afterwards is created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		_upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
		createMissingTables(connectionSource);
	}

	private void createMissingTables(ConnectionSource connectionSource)
	{
		try
		{
			for (Class<?> clazz : CLASSES)
			{
				// An existing table is left as it is, so a column added to a class reaches an old
				// database only through an upgrade step.
				TableUtils.createTableIfNotExists(connectionSource, clazz);
			}
		}
		catch (SQLException e)
		{
			// onCreate and onUpgrade can't throw SQLException, so the failure goes out unchecked.
			// The database is unusable without its tables.
			throw new IllegalStateException("Unable to create the database tables", e);
		}
	}
}
