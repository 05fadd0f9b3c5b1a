// Stand-in (stubs/) for the media engine's sample stream.
package app.keys;

import java.io.IOException;

import decoder.InputBuffer;
import format.FormatHolder;

public interface SampleStream {
    boolean isReady();

    void maybeThrowError() throws IOException;

    int readData(FormatHolder holder, InputBuffer buffer, int readFlags);

    int skipData(long positionUs);
}
