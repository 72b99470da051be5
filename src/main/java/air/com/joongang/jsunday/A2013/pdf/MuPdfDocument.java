/*
 * Renders pages of one PDF file into bitmaps taken from a shared BitmapPool, using the MuPDF
 * engine. The constructor opens the file and counts its pages at once, so the open state is fixed
 * at construction. getPageBitmapSync draws a requested rectangle of a zoomed page and allows one
 * render at a time through the inherited _renderPending flag. Each render also makes this document
 * the library's current one. close marks the document closed at once but leaves native cleanup to
 * the library's worker thread.
 */
package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.image.BitmapPool;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;

import android.graphics.Bitmap;

import com.adobe.mupdf.MuPDFCore;

public class MuPdfDocument extends PdfDocument
{
    private final BitmapPool _bitmapPool;
    private MuPDFCore _muPdfCore = null;
    private int _numPages = 0;
    
    
    public MuPdfDocument(MuPdfLibrary pdfLibrary, BitmapPool bitmapPool, String filePath)
    {
        super(pdfLibrary, filePath);

        _bitmapPool = bitmapPool;
        
        // Attempt to open the pdf document
        try
        {
            // Any exception while opening or counting pages is swallowed and leaves _opened false,
            // so construction itself does not throw.
            _muPdfCore = new MuPDFCore(null, filePath);
            _numPages = _muPdfCore.countPages();
            _opened = true;
        }
        catch (Exception e)
        {
            _opened = false;
        }
        
        // A file that opens but reports zero pages is logged as invalid, yet it still counts as
        // opened.
        if (!_opened || _numPages == 0)
        {
            DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
        }
    }
    
    @Override
    public synchronized void close()
    {	
    	super.close();
    	
        // native resources are released on the worker thread
        _pdfLibrary.postToWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs on the worker thread after close has already cleared _opened, so later
                // render calls skip drawing.
                closeInternal();
            }
        });
    }
    
    private void closeInternal()
    {
        if (_muPdfCore != null)
        {
            _muPdfCore.onDestroy();
            // Clearing the reference makes a repeated closeInternal do nothing.
            _muPdfCore = null;
        }
    }

    @Override
    public void getPageBitmapAsync(PdfPageBitmapRequest pageBitmapRequest)
    {     
    }
    
    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pageBitmapRequest)
    {
        // This stays null when the document is not open, when the pool gives no bitmap, or when
        // the render was cancelled.
        RefCountedBitmap freshlyRenderedBitmap = null;
        
        if (_opened) 
        {
            
            // one render at a time
            if (!_renderPending.compareAndSet(false, true))
            {
                throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
            }
    
            // Makes this the library's current document, which takes a reference while the
            // previous current document gives one up.
            _pdfLibrary.onGetPageBitmap(this);
            
            // The bitmap is only as large as the requested source rectangle, not the whole page.
            Dimension bitmapSize = new Dimension(pageBitmapRequest.srcRect.width(), pageBitmapRequest.srcRect.height());
    
            // attempt to get the bitmap from BitmapPool and render into it
            try
            {
                freshlyRenderedBitmap = _bitmapPool.getBitmap(bitmapSize, Bitmap.Config.ARGB_8888, false);

                if (freshlyRenderedBitmap != null)
                {
                	// The page is laid out at its declared size times zoom, so 600x800 at zoom 1.5
                	// gives 900x1200. drawPage then copies only the srcRect window at (x, y) of
                	// that scaled page into the bitmap.
                	int scaledPageWidth = (int)Math.round(pageBitmapRequest.declaredSize.width * pageBitmapRequest.zoomLevel);
                	int scaledPageHeight = (int)Math.round(pageBitmapRequest.declaredSize.height * pageBitmapRequest.zoomLevel);
                	Bitmap bitmap = freshlyRenderedBitmap.getBitmap(); 
                	int x = pageBitmapRequest.srcRect.left;
                	int y = pageBitmapRequest.srcRect.top;
                	int width = pageBitmapRequest.srcRect.width();
                	int height = pageBitmapRequest.srcRect.height();

                	_muPdfCore.drawPage(bitmap, pageBitmapRequest.pageNum, scaledPageWidth,
                            scaledPageHeight, x, y, width, height, pageBitmapRequest.isOverlay);
                	
                    // check to see if cancel arrived while rendering
                    if (Thread.interrupted())
                    {
                        // Thread.interrupted also clears the interrupt status. A cancelled render
                        // returns its bitmap to the pool and yields null.
                        freshlyRenderedBitmap.release();
                        freshlyRenderedBitmap = null;
                    }
                }
            }
            catch (Throwable e)
            {
                // the pool's bitmap goes back when drawing fails
                if (freshlyRenderedBitmap != null)
                {
                    freshlyRenderedBitmap.release();
                }
                throw e;
            }
            finally
            {
                // This runs on every exit, including exceptions, so the next request can claim the
                // flag.
                _renderPending.set(false);
            }
        }
        
        return freshlyRenderedBitmap;
    }

    @Override
    public void cancelGetPageBitmap()
    {    
        // This only clears the flag; a render already in progress keeps drawing.
        _renderPending.set(false);
    }
}
