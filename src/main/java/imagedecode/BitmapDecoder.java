/*
 * Decodes one compressed image per input buffer into a Bitmap held by a BitmapOutputBuffer, using
 * a SimpleDecoder base that owns pools of one input and one output buffer. decode reads the
 * input's backing array, picks a size limit and passes both to BitmapUtil.decode, then copies the
 * input timestamp to the output. Failures come back as a returned DecodeException, and a null
 * return means success. The only constructor sets maxSize to -1, so the limit always comes from
 * the display when a context exists, and is 4096 otherwise.
 */
package imagedecode;

import android.content.Context;
import android.graphics.Point;

import java.io.IOException;
import java.nio.ByteBuffer;

import common.MathUtil;

import decoder.DecoderException;
import decoder.InputBuffer;
import decoder.OutputBuffer;
import decoder.SimpleDecoder;

import format.MediaFormat;
import format.ParserException;

import util.BitmapUtil;
import util.MediaUtil;

/**
 * A decoder that decodes image data using {@code BitmapFactory}.
 */
public final class BitmapDecoder extends SimpleDecoder {

    public final Context context;
    // -1 means the limit is derived from the display size.
    public final int maxSize;

    public BitmapDecoder(Context context) {
        super(new InputBuffer[1], new BitmapOutputBuffer[1]);
        this.context = context;
        maxSize = -1;
    }

    @Override
    public final InputBuffer createInputBuffer() {
        return new InputBuffer(1);
    }

    @Override
    public final OutputBuffer createOutputBuffer() {
        // Each output buffer keeps this decoder so its release() returns it to this pool.
        return new BitmapOutputBuffer(this);
    }

    @Override
    public final DecoderException createUnexpectedDecodeException(Throwable error) {
        return new DecodeException("Unexpected decode error", error);
    }

    @Override
    public final DecoderException decode(
            InputBuffer inputBuffer, OutputBuffer outputBuffer, boolean reset) {
        BitmapOutputBuffer bitmapBuffer = (BitmapOutputBuffer) outputBuffer;
        ByteBuffer inputData = inputBuffer.data;
        // Throws NullPointerException right away if the input buffer carries no data.
        inputData.getClass();

        // BitmapUtil.decode receives the raw array and a length but no offset, so the data must be
        // array-backed and start at index 0 of that array.
        MathUtil.checkArgument(inputData.hasArray());
        MathUtil.checkState(inputData.arrayOffset() == 0);


        try {
            int size = maxSize;
            if (size == -1) {
                // Without a context the display cannot be measured, so a fixed 4096 limit is used
                // instead.
                if (context != null) {
                    // Display size, scaled by the format's tile counts when set.
                    Point windowSize = MediaUtil.getCurrentDisplayModeSize(context);
                    int width = windowSize.x;
                    int height = windowSize.y;
                    MediaFormat format = inputBuffer.format;
                    if (format != null) {
                        if (format.tileCountHorizontal != -1) {
                            width *= format.tileCountHorizontal;
                        }
                        if (format.tileCountVertical != -1) {
                            height *= format.tileCountVertical;
                        }
                    }
                    // For example, a 1080x1920 display with 2 horizontal tiles and no vertical tile
                    // count gives 2160x1920, so size = 2*2160-1 = 4319.
                    size = 2 * Math.max(width, height) - 1;
                } else
                    size = 4096;
            }
            // Parse and IO failures are returned rather than thrown, so the base class gets them
            // as a result.
            bitmapBuffer.bitmap = BitmapUtil.decode(inputData.array(), inputData.remaining(), size);
        } catch (ParserException e) {
            return new DecodeException("Could not decode image data with BitmapFactory.", e);
        } catch (IOException e) {
            return new DecodeException(e);
        }
        // Carries the input's presentation time over to the decoded bitmap.
        bitmapBuffer.timeUs = inputBuffer.timeUs;
        return null;
    }
}
