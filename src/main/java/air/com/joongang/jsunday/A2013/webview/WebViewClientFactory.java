package air.com.joongang.jsunday.A2013.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The <code>WebViewClientFactory</code> class
 * is the implementación para
 * la creación de WebViewClients.
 */
@Singleton
public class WebViewClientFactory {

  /**
   * Create a new WebViewClientFactory
   */
  @Inject
  public WebViewClientFactory() {
    super();
  }

  /**
   * Crea una inappbrowser
   */
  public InAppBrowserClient createInAppBrowserClient() {
    // Each call returns a fresh client, so web views never share one.
    return new InAppBrowserClient();
  }
}
