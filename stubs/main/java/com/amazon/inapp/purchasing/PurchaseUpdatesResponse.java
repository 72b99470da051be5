// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.PurchaseUpdatesResponse,
// which is not served here. Only the members the app calls.
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * The answer to a purchase updates request: the receipts of the user's purchases.
 */
public class PurchaseUpdatesResponse {

  /**
   * How the request went.
   */
  public static enum PurchaseUpdatesRequestStatus {
    SUCCESSFUL, FAILED
  }

  private final String _requestId;
  private final String _userId;
  private final PurchaseUpdatesRequestStatus _status;
  private final Set<Receipt> _receipts;

  public PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
    _requestId = requestId;
    _userId = userId;
    _status = status;
    _receipts = receipts;
  }

  public String getRequestId() {
    return _requestId;
  }

  public String getUserId() {
    return _userId;
  }

  public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
    return _status;
  }

  public Set<Receipt> getReceipts() {
    return _receipts;
  }
}
