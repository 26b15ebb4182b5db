/*
 * Stand-in for VLC's Android media library (libvlc), which is native code that no registry
 * serves for the JVM. It decodes and renders nothing: getThumbnail has no frame to give, and
 * playMRL plays nothing.
 */
package org.videolan.libvlc;

public class LibVLC {

    /** A frame of the media as ARGB pixels; no decoder here, so none. */
    public byte[] getThumbnail(String mrl, int width, int height) {
        return null;
    }

    /** Plays the media at mrl; here nothing is decoded or shown. */
    public void playMRL(String mrl) {
    }
}
