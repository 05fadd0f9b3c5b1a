package imagedecode;

import android.graphics.Bitmap;

import decoder.OutputBuffer;

/**
 * Output buffer holding a decoded {@link Bitmap}.
 */
public final class BitmapOutputBuffer extends OutputBuffer {
    /**
     * This is null after clear() until the decoder assigns it.
     */
    public Bitmap bitmap;
    /**
     * The buffer is fixed to the decoder that created it, so release() always returns it there.
     */
    public final BitmapDecoder decoder;

    public BitmapOutputBuffer(BitmapDecoder decoder) {
        this.decoder = decoder;
    }

    // Clears the buffer for reuse.
    @Override
    public final void clear() {
        bitmap = null;
        flags = 0;
        timeUs = 0L;
        shouldBeSkipped = false;
    }

    // Hands the buffer back to its decoder.
    @Override
    public final void release() {
        decoder.releaseOutputBuffer(this);
    }
}
