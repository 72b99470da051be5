package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

/**
 * Exception wrapping issues retrieving a manifest
 */
public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException {

    /**
     * Serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new ManifestRetrievalFailedException instance
     * 
     * @param errorCode The error code
     */
    public ManifestRetrievalFailedException(final ViewerExceptionCode errorCode) {
        // Inherits MetadataRetrievalFailedException's user-facing message, so only the type marks
        // a failure as manifest-specific.
        super(errorCode);
    }

    /**
     * Initializes a new ManifestRetrievalFailedException instance with
     * {@link ViewerExceptionCode#UNKNOWN_ERROR}
     */
    public ManifestRetrievalFailedException() {
        // With no code given, UNKNOWN_ERROR is used.
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }

}
