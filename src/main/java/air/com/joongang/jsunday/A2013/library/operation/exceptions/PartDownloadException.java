package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

/**
 * Exception for issues occuring during Part download.
 */
public class PartDownloadException extends ViewerException {

    /**
     * Serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new PartDownloadException instance
     * 
     * @param errorCode The error code
     * @param message The error message
     */
    public PartDownloadException(final ViewerExceptionCode errorCode, final String message) {
        // SectionDownloadException reads this error code. Codes outside NETWORK_UNAVAILABLE,
        // INVALID_MD5 and the filesystem or extraction codes count as UNKNOWN_ERROR at section
        // level.
        super(errorCode, message);
    }

    /**
     * Initializes a new PartDownloadException instance
     * 
     * @param errorCode The error code
     * @param message The error message
     * @param cause The throwable that caused the exception
     */
    public PartDownloadException(final ViewerExceptionCode errorCode, final String message, final Throwable cause) {
        super(errorCode, message, cause);
    }
}
