// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.PurchaseResponse,
// which is not served here. Only the members the app calls.
package com.amazon.inapp.purchasing;

/**
 * The answer to a purchase request: how it went and, when the item was bought, its receipt.
 */
public class PurchaseResponse {

  /**
   * How the request went; a purchase the user cancels is FAILED.
   */
  public static enum PurchaseRequestStatus {
    SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
  }

  private final String _requestId;
  private final String _userId;
  private final PurchaseRequestStatus _status;
  private final Receipt _receipt;

  public PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
    _requestId = requestId;
    _userId = userId;
    _status = status;
    _receipt = receipt;
  }

  public String getRequestId() {
    return _requestId;
  }

  public String getUserId() {
    return _userId;
  }

  public PurchaseRequestStatus getPurchaseRequestStatus() {
    return _status;
  }

  /**
   * Null unless the status is SUCCESSFUL.
   */
  public Receipt getReceipt() {
    return _receipt;
  }
}
