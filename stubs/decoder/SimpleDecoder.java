// Stand-in (stubs/) for the media engine's buffer-pool decoder: fills its pools from createInputBuffer() and createOutputBuffer(), takes released outputs back.
package decoder;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleDecoder {
    public final InputBuffer[] inputBuffers;
    public final List<OutputBuffer> availableOutputBuffers = new ArrayList<>();

    /**
     * This stub starts no decode thread, unlike media3's SimpleDecoder, so decode() runs only when
     * called directly.
     */
    protected SimpleDecoder(InputBuffer[] inputBuffers, OutputBuffer[] outputBuffers) {
        this.inputBuffers = inputBuffers;
        for (int n = 0; n < inputBuffers.length; n++) inputBuffers[n] = createInputBuffer();
        for (int n = 0; n < outputBuffers.length; n++) availableOutputBuffers.add(createOutputBuffer());
    }

    public abstract InputBuffer createInputBuffer();

    public abstract OutputBuffer createOutputBuffer();

    public abstract DecoderException createUnexpectedDecodeException(Throwable error);

    public abstract DecoderException decode(InputBuffer inputBuffer, OutputBuffer outputBuffer, boolean reset);

    public void releaseOutputBuffer(OutputBuffer outputBuffer) {
        outputBuffer.clear();
        availableOutputBuffers.add(outputBuffer);
    }
}
