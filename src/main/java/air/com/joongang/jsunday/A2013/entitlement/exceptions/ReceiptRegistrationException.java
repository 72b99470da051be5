/*
 * Marks failures while registering a purchase receipt, and adds user-facing text for two more
 * error codes on top of what EntitlementException gives.
 */
package air.com.joongang.jsunday.A2013.entitlement.exceptions;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

public class ReceiptRegistrationException extends EntitlementException
{
	private static final long serialVersionUID = 1L;

	public ReceiptRegistrationException(ViewerExceptionCode code, String message) {
		super(code, message);
	}
	
	public ReceiptRegistrationException(ViewerExceptionCode code, String message, boolean isNonFatal) {
		super(code, message, isNonFatal);
	}

	@Override
	public String getUserFacingErrorMessage()
	{
		String errorMessage = null;
		// INVALID_PURCHASE and PUBLICATION_CONFIGURATION get their own resource strings, and other
		// codes go to the parent, so INVALID_CREDENTIALS still gets its text and the rest get
		// null; a null code would throw NullPointerException here, as switching on a null enum
		// does.
		switch (getErrorCode())
		{
			case INVALID_PURCHASE:
				errorMessage = MainApplication.getResourceString(R.string.entitlement_exception_error_invalid_purchase);
				break;
			case PUBLICATION_CONFIGURATION:
				errorMessage = MainApplication.getResourceString(R.string.entitlement_exception_error_publication_configuration);
				break;
			default:
				errorMessage = super.getUserFacingErrorMessage();
				break;
		}
		return errorMessage;
	}
	
}
