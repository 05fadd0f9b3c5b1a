// Stand-in (stubs/) for the media engine's format holder, filled by a read that gives a format.
package format;

public final class FormatHolder {
    public MediaFormat payload;
}
