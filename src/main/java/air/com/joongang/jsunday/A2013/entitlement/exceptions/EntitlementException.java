/*
 * Wraps entitlement failures in the viewer's exception type. Each constructor passes the code,
 * message, optional cause and optional non-fatal flag straight to ViewerException, and an override
 * turns an error code into text shown to the user.
 */
package air.com.joongang.jsunday.A2013.entitlement.exceptions;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

public class EntitlementException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	public EntitlementException(ViewerExceptionCode code, String message, Throwable cause) {
		super(code, message, cause);
	}
	
	public EntitlementException(ViewerExceptionCode code, String message, Throwable cause, boolean isNonFatal) {
		super(code, message, cause, isNonFatal);
	}

	public EntitlementException(ViewerExceptionCode code, String message) {
		super(code, message);
	}

	public EntitlementException(ViewerExceptionCode code, String message, boolean isNonFatal) {
		super(code, message, isNonFatal);
	}

	@Override
	public String getUserFacingErrorMessage()
	{
		String errorMessage = null;
		// Only INVALID_CREDENTIALS maps to a localized resource string; every other code returns
		// null, so callers must cope with a null message, and subclasses can fall back here for
		// codes they don't handle.
		if (getErrorCode() == ViewerExceptionCode.INVALID_CREDENTIALS)
		{
			errorMessage = MainApplication.getResourceString(R.string.entitlement_exception_error_invalid_credentials);
		}
		return errorMessage;
	}

}
