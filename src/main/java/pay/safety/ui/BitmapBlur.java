package pay.safety.ui;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of its (2 * radius + 1) square, run horizontally then
 * vertically.
 */
public class BitmapBlur {
    /**
     * With canReuseInBitmap the source bitmap is blurred in place when it is mutable; otherwise a
     * copy is blurred.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = (canReuseInBitmap && src.isMutable()) ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pix, tmp, w, h, radius, 1, w);
        blurPass(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length len; step moves along a line, lineStep to the next line.
     */
    private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    int ca = c >>> 24;
                    // Colours are weighted by alpha, so transparent pixels add no colour.
                    a += ca;
                    r += ((c >> 16) & 0xff) * ca;
                    g += ((c >> 8) & 0xff) * ca;
                    b += (c & 0xff) * ca;
                    n++;
                }
                out[base + i * step] = a == 0 ? 0 : ((a / n) << 24) | ((r / a) << 16) | ((g / a) << 8) | (b / a);
            }
        }
    }
}
