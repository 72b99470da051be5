/*
 * Gathers the failures from the part downloads of one section into a single ViewerException. The
 * constructor reduces the list to one error code through getDominantCauseError. That method maps
 * each throwable with getErrorCodeFromThrowable and then applies a priority and majority vote. A
 * lone throwable also becomes the cause. The full list is kept so that both printStackTrace
 * overloads can print every failure when there are several. getUserFacingErrorMessage turns the
 * chosen code into a string resource.
 */
package air.com.joongang.jsunday.A2013.library.operation.exceptions;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Exception for issues occuring during Section download.
 */
public class SectionDownloadException extends ViewerException {

    /**
     * Serialization
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stored as passed in. The list must be non-null, because the constructor calls size() on it
     * even though getDominantCauseError accepts null.
     */
    private final List<Throwable> _throwables;

    /**
     * Initializes a new Section Download Exception instance
     * 
     * @param message The error message
     * @param throwables The throwables that occured during the part download phase of section
     *            download
     */
    public SectionDownloadException(final String message, final List<Throwable> throwables) {
        // The cause is set only for exactly one throwable; with several there is no cause and they
        // are printed by printStackTrace instead. An empty list gives UNKNOWN_ERROR and no cause.
        super(getDominantCauseError(throwables), message, throwables.size() == 1 ? throwables.iterator().next() : null);
        _throwables = throwables;
    }

    @Override
    public void printStackTrace(final PrintStream s) {
        super.printStackTrace(s);
        // A single throwable is already printed as the cause by the super call, so the loop only
        // runs for two or more.
        if (_throwables.size() > 1) {
            for (final Throwable e : _throwables) {
                s.append("\tSuppressed: ");
                e.printStackTrace(s);
            }
        }
    }

    @Override
    public void printStackTrace(final PrintWriter s) {
        // Same behaviour as the PrintStream overload, for writers.
        super.printStackTrace(s);
        if (_throwables.size() > 1) {
            for (final Throwable e : _throwables) {
                s.append("\tSuppressed: ");
                e.printStackTrace(s);
            }
        }
    }

    @Override
    public String getUserFacingErrorMessage() {
        // FULFILLMENT_ERROR and every unmatched code, such as UNKNOWN_ERROR, return the same
        // resource.
        switch (getErrorCode()) {
            case NETWORK_UNAVAILABLE:
                return MainApplication.getResourceString(2131296310);
            case INVALID_MD5:
                return MainApplication.getResourceString(2131296311);
            case SD_FILESYSTEM_ERROR:
                return MainApplication.getResourceString(2131296313);
            case NO_FREE_DISK_SPACE:
                return MainApplication.getResourceString(2131296312);
            case FULFILLMENT_ERROR:
                return MainApplication.getResourceString(2131296317);
            case ENTITLEMENT_ERROR:
                return MainApplication.getResourceString(2131296314);
            default:
                return MainApplication.getResourceString(2131296317);
        }
    }

    /**
     * Maps one failure to the few codes the vote counts. Any DistributionException becomes
     * FULFILLMENT_ERROR. A PartDownloadException keeps NETWORK_UNAVAILABLE or INVALID_MD5, and its
     * three filesystem and extraction codes fold into SD_FILESYSTEM_ERROR. Everything else becomes
     * UNKNOWN_ERROR.
     */
    private static ViewerExceptionCode getErrorCodeFromThrowable(final Throwable e) {
        ViewerExceptionCode ret;

        if (e instanceof DistributionException) {
            ret = ViewerExceptionCode.FULFILLMENT_ERROR;
        }
        else if (e instanceof PartDownloadException) {
            final PartDownloadException pde = (PartDownloadException)e;
            final ViewerExceptionCode errorCode = pde.getErrorCode();
            switch (errorCode) {
                case NETWORK_UNAVAILABLE:
                    ret = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                    break;
                case INVALID_MD5:
                    ret = ViewerExceptionCode.INVALID_MD5;
                    break;
                case SD_FILESYSTEM_ERROR:
                case INTERNAL_FILESYSTEM_EXCEPTION:
                case EXTRACTION_EXCEPTION:
                    ret = ViewerExceptionCode.SD_FILESYSTEM_ERROR;
                    break;
                default:
                    ret = ViewerExceptionCode.UNKNOWN_ERROR;
                    break;
            }
        }
        else {
            ret = ViewerExceptionCode.UNKNOWN_ERROR;
        }
        return ret;
    }

