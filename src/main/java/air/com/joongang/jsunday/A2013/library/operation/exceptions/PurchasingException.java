package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

/**
 * Exception thrown when purchasing fails.
 */
public class PurchasingException extends ViewerException {

    private static final long serialVersionUID = 1L;

    private final int _alertMessageId;

    /**
     * Initializes a new PurchasingException with no user-facing error message.
     * 
     * @param message Message for error. Should start with a capital letter.
     */
    public PurchasingException(final String message) {
        // An alert id of 0 means there is no user-facing alert.
        this(message, 0);
    }

    /**
     * Initializes a new PurchasingException instance
     * 
     * @param message Message for error. Should start with a capital letter.
     * @param alertMessageId Resource ID for user-facing error to display in UI
     */
    public PurchasingException(final String message, int alertMessageId) {
        // The code is always PURCHASING_EXCEPTION, and a null message is replaced so the text is
        // never null.
        super(ViewerExceptionCode.PURCHASING_EXCEPTION, message == null ? "Unknown purchasing exception" : message);
        _alertMessageId = alertMessageId;
    }

    /**
     * Returns 0 when the exception was created without an alert.
     */
    public int getAlertMessageId() {
        return _alertMessageId;
    }
}
