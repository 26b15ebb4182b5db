/*
 * Stand-in for VLC's helper class (see org.videolan.libvlc.LibVLC): one shared LibVLC, and
 * cropBorders hands its bitmap back as it is.
 */
package org.videolan.vlc;

import android.graphics.Bitmap;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {

    private static LibVLC sInstance;

    public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    public static Bitmap cropBorders(Bitmap bitmap, int width, int height) {
        return bitmap;
    }
}
