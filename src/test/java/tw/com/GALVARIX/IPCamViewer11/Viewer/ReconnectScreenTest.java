/*
 * Tests the screen the app starts on (Start_reconnect). It covers the reconnect animation, the
 * switch to StreamPlayerFragment and how its mediaUrl argument follows the camera's
 * Camera.Preview.RTSP.av value. It also covers the quit dialog opened by the back and menu keys,
 * and the settings and file buttons. App.camera is called before App.start with the property line
 * the camera is to report. Checkurl is run directly where only the chosen URL matters, skipping
 * the animation. Timed steps are driven by advancing the main looper's clock with ShadowLooper.
 */
package tw.com.GALVARIX.IPCamViewer11.Viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tw.com.GALVARIX.IPCamViewer11.App;
import tw.com.GALVARIX.IPCamViewer11.Control.CameraControlFragment;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.LocalFileBrowserFragment;
import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;

@RunWith(RobolectricTestRunner.class)
public class ReconnectScreenTest {

    @Test
    public void appStartsOnReconnectScreenWithoutActionBar() {
        MainActivity activity = App.start(App.LOCALHOST);
        assertTrue(App.shown(activity) instanceof Start_reconnect);
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void reconnectAnimatesThenOpensTheStream() throws Exception {
        // av=1 is expected to choose the RTSP path ending in av1.
        App.camera("Camera.Preview.RTSP.av=1\n");
        final MainActivity activity = App.start(App.LOCALHOST);
        activity.findViewById(R.id.Imgbtn_reconnect).performClick();
        App.idle();
        // drawable() gives the resource id the image was created from, so frames are compared by
        // R.drawable id rather than by pixels.
        assertEquals(R.drawable.try_connect, drawable(activity, R.id.break_image));
        assertEquals(activity.getString(R.string.try_connect_to_camera),
                ((TextView) activity.findViewById(R.id.break_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.Imgbtn_reconnect).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reconnect_text).getVisibility());
        assertEquals(R.drawable.connect1, drawable(activity, R.id.connect));
        // 200 ms on, the animation has moved from connect1 to connect2.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.connect2, drawable(activity, R.id.connect));
        // At 2200 ms in total the reconnect screen is still shown, and the stream is not opened
        // yet.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(App.shown(activity) instanceof Start_reconnect);
        // At 2400 ms the switch is due, and waitFor is given the condition so the fragment change
        // can complete.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        App.waitFor(() -> App.shown(activity) instanceof StreamPlayerFragment);
        assertEquals("rtsp://127.0.0.1/liveRTSP/av1", url(App.shown(activity)));
    }

    @Test
    public void streamUrlFollowsTheCamerasPreviewMode() throws Exception {
        // Rows pair the reported line with the expected URL: av=2 gives the v1 RTSP path, av=3
        // gives av2, and any other value, even a non-number, gives MJPEG over HTTP. The reported
        // line also serves as the failure message.
        String[][] cases = {
                {"Camera.Preview.RTSP.av=2\n", "rtsp://127.0.0.1/liveRTSP/v1"},
                {"Camera.Preview.RTSP.av=3\n", "rtsp://127.0.0.1/liveRTSP/av2"},
                {"Camera.Preview.RTSP.av=9\n", "http://127.0.0.1/cgi-bin/liveMJPEG"},
                {"Camera.Preview.RTSP.av=x\n", "http://127.0.0.1/cgi-bin/liveMJPEG"}};
        for (String[] c : cases) {
            App.camera(c[0]);
            final MainActivity activity = App.start(App.LOCALHOST);
            // Checkurl is given the activity and the reconnect fragment now shown.
            new Checkurl(activity, App.shown(activity)).execute();
            App.waitFor(() -> App.shown(activity) instanceof StreamPlayerFragment);
            assertEquals(c[0], c[1], url(App.shown(activity)));
        }
    }

    @Test
    public void unreachableCameraGivesTheMjpegStream() throws Exception {
        final MainActivity activity = App.start(App.UNREACHABLE);
        new Checkurl(activity, App.shown(activity)).execute();
        App.waitFor(() -> App.shown(activity) instanceof StreamPlayerFragment);
        assertEquals("http://127.0.0.2/cgi-bin/liveMJPEG", url(App.shown(activity)));
    }

    @Test
    public void keyReleaseAsksToQuit() {
        MainActivity activity = App.start(App.LOCALHOST);
        App.key(activity, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.QUIT), shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog; the activity must keep running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The menu key asks too, and each key press builds a new dialog rather than showing the
        // old one again.
        App.key(activity, KeyEvent.KEYCODE_MENU);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // The neutral button is the one that quits and finishes the activity.
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        App.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingAndFileButtonsOpenTheirScreensAndStopTheAnimation() {
        MainActivity activity = App.start(App.LOCALHOST);
        activity.findViewById(R.id.SettingButton).performClick();
        App.idle();
        assertTrue(App.shown(activity) instanceof CameraControlFragment);

        activity = App.start(App.LOCALHOST);
        activity.findViewById(R.id.FileButton).performClick();
        App.idle();
        assertTrue(App.shown(activity) instanceof LocalFileBrowserFragment);

        // the connecting animation stops when a button leaves the screen
        activity = App.start(App.LOCALHOST);
        activity.findViewById(R.id.Imgbtn_reconnect).performClick();
        activity.findViewById(R.id.SettingButton).performClick();
        // 3000 ms is past the 2400 ms point where the stream would open, so still finding
        // CameraControlFragment shows the switch was cancelled.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(App.shown(activity) instanceof CameraControlFragment);
    }

    /**
     * Reads the URL the stream screen was given in its "mediaUrl" argument; the fragment must have
     * an arguments Bundle.
     */
    static String url(Fragment fragment) {
        return fragment.getArguments().getString("mediaUrl");
    }

    /**
     * The id recorded by Robolectric's shadow when the drawable was loaded from a resource.
     */
    private static int drawable(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
