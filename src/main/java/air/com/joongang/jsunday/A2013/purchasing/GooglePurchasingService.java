/*
 * Each call goes straight to the InAppBillingService bound in the constructor, reads RESPONSE_CODE
 * from the returned Bundle, and reads the payload lists only when that code is RESULT_OK.
 * getProducts and getReceipts ask once per item type, "inapp" then "subs", and merge both answers
 * into one list. Either one returns null as soon as one type fails, which drops what was already
 * gathered. purchase first asks getItemType whether the product is a subscription, then maps the
 * response code to a Response. Entries whose JSON cannot be read are logged and skipped, so they
 * never fail the whole call.
 */
package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.logging.LoggingService;

import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchasing through the Google Play billing service (in-app billing, version 3). The service
 * answers each call with a Bundle holding a response code; single issues ("inapp") and
 * subscriptions ("subs") are asked for apart. Failed purchases are reported to the logging service.
 */
public class GooglePurchasingService extends PurchasingService {

  private static final String ITEM_TYPE_INAPP = "inapp";
  private static final String ITEM_TYPE_SUBS = "subs";
  /**
   * This order decides the order of the merged lists: single-issue entries come first, then
   * subscriptions.
   */
  private static final String[] ITEM_TYPES = { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS };

  private static final String RESPONSE_CODE = "RESPONSE_CODE";
  /**
   * Only these five codes are told apart; purchase sends any other code to its default branch.
   */
  private static final int RESULT_OK = 0;
  private static final int RESULT_USER_CANCELED = 1;
  private static final int RESULT_BILLING_UNAVAILABLE = 3;
  private static final int RESULT_ITEM_UNAVAILABLE = 4;
  private static final int RESULT_ITEM_ALREADY_OWNED = 7;

  private final LoggingService _loggingService;
  private final InAppBillingService _billingService;

  public GooglePurchasingService(LoggingService loggingService) {
    _loggingService = loggingService;
    // Bound once here; every later call goes through this one binding.
    _billingService = InAppBillingService.bind(MainApplication.getAppContext());
  }

  @Override
  public List<Product> getProducts(ArrayList<String> productIds) {
    Bundle skus = new Bundle();
    // The same id list is sent for both item types.
    skus.putStringArrayList("ITEM_ID_LIST", productIds);
    List<Product> products = new ArrayList<Product>();
    for (String type : ITEM_TYPES) {
      Bundle details = _billingService.getSkuDetails(type, skus);
      // For example, if "inapp" returns two products and "subs" then fails, the result is null and
      // those two products are lost.
      if (details.getInt(RESPONSE_CODE) != RESULT_OK) {
        DpsLog.e(DpsLogCategory.PURCHASING, "Product details request failed with response code %d", details.getInt(RESPONSE_CODE));
        return null;
      }
      // productId is read with getString, which throws when the key is absent, so such a detail is
      // skipped. The optString fields give "" when absent.
      for (String json : details.getStringArrayList("DETAILS_LIST")) {
        try {
          JSONObject detail = new JSONObject(json);
          Product product = new Product();
          product.id = detail.getString("productId");
          product.description = detail.optString("description");
          product.price = detail.optString("price");
          product.priceAmountMicros = detail.optString("price_amount_micros");
          product.priceCurrencyCode = detail.optString("price_currency_code");
          products.add(product);
        } catch (JSONException e) {
          DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable product details: %s", json);
        }
      }
    }
    return products;
  }

  @Override
  public List<Receipt> getReceipts() {
    List<Receipt> receipts = new ArrayList<Receipt>();
    for (String type : ITEM_TYPES) {
      Bundle purchases = _billingService.getPurchases(type);
      if (purchases.getInt(RESPONSE_CODE) != RESULT_OK) {
        DpsLog.e(DpsLogCategory.PURCHASING, "Purchases request failed with response code %d", purchases.getInt(RESPONSE_CODE));
        return null;
      }
      // The two lists are parallel: the signature of data.get(i) is signatures.get(i).
      ArrayList<String> data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      for (int i = 0; i < data.size(); i++) {
        try {
          // The Receipt constructor parses the data and can throw JSONException, which skips only
          // this entry.
          receipts.add(new Receipt(data.get(i), signatures.get(i)));
        } catch (JSONException e) {
          DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data: %s", data.get(i));
        }
      }
    }
    return receipts;
  }

