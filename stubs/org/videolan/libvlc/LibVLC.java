/*
 * Stand-in for VLC's Android media library (libvlc), which is native code that no registry
 * serves for the JVM. getThumbnail hands on to Android's MediaMetadataRetriever for a video
 * file's frame; playMRL plays nothing, as playing a stream is not rebuilt here.
 */
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

public class LibVLC {

    /**
     * A frame of the media at mrl (a file:// address), scaled to width x height, as ARGB_8888
     * pixels in width x height x 4 bytes; null when the file gives no frame.
     */
    public byte[] getThumbnail(String mrl, int width, int height) {
        Bitmap frame = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(mrl.startsWith("file://") ? mrl.substring(7) : mrl);
            frame = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            // an unreadable file gives no frame
        }
        if (frame == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(frame, null, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        byte[] pixels = new byte[width * height * 4];
        scaled.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
        return pixels;
    }

    /** Plays the media at mrl; here nothing is decoded or shown. */
    public void playMRL(String mrl) {
    }
}
