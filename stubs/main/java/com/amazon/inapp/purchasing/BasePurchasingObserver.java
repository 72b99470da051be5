// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.BasePurchasingObserver,
// which is not served here. Only the callbacks the app overrides.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Receives the answers to the requests made through PurchasingManager, once registered there.
 * Each callback does nothing unless overridden.
 */
public abstract class BasePurchasingObserver {

  /**
   * The observer of an application or activity context; the stand-in keeps nothing of it.
   */
  public BasePurchasingObserver(Context context) {
  }

  public void onItemDataResponse(ItemDataResponse response) {
  }

  public void onPurchaseResponse(PurchaseResponse response) {
  }

  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
  }
}