  /**
   * The store's answer maps to a Response; a paid purchase comes with its receipt, made from the
   * purchase data and its signature.
   */
  @Override
  public PurchaseResponse purchase(PurchasingActivity activity, String productId, String developerPayload) {
    // getItemType makes an extra store call before the purchase itself.
    Bundle answer = _billingService.purchase(activity, productId, getItemType(productId), developerPayload);
    int responseCode = answer.getInt(RESPONSE_CODE);
    switch (responseCode) {
      case RESULT_OK:
        String purchaseData = answer.getString("INAPP_PURCHASE_DATA");
        // An OK answer with no data, or with data that can't be read, falls through to
        // MISSING_PURCHASE_INFO and gives ERROR.
        if (purchaseData != null) {
          try {
            return new PurchaseResponse(Response.OK, new Receipt(purchaseData, answer.getString("INAPP_DATA_SIGNATURE")));
          } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data for %s", productId);
          }
        }
        logPurchaseError(productId, responseCode, LoggingService.ClientEventUnderlyingReason.MISSING_PURCHASE_INFO);
        return new PurchaseResponse(Response.ERROR, null);
      // A cancel is logged only as info and is not sent to the logging service.
      case RESULT_USER_CANCELED:
        DpsLog.i(DpsLogCategory.PURCHASING, "Purchase of %s cancelled", productId);
        return new PurchaseResponse(Response.ERROR, null);
      case RESULT_ITEM_ALREADY_OWNED:
        return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
      // Both this case and the default log PURCHASE_FAILED, but they return different Responses.
      case RESULT_ITEM_UNAVAILABLE:
        logPurchaseError(productId, responseCode, LoggingService.ClientEventUnderlyingReason.PURCHASE_FAILED);
        return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
      case RESULT_BILLING_UNAVAILABLE:
        logPurchaseError(productId, responseCode, LoggingService.ClientEventUnderlyingReason.BILLING_SERVICE_FAILURE);
        return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
      default:
        logPurchaseError(productId, responseCode, LoggingService.ClientEventUnderlyingReason.PURCHASE_FAILED);
        return new PurchaseResponse(Response.ERROR, null);
    }
  }

  /**
   * "subs" if the store sells the product as a subscription, otherwise "inapp".
   */
  private String getItemType(String productId) {
    Bundle skus = new Bundle();
    ArrayList<String> ids = new ArrayList<String>();
    ids.add(productId);
    skus.putStringArrayList("ITEM_ID_LIST", ids);
    // Only the subscription type is asked about. A failed request or an empty list both give
    // "inapp"; for example, code 3 here yields "inapp".
    Bundle details = _billingService.getSkuDetails(ITEM_TYPE_SUBS, skus);
    boolean subscription = details.getInt(RESPONSE_CODE) == RESULT_OK && !details.getStringArrayList("DETAILS_LIST").isEmpty();
    return subscription ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
  }

  private void logPurchaseError(String productId, int responseCode, LoggingService.ClientEventUnderlyingReason reason) {
    // Each failure is reported twice: once to the debug log and once as a client event carrying
    // the code as text, for example 4 becomes "4".
    DpsLog.e(DpsLogCategory.PURCHASING, "Purchase of %s failed with response code %d", productId, responseCode);
    _loggingService.createLogBuilder()
        .setClientEvent(LoggingService.ClientEvent.VIEWER_FOLIOPURCHASE_ERROR)
        .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
        .setExternalErrorCode(String.valueOf(responseCode))
        .setClientEventUnderlyingReason(reason)
        .send();
  }
}
