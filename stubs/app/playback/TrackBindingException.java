// Stand-in (stubs/) for the media engine's sample-queue mapping error.
package app.playback;

import java.io.IOException;

public final class TrackBindingException extends IOException {
    public TrackBindingException(String message) {
        super(message);
    }
}
