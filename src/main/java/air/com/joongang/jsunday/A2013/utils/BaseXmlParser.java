package air.com.joongang.jsunday.A2013.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the pull parsers, with helpers for walking an XML document.
 */
public class BaseXmlParser {

	/**
	 * A parser on the stream, positioned before the start of the document. The encoding is taken
	 * from the document.
	 */
	protected static XmlPullParser createParser(InputStream stream) throws XmlPullParserException {
		XmlPullParser parser = PullParserFactory.getInstance().buildParser();
		parser.setInput(stream, null);
		return parser;
	}

	/**
	 * Reads the text of the element whose start tag is the current event. With text, the parser is
	 * left on the next tag, normally the element's end tag. Without text, "" is returned and the
	 * parser is left on the event after the start tag, e.g. the first child's start tag.
	 */
	protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = "";
		// Anything but text right after the start tag gives "". For <a></a> the parser is left on
		// </a>, so the caller must not expect to advance past it here.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// nextTag throws if the text is followed by anything but a start or end tag.
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Reads a UTC date in the form 2013-01-06T00:00:00Z; null for null.
	 */
	protected static Date parseDate(String value) throws ParseException {
		if (value == null) {
			return null;
		}
		// A new format is made on each call because SimpleDateFormat is not thread-safe. The Z is
		// a literal letter, so a value with an offset such as +09:00 throws ParseException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(value);
	}

	/**
	 * Skips the element whose start tag is the current event, children included. The parser is
	 * left on the element's end tag.
	 */
	protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The count starts at 1 for the current start tag and reaches 0 at its matching end tag.
		// For <a><b/></a>: 2 at <b>, 1 at </b>, 0 at </a>.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_TAG:
					depth--;
					break;
			}
		}
	}
}
