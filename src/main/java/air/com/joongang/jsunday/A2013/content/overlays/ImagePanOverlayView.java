/*
 * Builds the view for an image pan overlay. The constructor picks the asset and initial viewport
 * for the given orientation, wraps the asset in a content view, and hosts that view in a
 * ScrollView2D whose scale limits come from comparing the overlay bounds with the asset size. A
 * lifecycle delegate passes lifecycle events on to the content view. Single and double taps switch
 * between an interactive state and a hidden, reset state through setOverlayEnabled. The injected
 * factories must be set by the inject call before the constructor uses them, and the overlay
 * starts out disabled.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.AssetView;
import air.com.joongang.jsunday.A2013.content.CrossfadeView;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.content.RendererFactory;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.ImagePanOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.RasterAsset;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.view.ScrollView2D;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import javax.inject.Inject;

/**
 * The view representing an image_pan overlay.  It is illustrated with a
 * top-level {@link ScrollView2D} which can be pinched/scrolled etc.
 *
 * Wraps one or more {@link air.com.joongang.jsunday.A2013.content.AssetView}s
 * inside a {@link air.com.joongang.jsunday.A2013.folioview.view.ScrollView2D}.
 * 
 * For a pdf asset the {@link air.com.joongang.jsunday.A2013.content.AssetView}s
 * are combined in a {@link air.com.joongang.jsunday.A2013.content.CrossfadeView}.
 */
public class ImagePanOverlayView implements IOverlayView{
    
    /**
     * Instantiate a view for an image_pan overlay.  For a pdf asset this class
     * manages two asset views, one for the full size image and one for the
     * viewport.  Switching between these two views happens within a
     * {@link CrossfadeView}.
     *
     * @param context                   Context for construction of views.
     * @param article                   Parent article.
     * @param overlay                   Data model for this overlay.
     * @param orientation               Orientation to display the overlay in.
     * @param signalFactory             The factory used to create signals globally.
     */    
    public ImagePanOverlayView(Context context, 
                               Article article, 
                               ImagePanOverlay overlay, 
                               Orientation orientation,
                               SignalFactory signalFactory) {
        // Only the first four arguments are checked; signalFactory is handed to the content views
        // without a check.
        if (context == null ||
            article == null ||
            overlay == null || 
            orientation == null) {
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }
        // Fills the @Inject fields before _rendererFactory, _viewFactory and _folioViewUtils are
        // used below; moving this call later would leave them null at first use.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _overlay = overlay;
        
        // The asset and viewportInContentSpace are both in asset pixel coordinates, and the asset
        // type later decides between a single AssetView and a CrossfadeView over a full size view
        // and a viewport-rendered view.
        Asset asset;
        Rect viewportInContentSpace;
        if (orientation == Orientation.LANDSCAPE) {
            asset = _overlay.landscapeAsset;
            // Without an initial viewport the whole asset is taken as the viewport, so a 1000x800
            // asset gives Rect(0, 0, 1000, 800).
            viewportInContentSpace = _overlay.landscapeInitialViewport != null
                ? _overlay.landscapeInitialViewport
                : new Rect(0, 0, asset.size.width, asset.size.height);
        } else if (orientation == Orientation.PORTRAIT) {
            asset = _overlay.portraitAsset;
            viewportInContentSpace = _overlay.portraitInitialViewport != null
                ? _overlay.portraitInitialViewport
                : new Rect(0, 0, asset.size.width, asset.size.height);
        } else {
            throw new IllegalArgumentException("Unexpected orientation: " + orientation);
        }
        
        // Create the content view.
        if (asset instanceof RasterAsset) {
            // Create the raster (full size) view.
            _contentView = new AssetView(context,
                                         asset,
                                         _rendererFactory.rendererForAsset(article, asset),
                                         LoadPriority.ContentType.OVERLAY,
                                         signalFactory);
            
        } else if (asset instanceof PdfAsset) {
            // Create the full size view.
            AssetView fullsizeView = new AssetView(context,
                                                   asset,
                                                   _rendererFactory.rendererForAsset(article, asset),
                                                   LoadPriority.ContentType.OVERLAY,
                                                   signalFactory);
            
            // Create a view for the viewport.
            AssetView viewportView = new AssetView(context,
                                                   asset,
                                                   _rendererFactory.rendererForPdfAsset(article, 
                                                                                        (PdfAsset)asset, 
                                                                                        true,
                                                                                        true),
                                                   LoadPriority.ContentType.OVERLAY_VIEWPORT,
                                                   signalFactory);
            
            // Combine the two views into a {@link CrossfadeView}.
            _contentView = new CrossfadeView(
                    context,
                    LoadPriority.ContentType.OVERLAY,
                    null,
                    fullsizeView,
                    viewportView,
                    signalFactory,
                    200);
        } else {
            // Assets that are neither raster nor PDF are rejected, so _contentView is always set
            // past this point.
            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }
        
        // Wire up our lifecycle delegate.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
                // Each event override calls the base delegate first and then forwards the same
                // event to the content view's own delegate, so the content view follows the
                // overlay's lifecycle.
                @Override
                public void onInView() {
                    super.onInView();
                    _contentView.getLifecycleDelegate().onInView();
                }
                
                @Override
                public void onNear(int distance, WindowLocation location) {
                    super.onNear(distance, location);
                    _contentView.getLifecycleDelegate().onNear(distance, location);
                }

                @Override
                public void onFar(int distance, WindowLocation location) {
                    super.onFar(distance, location);
                    _contentView.getLifecycleDelegate().onFar(distance, location);
                }
                
                @Override
                public void onOutside() {
                    super.onOutside();
                    _contentView.getLifecycleDelegate().onOutside();
                }
                
                @Override
                public void onExitFar() {
                    super.onExitFar();
                    _contentView.getLifecycleDelegate().onExitFar();
                }
                
                // Focus is neither forwarded nor used to enable the overlay; enabling happens only
                // on a single tap.
                @Override
                public void onFocus() {
                    super.onFocus();
                }

                @Override
                public void onUnfocus() {
                    // Losing focus hides the content and resets scale and scroll through
                    // setOverlayEnabled(false).
                    super.onUnfocus();
                    setOverlayEnabled(false);
                }
                
                @Override
                public IContentLifecycle.ReadyState getReadyState(){
                	// Reports FULL regardless of the content view's own state.
                	return IContentLifecycle.ReadyState.FULL;
                }
        };
        
