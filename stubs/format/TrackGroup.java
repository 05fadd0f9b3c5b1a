// Stand-in (stubs/) for the media engine's track group.
package format;

public final class TrackGroup {
    public final MediaFormat[] formats;

    public TrackGroup(MediaFormat... formats) {
        this.formats = formats;
    }
}
