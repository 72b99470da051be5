package air.com.joongang.jsunday.A2013.analytics.overlays;

/**
 * Implemented by overlay views that report start, stop and view events through a shared tracker
 * object.
 */
public interface ITrackableOverlay
{
   /**
    * Returns an {@link OverlayTracker} responsible for calling tracking calls
    * to TrackerService with the pre-set parameters of the overlay.
    * 
    * @return {@link OverlayTracker}
    */
   public OverlayTracker getTracker();
}
