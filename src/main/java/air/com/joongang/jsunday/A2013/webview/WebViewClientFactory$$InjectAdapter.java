/*
 * Dagger binding that builds WebViewClientFactory with its no-argument constructor. The flag true
 * marks the binding as a singleton, matching the class's Singleton annotation, and no fields are
 * injected.
 */
package air.com.joongang.jsunday.A2013.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory>
    implements Provider<WebViewClientFactory> {

  public WebViewClientFactory$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.webview.WebViewClientFactory", "members/air.com.joongang.jsunday.A2013.webview.WebViewClientFactory", true,
        WebViewClientFactory.class);
  }

  @Override
  public WebViewClientFactory get() {
    WebViewClientFactory result = new WebViewClientFactory();
    return result;
  }

}
