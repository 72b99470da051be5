package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.utils.NetworkType;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One analytics event: its types and the properties reported with it. Fields left unset are null
 * (or false/0).
 */
public class TrackEvent {

	/**
	 * The first type names the event; the list starts empty.
	 */
	public List<TrackEventType> eventTypes = new ArrayList<TrackEventType>();

	/**
	 * Set only on the events built for an activity's start or stop.
	 */
	public Activity activity;
	public String activityClassName;
	public boolean isChangingConfigurations;
	public AnalyticsOrientation orientation;
	public NetworkType networkStatus;
	public AnalyticsMarketPlace marketplace;

	public String folioName;
	public SupportedOrientations folioSupportedOrientations;
	public String stackId;
	public String stackTitle;
	public String screenId;

	public String overlayName;
	public OverlayType overlayType;
	public EngagementType engagementType;

	public PurchaseType purchaseType;
	public String productId;
	/**
	 * Zero means not set, and the log leaves it out.
	 */
	public int units;
	public String price;

	/**
	 * The event's further properties by name, those without a field of their own (issue id,
	 * custom variables, video position, ...), in the order they were added.
	 */
	public Map<String, String> properties = new LinkedHashMap<String, String>();

	/**
	 * Returns a new event of the given type with the activity, orientation, network and
	 * marketplace properties of the given event.
	 */
	public static TrackEvent duplicateEventWithBasicProperties(TrackEvent event, TrackEventType eventType) {
		TrackEvent duplicate = new TrackEvent();
		// The duplicate has only this type, whatever types the source event held.
		duplicate.eventTypes.add(eventType);
		duplicate.activity = event.activity;
		duplicate.activityClassName = event.activityClassName;
		duplicate.isChangingConfigurations = event.isChangingConfigurations;
		duplicate.orientation = event.orientation;
		duplicate.networkStatus = event.networkStatus;
		duplicate.marketplace = event.marketplace;
		return duplicate;
	}

	/**
	 * Returns a new event of the given type with all properties of the given event.
	 */
	public static TrackEvent duplicateEventWithAllProperties(TrackEvent event, TrackEventType eventType) {
		TrackEvent duplicate = duplicateEventWithBasicProperties(event, eventType);
		duplicate.folioName = event.folioName;
		duplicate.folioSupportedOrientations = event.folioSupportedOrientations;
		duplicate.stackId = event.stackId;
		duplicate.stackTitle = event.stackTitle;
		duplicate.screenId = event.screenId;
		duplicate.overlayName = event.overlayName;
		duplicate.overlayType = event.overlayType;
		duplicate.engagementType = event.engagementType;
		duplicate.purchaseType = event.purchaseType;
		duplicate.productId = event.productId;
		duplicate.units = event.units;
		duplicate.price = event.price;
		// Copies the entries, so later changes to either map do not reach the other.
		duplicate.properties.putAll(event.properties);
		return duplicate;
	}

	/**
	 * The name of the event's first type, e.g. "AppStart".
	 */
	public String getName() {
		// Throws IndexOutOfBoundsException while no type has been added.
		return eventTypes.get(0).getEventName();
	}
}
