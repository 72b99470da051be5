/*
 * Holds the byte counts of a download as a value object. equals and hashCode cover all four
 * counts, so two snapshots with the same numbers are equal. Outside code can only read the counts.
 * Subclasses or same-package code can update the downloaded count with setBytesDownloaded, or
 * derive another instance with override, which is the only way to change the validated or
 * extracted count.
 */
package air.com.joongang.jsunday.A2013.library.operation;

/**
 * Holds the download state: total bytes and the bytes downloaded, validated and extracted so far.
 *
 */
public class DownloadProgress
{
    private long _totalBytes = 0;
    private long _bytesDownloaded = 0;
    private long _bytesValidated = 0;
    private long _bytesExtracted = 0;

    public DownloadProgress(long totalBytes)
    {
        // The other three counts start at zero.
        _totalBytes = totalBytes;
    }

    protected void setBytesDownloaded(long bytesDownloaded)
    {
        _bytesDownloaded = bytesDownloaded;
    }

    public long getTotalBytes()
    {
        return _totalBytes;
    }

    public long getBytesDownloaded()
    {
        return _bytesDownloaded;
    }

    public long getBytesValidated()
    {
        return _bytesValidated;
    }

    public long getBytesExtracted()
    {
        return _bytesExtracted;
    }

    @Override public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds each long into an int by XORing its high and low 32 bits, as Long.hashCode does.
        result = prime * result + (int)(_bytesDownloaded ^ (_bytesDownloaded >>> 32));
        result = prime * result + (int)(_bytesExtracted ^ (_bytesExtracted >>> 32));
        result = prime * result + (int)(_bytesValidated ^ (_bytesValidated >>> 32));
        result = prime * result + (int)(_totalBytes ^ (_totalBytes >>> 32));
        return result;
    }

    @Override public boolean equals(Object obj)
    {
        boolean equal;
        if (this == obj)
        {
            equal = true;
        }
        else if (obj == null)
        {
            equal = false;
        }
        else if (getClass() != obj.getClass())
        {
            // Requires an exact class match, so a subclass instance never equals a plain
            // DownloadProgress with the same counts.
            equal = false;
        }
        else
        {
            DownloadProgress other = (DownloadProgress)obj;
            if (_bytesDownloaded != other._bytesDownloaded)
            {
                equal = false;
            }
            else if (_bytesExtracted != other._bytesExtracted)
            {
                equal = false;
            }
            else if (_bytesValidated != other._bytesValidated)
            {
                equal = false;
            }
            else if (_totalBytes != other._totalBytes)
            {
                equal = false;
            }
            else
            {
                equal = true;
            }
        }
        return equal;
    }

    /**
     * Copies this progress into the given one, replacing each value whose argument is not null.
     */
    protected void override(DownloadProgress downloadProgress, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated)
    {
        // Example: if this has total 100 and downloaded 40, override(p, null, 60L, null, null)
        // gives p total 100, downloaded 60, and this object's validated and extracted counts.
        downloadProgress._totalBytes = (totalBytes != null) ? totalBytes : _totalBytes;
        downloadProgress._bytesDownloaded = (bytesDownloaded != null) ? bytesDownloaded : _bytesDownloaded;
        downloadProgress._bytesValidated = (bytesValidated != null) ? bytesValidated : _bytesValidated;
        downloadProgress._bytesExtracted = (bytesExtracted != null) ? bytesExtracted : _bytesExtracted;
    }
}
