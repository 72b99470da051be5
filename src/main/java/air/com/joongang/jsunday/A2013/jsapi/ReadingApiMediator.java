/*
 * Routes JavaScript calls from a WebView's reading interface to seven native API services. It also
 * names the events that signal the interface is ready and carry its actions. Each service is
 * stored in the parent's _services map under the name it reports, so a service's getName value is
 * the key the page uses to reach it.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator {
  
  @Inject
  ReadingApi        _readingApi;
  
  @Inject
  TransactionApi    _transactionApi;
  
  @Inject
  DialogApi         _dialogApi;
  
  @Inject
  DeviceApi         _deviceApi;
  
  @Inject
  ConfigurationApi  _configurationApi;
  
  @Inject
  AnalyticsApi      _analyticsApi;
  
  @Inject
  FolioDataApi      _folioDataApi;
  
  public ReadingApiMediator(WebView webView) {
    super(webView);
    
    //register the reading interface javascript services
    _services.put(_readingApi.getName(), _readingApi);
    _services.put(_transactionApi.getName(), _transactionApi);
    _services.put(_dialogApi.getName(), _dialogApi);
    _services.put(_deviceApi.getName(), _deviceApi);
    _services.put(_configurationApi.getName(), _configurationApi);
    _services.put(_analyticsApi.getName(), _analyticsApi);
    _services.put(_folioDataApi.getName(), _folioDataApi);
  }
  
  /**
   * Changing either event type string changes the name the JavaScript side has to match for the
   * ready and actions events.
   */
  @Override
  protected String getJsApiReadyEventType() {
    return "ReadingAPIReady";
  }
  
  @Override
  protected String getJsApiActionsEventType() {
    return "ReadingAPIActions";
  }
}
