/*
 * Turns per-activity start and stop events into app-level start, first-install and close events
 * sent to one handler, by tracking the class names of the activities currently started. Both
 * monitor methods do nothing until initWithHandler has been called. The first start after init, or
 * after a close, dispatches APP_START. If the "appInstalled" flag in "AnalyticsPrefs" is not yet
 * set, it also dispatches APP_INSTALL and then sets that flag. A stop dispatches APP_CLOSE only
 * when no started activity remains and the stop is not caused by a configuration change; this
 * re-arms the next APP_START.
 */
package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsAppStartCloseMonitor {

  @Inject
  SharedPreferencesFactory _sharedPreferencesFactory;
  
  private Signal.Handler<TrackEvent> _handler = null;
  private List<String> _startedActivities;
  private boolean _shouldDispatchStartupEvent;
  
  @Inject
  public AnalyticsAppStartCloseMonitor() {}
  
  /**
   * Only the first call takes effect, so later calls keep the original handler and
   * started-activity list.
   */
  public void initWithHandler(Signal.Handler<TrackEvent> handler) {
    if(_handler == null) {
      _handler = handler;
      _startedActivities = new LinkedList<String>();
      _shouldDispatchStartupEvent = true;
    }
  }
  
  public void monitorActivityStarted(TrackEvent event) {
    if(_handler == null) {
      return;
    }
      
    _startedActivities.add(event.activityClassName);
    
    if(_shouldDispatchStartupEvent) {
      event.activity.getCacheDir();
      TrackEvent startEvent = 
          TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_START);
      _handler.onDispatch(startEvent);
      
      if (isFreshInstall()) {
        TrackEvent installEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_INSTALL);
        _handler.onDispatch(installEvent);
        persistInstalledFlag();
      }
      
      _shouldDispatchStartupEvent = false;
    }
  }
  
  public List<String> getStartedActivitiesList() {
    return _startedActivities;
  }
  
  private boolean isFreshInstall() { 
    SharedPreferences prefs = 
        _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
    boolean wasAppInstalled = prefs.getBoolean("appInstalled", false);
    return !wasAppInstalled;
 }
  
  private void persistInstalledFlag() {
    SharedPreferences prefs = 
        _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("appInstalled", true);
    editor.apply();
  }
  
  public void monitorActivityStopped(TrackEvent event) {
    if(_handler == null) {
      return;
    }
    
    // remove drops one occurrence, so an activity class that was started twice needs two stops
    // before a close can fire.
    if(_startedActivities.remove(event.activityClassName)) {
      // The app is still open here: for example, after A starts, B starts and A stops, B remains
      // in the list.
      if((event.isChangingConfigurations) || (_startedActivities.size() > 0)) {
        return;
      }
      // Actually the App is closed.
      TrackEvent closeEvent = 
          TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_CLOSE);
      _handler.onDispatch(closeEvent);
      
      _shouldDispatchStartupEvent = true;
    }
  }
}
