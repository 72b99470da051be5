// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.Item, which is not
// served here. Only what the app calls: the item type its receipts report.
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
}
