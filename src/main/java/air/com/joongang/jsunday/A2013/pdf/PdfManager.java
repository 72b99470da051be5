/*
 * An injectable singleton that returns the PDF engine wrapper chosen by the PdfUtils.enableMuPDF
 * flag. Each engine's library sits in its own holder class, so it is built from the application
 * context only when that engine is first requested. After that, the one instance is shared.
 */
package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.utils.PdfUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * PDF manager wrapper to support multiple PDF engines.
 */
@Singleton
public class PdfManager {

    @Inject
    BackgroundExecutor _backgroundExecutor;
    
    PrioritizedTaskScheduler<Integer> _taskScheduler = new PrioritizedTaskScheduler<Integer>(_backgroundExecutor, 1);
    
    @Inject
    public PdfManager()
    {
    }
	
    public PdfLibrary getPdfLibrary()
    {
    	// Conditional statement checks MuPDF flag
    	return PdfUtils.enableMuPDF ? MuPdfLibraryHolder.muPdfLibraryInstance : TetraPdfLibraryHolder.tetraPdfLibraryInstance;
    }
    
    // Lazily created MuPdfLibrary instance 
    private static class MuPdfLibraryHolder
    {
        /**
         * The JVM initializes the holder class once, so concurrent first calls still create a
         * single instance.
         */
        public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
    }
    
    private static class TetraPdfLibraryHolder
    {
        public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
    }
}
