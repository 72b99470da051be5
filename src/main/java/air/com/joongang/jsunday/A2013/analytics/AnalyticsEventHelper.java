package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;

import android.content.Context;

import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AnalyticsEventHelper {

  /**
   * Returns the string expected by Omniture for the 'products' attribute.
   * This is only applicable for events that have a TrackEventType.FOLIO_PURCHASE_START or TrackEventType.FOLIO_PURCHASE_COMPLETE and will return null otherwise.
   * The following information (when present) will be included, separated by semicolons:
   *   - purchase type
   *   - product Id
   *   - **units**
   *   - **price** (unit price)
   */
  public static String getProductsString(TrackEvent event) {
    String productsString = null;
    
    if(event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_START) || event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
      // Purchase type and product id always lead, even if either is null, which formats as "null".
      productsString = String.format(Locale.US, "%s;%s", event.purchaseType, event.productId);
      
      if(event.marketplace != null && !Strings.isNullOrEmpty(event.marketplace.toString())) {
        // The marketplace is joined to the product id with a dot, e.g. "single;prod.androidStore".
        productsString = String.format(Locale.US, "%s.%s", productsString, event.marketplace.toString());
      }
   
      if(event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
        // Units and price are added only on completion; a null price becomes empty, e.g.
        // "single;prod;1;".
        productsString = String.format(Locale.US, "%s;%d;%s", productsString, event.units, Strings.nullToEmpty(event.price));
      }
    }
    
    return productsString;
  }
  
  /*
   * Given an amount in micros, return the price as a decimal string.
   */
  public static String getPriceFromPriceAmountMicros(String priceAmountMicros) {
    // Throws NumberFormatException on null-free non-numeric input; e.g. "1990000" gives 1.99.
    double priceDouble = Double.parseDouble(priceAmountMicros);
    double price = priceDouble / 1000000.0d;
    // Up to six decimals with trailing zeros dropped, so micros keep full precision; the separator
    // follows the default locale.
    DecimalFormat df = new DecimalFormat("#.######");
    return df.format(price);
  }
  
  /*
   * Try to return the locale associated with the formatted price string
   * by parsing out the currency symbol from the string and then looping through
   * available locales to see if their currency matches.
   * If the locale can not be obtained it will fallback to the app's configured locale.
   */
  private static Locale getLocaleOfFormattedPrice(String formattedPrice) {
    Context appContext = MainApplication.getAppContext();
    Locale appLocale = appContext.getResources().getConfiguration().locale;
    
    if(formattedPrice != null) {
      // Everything that is not a digit, dot, comma, whitespace or plus is taken as the symbol,
      // e.g. "$1.33" gives "$".
      String currencySymbol = formattedPrice.replaceAll("[0-9.,\\s+]", "");
      for(Locale locale : NumberFormat.getAvailableLocales()) {
        String countryCurrencySymbol = NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale);
        String globalCurrencySymbol = NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol();
        // First locale in iteration order that matches wins, so shared symbols such as "$" pick
        // whichever comes first.
        if(countryCurrencySymbol.equals(currencySymbol) || globalCurrencySymbol.equals(currencySymbol)) {
          return locale;
        }
      }
      DpsLog.e(DpsLogCategory.ANALYTICS, "Could not detect locale of formatted price: %s; The following fallback locale will be used: %s.", formattedPrice, appLocale.toString());
    }
    return appLocale;
  }
  
  /*
   * Returns an ISO 4217 currency code from the localized formatted price string.
   * If it can not be derived it will fallback to the app's configured locale.
   */
  public static String getCurrencyCodeFromFormattedPrice(String formattedPrice) {
    Locale locale = getLocaleOfFormattedPrice(formattedPrice);
    return NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode();
  }
  
  /*
   * Attempts to parse the price from a formatted price string.
   * The string can contain one and only one decimal seperator.
   * 
   * Examples:
   * -1,33
   * -1.33
   * -USD1.33
   * -GBP1.33
   * -JPY1
   * -$1
   */
  public static String getPriceFromFormattedPrice(String formattedPrice) {
    String price = null;
    
    if (formattedPrice != null) {
      formattedPrice = formattedPrice.trim();
      // Same symbol extraction as the locale lookup; a string with no symbol yields "", found at
      // index 0.
      String currencySymbol = formattedPrice.replaceAll("[0-9.,\\s+]", "");
      price = formattedPrice;
      // indexOf finds the symbol only when its characters are contiguous; split symbols give -1
      // and make substring throw.
      int currencySymbolStart = price.indexOf(currencySymbol);
      
      //If the currency symbol is found in the first character position, 
      //strip the currency symbol out of the front of the string.
      //get the price starting right after the symbol.
      if (currencySymbolStart == 0) {
        // E.g. "USD1.33" becomes "1.33".
        price = price.substring(currencySymbol.length()).trim();
      }
      else {
        //If the currency symbol is not found in the first character,
        //assume it comes after the price.
        //Get the substring that starts at the 0 index up to the start of the currency symbol.
        price = price.substring(0, currencySymbolStart).trim();
      }
      //Now that any leading or trailing currency symbols have been removed from the price,
      //set any commas to decimals.
      price = price.replaceAll(",", ".");
    }
    
    return price;
  }
  
  /*
   * For events that are folio related this method will translate the event's orientation
   * to be **relative to the folio** if the folio only supports a single orientation
   * (landscape only or portrait only), keeping whether the device is flipped.
   */
  public static AnalyticsOrientation getOrientationForFolio(SupportedOrientations supportedOrientations, AnalyticsOrientation eventOrientation) {
    if (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
      // Only the flipped state of the device is kept; the axis comes from the folio.
      return eventOrientation.isFlipped() ?  AnalyticsOrientation.LANDSCAPE_FLIPPED : AnalyticsOrientation.LANDSCAPE;
    }
    else if (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
      return eventOrientation.isFlipped() ?  AnalyticsOrientation.PORTRAIT_FLIPPED : AnalyticsOrientation.PORTRAIT;
    }
    
    return eventOrientation;
  }
  
  /**
   * Copies the network status from the new event onto the cached event and updates
   * its orientation, relative to the folio for folio related events.
   */
  public static void updateNetworkAndOrientationForCachedEvent(TrackEvent cachedEvent, TrackEvent newEvent) {
    cachedEvent.networkStatus = newEvent.networkStatus;
    // Only the first event type decides whether the folio orientation rule applies.
    if (TrackEventType.isFolioRelatedEvent(cachedEvent.eventTypes.get(0))) {
      cachedEvent.orientation = getOrientationForFolio(cachedEvent.folioSupportedOrientations, newEvent.orientation);
    }
    else {
      cachedEvent.orientation = newEvent.orientation;
    }
  }
  
  /**
   * Analytics requires pagenames to be created dynamically (concatenated folio names, stack
   * titles, etc) if they are not explicitly set. When dispatching an Omniture track call
   * the following items will be concatenated with a pipe-delimiting and used for the pagename
   * as long as they are set:
   *   - <name> (i.e. "LegalNotices", etc)
   *   - <folioName>
   *   - <stackTitle>
   *   - <stackId> (if no title)
   */
  public static String getOmniturePageName(TrackEvent event) {
    // Stack parts are added only when a folio name is present.
    String pageName = event.getName();
    
    if (!Strings.isNullOrEmpty(event.folioName)) {
      pageName += " | " + event.folioName;
      
      if (!Strings.isNullOrEmpty(event.stackTitle)) {
        pageName += " | " + event.stackTitle;
      }
      else if (!Strings.isNullOrEmpty(event.stackId)) {
        pageName += " | " + event.stackId;
      }
    }
    
    return pageName;
  }
  
  /**
   * If this event is a shortEventName event this method will return
   * a string containing a specific number of characters of the folioName and
   * other related properties.  The other properties will have strict
   * byte size limits to keep the event name (and its corresponding
   * Omniture eVar in APAS) short.
   * 
   * An example:
   * 
   * P | Pinch | Crossword_Zoom_20130805 | Hard Crossword | 1w | ID ov | Lorem ipsum dolor sit amet, co
   */
  public static String getEventContext(TrackEvent event) {
    // Only the first event type's short name is used; a null or empty one makes the result null.
    String shortEventName = event.eventTypes.get(0).getShortEventName();
    String eventContext = null;
    
    if (shortEventName != null && shortEventName.length() > 0) {
      // No matter what the event will have the short event name.
      eventContext = trim(shortEventName, 10);
      
      // If the folio name is not set return the short eventName. The other properties
      // are not set by omniture as stackId, stackTitle, screenId all require folioId.
      if (!Strings.isNullOrEmpty(event.folioName)) {
        eventContext += " | " + trim(event.folioName, 27);
        boolean appendExtraInfo = false;
        
        if (!Strings.isNullOrEmpty(event.stackTitle)) {
          eventContext += " | " + trim(event.stackTitle, 25);
          appendExtraInfo = true;
        }
        else if (!Strings.isNullOrEmpty(event.stackId)) {
          eventContext += " | " + trim(event.stackId, 25);
          appendExtraInfo = true;
        }
        
        // The screen and overlay names are only applicable to the stack or screen it contains.
        if (appendExtraInfo) {
          if (!Strings.isNullOrEmpty(event.screenId)) {
            eventContext += " | " + trim(event.screenId, 3);
          }
          
          if (!Strings.isNullOrEmpty(event.overlayName)) {
            eventContext += " | " + trim(event.overlayName, 25);
          }
        }
      }
    }
    
    return eventContext;
  }
  
  /*
   * Utility for trimming text by a certain number of bytes.
   * 
   * Since the text to trim is not guaranteed to be made up of characters that
   * are only one byte in size ensure that only characters that account for a total
   * of <= maxLength bytes are kept.
   */
  private static String trim(String text, int maxLength) {
    try {
      int charCount = 0;
      byte[] utf8Bytes = text.getBytes("UTF-8");
      // Text within the limit is returned unchanged.
      if (utf8Bytes.length > maxLength) {
        int index = 0;
        do {
          // The step per lead byte is meant to count whole characters that fit within maxLength
          // bytes.
          if ((utf8Bytes[index] & 0x80) == 0) {
            index += 1;
          }
          else if ((utf8Bytes[index] & 0xC0) == 0x80) {
            index += 2;
          }
          else if ((utf8Bytes[index] & 0xE0) == 0xC0) {
            index += 3;
          }
          else {
            index += 4;
          }
          if (index <= maxLength) {
            ++charCount;
          }
        }
        while (index <= maxLength);
        
        // The count is of chars, not bytes, so the result is cut by UTF-16 index.
        text = text.substring(0, charCount);
      }
    } 
    catch (UnsupportedEncodingException e) {
      // Send an empty string if the text cannot be trimmed
      text = "";
    }    
    return text;
  }
  
  /*
   * Used to determine if event should have it's data persisted.
   */
  public static boolean isPersistedData(int eventType) {
	   // Only these event type numbers have their data persisted.
	   if(eventType == 2 ||
	      eventType == 30 ||
	      eventType == 18 ||
	      eventType == 3 ||
	      eventType == 33 ||
	      eventType == 42 ||
	      eventType == 25) {
     return true;
   }
   return false;
 }
}
