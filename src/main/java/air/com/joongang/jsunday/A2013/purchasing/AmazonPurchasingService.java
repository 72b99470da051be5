/*
 * Every call takes the same path: it starts a request on the static PurchasingManager, gets back a
 * request id, and blocks in the observer until the answer with that id arrives. It then turns the
 * Amazon answer into the app's Product, Receipt or PurchaseResponse. A failed request gives null
 * rather than an exception, so callers must check for it.
 */
package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Purchasing through the Amazon store. Each call makes a request of the store's PurchasingManager
 * and waits for its answer, which comes to the AmazonPurchasingManager observer.
 */
public class AmazonPurchasingService extends PurchasingService {

  private final AmazonPurchasingManager _manager;

  public AmazonPurchasingService(AmazonPurchasingManager manager) {
    _manager = manager;
    // Registering here, before any request can be made, lets the answers to this service's
    // requests reach the observer that waitForResponse reads from.
    PurchasingManager.registerObserver(manager);
  }

  /**
   * Amazon gives only the price as it shows it, no amount or currency.
   */
  @Override
  public List<Product> getProducts(ArrayList<String> productIds) throws InterruptedException {
    // The store takes a set, so duplicate ids are asked for once.
    String requestId = PurchasingManager.initiateItemDataRequest(new HashSet<String>(productIds));
    ItemDataResponse response = _manager.waitForResponse(requestId);
    // Only FAILED gives null here; any other status goes on to read the item data.
    if (response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
      DpsLog.e(DpsLogCategory.PURCHASING, "Item data request failed");
      return null;
    }
    List<Product> products = new ArrayList<Product>();
    // Products come in the item map's order, not in the order of the ids asked for.
    for (Item item : response.getItemData().values()) {
      Product product = new Product();
      product.id = item.getSku();
      product.description = item.getDescription();
      // priceAmountMicros and priceCurrencyCode are left null for Amazon products.
      product.price = item.getPrice();
      products.add(product);
    }
    return products;
  }

  @Override
  public List<Receipt> getReceipts() throws InterruptedException {
    // One request from Offset.BEGINNING, whose receipts are all read from this single answer.
    String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    PurchaseUpdatesResponse response = _manager.waitForResponse(requestId);
    // Here anything other than SUCCESSFUL counts as failure, which is stricter than the check in
    // getProducts.
    if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
      DpsLog.e(DpsLogCategory.PURCHASING, "Purchase updates request failed");
      return null;
    }
    List<Receipt> receipts = new ArrayList<Receipt>();
    for (com.amazon.inapp.purchasing.Receipt receipt : response.getReceipts()) {
      // Each receipt is given the user id of the whole response.
      receipts.add(new Receipt(receipt, response.getUserId()));
    }
    return receipts;
  }

  /**
   * Amazon shows its purchase screen itself; a purchase the user cancels comes back FAILED.
   */
  @Override
  public PurchaseResponse purchase(PurchasingActivity activity, String productId, String developerPayload)
      throws InterruptedException {
    String requestId = PurchasingManager.initiatePurchaseRequest(productId);
    com.amazon.inapp.purchasing.PurchaseResponse response = _manager.waitForResponse(requestId);
    switch (response.getPurchaseRequestStatus()) {
      case SUCCESSFUL:
        return new PurchaseResponse(Response.OK, new Receipt(response.getReceipt(), response.getUserId()));
      case ALREADY_ENTITLED:
        return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
      case INVALID_SKU:
        return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
      // Covers FAILED and any other status not matched above.
      default:
        DpsLog.i(DpsLogCategory.PURCHASING, "Purchase of %s failed or cancelled", productId);
        return new PurchaseResponse(Response.ERROR, null);
    }
  }
}
