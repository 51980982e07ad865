/*
 * Wraps BitmapFactory and Matrix transforms. Decoding gives null instead of throwing when memory
 * runs out. Both transforms build a matrix that scales and then rotates, and copy the whole source
 * through it into a new filtered bitmap.
 */
package pay.safety.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Decodes and transforms bitmaps. The int argument of scaleBitmap and resizeBitmap is a rotation
 * in degrees.
 */
public class BitmapUtil {
    /**
     * Null when the resource cannot be decoded.
     */
    public static Bitmap decodeResource(Resources res, int id) {
        try {
            return BitmapFactory.decodeResource(res, id);
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; decodeResource itself already gives null for
            // data it cannot decode.
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap src, int degrees, float scale) {
        if (src == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Because postRotate follows postScale, the rotation applies to the already-scaled image,
        // and createBitmap sizes the output to the transformed bounds.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap resizeBitmap(Bitmap src, int width, int height, int degrees) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        // The two axes get separate factors, so the aspect ratio can change; for example, 200x100
        // resized to 100x100 gives factors 0.5 and 1.0.
        matrix.postScale((float) width / src.getWidth(), (float) height / src.getHeight());
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
