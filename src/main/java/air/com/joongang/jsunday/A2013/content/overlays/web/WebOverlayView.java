/*
 * Shows a folio web overlay as a web view. The constructor copies the overlay's URI and display
 * flags into inherited fields, builds a lifecycle delegate through the injected factory and starts
 * an OverlayTracker, whose tracking stops when content is unloaded. Page scaling becomes a view
 * transform: setScalingFactor scales the view by y/x around its top-left corner and enlarges its
 * layout size by the inverse. Scroll requests are dropped during a pinch, and viewport changes are
 * ignored. The getters expose the folio overlay, article and tracker to overlay and analytics
 * code.
 */
package air.com.joongang.jsunday.A2013.content.overlays.web;

import air.com.joongang.jsunday.A2013.analytics.overlays.ITrackableOverlay;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.IScalableContent;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory;
import air.com.joongang.jsunday.A2013.content.overlays.IOverlayDataStore;
import air.com.joongang.jsunday.A2013.content.overlays.IOverlayView;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.WebviewOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.webview.DpsAbstractWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView
{
   /**
    * Filled by members injection, which sets this field and then injects the inherited
    * DpsAbstractWebView members; the constructor reads it to build the lifecycle delegate.
    */
   @Inject
   ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
   private final WebviewOverlay _overlay;
   private final Article _article;
   private final OverlayTracker _tracker;

   /**
    * Last applied y/x ratio. It starts at 0, so the first nonzero ratio always counts as a change.
    */
   private float _localScalingFactor;
   /**
    * Layout size captured before the first rescale, so each new size divides the original rather
    * than an already enlarged one.
    */
   private int _origHeight;
   private int _origWidth;

   public WebOverlayView(final Context context, final Article article, final WebviewOverlay overlay,
            final IOverlayDataStore dataStore,
            final ActivityLifecycleService activityLifecycle, final SignalFactory signalFactory)
   {
      super(context, overlay.id, activityLifecycle);
      _tracker = new OverlayTracker(overlay, article, OverlayType.WEBVIEW);

      _overlay = overlay;
      _article = article;
      _uri = _overlay.uri;
      _scaleContentToFit = _overlay.scaleContentToFit;
      _useTransparentBackground = _overlay.useTransparentBackground;
      _userInteractionEnabled = _overlay.userInteractionEnabled;
      if (_overlay.contentDescriptionForAutomation != null) {
         setContentDescription(_overlay.contentDescriptionForAutomation);
      }

      _lifecycleDelegate =
               _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, overlay.autoStart,
                        overlay.autoStartDelay, _backgroundExecutor, activityLifecycle, signalFactory);
      _lifecycleDelegate.addVisibilityBlocker(this);
      // The reading API follows the overlay's isTrustedContent flag.
      setReadingApiEnabled(_overlay.isTrustedContent);

      // Set the X and Y scaling points to (0,0)
      setPivotX(0);
      setPivotY(0);
   }

   public WebviewOverlay getFolioOverlay()
   {
      return _overlay;
   }

   @Override
   public OverlayTracker getTracker()
   {
      return _tracker;
   }

   @Override
   public void unloadContent()
   {
      // The base unload runs first, then the tracker records that the overlay stopped.
      super.unloadContent();

      _tracker.trackStop();
   }

   // IOverlayView implementation

   @Override
   public Overlay getData()
   {
      return _overlay;
   }

   @Override
   public Article getArticle()
   {
      return _article;
   }

   // Ignore scroll commands while the view is being scaled.
   @Override
   public void scrollBy(final int x, final int y)
   {
      if (!_centralGestureDetector.isScaling()) {
         super.scrollBy(x, y);
      }
   }

   @Override
   public void scrollTo(final int x, final int y)
   {
      // Same guard as scrollBy, so a pinch cannot also pan the page.
      if (!_centralGestureDetector.isScaling()) {
         super.scrollTo(x, y);
      }
   }

   @Override
   public void setViewportWhenScaled(final Rect viewport, final boolean animated)
   {
      // Ignore setViewportWhenScaled
      return;
   }

   @Override
   public void setScalingFactor(final float x, final float y, final Rect viewport, final boolean animated)
   {
      // The base class receives every call; only the local transform below depends on the ratio
      // changing.
      super.setScalingFactor(x, y, viewport, animated);
      float previousScalingFactor = _localScalingFactor;

      // Our local scaling factor
      _localScalingFactor = (y / x);

      // Example: x = 2, y = 1 gives 0.5. The view is drawn at half size and, with a 300 px
      // original height, laid out at 600 px, so it still covers 300 px on screen. An equal ratio
      // skips the relayout.
      if (Float.compare(_localScalingFactor, previousScalingFactor) != 0) {
         // set the scaling attributes for the new scaling factor
         setScaleX(_localScalingFactor);
         setScaleY(_localScalingFactor);

         if (getLayoutParams() != null) {
            // Values below 1 mean the size is not yet captured. Zero, MATCH_PARENT and
            // WRAP_CONTENT also fall here, so they are read again on the next change.
            if (_origHeight < 1) {
               _origHeight = getLayoutParams().height;
            }
            if (_origWidth < 1) {
               _origWidth = getLayoutParams().width;
            }
            // Math.round turns the divided size back into whole pixels.
            getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
            getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
         }
      }
   }
}