        // Create the scroll view that hosts the content view.
        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
        // With bounds of 500x400 and a 1000x1000 asset, pixelsPerWidth is 1000 / 500 = 2.0 and
        // pixelsPerHeight is 1000 / 400 = 2.5.
        Rect bounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);
        float fullWidth = bounds.width();
        float fullHeight = bounds.height();
        float pixelsPerWidth = asset.size.width / fullWidth;
        float pixelsPerHeight = asset.size.height / fullHeight;
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE,
                                                     bounds.width(),
                                                     pixelsPerWidth,
                                                     bounds.height(),
                                                     pixelsPerHeight);
        // minScale is the larger of the two bounds-to-asset ratios, capped at 1; for bounds of
        // 500x400 and a 1000x1000 asset it is max(0.5, 0.4) = 0.5.
        float minScale = Math.min(Math.max(fullWidth / asset.size.width,
                                           fullHeight / asset.size.height),
                                 1.0f);
        // maxScale is the ratio that makes the initial viewport fill the bounds, kept between
        // minScale and 1. With 500x400 bounds, a 250x250 viewport gives max(2.0, 1.6) = 2.0, which
        // is clamped to 1.0. A 1000x1000 viewport gives max(0.5, 0.4) = 0.5.
        float maxScale = Math.min(Math.max(minScale,
                                           Math.max(fullWidth / viewportInContentSpace.width(),
                                                    fullHeight / viewportInContentSpace.height())),
                                  1.0f);
        // The content view is laid out at the asset's full pixel size, and scaling is left to the
        // scroll view.
        _scrollView.addView(_contentView.getView(),
                            0,
                            new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));
        // minScale differs from 1 only when both bounds dimensions are smaller than the asset's.
        // The flag is kept so that setOverlayEnabled(true) can restore scaling later.
        _scalingEnabled = (minScale != 1.0f);
        _scrollView.setScalingEnabled(_scalingEnabled);
        _scrollView.setScalingLimits(minScale,
                                     1.0f,
                                     maxScale,
                                     true);
        _scrollView.setDoubletapEnabled(false);
        // When maxScale is 1 the initial scroll is the viewport's top-left corner; below 1 the
        // anchor point shifts it back. For example, left 0, width 500, anchor x 0.5 and maxScale
        // 0.5 give 0 + 500 * 0.5 * (-0.5) = -125. The int cast truncates any fraction.
        _initialScrollX = (int)(viewportInContentSpace.left + fullWidth * _overlay.anchorPoint.x * (maxScale - 1.0f));
        _initialScrollY = (int)(viewportInContentSpace.top + fullHeight * _overlay.anchorPoint.y * (maxScale - 1.0f));
        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);
        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // A single tap on hidden content enables it and consumes the event; taps on
                // visible content return false.
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
                    setOverlayEnabled(true);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on visible content disables the overlay again, which hides it and
                // resets scale and scroll.
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE) {
                    setOverlayEnabled(false);
                    return true;
                }
                return false;
            }
        });
        // The overlay starts hidden and non-interactive, already scrolled to its initial position.
        setOverlayEnabled(false);
    }
    
    public View getView() {
        return _scrollView;
    }
    
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Layer type and memory estimate both come straight from the content view.
        return _contentView.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return _contentView.getMemoryEstimate(state);
    }
    
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
    
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Sets the overlay to enabled (interactive), or disabled (non-interactive).
     * <p>
     * {@code setOverlayEnabled(true)} shows the overlay content view and enables
     * scrolling and scaling.
     * <p>
     * In contrast {@code setOverlayEnabled(false)} hides the overlay content
     * view, disables scrolling and scaling and reverts the scroll position to
     * its initial location in the default scale.
     */
    private void setOverlayEnabled(boolean enabled) {
        if (enabled) {
            _scrollView.getContentView().setVisibility(View.VISIBLE);
            _scrollView.setScrollingEnabled(true);
            // Scaling comes back only if the constructor found both bounds dimensions smaller than
            // the asset.
            _scrollView.setScalingEnabled(_scalingEnabled);
        } else {
            // INVISIBLE is the exact value the tap listener tests for, so a different hidden state
            // would stop a single tap from re-enabling the overlay.
            _scrollView.getContentView().setVisibility(View.INVISIBLE);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            // Scale is reset and any running animation is finished before the scroll, so the
            // initial position is applied at the default scale.
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);                        
        }
    }

    /**
     * Either a single AssetView or a CrossfadeView, chosen by asset type in the constructor.
     */
    private final IContent _contentView;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final ScrollView2D _scrollView;
    private final Article _article;
    private final ImagePanOverlay _overlay;
    /**
     * Fixed at construction and restored on every disable.
     */
    private final int _initialScrollX;
    private final int _initialScrollY;
    private final boolean _scalingEnabled;
    /**
     * Set by the inject call in the constructor and null before it.
     */
    @Inject ViewFactory _viewFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject RendererFactory _rendererFactory;
}
