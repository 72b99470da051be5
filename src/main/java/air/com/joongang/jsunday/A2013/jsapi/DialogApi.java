/*
 * Handles JavaScript bridge calls on the "dialogService" path. An "open" method shows the given
 * URL in the in-app web view activity, and "openExternal" passes the parsed URI to the injected
 * external intent handler. Dagger creates it as a singleton, and its init message carries only the
 * service path.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.WebViewActivity;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DialogApi extends JsApiService {

    ExternalIntentHandler _externalIntentHandler;

    @Inject
    public DialogApi(ExternalIntentHandler externalIntentHandler) {
        this._externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "dialogService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject o = null;
        try {
            o = new JSONObject();
            o.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            o = null;
        }

        return o;
    }

    @Override
    protected void call(JsApiAction action) {
        // Both "method" and "url" are read with getString, so a call missing either one throws
        // JSONException and is only logged. An unknown method is also only logged, and nothing is
        // reported back to JavaScript.
        try {
            String method = action.data.getString("method");
            String url = action.data.getString("url");
            if (method.equals("open")) {
                openUrl(url);
            }
            else if (method.equals("openExternal")) {
                _externalIntentHandler.handleUri(Uri.parse(url));
            }
            else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException ex) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Method not found on call action");
        }
    }

    private void openUrl(String url) {
        // The web view starts from whichever activity the application records as current; with
        // none, the URL is dropped and an error is logged.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (null != currentActivity) {
            Intent intent = new Intent(currentActivity, WebViewActivity.class);
            intent.putExtra("url", url);
            // Brings an already running web view activity to the front rather than stacking a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        }
        else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
