// Stand-in (stubs/) for the media engine's DRM support: the one value the app passes, for clear content.
package a0;

public final class DrmSupport {
    public static final DrmSupport UNSUPPORTED = new DrmSupport();
}
