package air.com.joongang.jsunday.A2013;

/**
 * The web dialog the JavaScript dialog service opens with the extra "url": the in-app browser,
 * under the name that service starts.
 */
public class WebViewActivity extends InAppBrowserActivity {
}
