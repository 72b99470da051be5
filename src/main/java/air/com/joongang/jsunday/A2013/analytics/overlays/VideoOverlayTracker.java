package air.com.joongang.jsunday.A2013.analytics.overlays;

import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.model.Article;

public class VideoOverlayTracker extends OverlayTracker
{
   /**
    * Starts true so the first trackVideoStart call is sent.
    */
   private boolean _shouldSendVideoStart = true;

   public VideoOverlayTracker(Overlay overlay, Article article)
   {
      super(overlay, article, OverlayType.VIDEO);
   }

   /**
    * The videoStarted event will be sent only once until the video is stopped (pauses and resumes won't cause another event to be sent)
    * 
    * @param startMs
    *           the actual video position in miliseconds
    * @param videoLength
    *           the length of the video in miliseconds
    */
   public void trackVideoStart(int startMs, int videoLength)
   {
      // Pauses and resumes do not reset this flag; only trackVideoStop does.
      if (_shouldSendVideoStart)
      {
         _shouldSendVideoStart = false;
         _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, startMs, videoLength);
      }
   }

   /**
    * 
    * @param positionMs
    *           the actual video position in miliseconds
    */
   public void trackVideoStop(int positionMs)
   {
      // Re-arms the start event so the next play sends a videoStarted again.
      _shouldSendVideoStart = true;
      _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, positionMs);
   }

   public void trackVideoPause(int positionMs)
   {
      _trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, positionMs);
   }

   /**
    * 
    * @param positionMs
    *           the actual video position in miliseconds
    */
   public void trackVideoResume(int positionMs)
   {
      _trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, positionMs);
   }

}
