package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

/**
 * Exception wrapping issues retrieving metadata
 */
public class MetadataRetrievalFailedException extends ViewerException {

    /**
     * Serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new MetadataRetrievalFailedException instance
     * 
     * @param errorCode The error code
     */
    public MetadataRetrievalFailedException(final ViewerExceptionCode errorCode) {
        // The message is always empty; the error code carries the detail.
        super(errorCode, "");
    }

    /**
     * Initializes a new MetadataRetrievalFailedException instance with
     * {@link ViewerExceptionCode#UNKNOWN_ERROR}
     */
    public MetadataRetrievalFailedException() {
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }

    @Override
    public String getUserFacingErrorMessage() {
        // Returns the same string whatever the error code, including UNKNOWN_ERROR.
        return MainApplication.getResourceString(2131296317);
    }
}
