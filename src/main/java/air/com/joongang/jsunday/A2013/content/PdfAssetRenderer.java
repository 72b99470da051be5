package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.HorizontalJustification;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.ScalingBehavior;
import air.com.joongang.jsunday.A2013.foliomodel.VerticalJustification;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.image.RefCountedPdfBitmap;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.pdf.PdfDocument;
import air.com.joongang.jsunday.A2013.pdf.PdfManager;
import air.com.joongang.jsunday.A2013.pdf.PdfPageBitmapRequest;
import air.com.joongang.jsunday.A2013.pdf.PdfPageBitmapResponse;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.PdfUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.PrioritizedTaskScheduler;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Renders a page of a PDF asset into a bitmap.
 */
public class PdfAssetRenderer extends AbstractRenderer {

    private boolean _isOverlay = false;
    private boolean _isViewportScalable = false;
    private float _scalingFactor = 1.0f;
    private float _anchorScalingFactor = 1.0f;
    /**
     * Fixed at construction from the asset; setScalingFactor clamps the anchor factor to this only
     * for non-viewport-scalable renderers.
     */
    private final float _maxAnchorScalingFactor; // hard limit on _anchorScalingFactor
    /**
     * The viewport used by the previous render; empty until the first render, which lets the first
     * call pass the viewport-consistency check.
     */
    private Rect _prevViewportRect = new Rect();
    private Rect _viewportRect = new Rect();
    private Dimension _contentDeclaredSize = null;
    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;
    private PdfDocumentAdviseSink _sink = null;
    private PdfDocument _pdfDoc = null;
    private final PdfAsset _asset;
    private PdfManager _pdfManager;

    /**
     * Responsible for handling the response (int status, int pageNum, Bitmap bitmap) asynchronously.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {

        /**
         * Status -1 means no response yet; the wait loop in getPageBitmapViaTetra spins while it
         * stays -1, so a callback must store a non-negative status.
         */
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;
        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(Object responseReadySignal)
        {
            _responseReadySignal = responseReadySignal;
        }

