/*
 * ViewerException fixed to NETWORK_UNAVAILABLE with an empty message. Its user-facing text is the
 * same string resource that SectionDownloadException returns for NETWORK_UNAVAILABLE, so both
 * paths show the same alert.
 */
package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

/**
 * Thrown when network is unavailable and operation cannot continue
 */
public class NetworkUnavailableException extends ViewerException {

    private static final long serialVersionUID = 1L;

    /**
     * Initializes a NetworkUnavailableException instance
     */
    public NetworkUnavailableException() {
        super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
    }

    @Override
    public String getUserFacingErrorMessage() {
        return MainApplication.getResourceString(2131296310);
    }
}
