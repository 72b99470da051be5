package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.model.Folio;

/**
 * How a folio was obtained. toString gives the analytics name (e.g. "single"), and
 * getViewerPurchaseTypeNotation the entitlement type string the viewer stores for a folio (e.g.
 * "receipt").
 */
public enum PurchaseType {

	FREE("free", "free"),
	/**
	 * The only type whose viewer notation differs from its analytics name.
	 */
	SINGLE("single", "receipt"),
	SUBSCRIPTION("subscription", "subscription"),
	INTEGRATOR("integrator", "integrator"),
	PROMOTION("promotion", "promotion");

	private final String _analyticsName;
	private final String _viewerNotation;

	PurchaseType(String analyticsName, String viewerNotation) {
		_analyticsName = analyticsName;
		_viewerNotation = viewerNotation;
	}

	@Override
	public String toString() {
		return _analyticsName;
	}

	public String getViewerPurchaseTypeNotation() {
		return _viewerNotation;
	}

	/**
	 * Matches the analytics names ignoring case; any other string, and null, gives null.
	 */
	public static PurchaseType fromString(String value) {
		for (PurchaseType type : values()) {
			// equalsIgnoreCase of null is false, so a null value matches no type.
			if (type._analyticsName.equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Maps a viewer notation, such as a folio's stored download entitlement type, to its purchase
	 * type. "UNSYNCED", a single purchase whose receipt is not yet registered, gives SINGLE; null
	 * and unknown strings give null.
	 */
	public static PurchaseType getPurchaseType(String viewerNotation) {
		// Checked before the loop because no type stores this notation.
		if ("UNSYNCED".equals(viewerNotation)) {
			return SINGLE;
		}
		for (PurchaseType type : values()) {
			// Case matters here, unlike in fromString.
			if (type._viewerNotation.equals(viewerNotation)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The purchase type a folio is downloaded under: FREE for a free folio, otherwise the type of
	 * its entitlement. A paid folio without a known entitlement type counts as SINGLE, so the
	 * result is never null.
	 */
	public static PurchaseType calculateDownloadEntitlementType(Folio folio) {
		if (folio.isFree()) {
			return FREE;
		}
		PurchaseType type = getPurchaseType(folio.getEntitlementType());
		// A missing or unrecognised entitlement falls back to a single purchase.
		return type != null ? type : SINGLE;
	}
}
