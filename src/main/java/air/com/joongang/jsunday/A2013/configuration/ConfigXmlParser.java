/*
 * Parses the config service's viewer-role XML into a flat map of endpoint names to URLs.
 * parseViewerRoles expects a result root and merges what parseEndpoints and parseApis return.
 * parseApis picks the highest api element whose version lies in the supported range and asks
 * parseApi for its sign-in URL. Parse and I/O failures surface as ConfigParserException, and the
 * input stream is closed on every path.
 */
package air.com.joongang.jsunday.A2013.configuration;

import air.com.joongang.jsunday.A2013.configuration.exceptions.ConfigParserException;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;
import air.com.joongang.jsunday.A2013.utils.UriUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigXmlParser extends BaseXmlParser
{
    /**
     * Together with the maximum below, bounds the accepted api version range to 1 through 2
     * inclusive.
     */
    private int _minimumSupportedApiVersion = 1;
    private int _maximumSupportedApiVersion = 2;

    @Inject
    public ConfigXmlParser()
    {
    }

    public Map<String, String> parseViewerRoles(InputStream instream)
        throws ConfigParserException
    {
        Map<String, String> endpoints = new HashMap<String, String>();

        try
        {
            XmlPullParser parser = createParser(instream);
            parser.nextTag();
            // Throws XmlPullParserException, which is wrapped as ConfigParserException, when the
            // first element is not result.
            parser.require(XmlPullParser.START_TAG, null, "result");

            // The loop stops at the first END_TAG that next reaches, so each handled child must be
            // consumed through its own end tag for the stop to land on the closing result tag.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    String tagName = parser.getName();

                    if (tagName.equals("apis"))
                    {
                        // With putAll, a key present in both apis and endpoints keeps whichever
                        // value was merged last in document order.
                        endpoints.putAll(parseApis(parser));
                    }
                    else if (tagName.equals("endpoints"))
                    {
                        endpoints.putAll(parseEndpoints(parser));
                    }
                    else
                    {
                        DpsLog.e(
                            DpsLogCategory.CONFIG,
                            "Skipping unexpected start tag [%s] while parsing viewer roles.",
                            tagName);
                        skipTag(parser);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new ConfigParserException(e);
        }
        catch (XmlPullParserException e)
        {
            throw new ConfigParserException(e);
        }
        finally
        {
            // Closing happens even when parsing fails; a failure in close itself is swallowed so
            // it cannot replace the parse result or exception.
            if (instream != null)
            {
                try
                {
                    instream.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return endpoints;
    }

    private Map<String, String> parseEndpoints(XmlPullParser p)
        throws XmlPullParserException, IOException
    {
        Map<String, String> endpoints = new HashMap<String, String>();
        p.require(XmlPullParser.START_TAG, null, "endpoints");
        while (p.next() != XmlPullParser.END_TAG)
        {
            if (p.getEventType() == XmlPullParser.START_TAG)
            {
                // Each child becomes one entry keyed by its tag name; a repeated tag name keeps
                // the last text read.
                endpoints.put(p.getName(), readXmlTextNoFail(p));
            }
        }

        return endpoints;
    }

    private Map<String, String> parseApis(XmlPullParser p)
        throws XmlPullParserException, IOException, ConfigParserException
    {
        Map<String, String> endpoints = new HashMap<String, String>();
        p.require(XmlPullParser.START_TAG, null, "apis");
        // selectedApiVersion starts at 0, so the first api with a version in range always passes
        // the first comparison.
        String selectedAuthUrl = null;
        int selectedApiVersion = 0;

        while (p.next() != XmlPullParser.END_TAG)
        {
            if (p.getEventType() == XmlPullParser.START_TAG)
            {
                String tagName = p.getName();

                if (tagName.equals("api"))
                {
                    // TODO: We're explicitly passing null as the namespace parameter at
                    // the moment; We should work on understanding this better.
                    String versionString = p.getAttributeValue(null, "version");
                    int version = -1;
                    try
                    {
                        version = Integer.parseInt(versionString);
                    }
                    catch (NumberFormatException e)
                    {
                        DpsLog.w(
                            DpsLogCategory.CONFIG, "Unable to interpret API version of: %s",
                            versionString);
                    }

                    // A missing or non-numeric version leaves version at -1, which falls below the
                    // minimum and is skipped here.
                    if (_minimumSupportedApiVersion > version)
                    {
                        DpsLog.w(
                            DpsLogCategory.CONFIG, "Received unsupported API version of: %s",
                            versionString);

                        // Skip this element after providing the warning.
                        skipTag(p);
                    }
                    else if ((version > selectedApiVersion)
                        && (version <= _maximumSupportedApiVersion))
                    {
                        // Trace for api versions 1, 3, 2 in that order: 1 is taken (1 > 0 and 1 <=
                        // 2), 3 is skipped as above the maximum, and 2 replaces 1 (2 > 1).
                        // Selection compares versions only; the URL of the chosen element is kept
                        // exactly as parseApi returns it.
                        selectedAuthUrl = parseApi(p);
                        selectedApiVersion = version;
                    }
                    else
                    {
                        // We can parse this API; but we already have a better version (or
                        // we can't parse it).
                        // Skip it since we don't need it's contents.
                        skipTag(p);
                    }
                }
                else
                {
                    DpsLog.e(
                        DpsLogCategory.CONFIG,
                        "Skipping unexpected start tag [%s] while parsing apis.", tagName);
                    skipTag(p);
                }
            }
        }

        // The two keys are written only together; external_signin_version holds the decimal
        // version, for example "2".
        if (!Strings.isNullOrEmpty(selectedAuthUrl))
        {
            endpoints.put("external_signin", selectedAuthUrl);
            endpoints.put(
                "external_signin_version",
                Integer.toString(selectedApiVersion));
        }
        else
        {
            DpsLog.e(
                DpsLogCategory.CONFIG,
                "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
        }

        return endpoints;
    }

    private static String parseApi(XmlPullParser p) throws XmlPullParserException, IOException
    {
        String serviceHost = null;
        String servicePath = null;
        String serviceAuthUrl = null;
        p.require(XmlPullParser.START_TAG, null, "api");
        while (p.next() != XmlPullParser.END_TAG)
        {
            if (p.getEventType() == XmlPullParser.START_TAG)
            {
                String tagName = p.getName();

                if (tagName.equals("serviceHost"))
                {
                    serviceHost = readXmlTextNoFail(p);
                }
                else if (tagName.equals("servicePath"))
                {
                    servicePath = readXmlTextNoFail(p);
                }
                else if (tagName.equals("serviceAuthURL"))
                {
                    serviceAuthUrl = readXmlTextNoFail(p);
                }
                else
                {
                    // Unknown children are skipped so the loop can continue with the next sibling.
                    DpsLog.e(
                        DpsLogCategory.CONFIG,
                        "Skipping unexpected start tag [%s] while parsing apis.", tagName);
                    skipTag(p);
                }
            }
        }

        // An explicit serviceAuthURL wins; otherwise, when serviceHost is set, host and path are
        // joined, with a missing path treated as empty. With neither, the result is null or empty,
        // and parseApis then stores no sign-in keys.
        String returnValue = serviceAuthUrl;
        if (Strings.isNullOrEmpty(serviceAuthUrl) && !Strings.isNullOrEmpty(serviceHost))
        {
            // Fill out the authURL by appending the service host and path.
            servicePath = Strings.nullToEmpty(servicePath);
            returnValue = UriUtils.combinePathParts(serviceHost, servicePath);
        }

        return returnValue;
    }
}
