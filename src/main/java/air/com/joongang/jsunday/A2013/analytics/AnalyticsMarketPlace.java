/*
 * Maps the app's source store to a constant whose toString gives its analytics label; NONE's label
 * is empty.
 */
package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.library.model.Marketplace;

import com.google.common.base.Strings;

public enum AnalyticsMarketPlace {
  
  AMAZON_STORE("amazonStore"),
  ANDROID_STORE("androidStore"),
  SAMSUNG_STORE("samsungStore"),
  OTHER_STORE("otherStore"),
  NONE("");
  
  String _marketPlace;
  
  AnalyticsMarketPlace(String marketPlace) {
    _marketPlace = marketPlace;
  }
  
  @Override
  public String toString() {
    return _marketPlace;
  }
  
  /**
   * Matches by package-name prefix: null or empty gives NONE, and any other unrecognised installer
   * gives OTHER_STORE rather than NONE.
   */
  public static AnalyticsMarketPlace getDistributionChannel(String installerPackage) {
    if(Strings.isNullOrEmpty(installerPackage)) {
      return NONE;
    } else if(installerPackage.startsWith("com.android.vending")) {
      //“com.android.vending” - google play store
      return ANDROID_STORE;
    } else if(installerPackage.startsWith("com.amazon.venezia")) {
      // "com.amazon.venezia" - amazon app store
      return AMAZON_STORE;
    } else if(installerPackage.startsWith("com.sec.android.app.samsungapps")) {
      // "com.sec.android.app.samsungapps" - samsung app store
      return SAMSUNG_STORE;
    } else {
      return OTHER_STORE;
    }
  }
  
  /**
   * Converts the library Marketplace; any other value, including null, yields NONE, never
   * OTHER_STORE.
   */
  public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketPlace) {
    return (marketPlace == Marketplace.GOOGLE ? ANDROID_STORE : marketPlace == Marketplace.AMAZON ? AMAZON_STORE : marketPlace == Marketplace.SAMSUNG ? SAMSUNG_STORE : NONE);
  }
}
