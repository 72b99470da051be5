package air.com.joongang.jsunday.A2013.purchasing;

/**
 * A product as the store lists it: its id and its price, ready to show.
 */
public class Product {

  /**
   * A single issue, or a subscription.
   */
  public static enum Type {
    SINGLE, SUBSCRIPTION
  }

  public String id;
  public String description;
  /**
   * The price as the store formats it, e.g. "$1.99".
   */
  public String price;
  /**
   * The price in millionths of the currency unit, e.g. "1990000" for 1.99.
   */
  public String priceAmountMicros;
  /**
   * An ISO 4217 code, e.g. "USD". Like priceAmountMicros, the Amazon store leaves it null.
   */
  public String priceCurrencyCode;
}
