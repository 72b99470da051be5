package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

/**
 * Exception thrown when an operation fails.
 */
public class OperationException extends ViewerException {

    /** Serialization */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new OperationException instance
     * 
     * @param errorCode The error code
     * @param message The error message
     */
    public OperationException(final ViewerExceptionCode errorCode, final String message) {
        // Does not override getUserFacingErrorMessage, so ViewerException's behaviour applies.
        super(errorCode, message);
    }
}
