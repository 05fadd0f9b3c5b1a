// Stand-in (stubs/) for the media engine's argument and state checks.
package r;

public final class h_2 {
    public static void v(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void g(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
