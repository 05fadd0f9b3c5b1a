// Stand-in (stubs/) for the media engine's parser error: input that cannot be decoded.
package format;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
