/*
 * Keeps the first start event seen for each overlay name. Later it turns that same object into a
 * FOLIO_OVERLAY_STOP and hands it to the handler, either when a stop for that overlay arrives or
 * for every cached overlay at once. A repeated start for a name already cached is ignored, so the
 * earliest start's data is the one reused. While the handler runs, _currentOverlayBeingStopped
 * holds the name being stopped, which lets shouldSendOverlayStop recognise this monitor's own
 * dispatch.
 */
package air.com.joongang.jsunday.A2013.analytics.overlays.monitors;

import air.com.joongang.jsunday.A2013.analytics.AnalyticsEventHelper;
import air.com.joongang.jsunday.A2013.analytics.EngagementType;
import air.com.joongang.jsunday.A2013.analytics.TrackEvent;
import air.com.joongang.jsunday.A2013.analytics.TrackEventType;
import air.com.joongang.jsunday.A2013.signal.Signal;

import java.util.HashMap;
import java.util.Map;

public class OverlayStopMonitor
{
   protected Map<String, TrackEvent> _overlayStartEvents;
   protected Signal.Handler<TrackEvent> _handler;
   private String _currentOverlayBeingStopped;

   public OverlayStopMonitor(Signal.Handler<TrackEvent> handler)
   {
      _handler = handler;
      _overlayStartEvents = new HashMap<String, TrackEvent>();
   }

   public boolean isOverlayMonitored(String overlayName)
   {
      return _overlayStartEvents.containsKey(overlayName);
   }

   public boolean shouldSendOverlayStop(String overlayName)
   {
      return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(overlayName);
   }

   public void dispatchOverlayStoppedEvents(TrackEvent cause)
   {
      // The keys are copied first because each dispatch removes its entry, and removing entries
      // while iterating the live key set would break the loop.
      String[] overlayNames = _overlayStartEvents.keySet().toArray(new String[0]);

      for (String overlayName : overlayNames)
      {
         dispatchOverlayStoppedEvent(overlayName, cause);
      }
   }

   public void monitorOverlayStarted(TrackEvent overlayStartEvent)
   {
      if (!isOverlayMonitored(overlayStartEvent.overlayName))
      {
         _overlayStartEvents.put(overlayStartEvent.overlayName, overlayStartEvent);
      }
   }

   public void monitorOverlayStopped(TrackEvent overlayStopEvent)
   {
      if (isOverlayMonitored(overlayStopEvent.overlayName))
      {
         dispatchOverlayStoppedEvent(overlayStopEvent.overlayName, overlayStopEvent);
      }
   }

   protected void dispatchOverlayStoppedEvent(String overlayName, TrackEvent cause)
   {
      TrackEvent startEvent = _overlayStartEvents.get(overlayName);
      if (startEvent != null)
      {
         // The cached start is reused in place, with its types replaced, so the stop keeps the
         // start's other properties while network and orientation are refreshed from the cause.
         startEvent.eventTypes.clear();
         startEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);

         AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(startEvent, cause);

         // Removed before the dispatch, so a stop that comes back in from the handler finds the
         // overlay no longer monitored.
         _overlayStartEvents.remove(overlayName);
         _currentOverlayBeingStopped = overlayName;
         _handler.onDispatch(startEvent);
         _currentOverlayBeingStopped = null;
      }
   }

   public EngagementType getEngagementTypeOfTriggeringOverlay(String overlayName)
   {
      EngagementType engagementType = null;
      TrackEvent startEvent = _overlayStartEvents.get(overlayName);
      if (startEvent != null)
      {
         engagementType = startEvent.engagementType;
      }
      return engagementType;
   }
}
