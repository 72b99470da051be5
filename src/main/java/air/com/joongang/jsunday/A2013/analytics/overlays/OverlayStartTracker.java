package air.com.joongang.jsunday.A2013.analytics.overlays;

import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.model.Article;

/**
 * OverlayStartTracker is an extension of the {@link OverlayTracker}. The only difference is
 * this class keeps track of not calling the tracking of an overlays start event
 * multiple times by keeping bookkeeping fields ( ex. _isStartAlreadyTracked).
 * 
 */
public class OverlayStartTracker extends OverlayTracker
{
   /**
    * Set on the first start and cleared on stop, so repeated start calls between stops send a
    * single start event.
    */
   private boolean _isStartAlreadyTracked;

   public OverlayStartTracker(Overlay overlay, Article article, OverlayType overlayType)
   {
      super(overlay, article, overlayType);
   }

   @Override
   public void trackStart(boolean isAutostart)
   {
      if (!_isStartAlreadyTracked)
      {
         // Set before calling super so a re-entrant start during tracking is ignored.
         _isStartAlreadyTracked = true;
         super.trackStart(isAutostart);
      }
   }

   @Override
   public void trackStop()
   {
      // A stop without a preceding tracked start is dropped, so stop events always pair with a
      // start.
      if (_isStartAlreadyTracked)
      {
         _isStartAlreadyTracked = false;
         super.trackStop();
      }
   }

   public boolean isStartAlreadyTracked()
   {
      return _isStartAlreadyTracked;
   }

   public void setStartAlreadyTracked(boolean isStartAlreadyTracked)
   {
      _isStartAlreadyTracked = isStartAlreadyTracked;
   }
}
