// Stand-in (stubs/) for the media engine's progressive media source: keeps what it is given.
package app.keys;

import session.DrmSupport;
import source.DefaultMediaSourceFactory;
import source.LoadErrorPolicy;
import source.ProgressiveExtractorFactory;
import player.MediaItem;

public final class ProgressiveSource extends MediaSource {
    public final DefaultMediaSourceFactory dataSourceFactory;
    public final ProgressiveExtractorFactory extractorFactory;
    public final DrmSupport drmSupport;
    public final LoadErrorPolicy loadErrorPolicy;

    /**
     * This only stores its arguments, so nothing is loaded or extracted from the item.
     */
    public ProgressiveSource(MediaItem item, DefaultMediaSourceFactory dataSourceFactory,
            ProgressiveExtractorFactory extractorFactory, DrmSupport drmSupport, LoadErrorPolicy loadErrorPolicy) {
        super(item);
        this.dataSourceFactory = dataSourceFactory;
        this.extractorFactory = extractorFactory;
        this.drmSupport = drmSupport;
        this.loadErrorPolicy = loadErrorPolicy;
    }
}
