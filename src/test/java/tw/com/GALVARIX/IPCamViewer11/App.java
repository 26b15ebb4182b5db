package tw.com.GALVARIX.IPCamViewer11;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import camera.CameraStandIn;

/** Test helper: the camera stand-in on 127.0.0.1:80, and MainActivity started as a user starts it. */
public final class App {

    public static final File CAMERA = new File("target/camera").getAbsoluteFile();
    public static final File CARD = new File(CAMERA, "card");
    public static final int LOCALHOST = 0x0100007F; // 127.0.0.1 as DhcpInfo holds it
    public static final int UNREACHABLE = 0x0200007F; // 127.0.0.2: nothing listens there

    static {
        CARD.mkdirs();
        try {
            CameraStandIn.start(new File(CAMERA, "camera.properties"), CARD, 80);
        } catch (BindException e) {
            // already started by this test run
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the camera's properties, e.g. "Camera.Preview.RTSP.av=1". */
    public static void camera(String properties) throws IOException {
        FileWriter out = new FileWriter(new File(CAMERA, "camera.properties"));
        out.write(properties);
        out.close();
    }

    /** Starts MainActivity with the Wi-Fi gateway, the camera's address, set to gateway. */
    public static MainActivity start(int gateway) {
        DhcpInfo info = new DhcpInfo();
        info.gateway = gateway;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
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
        long limit = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > limit) {
                fail("timed out");
            }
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
}
