/*
 * Exposes sign-in state to page JavaScript and lets the page ask for the sign-in screen.
 * getInitJson, and the two signal handlers that onActivate adds, all build their messages through
 * getUpdateJson. getUpdateJson reads the token and user name only when the provider is also an
 * EntitlementService. call handles displaySignIn by showing the authentication UI on the library
 * screen when no user is signed in.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.LibraryActivity;
import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.signal.Signal;

import android.app.Activity;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {
    /**
     * Hold the handlers added to the provider's signals; both stay null until onActivate runs.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;
    private AuthenticationProvider _authenticationProvider;

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }

    @Override
    public String getName() {
        return "authenticationService";
    }

    @Override
    public JSONObject onActivate() {
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    // A null path leaves the "path" key out, because JSONObject.put removes a key
                    // whose value is null. With no stored name or token the message is
                    // {"update":{"isUserAuthenticated":false,"userName":"","token":""}}.
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                    }
                catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };

        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // Only an EntitlementService offers a token signal, so a plain AuthenticationProvider gets
        // just the authentication handler.
        if (_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String token) {
                    try {
                        // The dispatched token is ignored. getTokenUpdateJson re-reads the token
                        // from the service and sends an update that holds only "token".
                        sendUpdate(getTokenUpdateJson(null));
                        }
                    catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                        }
                    }
                };

            ((EntitlementService) _authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
            }

        // The handlers are added before delegating, so later changes are forwarded; the base class
        // supplies the return value.
        return super.onActivate();
        }

    @Override
    protected JSONObject getInitJson() {
        JSONObject initJson = null;

        try {
            initJson = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
            }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        return initJson;
        }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            if (method.equals("displaySignIn")) {
                // Nothing happens if the user is already signed in, no activity is current, or the
                // current activity is not a LibraryActivity. Other method names are ignored
                // without a warning.
                if (!_authenticationProvider.isAuthenticated()) {
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity instanceof LibraryActivity) {
                        final LibraryActivity libraryActivity = (LibraryActivity) currentActivity;
                        // runOnUiThread moves showAuthentication onto the main thread, whichever
                        // thread delivered the call, because Android views may only be touched
                        // there.
                        currentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                libraryActivity.showAuthentication();
                                }
                            });
                        }
                    }
                }
            }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
            }
        }

    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path, null);
        }

    /**
     * isAuthenticated acts as a switch. When it is null, the update holds only "token"; otherwise
     * the flag and "userName" are added too. A null token or name becomes an empty string.
     */
    private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
        String token = null;
        String username = null;
        JSONObject initJson = new JSONObject();
        JSONObject updateJson = new JSONObject();

        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService entitlementService = (EntitlementService) _authenticationProvider;
            token = entitlementService.getToken();
            username = entitlementService.getUserName();
            }

        initJson.put("path", path);
        if (isAuthenticated != null) {
            updateJson.put("isUserAuthenticated", (boolean) isAuthenticated);
            updateJson.put("userName", (username == null) ? "" : username);
            }
        updateJson.put("token", (token == null) ? "" : token);
        initJson.put("update", updateJson);
        return initJson;
        }
    }
