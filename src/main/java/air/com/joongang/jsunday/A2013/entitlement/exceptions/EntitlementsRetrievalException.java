/*
 * Marks failures while fetching entitlements. Its constructors only forward to
 * EntitlementException, so user text comes from the parent: a message for INVALID_CREDENTIALS and
 * null for any other code.
 */
package air.com.joongang.jsunday.A2013.entitlement.exceptions;

import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

public class EntitlementsRetrievalException extends EntitlementException
{
	private static final long serialVersionUID = 1L;

	public EntitlementsRetrievalException(ViewerExceptionCode code, String message, Throwable cause) {
		super(code, message, cause);
	}
	
	public EntitlementsRetrievalException(ViewerExceptionCode code, String message) {
		super(code, message);
	}

	public EntitlementsRetrievalException(ViewerExceptionCode code, String message, boolean isNonFatal) {
		super(code, message, isNonFatal);
	}

}
