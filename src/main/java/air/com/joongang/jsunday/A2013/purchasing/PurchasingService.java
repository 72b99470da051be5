package air.com.joongang.jsunday.A2013.purchasing;

import java.util.ArrayList;
import java.util.List;

/**
 * A store the app sells through: the details of its products, the receipts of the purchases it
 * holds, and purchases. The calls wait for the store's answer, so they run off the main thread.
 */
public abstract class PurchasingService {

  /**
   * How a purchase went. A purchase the user cancels is an ERROR.
   */
  public static enum Response {
    /**
     * Of the two stores here, only the Google one returns BILLING_UNAVAILABLE. ERROR also covers
     * purchase data that comes back unreadable or missing.
     */
    OK, ITEM_ALREADY_OWNED, ITEM_UNAVAILABLE, BILLING_UNAVAILABLE, ERROR
  }

  /**
   * The answer to a purchase: how it went and, when it is paid, its receipt.
   */
  public static class PurchaseResponse {
    /**
     * ITEM_ALREADY_OWNED and ITEM_UNAVAILABLE come without a receipt, like every answer but OK.
     */
    public Response response;
    /**
     * Null unless the response is OK.
     */
    public Receipt receipt;

    public PurchaseResponse(Response response, Receipt receipt) {
      this.response = response;
      this.receipt = receipt;
    }
  }

  /**
   * The products the store sells among the ids; null if the store could not be asked.
   */
  public abstract List<Product> getProducts(ArrayList<String> productIds) throws InterruptedException;

  /**
   * The receipts of the purchases the store holds for the user; null if the store could not be
   * asked.
   */
  public abstract List<Receipt> getReceipts() throws InterruptedException;

  /**
   * Buys the product through the store's purchase screen over the activity and waits for the
   * answer. The payload goes with the purchase to the store.
   */
  public abstract PurchaseResponse purchase(PurchasingActivity activity, String productId, String developerPayload)
      throws InterruptedException;
}
