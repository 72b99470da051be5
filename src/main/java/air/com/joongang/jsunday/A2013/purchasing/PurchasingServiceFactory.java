/*
 * Lazily creates one PurchasingService that matches the configured marketplace and caches it for
 * later calls. The injected fields are set after construction, so getPurchasingService may be
 * called only once injection has finished.
 */
package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.model.Marketplace;
import air.com.joongang.jsunday.A2013.logging.LoggingService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingServiceFactory {

  @Inject
  LoggingService _loggingService;
  @Inject
  SettingsService _settingsService;

  private PurchasingService enabledPurchasingService;

  @Inject
  public PurchasingServiceFactory() {
    enabledPurchasingService = null;
  }

  /**
   * Synchronized so that two threads making the first call at the same time cannot both create a
   * service.
   */
  public synchronized PurchasingService getPurchasingService() {
    // A marketplace other than GOOGLE or AMAZON, such as SAMSUNG, leaves the cache null, so this
    // returns null and the check runs again on every call.
    if (enabledPurchasingService == null) {
      if (_settingsService.getMarketplace() == Marketplace.GOOGLE) {
        DpsLog.i(DpsLogCategory.PURCHASING, "GooglePurchasingService registered");
        this.enabledPurchasingService = new GooglePurchasingService(this._loggingService);
      } else if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
        DpsLog.i(DpsLogCategory.PURCHASING, "AmazonPurchasingService registered");
        this.enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
      }
    }
    return enabledPurchasingService;
  }

}