        @Override
        public void onPageBitmapReady(int pageNum, int status, Bitmap bitmap, Rect cropBox)
        {
            // The fields are written holding the lock that the waiter reads them under, so once it
            // sees the status it sees the page, bitmap and crop box too.
            synchronized(_responseReadySignal) {
                _status = status;
                _pageNum = pageNum;
                _cropBox = cropBox;
                _bitmap = bitmap;
                _responseReadySignal.notify();
            }
        }
    }

    ThreadUtils _threadUtils;
    BitmapFactory _bitmapFactory;
    final FileUtils _fileUtils;

    /**
     * Called by RendererFactory.
     */
    public PdfAssetRenderer(Article article, PdfAsset asset, PrioritizedTaskScheduler<LoadPriority> executor, PdfManager pdfManager,
        boolean isViewportScalable, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, BitmapFactory bitmapFactory,
        FileUtils fileUtils)
    {
        super(executor);

        // Only the article and its folio are checked; a null asset is not caught here and would
        // fail in calculateMaxAnchorScalingFactor or later.
        if (null == article || null == article.getFolio())
        {
            throw new IllegalArgumentException("Article/Folio is NULL.");
        }

        _isViewportScalable = isViewportScalable;
        _asset = asset;
        _pdfManager = pdfManager;

        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;

        // calculate the cap for _anchorScalingFactor
        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    /**
     * Renders the PDF page on a background thread.
     */
	@Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException
    {
        // make sure doesn't render pdf on the main thread
        if (_threadUtils.isMainThread()) {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // The check runs before _prevViewportRect is updated, so it compares this render's
        // viewport with the last one. An empty previous rect skips the check.
        if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable) {
            // a non-scalable renderer must always render with the same viewport
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }
        _prevViewportRect.set(_viewportRect);

        String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());

        // pageIndex starts with 1. PDF pageNum starts with 0.
        int pageNum = Math.max(_asset.pageIndex - 1, 0);

        // create the request
        PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.filePath = filePath;
        request.pageNum = pageNum;
        request.zoomLevel = _scalingFactor;
        request.anchorZoomLevel = _anchorScalingFactor;
        request.scalingBehavior = _scalingBehavior;
        // The source rect is computed from the current scaling factor and viewport, so
        // setScalingFactor and setViewport must be called before render.
        request.srcRect = calculateSrcRect();
        request.declaredSize = _contentDeclaredSize;
        request.viewportRect = _viewportRect;
        request.windowSize = _windowSize;
        request.horizontalJustification = _horizontalJustification;
        request.verticalJustification = _verticalJustification;
        request.isOverlay = _isOverlay;

        // make getPageBitmap request
        RefCountedPdfBitmap rcPdfBitmap = null;
        PdfPageBitmapResponse response;

        // call appropriate PDF implementation
        if (PdfUtils.enableMuPDF) {
            response = getPageBitmapViaMuPDF(request);
        } else {
            response = getPageBitmapViaTetra(request);
        }

        // A null response is not an error here; render then returns null.
        if (null != response) {
            // handle failures: 7 = out of memory, 6 = canceled, 5 = timed out, 0 = succeeded
            if (response.status == 7) {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (response.status == 6 ||
                    response.status == 5)
            {
                throw new CancellationException("getPageBitmap is canceled.");
            } else if (response.status != 0 || null == response.refPdfBitmap) {
                throw new IllegalStateException("getPageBitmap failed");
            }

            if (response.refPdfBitmap != null) {
                // Store the viewport and scaling factor the PdfBitmap was created with.
                response.refPdfBitmap.setViewport(request.srcRect);
                response.refPdfBitmap.setScalingFactor(_scalingFactor);
                response.refPdfBitmap.setCropBox(response.cropBox);
                rcPdfBitmap = response.refPdfBitmap;
            }
        }

        return rcPdfBitmap;
    }

    /**
     * Requests the page bitmap asynchronously from the Tetra library and waits for the result.
     */
    private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest request) {
        // make sure _pdfDoc is instantiated
        if (null == _pdfDoc) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if (null == _pdfDoc) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // setup the response hander
        final Object responseReadySignal = new Object();
        _sink = new PdfDocumentAdviseSink(responseReadySignal);
        _pdfDoc.attachSink(_sink);

        // open the pdf file
        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d",
                    request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        // start async PDF bitmap operation
        long startTime = System.currentTimeMillis();
        _pdfDoc.getPageBitmapAsync(request);

        // block waiting for response (status -1 = pending) or timeout (15 seconds)
        synchronized (responseReadySignal) {
            // Looping on the status, not on a single wait, covers spurious wakeups and
            // notifications that came before the wait began.
            while (_sink._status == -1) {
                try {
                    responseReadySignal.wait(15000L);
                } catch (InterruptedException e) {
                    // exception can be thrown if the thread is interrupted
                    long timeElapsed = System.currentTimeMillis() - startTime;
                    DpsLog.d(DpsLogCategory.PDF,
                            "getPageBitmap is interrupted: %s, page %d, time %d",
                            request.filePath, request.pageNum, timeElapsed);

                    // Interruption cancels the native request and maps it to status 6, which
                    // render reports as a CancellationException.
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    break;
                }

                // time out if it doesn't get notified by the wait call above
                long timeElapsed = System.currentTimeMillis() - startTime;
                // The 15000 ms limit is measured from the request start, so several short waits
                // still add up to one overall timeout.
                if (timeElapsed >= 15000L) {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d",
                            request.filePath, request.pageNum, timeElapsed);
                    _sink._status = 5;
                }
                if ((_sink._status == 5) ||
                    (_sink._status == 7)) {
                    // if timed out or out of memory, close the doc and release it
                    _pdfDoc.close();

                    // unload sets _pdfDoc to null, so the next render creates and opens a new
                    // document.
                    unload();
                    break;
                }
            }
        }

        // _pdfDoc can be null here after a timeout or out-of-memory unload.
        if (null != _pdfDoc) {
            _pdfDoc.detachSink(_sink);
        }

        // construct the response message
        PdfPageBitmapResponse response = new PdfPageBitmapResponse();
        response.status = _sink._status;
        if (response.status == 0) {
            // A success for a different page is turned into status 1, a generic failure in render.
            if (request.pageNum == _sink._pageNum) {
                response.pageNum = _sink._pageNum;
                if (_sink._bitmap != null) {
                    try {
                        // make a copy of the Bitmap so _sink can be reset
                        response.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        response.cropBox = _sink._cropBox;
                    } catch (OutOfMemoryError e) {
                        // OutOfMemoryError can be thrown while copying the bitmap
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        response.refPdfBitmap = null;
                        response.status = 7;
                    }
                }
            } else {
                // the page number of the returned is bitmap is not what we requested
                long timeElapsed = System.currentTimeMillis() - startTime;
                DpsLog.e(DpsLogCategory.PDF,
                        "getPageBitmap returns invalid pageNum: %s, page %d, time %d",
                        request.filePath, request.pageNum, timeElapsed);
                response.status = 1;
            }
        }
        // Clearing _sink means a later unload detaches null rather than a stale sink.
        _sink = null;

        return response;
    }

    /**
     * Requests the page bitmap synchronously from MuPDF.
     */
    private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest request) {
        RefCountedBitmap rcBitmap = null;
        PdfPageBitmapResponse response = null;

        // make sure _pdfDoc is instantiated
        if (null == _pdfDoc) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if (null == _pdfDoc) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // open the pdf file
        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d",
                    request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        // handle PDF bitmap request
        try {
            // start sync PDF bitmap operation
            rcBitmap = _pdfDoc.getPageBitmapSync(request);

            // create response message
            response = new PdfPageBitmapResponse();
            // A null bitmap from the sync call is treated as cancellation, status 6.
            if (null != rcBitmap) {
                response.status = 0;
                response.refPdfBitmap = rcBitmap.toPdf();
                response.cropBox = null; // not set for MuPDF
            } else {
                response.refPdfBitmap = null;
                response.status = 6;
            }
        } catch (OutOfMemoryError e) {
            DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
            if (null == response) {
                response = new PdfPageBitmapResponse();
            }
            response.refPdfBitmap = null;
            response.status = 7;
        } finally {
            // release the source bitmap
            if (null != rcBitmap) {
                // The source is always released in finally; the PDF bitmap from toPdf is what the
                // caller keeps.
                rcBitmap.release();
            }
        }

        return response;
    }

    /**
     * @return Whether or not this Renderer takes viewports.
     */
    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
        if (!_isViewportScalable) {
            // For non viewport scalable pdf views, update only the anchor zoom level and
            // limit it by the max anchor scaling factor.
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
            _scalingFactor = _anchorScalingFactor;
        } else {
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = scalingFactor;
        }
    }

    @Override
    public void setViewport(Rect viewport) {
        if (!_isViewportScalable) {
            throw new IllegalStateException("Only viewport scalable renderers " +
                  "take viewports. Non-viewport scalable renderers will render the entire pdf");
        }

        // A null or empty viewport is ignored, keeping the last valid one.
        if ((viewport != null) && !viewport.isEmpty()) {
            _viewportRect.set(viewport);
        }
    }

    @Override
    public Rect getViewport() {
        return _viewportRect;
    }

    /**
     * Updates PdfAssetRenderer's local copy of the declared content size.
     * @param declaredSize
     */
    @Override
    public void setContentDeclaredSize(Dimension declaredSize) {
        _contentDeclaredSize = declaredSize;
    }

    @Override
    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
        // Setting a scaling behavior also marks the renderer as an overlay, which changes how
        // calculateSrcRect picks the source rect.
        _isOverlay = true;
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public void setWindowSize(Dimension winSize) {
        _windowSize = winSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
        _horizontalJustification = horizontalJustification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) {
        _verticalJustification = verticalJustification;
    }

    @Override
    public void unload() {
        if (null != _pdfDoc ) {
            // Detaching before release keeps the library from calling a sink on a freed document.
            _pdfDoc.detachSink(_sink);
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    private Rect calculateSrcRect()
    {
        // The full page at the current scale, for example a 768x1024 asset at 1.5 gives 1152x1536.
        int scaledW = Math.round(_asset.size.width * _scalingFactor);
        int scaledH = Math.round(_asset.size.height * _scalingFactor);
        Rect srcRect = new Rect(0, 0, scaledW, scaledH);

        if(_isOverlay)
        {
            // Overlays get their rect from PdfUtils and do not start from the full scaled page.
            srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(
                _windowSize, _asset.size, _viewportRect, _scalingBehavior,
                _scalingFactor, _verticalJustification, _horizontalJustification);
        }
        else if (_viewportRect != null && !_viewportRect.isEmpty()) {
            // Rect.intersect leaves srcRect unchanged when the two do not overlap.
            srcRect.intersect(_viewportRect);
        }

        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
            srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
            _windowSize != null ? _windowSize.width : 0, _windowSize != null ? _windowSize.height : 0,
            _viewportRect != null ? _viewportRect.left : 0, _viewportRect != null ? _viewportRect.top : 0,
            _viewportRect != null ? _viewportRect.right : 0, _viewportRect != null ? _viewportRect.bottom : 0);

        return srcRect;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
