// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.Item, which is not
// served here. Only what the app calls: the item type its receipts report, and the product details
// of an item data response.
package com.amazon.inapp.purchasing;

/**
 * An item sold through the Amazon store.
 */
public class Item {

  /**
   * The kind of an item.
   */
  public static enum ItemType {
    ENTITLED, SUBSCRIPTION
  }

  private final String _sku;
  private final ItemType _itemType;
  private final String _price;
  private final String _title;
  private final String _description;

  public Item(String sku, ItemType itemType, String price, String title, String description) {
    _sku = sku;
    _itemType = itemType;
    _price = price;
    _title = title;
    _description = description;
  }

  public String getSku() {
    return _sku;
  }

  public ItemType getItemType() {
    return _itemType;
  }

  /**
   * The price as the store shows it, e.g. "$2.99".
   */
  public String getPrice() {
    return _price;
  }

  public String getTitle() {
    return _title;
  }

  public String getDescription() {
    return _description;
  }
}
