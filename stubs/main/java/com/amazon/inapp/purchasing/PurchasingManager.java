// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.PurchasingManager,
// which is not served here. Only the requests the app makes. Plain: each answer goes to the
// registered observer at once, before the request id is returned. It sells the products of
// stubs/catalog.txt (standin.store.Catalog), answers every purchase as FAILED (cancelled, no
// receipt) and holds no receipts.
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import standin.store.Catalog;

/**
 * Makes requests to the Amazon store; the answers go to the registered observer.
 */
public final class PurchasingManager {

  /** The store's user. */
  static final String USER_ID = "amazon-user";

  private static BasePurchasingObserver _observer;
  private static int _lastRequestId;

  private PurchasingManager() {
  }

  /**
   * The observer that receives the answers from now on.
   */
  public static synchronized void registerObserver(BasePurchasingObserver observer) {
    _observer = observer;
  }

  /**
   * The details of the items the store sells among the skus.
   */
  public static synchronized String initiateItemDataRequest(Set<String> skus) {
    String requestId = String.valueOf(++_lastRequestId);
    Map<String, Item> items = new HashMap<String, Item>();
    for (String sku : skus) {
      Catalog.Entry entry = Catalog.get(sku);
      if (entry != null) {
        Item.ItemType type = entry.kind.equals(Catalog.SUBSCRIPTION) ? Item.ItemType.SUBSCRIPTION : Item.ItemType.ENTITLED;
        items.put(sku, new Item(sku, type, entry.price(), entry.title, entry.title));
      }
    }
    if (_observer != null) {
      _observer.onItemDataResponse(new ItemDataResponse(requestId, items.size() == skus.size()
          ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, items));
    }
    return requestId;
  }

  /**
   * Buys the item: the user cancels, so the purchase FAILED; a sku the store doesn't sell is
   * INVALID_SKU.
   */
  public static synchronized String initiatePurchaseRequest(String sku) {
    String requestId = String.valueOf(++_lastRequestId);
    PurchaseResponse.PurchaseRequestStatus status = Catalog.get(sku) == null
        ? PurchaseResponse.PurchaseRequestStatus.INVALID_SKU : PurchaseResponse.PurchaseRequestStatus.FAILED;
    if (_observer != null) {
      _observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, status, null));
    }
    return requestId;
  }

  /**
   * The receipts of the user's purchases from the offset on: none.
   */
  public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
    String requestId = String.valueOf(++_lastRequestId);
    if (_observer != null) {
      _observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
          PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.<Receipt>emptySet()));
    }
    return requestId;
  }
}
