/*
 * Reports device and connectivity facts to page JavaScript. getInitJson sends, under the service
 * path, the device id, OS release, device name, whether a purchasing service exists, the online
 * state and the network type. onActivate then subscribes to the network-change signal of
 * NetworkUtils. Later connectivity changes are pushed through sendUpdate and carry only
 * networkType and isOnline.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.NetworkType;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import android.net.NetworkInfo;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {
    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;
    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    DeviceApi(DeviceUtils deviceUtils,
        NetworkUtils networkUtils,
        PurchasingServiceFactory purchasingServiceFactory)
        {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
        }

    @Override
    public String getName() {
        return "deviceService";
        }

    @Override
    protected JSONObject getInitJson() {
        JSONObject init = null;
        try {
            init = new JSONObject();
            JSONObject update = new JSONObject();
            init.put("path", getName());
            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // Purchasing counts as enabled exactly when the factory returns a non-null service.
            update.put("isPurchasingEnabled", (_purchasingServiceFactory.getPurchasingService() != null));
            update.put("isOnline", _networkUtils.isOnline());
            // Unlike the change handler below, this reads the type from getNetworkInfo directly,
            // without first checking for a connection.
            update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // The device id doubles as the omniture visitor id
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());
            init.put("update", update);
            }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        return init;
        }

    @Override
    public JSONObject onActivate() {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo info) {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();
                // A null NetworkInfo counts as offline, and when offline the type is forced to
                // NetworkType.UNKNOWN. Losing a connection therefore sends
                // {"update":{"networkType":<UNKNOWN's string>,"isOnline":false}}.
                boolean isOnline = ((info != null) && info.isConnected());
                try {
                    update.put("networkType", (isOnline) ? NetworkType.getNetworkType(info).toString() : NetworkType.UNKNOWN.toString());
                    update.put("isOnline", isOnline);
                    json.put("update", update);
                    }
                catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                // Sent even when a put failed, so the update may then be incomplete.
                sendUpdate(json);
                }
            };

        // The handler is added before delegating to the base class, whose result is returned.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();
        }
    }
