// Stand-in (stubs/) for the media engine's bitmap helper: BitmapFactory decoding, halved until it fits maxSize.
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import format.ParserException;

public final class BitmapUtil {
    public static Bitmap decode(byte[] data, int length, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new ParserException("Could not decode image data");
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
        if (bitmap == null) throw new ParserException("Could not decode image data");
        return bitmap;
    }
}
