// Stand-in (stubs/) for the media engine's progressive extractor factory: keeps what it is given.
package d3;

import p0.ExtractorFactory;

public final class ProgressiveExtractorFactory {
    public final int flags;
    public final ExtractorFactory extractorFactory;

    public ProgressiveExtractorFactory(int flags, ExtractorFactory extractorFactory) {
        this.flags = flags;
        this.extractorFactory = extractorFactory;
    }
}
