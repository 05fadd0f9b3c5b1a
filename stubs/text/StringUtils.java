// Stand-in (stubs/) for the language runtime's string helpers.
package text;

public final class StringUtils {
    /** The first n characters of text, or all of it when shorter. */
    public static String truncate(int n, String text) {
        return text.length() > n ? text.substring(0, n) : text;
    }
}