    /**
     * Reduce a {@link List} of {@link Throwable}s to a single {@link ViewerExceptionCode}
     * representing the dominant cause of errors.
     */
    public static ViewerExceptionCode getDominantCauseError(final List<Throwable> throwables) {
        ViewerExceptionCode ret;
        // Null and empty lists both give UNKNOWN_ERROR.
        if (throwables == null || throwables.size() == 0) {
            ret = ViewerExceptionCode.UNKNOWN_ERROR;
        }
        else {
            final int throwablesCount = throwables.size();
            if (throwablesCount == 1) {
                // A single failure is used as mapped, so INVALID_MD5 can only be the result here;
                // in the multi-failure vote it counts as unknown.
                ret = getErrorCodeFromThrowable(throwables.get(0));
            }
            else {
                // Figure out biggest error
                // priority:
                // 1) SD Card - any SD card problem wins.
                // 2) NetworkUnavailable if found in more than half of the exceptions
                // 3) Unknown error if found in more than half of the exceptions
                // 4) Fulfillment if found in more than half of the exceptions
                // 5) If NetworkUnavailable and Fulfillment each make up a third or more, then
                // NetworkUnavailable.
                // 6) If none of the above match then UnknownError.

                final List<ViewerExceptionCode> errorCodes = new ArrayList<ViewerExceptionCode>();

                for (final Throwable e : throwables) {
                    // Returns on the first filesystem error, so one such failure among many
                    // decides the result whatever the rest are.
                    if (getErrorCodeFromThrowable(e) == ViewerExceptionCode.SD_FILESYSTEM_ERROR) {
                        return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
                    }
                    errorCodes.add(getErrorCodeFromThrowable(e));
                }

                // floor(n/2), so a count greater than it is a strict majority for any n. For
                // example, n=5 gives 2, so three of five are needed.
                final int halfThrowables = (int)Math.floor(((double)throwablesCount / 2.0));
                // ceil(n/3); for example, n=6 gives 2 and n=7 gives 3.
                final int errorThirdThrowables = (int)Math.ceil(((double)throwablesCount / 3.0));
                int unknownErrors = 0;
                int fulfillmentErrors = 0;
                int networkErrors = 0;

                // INVALID_MD5 and other codes fall to default and count as unknown, so each code
                // raises exactly one counter and the three counters add up to n.
                for (final ViewerExceptionCode errorCode : errorCodes) {
                    switch (errorCode) {
                        case NETWORK_UNAVAILABLE:
                            networkErrors++;
                            break;
                        case FULFILLMENT_ERROR:
                            fulfillmentErrors++;
                            break;
                        case UNKNOWN_ERROR:
                            unknownErrors++;
                            break;
                        default:
                            unknownErrors++;
                            break;
                    }
                }

                if (networkErrors > halfThrowables) {
                    ret = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                }
                else if (unknownErrors > halfThrowables) {
                    ret = ViewerExceptionCode.UNKNOWN_ERROR;
                }
                else if (fulfillmentErrors > halfThrowables) {
                    ret = ViewerExceptionCode.FULFILLMENT_ERROR;
                }
                else if (networkErrors >= errorThirdThrowables && fulfillmentErrors >= errorThirdThrowables) {
                    ret = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                }
                else {
                    // Example with n=5: 2 fulfillment, 1 network and 2 unknown. No count exceeds
                    // 2, and network is below ceil(5/3)=2, so the result is UNKNOWN_ERROR.
                    ret = ViewerExceptionCode.UNKNOWN_ERROR;
                }
            }
        }
        return ret;
    }
}
