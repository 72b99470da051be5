// Stand-in for the Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.Offset, which is not
// served here. Only the offset the app asks from.
package com.amazon.inapp.purchasing;

/**
 * Where a purchase updates request starts in the user's purchases.
 */
public final class Offset {

  /** From the first purchase. */
  public static final Offset BEGINNING = new Offset();

  private Offset() {
  }
}
