/*
 * Wraps a MuPDFCore for one PDF file and renders page regions away from the caller's thread. open
 * builds the core. getPageBitmapAsync claims the single pending-render flag, stamps a fresh token
 * and registers the document with the library. It then posts the drawing to the library's worker
 * thread, which reports through onPageBitmapReady. cancelGetPageBitmap clears the token and the
 * flag so that a render already posted returns without reporting. close hands the core's release
 * to that same worker thread instead of destroying it on the caller's thread.
 */
package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;

import android.graphics.Bitmap;

import com.adobe.mupdf.MuPDFCore;

/**
 * PdfDocument of {@link TetraPdfLibrary}: opened by {@link #open()}, rendered only through
 * getPageBitmapAsync, which hands the page to the advise sinks from the library's worker thread.
 * The bitmap handed over is the engine's own; sinks copy it.
 */
public class TetraPdfDocument extends PdfDocument
{
	/**
	 * Null until open succeeds and again once the worker has released it; a posted render checks
	 * it for null and skips drawing after close.
	 */
	private MuPDFCore _core = null;
	/**
	 * Volatile because it is written on the caller's thread and read on the worker. A render runs
	 * only if this still holds the exact object it was posted with. For example, request A is
	 * posted, then cancelled, then request B is posted: A's runnable sees B's token and returns.
	 */
	private volatile Object _renderToken = null;

	public TetraPdfDocument(TetraPdfLibrary pdfLibrary, String filePath)
	{
		super(pdfLibrary, filePath);
	}

	/**
	 * Opens the file; false when it can't be read as a PDF.
	 */
	@Override
	public synchronized boolean open()
	{
		try
		{
			// The constructor throws on a file it can't parse, which lands in the catch and leaves
			// _core null.
			_core = new MuPDFCore(null, _filePath);
			_opened = true;
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + _filePath);
			_opened = false;
		}
		return _opened;
	}

	@Override
	public synchronized void close()
	{
		// The base class closes first, inside the same lock as open, so open and close never
		// interleave.
		super.close();

		// released on the worker thread, after any render already posted
		_pdfLibrary.postToWorkerThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The null check makes a second close, or a close after a failed open, do nothing.
				if (_core != null)
				{
					_core.onDestroy();
					// Once this is null, any render posted after this runnable returns early
					// through its own null check.
					_core = null;
				}
			}
		});
	}

	/**
	 * Returns null: this engine renders only through getPageBitmapAsync.
	 */
	@Override
	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pageBitmapRequest)
	{
		return null;
	}

	/**
	 * Renders the requested region on the worker thread and reports it through onPageBitmapReady
	 * with status 0, 7 when out of memory or 1 when the page can't be drawn.
	 */
	@Override
	public void getPageBitmapAsync(final PdfPageBitmapRequest pageBitmapRequest)
	{
		// one render at a time
		if (!_renderPending.compareAndSet(false, true))
		{
			// compareAndSet turns false into true atomically, so of two racing callers only one
			// posts a render and the other throws.
			throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
		}
		// A new object each call, compared by identity, so no two requests share a token.
		final Object renderToken = new Object();
		_renderToken = renderToken;

		// Makes this the library's current document, which also takes a reference on it.
		_pdfLibrary.onGetPageBitmap(this);

		_pdfLibrary.postToWorkerThread(new Runnable()
		{
			@Override
			public void run()
			{
				// canceled or closed meanwhile: nobody waits for the result
				if (!_renderPending.get() || _renderToken != renderToken || _core == null)
				{
					return;
				}

				// The page size at the requested zoom, rounded to whole pixels: a declared width
				// of 768 at zoom 1.5 gives 1152.
				int scaledPageWidth = (int)Math.round(pageBitmapRequest.declaredSize.width * pageBitmapRequest.zoomLevel);
				int scaledPageHeight = (int)Math.round(pageBitmapRequest.declaredSize.height * pageBitmapRequest.zoomLevel);
				Bitmap bitmap = null;
				int status;
				try
				{
					// The bitmap covers only srcRect, not the whole scaled page; drawPage gets the
					// region's offset and size within the scaled page. At four bytes per pixel a
					// 512×512 region takes 1 MiB, and a failed allocation becomes status 7.
					bitmap = Bitmap.createBitmap(pageBitmapRequest.srcRect.width(), pageBitmapRequest.srcRect.height(),
						Bitmap.Config.ARGB_8888);
					_core.drawPage(bitmap, pageBitmapRequest.pageNum, scaledPageWidth, scaledPageHeight,
						pageBitmapRequest.srcRect.left, pageBitmapRequest.srcRect.top,
						pageBitmapRequest.srcRect.width(), pageBitmapRequest.srcRect.height(), pageBitmapRequest.isOverlay);
					status = 0;
				}
				catch (OutOfMemoryError e)
				{
					// Nulled so that a failed render never hands a partly drawn bitmap to the
					// sinks.
					bitmap = null;
					status = 7;
				}
				catch (RuntimeException e)
				{
					DpsLog.e(DpsLogCategory.PDF, e, "Failed to draw %s, page %d", _filePath, pageBitmapRequest.pageNum);
					bitmap = null;
					status = 1;
				}

				// Runs on the worker thread, so sinks are called there, not on the thread that
				// asked.
				onPageBitmapReady(pageBitmapRequest.pageNum, status, bitmap, null);
			}
		});
	}

	@Override
	public void cancelGetPageBitmap()
	{
		// The token is cleared before the flag. In the other order, a new request could set its
		// token after the flag was freed, and this line would then wipe that token and silently
		// drop the new render.
		_renderToken = null;
		_renderPending.set(false);
	}
}
