/*
 * Stand-in for VLC's exception thrown when the native library cannot be started (see LibVLC).
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
