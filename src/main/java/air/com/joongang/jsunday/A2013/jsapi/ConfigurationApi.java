/*
 * Answers configuration queries from page JavaScript. getInitJson reports the application id, the
 * marketing version and the viewer version under this service's path. call handles canOpenURL by
 * asking the ExternalIntentHandler, through canUrlBeOpened, whether the URL can be opened. It
 * replies through sendUpdate, tagged with the caller's callbackId so the script can match the
 * answer to its request.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;

import android.net.Uri;

import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {
    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
        }

    @Override
    public String getName() {
        return "configurationService";
        }

    @Override
    protected JSONObject getInitJson() {
        JSONObject init = null;
        try {
            init = new JSONObject();
            JSONObject update = new JSONObject();
            init.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            init.put("update", update);
            }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        return init;
        }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            if (method.equals("canOpenURL")) {
                // Both reads are strict: a missing url or callbackId throws and ends in the catch
                // below. An empty value passes here, but the next check rejects it and sends no
                // reply.
                String url = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");
                if (!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {
                    JSONObject json = new JSONObject();
                    JSONObject update = new JSONObject();
                    update.put("callbackId", callbackId);
                    update.put("urlCanBeOpened", canUrlBeOpened(url));
                    // The reply carries only the update and no path. For example,
                    // {"update":{"callbackId":"c7","urlCanBeOpened":true}} is sent when
                    // canHandleUri returns true.
                    json.put("update", update);
                    sendUpdate(json);
                    }
                }
            else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
                }
            }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
            }
        }

    /**
     * Any exception from parsing or from the handler yields false, so the reply always holds a
     * boolean.
     */
    private boolean canUrlBeOpened(String url) {
        try {
            Uri uri = Uri.parse(url);
            return _externalIntentHandler.canHandleUri(uri);
        }
        catch (Exception e) {
            return false;
        }
    }
}
