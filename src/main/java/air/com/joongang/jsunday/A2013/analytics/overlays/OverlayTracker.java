/*
 * Sends analytics calls for one overlay to TrackerService, tagging each call with the overlay id,
 * its type, the article index and the screen the overlay sits on. The constructor fixes all of
 * these values. trackStart reports this overlay's own start. When the user started it, the start
 * is also passed up the chain of parent trackers, so each enclosing overlay logs a user-initiated
 * start that names the inner overlay as the trigger. setOwnTrackingEnabled(false) mutes this
 * tracker's own start and stop events but still lets that propagation pass through it.
 */
package air.com.joongang.jsunday.A2013.analytics.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.EngagementType;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.model.Article;

import android.graphics.Rect;

import javax.inject.Inject;

public class OverlayTracker
{
   @Inject
   protected TrackerService _trackerService;

   @Inject
   FolioViewUtils _folioViewUtils;

   protected int _stackIndex;
   protected int _screenIndex;
   protected String _overlayName;
   protected OverlayType _overlayType;

   protected boolean _ownTrackingEnabled;
   /**
    * Tracker of the enclosing overlay; it is null for a top-level overlay, and that ends the
    * upward propagation.
    */
   protected OverlayTracker _parent;

   public OverlayTracker(Overlay overlay, Article article, OverlayType overlayType)
   {
      _overlayName = overlay.id;
      _overlayType = overlayType;
      _ownTrackingEnabled = true;
      _stackIndex = article.getIndex();

      // Must come before computeScreenIndex, which dereferences the injected _folioViewUtils.
      MainApplication.getApplication().getApplicationGraph().inject(this);
      _screenIndex = computeScreenIndex(overlay, article);
   }

   /**
    * Returns 0 for a smooth-scrolling article, -1 when the overlay bounds are unknown, and
    * otherwise the index of the screen that holds the overlay's centre along the layout axis.
    */
   protected int computeScreenIndex(Overlay overlay, Article article)
   {
      int screenIndex = 0;
      if (!_folioViewUtils.isCurrentArticleSmoothscrolling(article))
      {
         Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, article);
         Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());
         if (overlayBounds == null)
         {
            DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
            screenIndex = -1;
         }
         else
         {
            // Integer division picks the screen. For example, in a vertical layout with a folio
            // height of 1024 and an overlay centre y of 2500, 2500 / 1024 gives screen 2.
            screenIndex = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.VERTICAL ? overlayBounds.centerY() / folioDimensions.height : overlayBounds.centerX() / folioDimensions.width;
         }
      }
      return screenIndex;
   }

   public void trackView()
   {
      // Sent whatever the value of _ownTrackingEnabled.
      _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
   }

   protected void trackUserInitiatedStartTriggeredByInnerOverlay(String triggeringOverlayName, OverlayType triggeringOverlayType)
   {
      doOwnTrackStart(false, triggeringOverlayName, triggeringOverlayType);
      if (_parent != null)
      {
         // propagate the start up through the enclosing overlays
         _parent.trackUserInitiatedStartTriggeredByInnerOverlay(triggeringOverlayName, triggeringOverlayType);
      }
   }

   public void trackStart(boolean isAutoStart)
   {
      doOwnTrackStart(isAutoStart, null, null);
      // An auto-start stays local. Only a user-initiated start is credited to the enclosing
      // overlays, with this overlay named as the trigger.
      if (_parent != null && !isAutoStart)
      {
         _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
      }
   }

   protected void doOwnTrackStart(boolean isAutoStart, String triggeringOverlayName, OverlayType triggeringOverlayType)
   {
      if (_ownTrackingEnabled)
      {
         _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex, (isAutoStart) ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED, triggeringOverlayName, triggeringOverlayType);
      }
   }

   public void trackStop()
   {
      if (_ownTrackingEnabled)
      {
         _trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
      }
   }

   public void setParent(OverlayTracker parent)
   {
      _parent = parent;
   }

   public void setOwnTrackingEnabled(boolean ownTrackingEnabled)
   {
      _ownTrackingEnabled = ownTrackingEnabled;
   }
}
