/*
 * Reads the app's bundled XML settings resource into a map of string keys to values. getSettings
 * opens the raw resource and hands it to AppSettingsXmlParser, which keeps only the content of
 * Android elements and flattens nested tags into slash-separated keys. Two cases get special
 * handling: Marketplace store names and Rendition sizes. A missing resource or a parse failure is
 * logged, and whatever was collected so far is returned.
 */
package air.com.joongang.jsunday.A2013.configuration;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class LocalSettingsReader
{
    private Context _context;

    @Inject
    public LocalSettingsReader(Context context)
    {
        _context = context;
    }

    public Map<String, Object> getSettings()
    {
        // The parser fills this map in place, so a failure midway still returns the entries read
        // before it.
        HashMap<String, Object> result = new HashMap<String, Object>();
        try
        {
            // Resource ID of the application-settings.xml file.
            InputStream instream = _context.getResources().openRawResource(2131034112);
            AppSettingsXmlParser.parseAppSettingsXml(instream, result);
        }
        catch (Resources.NotFoundException e)
        {
            DpsLog.e(
                DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file",
                e);
        }
        catch (XmlPullParserException e)
        {
            DpsLog.e(
                DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file",
                e);
        }
        catch (IOException e)
        {
            DpsLog.e(
                DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file",
                e);
        }

        return result;
    }

    private static class AppSettingsXmlParser extends BaseXmlParser
    {
        public static void parseAppSettingsXml(InputStream source, Map<String, Object> sb)
            throws XmlPullParserException, IOException
        {
            XmlPullParser parser = createParser(source);
            parser.nextTag();

            try
            {
                // Children of Settings are handled at this same level, because the Settings start
                // tag is passed over and next moves straight into it; the loop ends at the first
                // END_TAG it meets.
                while (parser.getEventType() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() == XmlPullParser.START_TAG)
                    {
                        String tagName = parser.getName();

                        if ("Settings".equals(tagName))
                        {
                            // Eat it.
                        }
                        else if ("Android".equals(tagName))
                        {
                            processAndroidTag(parser, sb);
                        }
                        else
                        {
                            skipTag(parser);
                        }
                    }

                    parser.next();
                }
            }
            finally
            {
                // Closes the stream even when parsing throws; the exception still reaches
                // getSettings, which logs it.
                if (source != null)
                {
                    try
                    {
                        source.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        private static void processAndroidTag(XmlPullParser parser, Map<String, Object> sb)
            throws XmlPullParserException, IOException
        {
            // Moves off the Android start tag so processSubTag begins at its first child, with an
            // empty key prefix.
            parser.next();
            processSubTag(parser, sb, "");
        }

        private static void processSubTag(
            XmlPullParser parser, Map<String, Object> sb, String tagName)
            throws XmlPullParserException, IOException
        {
            while (parser.getEventType() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    String subTagName = parser.getName();

                    // Rendition attributes must be read here, before the text is read, because
                    // XmlPullParser reports attributes only while positioned on a start tag.
                    if (tagName.startsWith("SupportedRenditions")
                        && subTagName.equals("Rendition"))
                    {
                        processRenditionTag(parser, sb);
                    }

                    String value = readXmlTextNoFail(parser).trim();

                    if (tagName.startsWith("Marketplace"))
                    {
                        if (subTagName.equals("GooglePlay")
                            || subTagName.equals("Amazon") || subTagName.equals("Samsung"))
                        {
                            // Under a prefix starting with Marketplace, the name of a GooglePlay,
                            // Amazon or Samsung child is itself stored as the Marketplace value,
                            // whether or not that child has text.
                            sb.put("Marketplace", subTagName);
                        }
                    }

                    // Keys join the prefix and the tag name, so text in Android, then Reader, then
                    // Mode is stored as "Reader/Mode". A child whose text is empty or only
                    // whitespace, after trim, is treated as a group and recursed into with its own
                    // name plus a slash as the new prefix.
                    if (!Strings.isNullOrEmpty(value))
                    {
                        sb.put(tagName + subTagName, value);
                    }
                    else
                    {
                        processSubTag(parser, sb, tagName + subTagName + "/");
                    }
                }

                parser.next();
            }
        }

        @SuppressWarnings("unchecked")
        private static void processRenditionTag(XmlPullParser parser, Map<String, Object> sb)
        {
            // Get the Rendition params.
            String shortEdgeString = parser.getAttributeValue(null, "ShortEdge");
            String longEdgeString = parser.getAttributeValue(null, "LongEdge");
            // Both attributes must be present and must parse as integers, since Ints.tryParse
            // yields null otherwise; any other case adds nothing.
            if ((shortEdgeString != null) && (longEdgeString != null))
            {
                Integer shortEdge = Ints.tryParse(shortEdgeString);
                Integer longEdge = Ints.tryParse(longEdgeString);
                if ((shortEdge != null) && (longEdge != null))
                {
                    // The list under SupportedRenditions is created by the first valid Rendition
                    // and shared by later ones, so the map holds String and Collection values
                    // under different keys.
                    Collection<TargetDimension> targetDimensions =
                        (Collection<TargetDimension>)sb
                            .get("SupportedRenditions");

                    if (targetDimensions == null)
                    {
                        targetDimensions = new ArrayList<TargetDimension>();
                        sb.put("SupportedRenditions", targetDimensions);
                    }

                    // If the constructor throws IllegalArgumentException, that size is logged and
                    // dropped and parsing goes on.
                    try
                    {
                        // The constructor takes the long edge first: ShortEdge="768" with
                        // LongEdge="1024" becomes TargetDimension(1024, 768).
                        TargetDimension targetDimension =
                            new TargetDimension(longEdge, shortEdge);
                        targetDimensions.add(targetDimension);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Log the error, but don't throw.
                        DpsLog.e(DpsLogCategory.SETTINGS, e);
                    }
                }
            }
        }
    }
}
