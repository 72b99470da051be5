/*
 * Builds the XML credentials body for the direct entitlement endpoint and reads its sign-in reply
 * into a DirectEntitlementResponse. Both methods keep no state, so the single injected instance
 * can be shared. Parsing relies on createParser, readXmlTextNoFail and skipTag from BaseXmlParser.
 * Any parse failure surfaces as DirectEntitlementParserException, and the stream is closed
 * whenever it is non-null.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("nls")
@Singleton
public class DirectEntitlementParser extends BaseXmlParser
{
    @Inject
    DirectEntitlementParser()
    {
        // nothing to do, but not default
    }

    public String createCredentialsPayload(String email, String password) throws DirectEntitlementParserException
    {
        // The content escaper turns markup characters into entities, so an email of a<b&c becomes
        // a&lt;b&amp;c and cannot break out of its element; null inputs become empty elements
        // rather than the text null.
        Escaper escaper = XmlEscapers.xmlContentEscaper();
        return String.format((Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", //$NON-NLS-1$
                new Object[] { escaper.escape(email == null ? "" : email), //$NON-NLS-1$
                escaper.escape(password == null ? "" : password) }); //$NON-NLS-1$
    }

    public DirectEntitlementResponse parseSignInResponse(InputStream content) throws DirectEntitlementParserException
    {
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        if (content != null)
        {
            try
            {
                XmlPullParser parser = createParser(content);
                // Stops at the first END_TAG event returned; between those, only start tags are
                // examined and other events such as text are passed over.
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() == XmlPullParser.START_TAG)
                    {
                        String tag = parser.getName();
                        // response attributes are httpResponseCode and errorCode
                        if (tag.equals("result")) //$NON-NLS-1$
                        {
                            // A missing or non-numeric httpResponseCode, e.g. "abc" or a null
                            // attribute, makes parseInt throw NumberFormatException, which is
                            // wrapped below; errorCode is stored as-is and may be null.
                            response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode")); //$NON-NLS-1$
                            response.errorCode = parser.getAttributeValue(null, "errorCode"); //$NON-NLS-1$
                        }
                        else if (tag.equals("authToken")) //$NON-NLS-1$
                        {
                            response.token = readXmlTextNoFail(parser);
                        }
                        else
                        {
                            skipTag(parser);
                        }
                    }
                }
            }
            catch (IOException e)
            {
                throw new DirectEntitlementParserException(e);
            }
            catch (XmlPullParserException e)
            {
                throw new DirectEntitlementParserException(e);
            }
            catch (NumberFormatException e)
            {
                throw new DirectEntitlementParserException(e);
            }
            finally
            {
                // Runs after success and after every wrapped failure, so the caller never closes
                // the stream itself; close errors are swallowed so they cannot replace the result
                // or the original exception.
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
        }
        return response;
    }
}
