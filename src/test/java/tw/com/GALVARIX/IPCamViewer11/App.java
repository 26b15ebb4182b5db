package tw.com.GALVARIX.IPCamViewer11;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import camera.CameraStandIn;

/** Test helper: the camera stand-in on 127.0.0.1:80, and MainActivity started as a user starts it. */
public final class App {

    /**
     * Made absolute once, so all later paths do not depend on the working directory.
     */
    public static final File CAMERA = new File("target/camera").getAbsoluteFile();
    public static final File CARD = new File(CAMERA, "card");
    public static final int LOCALHOST = 0x0100007F; // 127.0.0.1 as DhcpInfo holds it
    public static final int UNREACHABLE = 0x0200007F; // 127.0.0.2: nothing listens there

    static {
        // The card folder must exist before the camera serves it.
        CARD.mkdirs();
        try {
            // Port 80 is used because commandUrl puts no port in the URL, so requests go to HTTP's
            // default port.
            CameraStandIn.start(new File(CAMERA, "camera.properties"), CARD, 80);
        } catch (BindException e) {
            // already started by this test run
        } catch (IOException e) {
            // Any other start failure fails the class load, and with it every test that uses App.
            throw new IllegalStateException(e);
        }
    }

    /** Writes the camera's properties, e.g. "Camera.Preview.RTSP.av=1". */
    public static void camera(String properties) throws IOException {
        // Replaces the whole file each time; earlier properties are not kept.
        FileWriter out = new FileWriter(new File(CAMERA, "camera.properties"));
        out.write(properties);
        out.close();
    }

    /** Starts MainActivity with the Wi-Fi gateway, the camera's address, set to gateway. */
    public static MainActivity start(int gateway) {
        DhcpInfo info = new DhcpInfo();
        info.gateway = gateway;
        // Set before the activity is built, because the camera's address is read from this
        // gateway.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
        // setup() takes the activity through create, start and resume, so its first screen is
        // shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.mainMainFragmentLayout);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, while background tasks run. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s.
        long limit = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > limit) {
                fail("timed out");
            }
            // The sleep lets background task threads get on; the looper then runs the results they
            // posted, such as onPostExecute.
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A key pressed and released, as the device sends it to the activity. */
    public static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** The grid's shown row whose name is name. */
    public static View row(GridView grid, String name) {
        // Only rows on screen are children, so a row must be scrolled into view to be found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.fileListName))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Writes size zero bytes to file. */
    public static void write(File file, int size) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }
}
