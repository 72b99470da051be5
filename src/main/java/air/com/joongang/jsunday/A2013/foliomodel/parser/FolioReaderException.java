/*
 * Signals a folio reading failure. Each constructor also writes an error to DpsLog under
 * FOLIO_PROCESSING, so merely creating an instance logs the error, even if it is never thrown.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

public class FolioReaderException extends Exception {
    
    private static final long serialVersionUID = -857706129862830410L;

    public FolioReaderException(String detailMessage) {
        super(detailMessage);

        DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, detailMessage);
        
    }

    public FolioReaderException(Throwable e) {
        super(e);
        
        DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e);
        
    }
}
