/*
 * Reads the entitlement server's XML replies with a pull parser from BaseXmlParser.
 * parseEntitlementsResponse fills an EntitlementsResponse from a result element, and
 * parseTicketResponse reuses it. Error replies go through parseError into an ErrorReply, and each
 * throw method wraps that in its own exception type. Both parsing paths close the given stream in
 * a finally block, and I/O or XML failures become EntitlementParserException.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementException;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementsRetrievalException;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.ReceiptRegistrationException;
import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;

import com.google.common.base.Enums;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the entitlement server's replies. A successful reply is a result element with the ticket,
 * whether a user is signed in on it and, for an entitlements request, one entitlement element per
 * entitled product and one integrator element per sign-in integrator:
 * <pre>
 * &lt;result&gt;
 *     &lt;ticket&gt;...&lt;/ticket&gt;
 *     &lt;isLoggedIn&gt;true&lt;/isLoggedIn&gt;
 *     &lt;entitlement productId="..." type="..." subscriberId="..." subscriberType="..."/&gt;
 *     &lt;integrator authToken="..."/&gt;
 * &lt;/result&gt;
 * </pre>
 * A failed request answers with an error element whose code names a {@link ViewerExceptionCode}:
 * {@code <error code="INVALID_CREDENTIALS">message</error>}.
 */
@SuppressWarnings("nls")
@Singleton
public class EntitlementXmlParser extends BaseXmlParser
{
    /**
     * The class holds no fields and makes a new parser on each call, so one instance can serve
     * every caller.
     */
    @Inject
    public EntitlementXmlParser()
    {
    }

    public TicketResponse parseTicketResponse(InputStream content) throws EntitlementParserException
    {
        // The entitlement and integrator elements are still parsed, then dropped with the rest of
        // the response.
        return parseEntitlementsResponse(content).ticketResponse;
    }

    /**
     * Unknown elements are skipped. The stream is closed on every path.
     */
    public EntitlementsResponse parseEntitlementsResponse(InputStream content) throws EntitlementParserException
    {
        EntitlementsResponse response = new EntitlementsResponse();
        try
        {
            XmlPullParser parser = createParser(content);
            // nextTag moves past the prolog and whitespace to the root; if the root is not result,
            // require throws, and that surfaces as EntitlementParserException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "result");
            // Text between children is passed over. The loop stops at the first END_TAG it reaches
            // here, so each branch below must consume its whole child element.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    String tag = parser.getName();
                    if (tag.equals("ticket"))
                    {
                        response.ticketResponse.ticket = readXmlTextNoFail(parser);
                    }
                    else if (tag.equals("isLoggedIn"))
                    {
                        // parseBoolean is true only for "true" in any case; a missing or other
                        // value gives false.
                        response.ticketResponse.isLoggedIn = Boolean.parseBoolean(readXmlTextNoFail(parser));
                    }
                    else if (tag.equals("entitlement"))
                    {
                        Entitlement entitlement = new Entitlement();
                        // A missing attribute reads as null, so any of these fields may be null.
                        entitlement.productId = parser.getAttributeValue(null, "productId");
                        entitlement.type = parser.getAttributeValue(null, "type");
                        entitlement.subscriberId = parser.getAttributeValue(null, "subscriberId");
                        entitlement.subscriberType = parser.getAttributeValue(null, "subscriberType");
                        response.entitlements.add(entitlement);
                        // Only the attributes matter; skipping the element leaves the parser at
                        // its end tag for the loop.
                        skipTag(parser);
                    }
                    else if (tag.equals("integrator"))
                    {
                        IntegratorDetails integrator = new IntegratorDetails();
                        integrator.authToken = parser.getAttributeValue(null, "authToken");
                        response.integrators.add(integrator);
                        skipTag(parser);
                    }
                    else
                    {
                        // Unknown elements are skipped together with their children.
                        skipTag(parser);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new EntitlementParserException(e);
        }
        catch (XmlPullParserException e)
        {
            throw new EntitlementParserException(e);
        }
        finally
        {
            // The stream is closed even on failure; the response is returned only when parsing
            // finished.
            close(content);
        }
        return response;
    }

    /**
     * Throws the error a failed ticket, sign-in or sign-out request answered with.
     */
    public void throwTicketParseError(InputStream content) throws EntitlementException, EntitlementParserException
    {
        ErrorReply error = parseError(content);
        // parseError has already closed the stream, so the exception carries the parsed code and
        // message.
        throw new EntitlementException(error.code, error.message);
    }

    public void throwEntitlementsRetrievalError(InputStream content) throws EntitlementsRetrievalException, EntitlementParserException
    {
        ErrorReply error = parseError(content);
        throw new EntitlementsRetrievalException(error.code, error.message);
    }

    public void throwReceiptRegistrationError(InputStream content) throws ReceiptRegistrationException, EntitlementParserException
    {
        ErrorReply error = parseError(content);
        throw new ReceiptRegistrationException(error.code, error.message);
    }

    /**
     * A reply without a body, or with a code that names no ViewerExceptionCode, reads as
     * UNKNOWN_ERROR.
     */
    private ErrorReply parseError(InputStream content) throws EntitlementParserException
    {
        ErrorReply error = new ErrorReply();
        // With no body, the ErrorReply defaults of UNKNOWN_ERROR and an empty message are
        // returned.
        if (content != null)
        {
            try
            {
                XmlPullParser parser = createParser(content);
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, "error");
                // A missing code becomes "". The lookup matches constant names exactly, so "" or a
                // lower-case spelling of a constant falls back to UNKNOWN_ERROR.
                String code = Strings.nullToEmpty(parser.getAttributeValue(null, "code"));
                error.code = Enums.getIfPresent(ViewerExceptionCode.class, code).or(ViewerExceptionCode.UNKNOWN_ERROR);
                error.message = readXmlTextNoFail(parser);
            }
            catch (IOException e)
            {
                throw new EntitlementParserException(e);
            }
            catch (XmlPullParserException e)
            {
                throw new EntitlementParserException(e);
            }
            finally
            {
                close(content);
            }
        }
        return error;
    }

    private static void close(InputStream content)
    {
        if (content != null)
        {
            try
            {
                content.close();
            }
            catch (Exception e)
            {
                // Ignore exceptions while closing the stream
            }
        }
    }

    private static class ErrorReply
    {
        /**
         * These are the defaults for a reply that has no body.
         */
        ViewerExceptionCode code = ViewerExceptionCode.UNKNOWN_ERROR;
        String message = "";
    }
}
