package tw.com.GALVARIX.IPCamViewer11.FileBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tw.com.GALVARIX.IPCamViewer11.App;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileBrowserModel;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileNode;
import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;
import tw.com.GALVARIX.IPCamViewer11.Viewer.Start_reconnect;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {

    private MainActivity activity;

    /**
     * Both folders are emptied first because the card sits on disk under target and outlives
     * earlier tests.
     */
    @Before
    public void fillTheCard() throws Exception {
        for (String folder : new String[] {"DCIM", "OTHER"}) {
            File dir = new File(App.CARD, folder);
            dir.mkdirs();
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        // Sizes cover each unit of ViewTag.setSize: 4096 bytes shows as 4.0 KB, 100 as 100 B and 2
        // MiB as 2.0 MB. notes.txt is written too, yet DCIM is expected to list two rows.
        write("DCIM/FILE0001.MOV", 4096);
        write("DCIM/IMG0002.JPG", 100);
        write("DCIM/notes.txt", 10);
        write("OTHER/FILE0003.avi", 2 * 1024 * 1024);
    }

    @Test
    public void cameraAlbumListsTheFilesOnTheCard() throws Exception {
        openPhoneAlbum(App.LOCALHOST);
        activity.findViewById(R.id.camera_album).performClick();
        App.idle();
        assertTrue(App.shown(activity) instanceof FileBrowserFragment);
        assertListed("DCIM/FILE0001.MOV", "4.0 KB", "DCIM/IMG0002.JPG", "100 B");
    }

    @Test
    public void unreachableCameraGivesAnEmptyAlbumThatLeadsBack() throws Exception {
        openPhoneAlbum(App.UNREACHABLE);
        activity.findViewById(R.id.camera_album).performClick();
        Thread.sleep(500);
        App.idle();
        assertEquals(0, ((GridView) activity.findViewById(R.id.browserList)).getCount());
        activity.findViewById(R.id.phone_album).performClick();
        App.idle();
        assertTrue(App.shown(activity) instanceof LocalFileBrowserFragment);
    }

    @Test
    public void engineerModeOpensBrowserSettingsForTheCameraAlbum() throws Exception {
        activity = App.start(App.LOCALHOST);
        // The options menu must be built before its engineerMode item can be found.
        activity.invalidateOptionsMenu();
        App.idle();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.engineerMode);
        activity.onOptionsItemSelected(item);
        assertTrue(item.isChecked());
        activity.findViewById(R.id.FileButton).performClick();
        App.idle();
        assertTrue(App.shown(activity) instanceof BrowserSettingFragment);
        ((EditText) activity.findViewById(R.id.ip)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.url)).setText("/cgi-bin/Config.cgi");
        ((EditText) activity.findViewById(R.id.directory)).setText("OTHER");
        // The typed fields point at OTHER, so only the avi is expected, its 2097152 bytes shown as
        // 2.0 MB.
        activity.findViewById(R.id.connectButton).performClick();
        App.idle();
        assertListed("OTHER/FILE0003.avi", "2.0 MB");

        // the system Back (Robolectric's Activity.onBackPressed finishes instead of popping)
        activity.getFragmentManager().popBackStackImmediate();
        // Emptied fields must fall back to the gateway, the CGI path and DCIM, which gives the
        // default listing.
        for (int field : new int[] {R.id.ip, R.id.url, R.id.directory}) {
            ((EditText) activity.findViewById(field)).setText("");
        }
        activity.findViewById(R.id.connectButton).performClick();
        App.idle();
        assertListed("DCIM/FILE0001.MOV", "4.0 KB", "DCIM/IMG0002.JPG", "100 B");

        activity.getFragmentManager().popBackStackImmediate();
        activity.getFragmentManager().popBackStackImmediate();
        assertTrue(App.shown(activity) instanceof Start_reconnect);
        // A second toggle turns engineer mode off, so FileButton opens the phone album instead of
        // the settings.
        activity.onOptionsItemSelected(item);
        assertFalse(item.isChecked());
        activity.findViewById(R.id.FileButton).performClick();
        App.idle();
        assertTrue(App.shown(activity) instanceof LocalFileBrowserFragment);
    }

    @Test
    public void listReadingLeavesOutEntriesItCannotRead() {
        // Each entry is there for one case: MOV is a known Format and is kept, txt is not a
        // Format, "big" is not a number and FileNode refuses an empty name. Only A remains.
        ArrayList<FileNode> list = FileBrowserModel.readFileList("<list>"
                + "<file><name>/DCIM/A.MOV</name><format>MOV</format><size>12</size><attr>RW</attr><time>t</time></file>"
                + "<file><name>/DCIM/B.txt</name><format>txt</format><size>12</size><attr>RW</attr><time>t</time></file>"
                + "<file><name>/DCIM/C.avi</name><format>avi</format><size>big</size><attr>RW</attr><time>t</time></file>"
                + "<file><name></name><format>avi</format><size>12</size><attr>RW</attr><time>t</time></file>"
                + "</list>");
        assertEquals(1, list.size());
        FileNode node = list.get(0);
        assertEquals("/DCIM/A.MOV", node.mName);
        assertEquals(FileNode.Format.MOV, node.mFormat);
        assertEquals(12, node.mSize);
        assertEquals("t", node.mTime);
        // Text that is not XML makes the parser throw, and readFileList turns that into an empty
        // list.
        assertTrue(FileBrowserModel.readFileList("not a list").isEmpty());
    }

    private void openPhoneAlbum(int gateway) {
        activity = App.start(gateway);
        activity.findViewById(R.id.FileButton).performClick();
        App.idle();
    }

    /** The album lists exactly these files (path on the card, size text), with their times. */
    private void assertListed(String... files) throws Exception {
        final GridView grid = (GridView) activity.findViewById(R.id.browserList);
        // files holds name and size pairs, so half its length is the row count; the wait covers
        // the background fetch.
        App.waitFor(() -> grid.getChildCount() == files.length / 2);
        for (int i = 0; i < files.length; i += 2) {
            // Rows show the name without its folder, so "DCIM/IMG0002.JPG" is looked up as
            // "IMG0002.JPG".
            String name = files[i].substring(files[i].indexOf('/') + 1);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(new File(App.CARD, files[i]).lastModified()));
            View row = App.row(grid, name);
            assertEquals(files[i + 1], App.text(row, R.id.fileListSize));
            assertEquals(time, App.text(row, R.id.fileTime));
        }
    }

    private static void write(String path, int size) throws Exception {
        App.write(new File(App.CARD, path), size);
    }
}
