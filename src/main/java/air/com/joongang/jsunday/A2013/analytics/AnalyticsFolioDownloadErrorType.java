/*
 * Names the kinds of folio download failure, each carrying the label that toString returns instead
 * of the constant name.
 */
package air.com.joongang.jsunday.A2013.analytics;

public enum AnalyticsFolioDownloadErrorType {
  
  NETWORK_ERROR("Network Error"),
  DISK_ERROR("Disk Space Error"),
  VIEWER_ERROR("Viewer Error"),
  FULFILLMENT_ERROR("Fulfillment Service Error");
  
  String _errorType;
  
  AnalyticsFolioDownloadErrorType(String errorType){
    _errorType = errorType;
  }
  
  @Override
  public String toString() {
    return _errorType;
  }

}
