// Stand-in (stubs/) for the media engine's default extractor factory.
package source;

public final class ExtractorFactory {
}
