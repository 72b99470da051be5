/*
 * ViewerException for failures fetching content from a distribution source. It keeps the URL and
 * the response code and appends both to the message. INVALID_TICKET gets its own user-facing
 * string resource, while every other code shares one generic resource.
 */
package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

import java.net.URL;

/**
 * Exception wrapping issues retrieving the artifact from distribution source
 */
public class DistributionException extends ViewerException {
    private static final long serialVersionUID = 1L;
    private final URL _url;
    private final int _responseCode;

    /**
     * Initializes a new DistributionException instance
     */
    public DistributionException(final ViewerExceptionCode errorCode, final String message, final Throwable e, final URL url, final int responseCode) {
        // The suffix is joined straight onto message. For example, message "Failed. " with a null
        // url and code 404 gives "Failed. URL: Unknown, ResponseCode: 404".
        super(errorCode, message + "URL: " + (url != null ? url.toString() : "Unknown") + ", ResponseCode: " + responseCode, e);
        _url = url;
        _responseCode = responseCode;
    }

    /**
     * Retrieves the responseCode
     *
     * @return responseCode
     */
    public int getResponseCode() {
        return _responseCode;
    }

    @Override
    public String getUserFacingErrorMessage() {
        switch (getErrorCode()) {
            case INVALID_TICKET:
                return MainApplication.getResourceString(2131296308);
            default:
                return MainApplication.getResourceString(2131296307);
        }
    }
}
