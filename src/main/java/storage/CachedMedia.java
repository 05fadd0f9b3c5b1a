package storage;

/**
 * One row of media_prefetch: a downloaded media file and where it came from.
 */
public final class CachedMedia {
    public final String remoteUrl;
    public final String localPath;
    public final long fileSize;
    public final long savedAt;

    /**
     * Fields follow the media_prefetch columns: fileSize in bytes, savedAt in epoch milliseconds
     * as DownloadManager writes them.
     */
    public CachedMedia(String remoteUrl, String localPath, long fileSize, long savedAt) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.savedAt = savedAt;
    }
}
