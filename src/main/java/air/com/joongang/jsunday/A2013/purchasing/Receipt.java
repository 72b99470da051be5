/*
 * Normalizes Google, Amazon and Samsung purchase receipts into one object with final fields. Each
 * constructor sets the marketplace and its own fields and sets every other marketplace's fields to
 * null or false, so each final field is assigned exactly once. toString serializes the receipt
 * back into that marketplace's JSON form, Base64-encoded for Samsung. It returns an empty string
 * for any other marketplace or on an encoding failure.
 */
package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.model.Marketplace;

import android.os.Bundle;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A market neutral receipt.
 * 
 */
public class Receipt {

  /**
   * Maps the integer purchaseState codes 0, 1 and 2 found in Google receipt JSON.
   */
  public static enum State {

    PURCHASED(0), CANCELLED(1), REFUNDED(2);

    private final int _state;

    private State(int state) {
      _state = state;
    }

    public int toInt() {
      return _state;
    }

    /**
     * Linear scan over the values; an unmatched code such as 3 throws IllegalArgumentException,
     * which then escapes the Google constructor.
     */
    public static State fromInt(int state) {
      for (State s : State.values()) {
        if (s.toInt() == state) {
          return s;
        }
      }
      throw new IllegalArgumentException("Unknown purchase state");
    }
  }

  public final Marketplace marketplace;
  public final String productId;
  public final String purchaseToken;
  public final String userId; // Amazon and Samsung only
  public final Product.Type type;
  public final Date subscriptionStartDate; // Amazon optional
  public final Date subscriptionEndDate; // Amazon optional

  // Google specific attributes.
  public final String googleOrderId;
  public final String googleSignature;
  public final String googlePackageName;
  public final Date googlePurchaseTime;
  public final State googlePurchaseState;
  public final String googlePayload;
  public final String googleOriginalJson;

  // Google
  public Receipt(String originalJson, String signature) throws JSONException {
    marketplace = Marketplace.GOOGLE;
    googleOriginalJson = originalJson;
    googleSignature = signature;
    // Throws JSONException when originalJson is not a JSON object, so no half-built Receipt
    // escapes.
    JSONObject json = new JSONObject(googleOriginalJson);
    // The opt getters never throw on missing keys: a missing string becomes empty, a missing
    // purchaseTime becomes 0 and so the epoch Date, and a missing purchaseState becomes 0 and so
    // PURCHASED.
    productId = json.optString("productId");
    purchaseToken = json.optString("purchaseToken");
    googleOrderId = json.optString("orderId");
    googlePackageName = json.optString("packageName");
    googlePurchaseTime = new Date(json.optLong("purchaseTime"));
    googlePurchaseState = State.fromInt(json.optInt("purchaseState"));
    googlePayload = json.optString("developerPayload");

    userId = null;
    // Google receipts are always typed SINGLE here, whatever the product really is.
    type = Product.Type.SINGLE;
    subscriptionStartDate = null;
    subscriptionEndDate = null;
    samsungDeviceId = null;
    samsungPublisherId = null;
    samsungProductId = null;
    samsungIsTest = false;
  }

  // Amazon
  public Receipt(com.amazon.inapp.purchasing.Receipt r, String amazonUserId) throws IllegalArgumentException {
    if (r == null) {
      throw new IllegalArgumentException("receipt should not be null");
    }

    marketplace = Marketplace.AMAZON;
    userId = amazonUserId;
    purchaseToken = r.getPurchaseToken();
    productId = r.getSku();

    // Only subscriptions carry a period; the start and end dates are read from it and stay null
    // otherwise.
    if (r.getItemType() == Item.ItemType.SUBSCRIPTION) {
      type = Product.Type.SUBSCRIPTION;
      subscriptionStartDate = r.getSubscriptionPeriod().getStartDate();
      subscriptionEndDate = r.getSubscriptionPeriod().getEndDate();
    } else {
      type = Product.Type.SINGLE;
      subscriptionStartDate = null;
      subscriptionEndDate = null;
    }

    // Not Amazon
    googleOrderId = null;
    googleSignature = null;
    googlePackageName = null;
    googlePurchaseTime = null;
    googlePurchaseState = null;
    googlePayload = null;
    googleOriginalJson = null;
    samsungDeviceId = null;
    samsungPublisherId = null;
    samsungProductId = null;
    samsungIsTest = false;
  }

  public final String samsungDeviceId;
  public final String samsungPublisherId;
  public final String samsungProductId;
  public final boolean samsungIsTest;

  /**
   * Samsung constructor.
   * 
   * @param in
   *          - bundle holding the Samsung receipt values.
   */
  public Receipt(Bundle in) {
    if (in == null) {
      throw new IllegalArgumentException("receipt should not be null");
    }

    marketplace = Marketplace.SAMSUNG;
    // Bundle getters return null for missing string keys, false for a missing isTest and 0 for a
    // missing orderType, which then falls to SINGLE.
    productId = in.getString("adobeProductId");
    purchaseToken = in.getString("purchaseId");
    userId = in.getString("userId");
    samsungDeviceId = in.getString("deviceId");
    samsungIsTest = in.getBoolean("isTest");
    samsungPublisherId = in.getString("publisherId");
    samsungProductId = in.getString("samsungProductId");

    // Only orderType 4 is treated as a subscription; every other value, including 0, is SINGLE.
    if (in.getInt("orderType") == 4) {
      type = Product.Type.SUBSCRIPTION;
    } else {
      type = Product.Type.SINGLE;
    }
    subscriptionStartDate = null;
    subscriptionEndDate = null;

    // Not Samsung
    googleOrderId = null;
    googleSignature = null;
    googlePackageName = null;
    googlePurchaseTime = null;
    googlePurchaseState = null;
    googlePayload = null;
    googleOriginalJson = null;
  }

  @Override
  public String toString() {
    JSONObject json = new JSONObject();
    try {
      // The Google form keeps the untouched original JSON next to its signature, so the signed
      // bytes are passed on unchanged.
      if (this.marketplace == Marketplace.GOOGLE) {
        json.put("signedData", googleOriginalJson);
        json.put("signature", googleSignature);
        return json.toString();
      } else if (this.marketplace == Marketplace.AMAZON) {
        json.put("purchaseToken", purchaseToken);
        json.put("userId", userId);
        return json.toString();
      } else if (this.marketplace == Marketplace.SAMSUNG) {
        json.put("adobeProductId", productId);
        json.put("purchaseId", purchaseToken);
        json.put("userId", userId);

        // The order type is rebuilt from type, so the output holds only 4 or 1; an input orderType
        // of 2, for example, comes back as 1.
        json.put("orderType", type == Product.Type.SUBSCRIPTION ? 4 : 1);
        json.put("deviceId", samsungDeviceId);
        json.put("publisherId", samsungPublisherId);
        json.put("samsungProductId", samsungProductId);
        json.put("isTest", samsungIsTest);

        // Samsung receipts are returned base64 encoded
        String jsontext = json.toString();
        // Android's DEFAULT Base64 flag wraps long output with line breaks.
        return Base64.encodeToString(jsontext.getBytes("UTF-8"), Base64.DEFAULT);
      }
      return "";
    } catch (JSONException ex) {
      DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt", ex);
      return "";
    } catch (UnsupportedEncodingException ex) {
      DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt", ex);
      return "";
    }
  }
}
