// Stand-in (stubs/) for the media engine's description of loaded media.
package app.keys;

import format.MediaFormat;

public final class MediaLoadData {
    public final int dataType;
    public final int trackType;
    public final MediaFormat trackFormat;
    public final int selectionReason;
    public final Object selectionData;
    public final long mediaStartTimeMs;
    public final long mediaEndTimeMs;

    public MediaLoadData(int dataType, int trackType, MediaFormat trackFormat, int selectionReason,
            Object selectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        this.dataType = dataType;
        this.trackType = trackType;
        this.trackFormat = trackFormat;
        this.selectionReason = selectionReason;
        this.selectionData = selectionData;
        this.mediaStartTimeMs = mediaStartTimeMs;
        this.mediaEndTimeMs = mediaEndTimeMs;
    }
}
