// Stand-in for the Google Play billing service (in-app billing, version 3), which the app reaches on
// a device by binding to the Play Store. Plain: no binding and no purchase screen, every call
// answers at once with the Bundle the service answers with (a RESPONSE_CODE and the lists or the
// purchase data the app reads). It sells the products of stubs/catalog.txt (standin.store.Catalog),
// answers every purchase as cancelled and holds no purchases; only a test's own call of
// addPurchase makes it report one.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.store.Catalog;

/**
 * The billing service of one application: product details, the purchases held and purchases.
 */
public final class InAppBillingService {

  static final int RESULT_OK = 0;
  static final int RESULT_USER_CANCELED = 1;
  static final int RESULT_ITEM_UNAVAILABLE = 4;

  private static Context _context;
  private static InAppBillingService _service;

  /** Purchase data and signature of the purchases held, by product id. */
  private final Map<String, String[]> _purchases = new LinkedHashMap<String, String[]>();

  private InAppBillingService() {
  }

  /**
   * The service as the application binds to it. An application started anew finds the store
   * holding no purchases.
   */
  public static synchronized InAppBillingService bind(Context context) {
    if (_service == null || _context != context.getApplicationContext()) {
      _context = context.getApplicationContext();
      _service = new InAppBillingService();
    }
    return _service;
  }

  /**
   * The details of the products of the kind ("inapp" or "subs") among those of ITEM_ID_LIST, as
   * JSON in DETAILS_LIST.
   */
  public Bundle getSkuDetails(String type, Bundle skusBundle) {
    ArrayList<String> details = new ArrayList<String>();
    for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
      Catalog.Entry entry = Catalog.get(id);
      if (entry != null && entry.kind.equals(type)) {
        try {
          // The description repeats the title here, where Google Play gives each product a
          // description of its own.
          details.add(new JSONObject().put("productId", entry.id).put("type", entry.kind).put("price", entry.price())
              .put("price_amount_micros", entry.priceAmountMicros).put("price_currency_code", entry.currencyCode)
              .put("title", entry.title).put("description", entry.title).toString());
        } catch (JSONException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    Bundle answer = answer(RESULT_OK);
    answer.putStringArrayList("DETAILS_LIST", details);
    return answer;
  }

  /**
   * The purchases held of products of the kind: their product ids, purchase data and signatures.
   */
  public synchronized Bundle getPurchases(String type) {
    ArrayList<String> ids = new ArrayList<String>();
    ArrayList<String> data = new ArrayList<String>();
    ArrayList<String> signatures = new ArrayList<String>();
    for (Map.Entry<String, String[]> purchase : _purchases.entrySet()) {
      Catalog.Entry entry = Catalog.get(purchase.getKey());
      if (entry != null && entry.kind.equals(type)) {
        ids.add(purchase.getKey());
        data.add(purchase.getValue()[0]);
        signatures.add(purchase.getValue()[1]);
      }
    }
    // Every held purchase comes in this one answer with no INAPP_CONTINUATION_TOKEN, where Google
    // Play may split a long list across calls.
    Bundle answer = answer(RESULT_OK);
    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return answer;
  }

  /**
   * Buys the product for the activity, as the store's purchase screen does, and answers what the
   * screen hands back: the user cancels, unless a purchase of the product is held, which is
   * answered as paid with its INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. A product the store
   * doesn't sell as this kind is unavailable.
   */
  public synchronized Bundle purchase(Activity activity, String sku, String type, String developerPayload) {
    Catalog.Entry entry = Catalog.get(sku);
    if (entry == null || !entry.kind.equals(type)) {
      return answer(RESULT_ITEM_UNAVAILABLE);
    }
    // The developer payload is not written into the purchase data here, where Google Play puts it
    // into the purchase data it returns.
    String[] purchase = _purchases.get(sku);
    if (purchase == null) {
      return answer(RESULT_USER_CANCELED);
    }
    Bundle answer = answer(RESULT_OK);
    answer.putString("INAPP_PURCHASE_DATA", purchase[0]);
    answer.putString("INAPP_DATA_SIGNATURE", purchase[1]);
    return answer;
  }

  /**
   * For tests: the store holds this purchase (JSON purchase data naming its productId, and its
   * signature), reports it among its purchases and answers a purchase of its product as paid.
   */
  public synchronized void addPurchase(String purchaseData, String signature) throws JSONException {
    _purchases.put(new JSONObject(purchaseData).getString("productId"), new String[] { purchaseData, signature });
  }

  private static Bundle answer(int responseCode) {
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", responseCode);
    return answer;
  }
}
