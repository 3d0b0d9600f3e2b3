/*
 * Reads only an image stream's dimensions and derives a downsampling factor for BitmapFactory,
 * then closes the stream.
 */
package pl.welravex.android.kontakt24.utils;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static int calculateInSampleSize(InputStream is, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated, but the stream is used up
        // and closed, and decoding the pixels needs a fresh stream.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The smaller ratio wins, e.g. 4000x2000 for 1000x1000 gives ratios 2 and 4, so 2; images
        // within both limits keep 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inSampleSize;
    }

}
