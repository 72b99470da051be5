/*
 * ViewerException raised while downloading a folio. It carries an error code and a message, and
 * its user-facing text comes from a switch that maps seven specific codes to string resources.
 */
package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

/**
 * Exception for issues occuring during Folio download.
 */
public class FolioDownloadException extends ViewerException {

    /**
     * Serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new FolioDownloadException instance
     * 
     * 
     * @param errorCode The error code
     * @param message The error message
     */
    public FolioDownloadException(final ViewerExceptionCode errorCode, final String message) {
        super(errorCode, message);
    }

    @Override
    public String getUserFacingErrorMessage() {
        // Starts as null, so any code not listed below, UNKNOWN_ERROR for example, yields a null
        // user-facing message that callers must handle.
        String message = null;

        switch (getErrorCode()) {
            case APP_VERSION_NOT_SUPPORTED:
                message = MainApplication.getResourceString(2131296316);
                break;
            // This resource is the same one MetadataRetrievalFailedException returns and
            // SectionDownloadException uses for its default.
            case DOWNLOAD_VERIFICATION_FAILED:
                message = MainApplication.getResourceString(2131296317);
                break;
            case ENTITLEMENT_VERIFICATION_FAILED:
                message = MainApplication.getResourceString(2131296314);
                break;
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
                message = MainApplication.getResourceString(2131296312);
                break;
            // SectionDownloadException maps SD_FILESYSTEM_ERROR to the resource used below for
            // EXTERNAL_STORAGE_ERROR, not to this one.
            case SD_FILESYSTEM_ERROR:
                message = MainApplication.getResourceString(2131296320);
                break;
            case EXTERNAL_STORAGE_ERROR:
                message = MainApplication.getResourceString(2131296313);
                break;
            case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
                message = MainApplication.getResourceString(2131296318);
                break;
        }

        return message;
    }
}
