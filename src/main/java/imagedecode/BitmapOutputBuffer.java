package imagedecode;

import android.graphics.Bitmap;

/**
 * Output buffer holding a decoded {@link Bitmap}.
 */
public final class BitmapOutputBuffer extends w.f_2 {
    /**
     * This is null after d() until the decoder assigns it.
     */
    public Bitmap bitmap;
    /**
     * The buffer is fixed to the decoder that created it, so e() always returns it there.
     */
    public final BitmapDecoder decoder;

    public BitmapOutputBuffer(BitmapDecoder decoder) {
        this.decoder = decoder;
    }

    // Clears the buffer for reuse.
    @Override
    public final void d() {
        bitmap = null;
        f = 0;
        g = 0L;
        h = false;
    }

    // Hands the buffer back to its decoder.
    @Override
    public final void e() {
        decoder.n(this);
    }
}
