// Stand-in (stubs/) for the media engine's format; an image's tile counts are -1 when unset.
package format;

public final class MediaFormat {
    public final String id;
    public final String sampleMimeType;
    public int tileCountHorizontal = -1;
    public int tileCountVertical = -1;

    public MediaFormat(String id, String sampleMimeType) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
    }

    /** This sample format, with what it lacks taken from the manifest's format. */
    public MediaFormat mergeWith(MediaFormat manifestFormat) {
        return new MediaFormat(id != null ? id : manifestFormat.id,
                sampleMimeType != null ? sampleMimeType : manifestFormat.sampleMimeType);
    }
}
