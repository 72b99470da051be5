/*
 * Parses one bridge message into action, dotted path and data; a missing field throws
 * JSONException.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiAction {
    
    private static final Pattern _pathPattern = Pattern.compile("\\.");
    
    public final JSONObject data;
    public final String action;
    public final String path;

    public JsApiAction(JSONObject json) throws JSONException {
        action = json.getString("action");
        path = json.getString("path");
        data = json.getJSONObject("data");
    }

    /**
     * Returns the first dot-separated segment: "a.b" gives "a".
     */
    public String getDestination() {
        String[] getPath = _pathPattern.split(path);
        return getPath[0];
    }
}
