// Stand-in (stubs/) for the media engine's default extractor factory.
package p0;

public final class ExtractorFactory {
}
