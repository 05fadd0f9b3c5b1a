// Stand-in (stubs/) for the media engine's decoder exception.
package w;

public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }

    public c_2(String message, Throwable cause) {
        super(message, cause);
    }

    public c_2(Throwable cause) {
        super(cause);
    }
}
