// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.ItemDataResponse,
// which is not served here. Only the members the app calls.
package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * The answer to an item data request: the items found, by sku.
 */
public class ItemDataResponse {

  /**
   * How the request went.
   */
  public static enum ItemDataRequestStatus {
    SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
  }

  private final String _requestId;
  private final ItemDataRequestStatus _status;
  private final Map<String, Item> _itemData;

  public ItemDataResponse(String requestId, ItemDataRequestStatus status, Map<String, Item> itemData) {
    _requestId = requestId;
    _status = status;
    _itemData = itemData;
  }

  public String getRequestId() {
    return _requestId;
  }

  public ItemDataRequestStatus getItemDataRequestStatus() {
    return _status;
  }

  public Map<String, Item> getItemData() {
    return _itemData;
  }
}
