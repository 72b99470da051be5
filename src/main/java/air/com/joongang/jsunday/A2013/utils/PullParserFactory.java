/*
 * Process-wide holder of one XmlPullParserFactory that hands out pull parsers. It prefers
 * Android's Xml.newPullParser and uses the factory only when that throws AssertionError.
 */
package air.com.joongang.jsunday.A2013.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory {
    /**
     * Created lazily by the first getInstance call; the synchronized method keeps concurrent first
     * calls from creating two instances.
     */
    private static PullParserFactory _instance     = null;
    private XmlPullParserFactory      _factory      = null;

    private PullParserFactory() {
        try {
            _factory      = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            // A failure to create the factory is rethrown unchecked, so no instance without a
            // factory is ever stored.
            throw new RuntimeException(e);
        }
    }

    public synchronized static PullParserFactory getInstance() {
        if (_instance == null) {
            _instance = new PullParserFactory();
        }

        return _instance;
    }

    public XmlPullParser buildParser() {
        XmlPullParser parser = null;

        try {
            try {
                parser = Xml.newPullParser();
            } catch (AssertionError e) {
                parser = null;
                // fall back to the factory below
            }

            if (parser == null) {
                parser = _factory.newPullParser();
            }
        } catch (XmlPullParserException e) {
            // Checked parser errors from the factory path become RuntimeException, so callers need
            // no throws clause.
            throw new RuntimeException(e);
        }

        return parser;
    }
}
