// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.SubscriptionPeriod,
// which is not served here. Only the members the app calls.
package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * The time a subscription runs.
 */
public class SubscriptionPeriod {

  private final Date _startDate;
  private final Date _endDate;

  public SubscriptionPeriod(Date startDate, Date endDate) {
    _startDate = startDate;
    _endDate = endDate;
  }

  public Date getStartDate() {
    return _startDate;
  }

  /**
   * Null while the subscription is running.
   */
  public Date getEndDate() {
    return _endDate;
  }
}
