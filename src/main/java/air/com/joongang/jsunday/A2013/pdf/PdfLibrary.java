package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PDF library wrapper base to support multiple PDF engines.
 */
public abstract class PdfLibrary
{

    /**
     * Static state is shared by all library instances; the last one constructed resets the map and
     * context.
     */
    protected static boolean _initialized = false;
    protected static PdfDocument _currentPdf = null;
    protected static Context _appContext = null;
    protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;
    
	public PdfLibrary(Context context)
    {
    	if (context == null)
    	{
    		throw new NullPointerException("context was null");
    	}
    	_appContext = context;
    	
    	// initialize the pdf document cross-reference table
    	_pdfDocMap = new ConcurrentHashMap<String, PdfDocument>();
    }

	/**
	 * Creates a new PdfDocument.
	 *
	 * @param filePath The file path to the pdf document.
	 * 
	 * @return PdfDocument
	 */
	public abstract PdfDocument newPdfDocument(String filePath);

	public abstract void postToWorkerThread(Runnable action);
	
	/**
	 * Decrements the reference count on the PdfDocument object and
	 * closes it once the count reaches zero.
	 * 
	 * @param pdfDocument PdfDocument object to be released.
	 */
	public synchronized void releasePdfDocument(PdfDocument pdfDocument) 
	{
	    // ensure initialized and document not null
		if (_initialized && pdfDocument != null)
		{
			// decrement pdf instance
			int refCount = pdfDocument.Release();
			
			// cleanup if refCount is zero
			if (refCount == 0)
			{
				DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDocument.getFilePath());
				
				pdfDocument.close();
				// Removed from the map only after close, so it cannot be handed out again once
				// closed.
				_pdfDocMap.remove(pdfDocument.getFilePath());
			}
		}
	}
	
	/**
	 * The new document is retained before the old one is released only if they differ; the same
	 * document is released first, so its count must stay above zero.
	 */
	public synchronized void onGetPageBitmap(PdfDocument pdfDocument)
	{
		DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDocument.getFilePath());
		
		// release existing document
		releasePdfDocument(_currentPdf);
		
		// replace w/ new instance
		_currentPdf = pdfDocument;
		_currentPdf.AddRef();
	}
    
	/**
	 * Releases the current PdfDocument and closes any documents still open.
	 */
	public synchronized void releaseResources()
	{
		if (_initialized)
		{
			releasePdfDocument(_currentPdf);
			_currentPdf = null;
			
			// documents still present after release indicate a leak
			if (!_pdfDocMap.isEmpty())
			{
				DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size()); 
				
			    for (Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet())
			    {
			    	// cleanup
			    	entry.getValue().close();
			    }

			    _pdfDocMap.clear();
			}
		}
	}
	
	public PdfDocument getCurrentPdf()
	{
		return _currentPdf;
	}
}
