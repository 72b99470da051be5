package air.com.joongang.jsunday.A2013.analytics;

/**
 * Whether an overlay was started by the user or started itself.
 */
public enum EngagementType {
	/**
	 * Reported as the engagementType property of an overlay start.
	 */
	AUTO_STARTED,
	USER_INITIATED
}
