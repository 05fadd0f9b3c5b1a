package imagedecode;

import android.content.Context;
import android.graphics.Point;

import java.io.IOException;
import java.nio.ByteBuffer;

import q.q_2;

import t.h0_2;

/**
 * A decoder that decodes image data using {@code BitmapFactory}.
 */
public final class BitmapDecoder extends w.h_2 {

    public final Context context;
    // -1 means the limit is derived from the display size.
    public final int maxSize;

    public BitmapDecoder(Context context) {
        super(new w.e_2[1], new imagedecode.BitmapOutputBuffer[1]);
        this.context = context;
        maxSize = -1;
    }

    @Override
    public final w.e_2 g() {
        return new w.e_2(1);
    }

    @Override
    public final w.f_2 h() {
        return new imagedecode.BitmapOutputBuffer(this);
    }

    @Override
    public final w.c_2 i(Throwable error) {
        return new imagedecode.DecodeException("Unexpected decode error", error);
    }

    @Override
    public final w.c_2 j(
            w.e_2 inputBuffer, w.f_2 outputBuffer, boolean reset) {
        imagedecode.BitmapOutputBuffer bitmapBuffer = (imagedecode.BitmapOutputBuffer) outputBuffer;
        ByteBuffer inputData = inputBuffer.i;
        // This throws NullPointerException if the input buffer holds no data.
        inputData.getClass();

        // The backing array is read from index 0 with remaining() as length, so data must be a
        // heap array at offset 0.
        r.h_2.v(inputData.hasArray());
        r.h_2.g(inputData.arrayOffset() == 0);


        try {
            int size = maxSize;
            // maxSize is final and always -1, so this branch always runs.
            if (size == -1) {
                if (context != null) {
                    // Display size, scaled by the format's tile counts when set.
                    Point windowSize = h0_2.t(context);
                    int width = windowSize.x;
                    int height = windowSize.y;
                    q_2 format = inputBuffer.g;
                    if (format != null) {
                        if (format.N != -1) {
                            width *= format.N;
                        }
                        if (format.O != -1) {
                            height *= format.O;
                        }
                    }
                    // For example, a 1080x1920 display with N=2 and O=-1 gives 2160x1920, so size
                    // = 2*2160-1 = 4319.
                    size = 2 * Math.max(width, height) - 1;
                } else
                    size = 4096;
            }
            bitmapBuffer.bitmap = s2.b_2.d(inputData.array(), inputData.remaining(), size);
        } catch (q.h0_2 e) {
            return new DecodeException("Could not decode image data with BitmapFactory.", e);
        } catch (IOException e) {
            return new DecodeException(e);
        }
        bitmapBuffer.g = inputBuffer.k;
        // A null return means success; failures are returned, not thrown.
        return null;
    }
}
