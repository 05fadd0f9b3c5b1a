// Stand-in (stubs/) for the media engine's constants.
package t;

public final class Constants {
    public static final String DEFAULT = "default";
}
