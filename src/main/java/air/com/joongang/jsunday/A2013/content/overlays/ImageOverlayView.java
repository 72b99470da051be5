/*
 * Draws an image overlay inside an article, from either a raster or a PDF asset. The constructor
 * chooses between two modes. With asset scaling, sizing and drawing are left to AssetView.
 * Otherwise the view works out the overlay's and the asset's dimensions for the given orientation
 * and passes them, with the scaling and justification settings, to the renderer. onDraw then takes
 * over the latest posted bitmap, positions it with updateRects and fills the space around it with
 * the overlay's background colour. The rect and dimension fields are null in asset-scaling mode,
 * so only the non-asset-scaling paths use them.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.content.AbstractRenderer;
import air.com.joongang.jsunday.A2013.content.AssetView;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.ImageOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.RasterAsset;
import air.com.joongang.jsunday.A2013.foliomodel.ScalingBehavior;
import air.com.joongang.jsunday.A2013.image.RefCountedPdfBitmap;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.PdfUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public class ImageOverlayView extends AssetView implements IOverlayView
{
    /**
     * The view's own area from (0,0). It starts at the overlay bounds for the orientation, and
     * onSizeChanged replaces it.
     */
    private final Rect _screenRect;
    /**
     * Starts at the asset's declared size. It is replaced by a PDF bitmap's crop box once one is
     * drawn, and that value is kept for later frames.
     */
    private final Rect _cropBox;
    /**
     * The area the content occupies inside the view. It keeps its last value when PdfUtils returns
     * null.
     */
    private final Rect _overlayRect;
    private final Dimension _overlayDimensions;
    private final Dimension _assetDimensions;
    private final ImageOverlay _overlay;
    private final Article _article;
    private final Background _background = new Background();
    private final boolean _useAssetScaling;

    /**
     * Four reusable rects and one paint for the margins around the overlay, so onDraw does not
     * allocate on every frame.
     */
    private class Background
    {
        public final Rect above = new Rect();
        public final Rect bottom = new Rect();
        public final Rect left = new Rect();
        public final Rect right = new Rect();
        public final Paint paint = new Paint();

        public Background()
        {
        }
    }

    public ImageOverlayView(final Context context,
                            final Article article,
                            final ImageOverlay overlay,
                            final Asset asset,
                            final Orientation orientation,
                            final AbstractRenderer renderer,
                            final LoadPriority.ContentType contentType,
                            final SignalFactory signalFactory,
                            final boolean useAssetScaling)
    {
        super(context, asset, renderer, contentType, signalFactory);

        // The checks run after super because a constructor must call super first, so AssetView is
        // already set up with the asset.
        if (article == null)
        {
            throw new IllegalArgumentException("Article is null");
        }

        if (overlay == null)
        {
            throw new IllegalArgumentException("Overlay is null");
        }

        _article = article;
        _overlay = overlay;
        _useAssetScaling = useAssetScaling;

        // If we're using assetScaling to render then we don't need any of this stuff.
        if (_useAssetScaling)
        {
            _screenRect = null;
            _cropBox = null;
            _overlayRect = null;
            _overlayDimensions = null;
            _assetDimensions = null;
        }
        else
        {            
            _screenRect = new Rect();
            _cropBox = new Rect();
            _overlayRect = new Rect();


            // Any orientation other than PORTRAIT uses the landscape bounds.
            if (orientation == Orientation.PORTRAIT)
            {
                _screenRect.set(0, 0, _overlay.portraitBounds.width(), _overlay.portraitBounds.height());
                _overlayDimensions = new Dimension(_overlay.portraitBounds.width(), _overlay.portraitBounds.height());
            }
            else
            {
                _screenRect.set(0, 0, _overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
                _overlayDimensions = new Dimension(_overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
            }

            // For raster assets the size is taken from the overlay's asset for that orientation,
            // and a missing size throws. Any other asset uses _asset.size.
            if (_asset instanceof RasterAsset)
            {
                final Asset orientationAsset;

                if (orientation == Orientation.PORTRAIT)
                {
                    orientationAsset = overlay.portraitAsset;
                }
                else
                {
                    orientationAsset = overlay.landscapeAsset;
                }

                if (orientationAsset.size == null)
                {
                    throw new IllegalArgumentException("pdfAsset size is null");
                }

                _cropBox.set(0, 0, orientationAsset.size.width, orientationAsset.size.height);
                _assetDimensions = new Dimension(orientationAsset.size.width, orientationAsset.size.height);
            }
            else
            {
                _cropBox.set(0, 0, _asset.size.width, _asset.size.height);
                _assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
            }

            if (_overlay.scalingBehavior != ScalingBehavior.NONE)
            {
                // Scales the asset to fit inside the overlay on both axes. For example, a 400x300
                // overlay and an 800x400 asset give min(0.5, 0.75) = 0.5. With NONE the adjuster
                // keeps the value AssetView gave it.
                _scalingFactorAdjuster = Math.min((float)_overlayDimensions.width / (float)_assetDimensions.width, (float)_overlayDimensions.height / (float)_assetDimensions.height);
            }
            _renderer.setScalingBehavior(_overlay.scalingBehavior);
            _renderer.setContentDeclaredSize(_assetDimensions);
            _renderer.setWindowSize(_overlayDimensions);
            _renderer.setHorizontalJustification(_overlay.horizontalJustification);
            _renderer.setVerticalJustification(_overlay.verticalJustification);
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        if (_useAssetScaling)
        {
            super.onSizeChanged(w, h, oldw, oldh);
        }
        else
        {
            // The laid-out size replaces the overlay bounds, and the renderer gets the same window
            // size.
            _screenRect.set(0, 0, w, h);
            _renderer.setWindowSize(new Dimension(w, h));

            DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)", (_overlay != null), _screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
        }
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        if (_useAssetScaling)
        {
            super.onDraw(canvas);
            return;
        }        

        // The posted bitmap is handed over once. The bitmap drawn before is released first so its
        // reference is dropped, and the posted slot is cleared.
        if (_postedBitmap != null)
        {
            if (_canvasBitmap != null)
            {
                _canvasBitmap.release();
                _canvasBitmap = null;
            }
            _canvasBitmap = _postedBitmap;
            _postedBitmap = null;
        }

        if (_renderer.isViewportScalable())
        {
            // A scalable viewport is drawn only from a bitmap that has a non-empty viewport and
            // the current scaling factor, and only while that factor differs from the anchor
            // factor. Otherwise the canvas gets transparent and the margin background is not
            // painted.
            if (_canvasBitmap == null
                || _canvasBitmap.getViewport() == null
                || _canvasBitmap.getViewport().isEmpty()
                || _scalingFactor == _anchorScalingFactor
                || _canvasBitmap.getScalingFactor() != _scalingFactor)
            {
                canvas.drawColor(Color.TRANSPARENT);
                return;
            }

            updateRects(_canvasBitmap.getViewport());

            // A null source rect draws the whole bitmap, scaled into _canvasBitmapRect.
            final Rect srcRect = null;
            canvas.drawBitmap(_canvasBitmap.getBitmap(), srcRect, _canvasBitmapRect, null);
            return;
        }

        // Position the rects for the current viewport.
        updateRects((_canvasBitmap == null) ? _currentViewport : _canvasBitmap.getViewport());

        paintBackgroundColor(canvas, _overlayRect, _overlay.backgroundColor);

        if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null)
        {
            // The clip narrows the canvas to the bitmap area, so the placeholder colour fills only
            // that area.
            canvas.clipRect(_canvasBitmapRect, Region.Op.INTERSECT);
            canvas.drawColor(_overlay.pdfBackgroundColor);
        }
        else
        {
            final Rect srcRect = null;
            canvas.drawBitmap(_canvasBitmap.getBitmap(), srcRect, _canvasBitmapRect, null);
        }
    }

    /**
     * For example, a 1000x800 canvas and an overlay rect of (100,50,900,750) give above
     * (0,0,1000,50), bottom (0,750,1000,800), left (0,50,100,750) and right (900,50,1000,750).
     * Empty bands, such as when the overlay touches an edge, are skipped.
     */
    private void paintBackgroundColor(final Canvas canvas, final Rect overlayRect, final int backgroundColor)
    {
        _background.above.set(0, 0, canvas.getWidth(), overlayRect.top);
        _background.bottom.set(0, overlayRect.bottom, canvas.getWidth(), canvas.getHeight());
        _background.left.set(0, overlayRect.top, overlayRect.left, overlayRect.bottom);
        _background.right.set(overlayRect.right, overlayRect.top, canvas.getWidth(), overlayRect.bottom);
        _background.paint.setColor(backgroundColor);

        // Paint the background in up to four rects around the overlay rect.
        if (!_background.above.isEmpty())
        {
            canvas.drawRect(_background.above, _background.paint);
        }

        if (!_background.left.isEmpty())
        {
            canvas.drawRect(_background.left, _background.paint);
        }

        if (!_background.right.isEmpty())
        {
            canvas.drawRect(_background.right, _background.paint);
        }

        if (!_background.bottom.isEmpty())
        {
            canvas.drawRect(_background.bottom, _background.paint);
        }
    }

    private void updateRects(final Rect viewport)
    {
        // A crop box is read only from a PDF bitmap that actually holds a bitmap. A non-empty one
        // overwrites _cropBox for this call and for later ones.
        final Rect pdfCropBox =
            (_canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null)
            ? ((RefCountedPdfBitmap)_canvasBitmap).getCropBox() : null;

        if (pdfCropBox != null && !pdfCropBox.isEmpty())
        {
            _cropBox.set(pdfCropBox);

        }
        // Null when the overlay or its crop box has no size; the overlay rect is then kept.
        final Rect overlayRect = PdfUtils.calculateOverlayRect(new Dimension(_screenRect.width(), _screenRect.height()),
                                                       new Dimension(_cropBox.width(), _cropBox.height()),
                                                       _overlay.scalingBehavior,
                                                       _scalingFactor,
                                                       _overlay.verticalJustification,
                                                       _overlay.horizontalJustification);
        if (overlayRect != null)
        {
            _overlayRect.set(overlayRect);
        }

        // Translate the viewport into the overlay's rect.
        int viewportLeft = _overlayRect.left;
        int viewportTop = _overlayRect.top;
        if (viewport != null && !viewport.isEmpty())
        {
            // The viewport can move the origin right or down but never left of or above the
            // overlay rect. For example, an overlay left of 100 with a viewport left of 40 stays
            // 100, and with a viewport left of 250 it becomes 250.
            viewportLeft = Math.max(viewportLeft, viewport.left);
            viewportTop = Math.max(viewportTop, viewport.top);
        }

        // A scalable PDF bitmap keeps its pixel size. Every other case stretches the bitmap to the
        // overlay rect's size.
        if (_asset instanceof PdfAsset
            && _renderer.isViewportScalable()
            && _canvasBitmap != null
            && _canvasBitmap.getBitmap() != null)
        {
            _canvasBitmapRect.set(viewportLeft,
                                  viewportTop,
                                  viewportLeft + _canvasBitmap.getBitmap().getWidth(),
                                  viewportTop + _canvasBitmap.getBitmap().getHeight());
        }
        else

        {
            _canvasBitmapRect.set(viewportLeft,
                                  viewportTop,
                                  viewportLeft + _overlayRect.width(),
                                  viewportTop + _overlayRect.height());
        }

        // Hack to provide a 3px tolerance around the ISOMORPHIC scaling behavior. If the
        // user asks for the images to be scaled ISOMORPHIC and the original source asset
        // is within that tolerance, then just go ahead and isomorph the rendered pdf bitmap.
        if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC &&
            _overlayDimensions.equals(_assetDimensions) &&
            (Math.abs(_assetDimensions.width - _cropBox.width()) < 3) &&
            (Math.abs(_assetDimensions.height - _cropBox.height()) < 3))
        {
            // Each edge within 3 px of the screen edge snaps to it. For example, with a screen
            // right of 800, a right edge of 798 becomes 800 and one of 796 is kept. The overlay
            // rect then matches the bitmap rect, so the background fills only outside it.
            _canvasBitmapRect.left = (Math.abs(_canvasBitmapRect.left - _screenRect.left) < 3) ? _screenRect.left : _canvasBitmapRect.left;
            _canvasBitmapRect.top = (Math.abs(_canvasBitmapRect.top - _screenRect.top) < 3) ? _screenRect.top : _canvasBitmapRect.top;
            _canvasBitmapRect.right = (Math.abs(_canvasBitmapRect.right - _screenRect.right) < 3) ? _screenRect.right : _canvasBitmapRect.right;
            _canvasBitmapRect.bottom = (Math.abs(_canvasBitmapRect.bottom - _screenRect.bottom) < 3) ? _screenRect.bottom : _canvasBitmapRect.bottom;

            _overlayRect.set(_canvasBitmapRect);
        }
    }

    @Override
    public ImageOverlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
