// Stand-in (stubs/) for the media engine's parser error: input that cannot be decoded.
package q;

import java.io.IOException;

public class h0_2 extends IOException {
    public h0_2(String message) {
        super(message);
    }
}
