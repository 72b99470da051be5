package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.Version;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The base mediator. This is the class that handles communication with Javascript.
 * Extend this class and provide overrides for functions as required.
 */
public class JsApiMediator {
	/**
	 * Threshold on the serialized message, 1 * 1024 * 1024 = 1,048,576. It is compared with
	 * String.length(), so it counts UTF-16 chars, not bytes.
	 */
	public static int MESSAGE_CHUNK_SIZE = 1 * 1024 * 1024; // 1 mb
	@Inject ThreadUtils _threadUtils;
	/**
	 * Keyed by each service's getName(), the destination name actions carry. Insertion order is
	 * kept, so services activate and their init JSON is sent in registration order. A second put
	 * under the same name replaces the earlier service.
	 */
	protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();
	private String _bridgeLocation = null;
	private Version _apiVersion = null;
	private String _apiId = null;
	/**
	 * Boxed so that null means "not yet computed". The value is cached after the first call.
	 */
	private Boolean _canSendPartialInput = null;
	private WebView _webView = null;

	/**
	 * Invoked by Javascript to give data back to Java. Accepts either a single JSON object or an array of them.
	 */
	@JavascriptInterface
	public void out(String json) {
		try {
			// Only the first JSON value is read. A value that is neither an array nor an object is
			// ignored without logging.
			Object obj = new JSONTokener(json).nextValue();
			if (obj instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) obj;
				int count = jsonArray.length();

				// A JSONException on element i stops the loop. Elements before i stay processed
				// and the rest are skipped.
				for (int i = 0; i < count; i++) {
					processJson(jsonArray.getJSONObject(i));
				}
			} else if (obj instanceof JSONObject) {
				processJson((JSONObject) obj);
			}
		} catch (JSONException e) {
			// Logs the whole raw input, for parse errors and for missing fields alike.
			DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", json);
		}
	}

	public JsApiMediator(WebView webView) {
		_webView = webView;
		// Fills _threadUtils here so it is set before any sendToBridge. A subclass's injected
		// fields are also set by the time its constructor body runs.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Send data up the bridge.
	 */
	public void sendJsonUpdate(JSONObject updateObject, String path) {
		try {
			// Overwrites any "path" already in updateObject, so the caller's object is changed.
			updateObject.put("path", path);
			JSONArray json = new JSONArray();
			json.put(updateObject);
			sendToBridge(json, "_update");
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

	/**
	 * Override to specify the JavaScript signal that will initialize the JS API and cause subclasses to initialize.
	 */
	protected String getJsApiReadyEventType() {
		return "";
	}

	/**
	 * Override to specify the JavaScript signal that is used to send Actions for the JS API.
	 */
	protected String getJsApiActionsEventType() {
		return "";
	}

	/**
	 * Activate the services requested by the JS.
	 */
	private void initializeServices() {
		// A null from activate is skipped, but the array is sent even when empty.
		JSONArray json = new JSONArray();
		for (JsApiService s : _services.values()) {
			JSONObject jsonObject = s.activate(this);
			if (jsonObject != null) {
				json.put(jsonObject);
			}
		}
		sendToBridge(json, "_initialize");
	}

	/**
	 * Process the single, parsed JSON object from the bridge.
	 * This method is what responds to changes from the other side.
	 *
	 * @param json JSON object coming from the from the bridge.
	 * @throws JSONException if the object lacks the expected fields
	 */
	private void processJson(JSONObject json) throws JSONException {
		// Each message needs an "event" object with a string "type". Without them the exception
		// reaches out() and stops the batch.
		JSONObject obj = json.getJSONObject("event");
		String type = obj.getString("type");
		if (type.equals("BridgeInitialized")) {
			// sendToBridge calls input() on the object at this location, so this event has to
			// arrive before the ready event.
			_bridgeLocation = obj.getString("bridgeLocation");
		} else if (type.equals(getJsApiReadyEventType())) {
			// Version and id are stored before initializeServices, because sending reads
			// _apiVersion. A repeated ready event runs activation again.
			_apiVersion = Version.fromString(obj.getString("version"));
			_apiId = obj.getString("id");
			DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);
			initializeServices();
		} else if (type.equals(getJsApiActionsEventType())) {
			JSONArray actionsArray = obj.getJSONArray("actions");
			int length = actionsArray.length();

			// Actions whose destination is not a registered service name are dropped silently.
			for (int i = 0; i < length; i++) {
				JsApiAction action = new JsApiAction(actionsArray.getJSONObject(i));
				if (_services.containsKey(action.getDestination())) {
					_services.get(action.getDestination()).processAction(action);
				}
			}
		}
	}

	/**
	 * Determines if the current version of the JS API supports sending big chunks of input.
	 */
	private boolean canSendPartialInput() {
		if (_canSendPartialInput == null) {
			// Versions comparing at or below 1.0 give false, and only later ones give true. It is
			// fixed by the first version seen, so a later ready event with another version does
			// not change it.
			_canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) <= 0 ? false : true;
		}
		return _canSendPartialInput;
	}

	/**
	 * Send a JSON array to the WebView by executing the bridge's input function.
	 */
	private void sendToBridge(final JSONArray jsonArray, final String destination) {
		// Serialized on the calling thread; only loadUrl is posted to the UI thread.
		final String json = jsonArray.toString();
		if (canSendPartialInput() && json.length() > MESSAGE_CHUNK_SIZE) {
			// Chunked sending is not implemented; the message is sent whole.
		}
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: location "bridge", destination "_update" gives
				// javascript:bridge.input([{...}],'_update'). The JSON is inlined as a JS literal.
				_webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, json,
					destination));
			}
		});
	}

	public String getId() {
		return _apiId;
	}
}
