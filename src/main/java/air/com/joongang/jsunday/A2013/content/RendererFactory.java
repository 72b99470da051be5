package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.RasterAsset;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.pdf.PdfLibrary;
import air.com.joongang.jsunday.A2013.pdf.PdfManager;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.PrioritizedTaskScheduler;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 각 Renderer를 만들어주는 factory.
 *
 */
@Singleton
public class RendererFactory {

    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;     // for PDF
    private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;  // for JPG

    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    FileUtils _fileUtils;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    PdfManager _pdfManager;
    @Inject
    ThreadUtils _threadUtils;

    /**
     * Creates the schedulers that run the render tasks on the background executor.
     */
    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;

        // allow only 1 PDF task to be submitted for execution at a time
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);

        // allow only 1 JPG task to be submitted for execution at a time
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
    }

    /**
     * Creates a renderer for a PDF or raster asset. PDF renderers created here are not viewport scalable.
     */
    public AbstractRenderer rendererForAsset(Article article, Asset asset) {
        AbstractRenderer result;

        if (asset instanceof PdfAsset) {
            result = new PdfAssetRenderer(
                    article,
                    (PdfAsset) asset, _pdfScheduler,  _pdfManager,
                    /*isViewportScalable*/ false,
                    _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
            result.setContentDeclaredSize(asset.size);

        } else if (asset instanceof RasterAsset){
            result = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler, _bitmapFactory);

        } else {
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }

        return result;
    }

    /**
     * rendererForPdfAsset
     *
     */
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset pdfAsset, boolean isAnchor, boolean isViewportScalable) {
        AbstractRenderer result = new PdfAssetRenderer(article, pdfAsset, _pdfScheduler, _pdfManager, isViewportScalable,
                _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
        result.setContentDeclaredSize(pdfAsset.size);
        return result;
    }

    /**
     * Cancels all submitted tasks and schedules the release of the PDF library's resources.
     */
    public void releaseResources() {
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();

        ListenableFutureTask<Boolean> task = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        // The release is queued on the PDF scheduler after cancelAll, so it runs after any PDF
        // task already running and not during one.
        _pdfScheduler.schedule(task, null);
    }

    /**
     * Creates a Callable object that can be used to call the release resources method.
     * Being created in a static method, the anonymous inner class holds no reference
     * to a RendererFactory instance.
     *
     * @param pdfLib
     * @return
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pdfLib.releaseResources();
                return true;
            }
        };
    }
}
