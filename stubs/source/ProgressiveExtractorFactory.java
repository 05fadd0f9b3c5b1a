// Stand-in (stubs/) for the media engine's progressive extractor factory: keeps what it is given.
package source;

public final class ProgressiveExtractorFactory {
    public final int flags;
    public final ExtractorFactory extractorFactory;

    public ProgressiveExtractorFactory(int flags, ExtractorFactory extractorFactory) {
        this.flags = flags;
        this.extractorFactory = extractorFactory;
    }
}
