/*
 * Extends the stop monitor for audio overlays. The first monitored start of an overlay also emits
 * an AUDIO_STARTED copy of the start event. After the cached start has been dispatched as a stop,
 * an AUDIO_STOPPED copy follows.
 */
package air.com.joongang.jsunday.A2013.analytics.overlays.monitors;

import air.com.joongang.jsunday.A2013.analytics.TrackEvent;
import air.com.joongang.jsunday.A2013.analytics.TrackEventType;
import air.com.joongang.jsunday.A2013.signal.Signal;

public class AudioOverlayMonitor extends OverlayStopMonitor
{

   public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler)
   {
      super(handler);
   }

   @Override
   public void monitorOverlayStarted(TrackEvent event)
   {
      // Checked before the super call, because that call records the event and the overlay would
      // then look already monitored.
      boolean isMonitoredForTheFirstTime = !isOverlayMonitored(event.overlayName);

      super.monitorOverlayStarted(event);

      if (isMonitoredForTheFirstTime)
      {
         TrackEvent audioStartEvent = TrackEvent.duplicateEventWithAllProperties(event, TrackEventType.AUDIO_STARTED);
         _handler.onDispatch(audioStartEvent);
      }
   }

   @Override
   public void dispatchOverlayStoppedEvent(String overlayName, TrackEvent event)
   {
      // Read before super removes the entry from the map, since the lookup afterwards would return
      // null.
      TrackEvent audioStartEvent = _overlayStartEvents.get(overlayName);
      super.dispatchOverlayStoppedEvent(overlayName, event);
      if (audioStartEvent != null)
      {
         TrackEvent audioStopEvent = TrackEvent.duplicateEventWithAllProperties(audioStartEvent, TrackEventType.AUDIO_STOPPED);
         _handler.onDispatch(audioStopEvent);
      }
   }

}
