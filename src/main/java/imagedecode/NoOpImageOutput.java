package imagedecode;

import android.graphics.Bitmap;

import androidx.media3.exoplayer.image.ImageOutput;

/**
 * An {@link ImageOutput} that discards the image.
 */
public final class NoOpImageOutput implements ImageOutput {

    /**
     * The frame is dropped, so a player using this output shows no images.
     */
    @Override
    public final void onImageAvailable(long presentationTimeUs, Bitmap bitmap) {
        // Do nothing.
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public final void onDisabled() {
        // Do nothing.
    }
}
