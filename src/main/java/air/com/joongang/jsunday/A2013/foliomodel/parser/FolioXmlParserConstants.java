/*
 * Holds the default target viewer version, 20.0, as a shared constant for the parser package.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.utils.Version;

final class FolioXmlParserConstants
{
    static final Version DEFAULT_TARGET_VIEWER_VERSION = new Version(20, 0);
}
