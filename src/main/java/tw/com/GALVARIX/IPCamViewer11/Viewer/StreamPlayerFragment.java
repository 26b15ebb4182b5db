/*
 * Plays the live stream. newInstance stores the stream address in the arguments, onCreateView only
 * inflates the player layout, and onResume hands the address to the shared libVLC instance every
 * time the screen returns to the front.
 */
package tw.com.GALVARIX.IPCamViewer11.Viewer;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

import tw.com.GALVARIX.IPCamViewer11.R;

/**
 * Live stream: keeps the stream's address in its arguments and hands it to libVLC when shown.
 */
public class StreamPlayerFragment extends Fragment {

    private static final String KEY_MEDIA_URL = "mediaUrl";
    private static final String TAG = "StreamPlayerFragment";

    public static StreamPlayerFragment newInstance(String liveStreamUrl) {
        StreamPlayerFragment fragment = new StreamPlayerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MEDIA_URL, liveStreamUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_player, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Asked again on each resume, so playback restarts after the screen was covered; if
            // libVLC fails to start, the error is logged and the screen stays without video.
            Util.getLibVlcInstance().playMRL(getArguments().getString(KEY_MEDIA_URL));
        } catch (LibVlcException e) {
            Log.e(TAG, "libVLC could not be started", e);
        }
    }
}
