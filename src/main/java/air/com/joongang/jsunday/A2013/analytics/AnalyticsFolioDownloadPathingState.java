/*
 * Lists the states a folio download passes through, each with a label returned by toString;
 * fromString maps a label back to its constant.
 */
package air.com.joongang.jsunday.A2013.analytics;

public enum AnalyticsFolioDownloadPathingState {
  
  USER_STARTED("user started"),
  PAUSED_BY_ERROR("paused by error"),
  PAUSED_BY_USER("user paused"),
  PAUSED_BY_DOWNLOAD("paused by another download"),
  FAILED("terminated"),
  CANCELLED("cancelled"),
  COMPLETED("completed"),
  NETWORK_ERROR("Network Error"),
  DISK_ERROR("Disk Space Error"),
  VIEWER_ERROR("Viewer Error"),
  FULFILLMENT_ERROR("Fulfillment Service Error");
  
  String _downloadStatus;
  
  AnalyticsFolioDownloadPathingState(String downloadStatus){
    _downloadStatus = downloadStatus;
  }
  
  @Override
  public String toString() {
    return _downloadStatus;
  }
  
  /**
   * Matching ignores case and scans the constants in declaration order; null or an unknown label
   * throws IllegalArgumentException.
   */
  public static AnalyticsFolioDownloadPathingState fromString(String value) {
    if (value != null) {
      for (AnalyticsFolioDownloadPathingState pathingState : AnalyticsFolioDownloadPathingState.values()) {
        if (value.equalsIgnoreCase(pathingState.toString())) {
          return pathingState;
        }
      }
    }
    throw new IllegalArgumentException("Unknown Pathing State");
  }

}
