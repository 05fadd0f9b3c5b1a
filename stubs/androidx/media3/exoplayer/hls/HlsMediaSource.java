// Stand-in (stubs/) for androidx.media3's HlsMediaSource, in the shape the app calls: keeps its item.
package androidx.media3.exoplayer.hls;

import source.DefaultMediaSourceFactory;
import app.keys.MediaSource;
import player.MediaItem;

public final class HlsMediaSource extends MediaSource {
    public final DefaultMediaSourceFactory dataSourceFactory;

    HlsMediaSource(MediaItem item, DefaultMediaSourceFactory dataSourceFactory) {
        super(item);
        this.dataSourceFactory = dataSourceFactory;
    }

    public static final class Factory {
        private final DefaultMediaSourceFactory dataSourceFactory;

        public Factory(DefaultMediaSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * This only wraps the item, while media3's factory builds a working HLS source.
         */
        public HlsMediaSource createMediaSource(MediaItem item) {
            return new HlsMediaSource(item, dataSourceFactory);
        }
    }
}
