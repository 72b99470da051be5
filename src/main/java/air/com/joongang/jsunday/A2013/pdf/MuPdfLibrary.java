package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.image.BitmapPool;

import android.content.Context;

import javax.inject.Inject;

/**
 * Wrapper for Mupdf library
 * 
 */
public class MuPdfLibrary extends PdfLibrary
{	
    
    @Inject
    static BitmapPool _bitmapPool;
    private static MuPdfWorkerThread _workerThread = null;
	
	/**
	 * Constructing this also replaces the shared static worker thread and document map.
	 */
	public MuPdfLibrary(Context context)
	{
		super(context);
		
        _initialized = true;

        // Create worker thread.
        final Object signal = new Object();
        // Must be ready before use, because post drops actions while the handler is null.
        _workerThread = new MuPdfWorkerThread(signal);
        _workerThread.start();
        
        // wait for worker thread initialization; an interrupt stops waiting
        synchronized (signal)
        {
            try
            {
                // The loop guards against spurious wakeups and against a notify sent before this
                // wait began.
                while (!_workerThread.isReady())
                {
                    signal.wait();
                }
            }
            catch(InterruptedException e)
            {
            }
        }
	}
	
    /**
     * Creates a new PdfDocument.
     *
     * @param filePath The file path to the pdf document.
     * 
     * @return PdfDocument
     */
	@Override
	public synchronized MuPdfDocument newPdfDocument(String filePath)
	{
	    // check null or empty
        if (filePath == null || filePath.isEmpty())
        {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }
	    
        MuPdfDocument pdfDocument = (MuPdfDocument) _pdfDocMap.get(filePath);
        
        if (null == pdfDocument)
        {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
            
            pdfDocument = new MuPdfDocument(this, _bitmapPool, filePath);
            _pdfDocMap.put(filePath, pdfDocument);
        }
        
        // increment ref count
        pdfDocument.AddRef();
        
	    return pdfDocument;
	}
	
	@Override
	public void postToWorkerThread(Runnable action)
	{
		_workerThread.post(action);
	}
}
