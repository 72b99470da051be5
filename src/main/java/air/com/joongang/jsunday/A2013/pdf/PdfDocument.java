package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reference-counted base for engine-specific PDF documents.
 */
public abstract class PdfDocument
{
	// required
	protected final PdfLibrary _pdfLibrary;
	protected final String _filePath;
    
	// optional
	protected int _refCount = 0;
    /**
     * Sinks are held once each; changes happen under the instance lock.
     */
    protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>(); // enable multi clients
    /**
     * Engines use compareAndSet on this to allow one render at a time.
     */
    protected AtomicBoolean _renderPending = new AtomicBoolean(false); // service one request at a time
    protected volatile boolean _opened = false;
    
	    
	public PdfDocument(PdfLibrary pdfLibrary, String filePath)
    {
        this._pdfLibrary = pdfLibrary;
        this._filePath = filePath;
    }
	    
    /**
     * Increments the reference count on the PdfDocument object.
     */
    public synchronized void AddRef()
    {
        _refCount++;
    }
	    
    /**
     * Decrements the reference count on the PdfDocument object.
     * This method should preferably be called through PdfLibrary.releasePdfDocument.
     * 
     * @return Reference count after decrement
     */
    public synchronized int Release()
    {
        if (0 < _refCount)
        {
            _refCount--;
            return _refCount;
        }

        throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
    }
    
    /**
     * Attach a new advise sink for the PdfDocument events.
     * 
     * @param sink A new advise sink
     */
    public synchronized void attachSink(IPdfDocumentAdviseSink sink)
    {
        if (null != sink)
        {
            // Skips duplicates so each sink is notified only once.
            if (!_sinkList.contains(sink))
            {
                _sinkList.add(sink);
            }
        }
    }
    
    /**
     * Detach advise sink for the PdfDocument events.
     * 
     * @param sink Detaching advise sink
     */
    public synchronized void detachSink(IPdfDocumentAdviseSink sink)
    {
        if (null != sink)
        {
            if (_sinkList.contains(sink))
            {
                _sinkList.remove(sink);
            }
        }
    }
    
    /**
     * Opens this document.
     * @return whether it is open: an engine that opens on construction has nothing more to do
     */
    public boolean open()
    {
        return _opened;
    }
    
    /**
     * Returns status of the {@code PdfDocument}.
     * @return true if the {@code PdfDocument} was opened successfully.
     */
    public boolean isOpened()
    {
        return _opened;
    }
        
    /**
     * Closes this document.
     */
    public synchronized void close()
    {
        // clear _renderPending flag
    	_renderPending.set(false);
        _opened = false;
    }
        
    /**
     * Gets the file path of this pdf document.
     * 
     * @return filePath
     */
    public String getFilePath()
    {
        return _filePath;
    }
    
    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pageBitmapRequest);
    public abstract void getPageBitmapAsync(PdfPageBitmapRequest pageBitmapRequest); 
    public abstract void cancelGetPageBitmap();
    
    /**
     * Notification when a bitmap is ready to be used.
     * 
     * @param pageNum The page number related to this bitmap.
     * @param status The result of the update.
     * @param bitmap The {@code Bitmap} containing the result.
     * @param cropBox The crop box of the page.
     */
    public void onPageBitmapReady(int pageNum, int status, Bitmap bitmap, Rect cropBox)
    {	  
    	// reset pending flag
    	_renderPending.set(false);
   
    	// make copy to avoid race condition!
        List<IPdfDocumentAdviseSink> sinkListCopy;
        synchronized (this)
        {
        	sinkListCopy = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
        }
        
        // notify all
        for (IPdfDocumentAdviseSink sink : sinkListCopy)
        {
            sink.onPageBitmapReady(pageNum, status, bitmap, cropBox);
        }
    }
}
