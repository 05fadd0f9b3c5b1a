// Stand-in (stubs/) for the media engine's DRM session error.
package session;

import java.io.IOException;

public class SessionError extends IOException {
    public SessionError(String message) {
        super(message);
    }
}
