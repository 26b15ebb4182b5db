/*
 * Stand-in for VLC's helper class (see org.videolan.libvlc.LibVLC): one shared LibVLC, and
 * cropBorders, which cuts a frame's black edge rows and columns (letterbox bars) off.
 */
package org.videolan.vlc;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {

    /** A pixel whose red, green and blue are all below this counts as black border. */
    private static final int BLACK_LEVEL = 0x20;

    private static LibVLC sInstance;

    public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    /**
     * The bitmap without its black edge rows and columns, scaled to width x height; a bitmap
     * with no black edge, or one that is black all over, comes back as it is.
     */
    public static Bitmap cropBorders(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int top = 0;
        while (top < h && isBlack(bitmap, 0, top, w, 1)) {
            top++;
        }
        if (top == h) {
            return bitmap;
        }
        int bottom = h - 1;
        while (isBlack(bitmap, 0, bottom, w, 1)) {
            bottom--;
        }
        int left = 0;
        while (isBlack(bitmap, left, 0, 1, h)) {
            left++;
        }
        int right = w - 1;
        while (isBlack(bitmap, right, 0, 1, h)) {
            right--;
        }
        if (top == 0 && left == 0 && bottom == h - 1 && right == w - 1) {
            return bitmap;
        }
        Bitmap inner = Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        return Bitmap.createScaledBitmap(inner, width, height, true);
    }

    private static boolean isBlack(Bitmap bitmap, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, x, y, w, h);
        for (int pixel : pixels) {
            if (Color.red(pixel) >= BLACK_LEVEL || Color.green(pixel) >= BLACK_LEVEL
                    || Color.blue(pixel) >= BLACK_LEVEL) {
                return false;
            }
        }
        return true;
    }
}
