package tw.com.GALVARIX.IPCamViewer11;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

import tw.com.GALVARIX.IPCamViewer11.Viewer.Start_reconnect;

/**
 * The start: holds the fragment container and shows the reconnect screen in it.
 */
public class MainActivity extends Activity {

    /** Set by the engineerMode menu item; the reconnect screen's File button reads it. */
    public boolean mEngineerMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // CameraCommand reads the camera's address, the Wi-Fi gateway, through this context.
        CameraCommand.setContext(getApplicationContext());
        // Only on first creation. After a recreation the FragmentManager restores the shown
        // fragment, and adding here would put a second one on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.mainMainFragmentLayout, Start_reconnect.newInstance()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.engineerMode) {
            // Each selection flips the flag, and the check mark follows it.
            mEngineerMode = !mEngineerMode;
            item.setChecked(mEngineerMode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows {@code to} in place of the current fragment, on the back stack. */
    public static void addFragment(Fragment from, Fragment to) {
        // from must be attached. Otherwise getActivity() is null and the transaction call throws
        // NullPointerException.
        addFragment(from, to, from.getActivity());
    }

    /** As addFragment(from, to), through the given context's activity, for a detached {@code from}. */
    public static void addFragment(Fragment from, Fragment to, Context context) {
        ((Activity) context).getFragmentManager().beginTransaction()
                .replace(R.id.mainMainFragmentLayout, to).addToBackStack(null).commit();
    }

    /** The phone album's folder on external storage, made if missing. */
    public static File getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "IPCamViewer");
        // The result of mkdirs is not checked. When the folder cannot be made, e.g. because a file
        // holds its name, the returned File is no directory.
        dir.mkdirs();
        return dir;
    }

    /** Dotted address of an IPv4 int as DhcpInfo holds it, lowest byte first. */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }
}
