// Stand-in (stubs/) for the media engine's media source: keeps its item.
package app.keys;

import player.MediaItem;

public abstract class MediaSource {
    public final MediaItem item;

    protected MediaSource(MediaItem item) {
        this.item = item;
    }
}
