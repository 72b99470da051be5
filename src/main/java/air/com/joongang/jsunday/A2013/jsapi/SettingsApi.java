/*
 * Exposes a settings service to page JavaScript under the name settingsService. It sends an
 * initial analytics state, opens the settings screen when asked, and pushes analytics on/off
 * changes back to the page. getInitJson builds the handshake and call handles requests. onActivate
 * subscribes to the tracker's enabled signal, so later changes reach the page through sendUpdate.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.settings.SettingsActivity;
import air.com.joongang.jsunday.A2013.signal.Signal;

import android.app.Activity;
import android.content.Intent;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService {
  
  private TrackerService _trackerService;
  
  /**
   * Assigned in onActivate; the field keeps a reference to the listener that was added to the
   * tracker's signal.
   */
  private Signal.Handler<Boolean> _changeHandler = null;
  
  @Inject
  public SettingsApi(TrackerService trackerService) {
    _trackerService = trackerService;
  }
  
  @Override
  public String getName() {
    return "settingsService";
  }
  
  @Override
  protected JSONObject getInitJson() {
    // With tracking on the result is
    // {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":true,"isSupported":true}}}};
    // any JSON error makes the method return null instead of a partial object.
    JSONObject handshake = null;
    try {
      handshake = new JSONObject();
      JSONObject updates = new JSONObject();
      
      handshake.put("path", getName());
      
      // get initial analytics state
      JSONObject analyticsInit = new JSONObject();
      analyticsInit.put("isEnabled", _trackerService.getTrackerEnabled());
      analyticsInit.put("isSupported", true); // analytics is always reported as supported
      JSONObject analytics = new JSONObject();
      analytics.put("update", analyticsInit);
      updates.put("analytics", analytics);
      
      handshake.put("update", updates);
    } catch (JSONException e) {
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      handshake = null;
    }
    
    return handshake;
  }
  
  @Override
  protected void call(JsApiAction jsApiAction) {
    // A request without a method string raises JSONException and is only logged, and unknown
    // methods are only logged too, so neither failure reaches the caller.
    try {
      
      // get the method requested from javascript
      String method = jsApiAction.data.getString("method");
      
      if (method.equals("displaySettingsDialog")) {
        
        // The settings screen is started from whichever activity is current, with REORDER_TO_FRONT
        // so an existing settings activity is brought forward instead of a second one being
        // stacked; request code 0 is used.
        Activity currentActivity = MainApplication.getCurrentActivity();
        Intent i = new Intent(currentActivity, SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        currentActivity.startActivityForResult(i, 0);
      } else {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
      }
    } catch (JSONException e) {
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }
  
  @Override
  public JSONObject onActivate() {
    // Each call puts a fresh handler in the field and adds it to the tracker's enabled signal.
    _changeHandler = new Signal.Handler<Boolean>() {
      @Override
      public void onDispatch(Boolean enabled) {
        // Change updates carry the same path as the handshake but only the isEnabled value, sent
        // under the analytics key given to sendUpdate.
        JSONObject json = new JSONObject();
        JSONObject updateJson = new JSONObject();
        try {
          json.put("path", getName());
          
          updateJson.put("isEnabled", enabled);
          json.put("update", updateJson);
          
          sendUpdate(json, "analytics");
        } catch (JSONException e) {
          DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
      }
    };
    
    _trackerService.getTrackerEnabledSignal().add(_changeHandler);
    
    // The subscription is made before the parent's activation result is returned.
    return super.onActivate();
  }
  
}
