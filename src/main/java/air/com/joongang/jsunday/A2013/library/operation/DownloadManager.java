/*
 * Declares how download tasks are monitored, how the queue is trimmed to its top entry, and how
 * archives are reported.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.model.Folio;

public interface DownloadManager
{
    public void monitor(BaseFolioDownload<?> task);
    public void clearDownloadQueueExceptTop();
    public void informOfArchive(Folio folio);
}
