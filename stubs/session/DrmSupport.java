// Stand-in (stubs/) for the media engine's DRM support: the one value the app passes, for clear content.
package session;

public final class DrmSupport {
    public static final DrmSupport UNSUPPORTED = new DrmSupport();
}
