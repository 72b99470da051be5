/*
 * Adds two lookups on the cached video start events. One copies a start's engagement type onto
 * later events for the same video. The other turns a cached start into a milestone event of a
 * given type.
 */
package air.com.joongang.jsunday.A2013.analytics.overlays.monitors;

import air.com.joongang.jsunday.A2013.analytics.AnalyticsEventHelper;
import air.com.joongang.jsunday.A2013.analytics.TrackEvent;
import air.com.joongang.jsunday.A2013.analytics.TrackEventType;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.signal.Signal;

public class VideoOverlayMonitor extends OverlayStopMonitor
{

   public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler)
   {
      super(handler);
   }

   public TrackEvent updateEventFromStart(TrackEvent event)
   {
      // A non-video event, or a video with no cached start, is returned unchanged.
      if (event.overlayType == OverlayType.VIDEO && _overlayStartEvents.containsKey(event.overlayName))
      {
         TrackEvent startEvent = _overlayStartEvents.get(event.overlayName);
         event.engagementType = startEvent.engagementType;
      }

      return event;
   }

   public TrackEvent getMilestoneVideoEvent(String overlayId, TrackEventType eventType)
   {
      TrackEvent milestoneEvent = null;
      if (!_overlayStartEvents.containsKey(overlayId))
      {
         DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", overlayId);
      }
      else
      {
         // Changes and returns the cached start object itself, which stays in the map with the
         // milestone type until a later stop dispatch replaces its types again. When no start was
         // cached, null is returned.
         milestoneEvent = _overlayStartEvents.get(overlayId);
         milestoneEvent.eventTypes.clear();
         milestoneEvent.eventTypes.add(eventType);
         AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(milestoneEvent, milestoneEvent);
      }

      return milestoneEvent;
   }
}
