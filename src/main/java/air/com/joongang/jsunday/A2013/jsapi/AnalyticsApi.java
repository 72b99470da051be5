/*
 * Forwards analytics calls from page JavaScript to the TrackerService. call reads a method name,
 * an event object and that event's variables from the action data. It then maps
 * trackPurchaseStart, trackPurchaseComplete or trackCustomEvent onto tracker calls, using
 * getCustomEventType to turn a custom event name into a TrackEventType. getInitJson only announces
 * the service under the path that getName returns. Malformed input is never thrown out of call; it
 * is logged to the JS_BRIDGE category instead.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.analytics.PurchaseType;
import air.com.joongang.jsunday.A2013.analytics.TrackEventType;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {
    /**
     * Receives every event this bridge forwards; it is set once by the injected constructor.
     */
    TrackerService _trackerService;

    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // init is assigned before the put, so a failing put returns an empty object rather than
        // null.
        JSONObject init = null;
        try {
            init = new JSONObject();
            init.put("path", getName());
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return init;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // These three reads are strict. A missing "method", "event" or "variables" key, or an
            // "event" or "variables" value that is not an object, throws JSONException and jumps
            // to the catch below, even for unsupported methods. For example
            // {"method":"trackPurchaseStart","event":{}} tracks nothing and logs "Method not found
            // on call action".
            String method = action.data.getString("method");
            JSONObject jsEvent = action.data.getJSONObject("event");
            JSONObject eventVariables = jsEvent.getJSONObject("variables");

            // Variables are read with optString, so an absent key becomes an empty string, not an
            // error. The two purchase branches differ only in the event type and the sixth
            // argument.
            if (method.equals("trackPurchaseStart")) {
                _trackerService.trackFolioPurchaseExtra(
                    TrackEventType.FOLIO_PURCHASE_START,
                    PurchaseType.fromString(eventVariables.optString("entitlementCategory")),
                    eventVariables.optString("productId"),
                    "",
                    eventVariables.optString("folioManifestId"),
                    "",
                    null,
                    null,
                    eventVariables.optString("screenId"),
                    eventVariables.optString("stackId"),
                    eventVariables.optString("stackTitle"),
                    eventVariables.optString("customVariable1"),
                    eventVariables.optString("customVariable2"),
                    eventVariables.optString("customVariable3"),
                    eventVariables.optString("customVariable4"),
                    eventVariables.optString("customVariable5"),
                    eventVariables.optString("customVariable6"),
                    eventVariables.optString("customVariable7"),
                    eventVariables.optString("customVariable8"),
                    eventVariables.optString("customVariable9"),
                    eventVariables.optString("customVariable10"));
            }
            else if (method.equals("trackPurchaseComplete")) {
                // Same argument order as the start branch. With variables
                // {"productId":"p1","purchasePrice":"1.99"}, the tracker gets "p1" third and
                // "1.99" sixth, and an empty string for each absent custom variable.
                _trackerService.trackFolioPurchaseExtra(
                    TrackEventType.FOLIO_PURCHASE_COMPLETE,
                    PurchaseType.fromString(eventVariables.optString("entitlementCategory")),
                    eventVariables.optString("productId"),
                    "",
                    eventVariables.optString("folioManifestId"),
                    eventVariables.optString("purchasePrice"),
                    null,
                    null,
                    eventVariables.optString("screenId"),
                    eventVariables.optString("stackId"),
                    eventVariables.optString("stackTitle"),
                    eventVariables.optString("customVariable1"),
                    eventVariables.optString("customVariable2"),
                    eventVariables.optString("customVariable3"),
                    eventVariables.optString("customVariable4"),
                    eventVariables.optString("customVariable5"),
                    eventVariables.optString("customVariable6"),
                    eventVariables.optString("customVariable7"),
                    eventVariables.optString("customVariable8"),
                    eventVariables.optString("customVariable9"),
                    eventVariables.optString("customVariable10"));
            }
            else if (method.equals("trackCustomEvent")) {
                // The custom event name sits on the event object itself, not inside its variables.
                // It is read leniently: a missing name becomes "", which getCustomEventType maps
                // to null.
                TrackEventType eventType = getCustomEventType(jsEvent.optString("analyticsEvent"));
                // Unknown names are dropped without any log. For example "customEvent11" matches
                // no branch, so nothing is tracked.
                if (eventType != null) {
                    // Unlike the purchase branches, no PurchaseType is passed, and purchasePrice
                    // is forwarded for every custom event.
                    _trackerService.trackCustom(
                        eventType,
                        eventVariables.optString("productId"),
                        eventVariables.optString("folioManifestId"),
                        eventVariables.optString("purchasePrice"),
                        eventVariables.optString("screenId"),
                        eventVariables.optString("stackId"),
                        eventVariables.optString("stackTitle"),
                        eventVariables.optString("customVariable1"),
                        eventVariables.optString("customVariable2"),
                        eventVariables.optString("customVariable3"),
                        eventVariables.optString("customVariable4"),
                        eventVariables.optString("customVariable5"),
                        eventVariables.optString("customVariable6"),
                        eventVariables.optString("customVariable7"),
                        eventVariables.optString("customVariable8"),
                        eventVariables.optString("customVariable9"),
                        eventVariables.optString("customVariable10"));
                }
            }
            else {
                // Reached only after the event and its variables have parsed. An unsupported
                // method with a well-formed event therefore logs this warning and does nothing
                // else.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            // Catches any failure from the strict reads above; nothing reaches the tracker for
            // that action.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Maps "customEvent1" through "customEvent10" to the matching TrackEventType by exact,
     * case-sensitive comparison. Any other string, including null or "CustomEvent1", yields null.
     */
    private TrackEventType getCustomEventType(String event) {
        TrackEventType eventType = null;

        if (event != null) {
            if (event.equals("customEvent1")) {
                eventType = TrackEventType.CUSTOM_EVENT1;
            }
            else if (event.equals("customEvent2")) {
                eventType = TrackEventType.CUSTOM_EVENT2;
            }
            else if (event.equals("customEvent3")) {
                eventType = TrackEventType.CUSTOM_EVENT3;
            }
            else if (event.equals("customEvent4")) {
                eventType = TrackEventType.CUSTOM_EVENT4;
            }
            else if (event.equals("customEvent5")) {
                eventType = TrackEventType.CUSTOM_EVENT5;
            }
            else if (event.equals("customEvent6")) {
                eventType = TrackEventType.CUSTOM_EVENT6;
            }
            else if (event.equals("customEvent7")) {
                eventType = TrackEventType.CUSTOM_EVENT7;
            }
            else if (event.equals("customEvent8")) {
                eventType = TrackEventType.CUSTOM_EVENT8;
            }
            else if (event.equals("customEvent9")) {
                eventType = TrackEventType.CUSTOM_EVENT9;
            }
            else if (event.equals("customEvent10")) {
                eventType = TrackEventType.CUSTOM_EVENT10;
            }
        }
        return eventType;
    }
}
