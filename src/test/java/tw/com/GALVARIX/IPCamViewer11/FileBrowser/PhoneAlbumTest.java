/*
 * Checks the phone album against files written into MainActivity.getAppDir before each test: a red
 * JPEG, a mov with a duration and a first frame, an avi and a 3gp without metadata, and a txt the
 * album must not count. The tests use the grid as a user does, through timed touches, buttons, the
 * action mode and the Back key. They assert on rows, the action bar title, dialogs and started
 * intents. The helpers wait for thumbnails and reloads by running the main looper until a
 * condition holds.
 */
package tw.com.GALVARIX.IPCamViewer11.FileBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import tw.com.GALVARIX.IPCamViewer11.App;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileNode;
import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;
import tw.com.GALVARIX.IPCamViewer11.Viewer.StreamPlayerFragment;

/**
 * Native graphics makes bitmap pixels, canvas drawing and JPEG decoding real, so the thumbnails'
 * colours can be checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumTest {

    private File dir;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void openPhoneAlbum() throws Exception {
        // getAppDir makes the folder on external storage if it is missing, so the files below have
        // somewhere to go.
        dir = MainActivity.getAppDir();
        // A 200 by 150 all-red picture, so a 64-pixel-high thumbnail with a red centre can only
        // come from this file.
        BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                image.setRGB(x, y, 0xFF0000);
            }
        }
        ImageIO.write(image, "jpg", new File(dir, "IMG0001F.jpg"));
        // Sizes cover setSize's units: 2048 shows as 2.0 KB, 3 MiB as 3.0 MB and 500 as 500 B;
        // notes.txt must stay out of the count of 4.
        write("FILE0002F.mov", 2048);
        write("FILE0003R.avi", 3 * 1024 * 1024);
        write("CLIP0004.3gp", 500);
        write("notes.txt", 10);
        // Only the mov gets a duration: 125000 ms, expected as "2:5". The avi has none, so it must
        // not show a video overlay.
        ShadowMediaMetadataRetriever.addMetadata(new File(dir, "FILE0002F.mov").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        // a green frame with black bars above and below
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // A 180-row green band between 30-row black bars. A thumbnail cut down to the band is
        // green at all four edges; one that kept the bars would be black at top and bottom.
        frame.eraseColor(Color.BLACK);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(frame).drawRect(0, 30, 320, 210, green);
        ShadowMediaMetadataRetriever.addFrame(new File(dir, "FILE0002F.mov").getPath(), 0, frame);
        activity = App.start(App.LOCALHOST);
        activity.findViewById(R.id.FileButton).performClick();
        App.idle();
        grid = (GridView) activity.findViewById(R.id.browserList);
        // A title of 4 shows the background load has finished without notes.txt, and 4 children
        // show the grid has laid the rows out.
        App.waitFor(() -> "Phone files: 4".equals(String.valueOf(activity.getActionBar().getTitle()))
                && grid.getChildCount() == 4);
    }

    @Test
    public void listsPhotosAndVideosWithSizeAndTime() {
        assertTrue(activity.getActionBar().isShowing());
        // The photo's size goes unchecked because JPEG encoding decides its byte count; the .3gp
        // is expected with Format.mov, like the .mov.
        assertRow("IMG0001F.jpg", FileNode.Format.jpeg, null);
        assertRow("FILE0002F.mov", FileNode.Format.mov, "2.0 KB");
        assertRow("FILE0003R.avi", FileNode.Format.avi, "3.0 MB");
        assertRow("CLIP0004.3gp", FileNode.Format.mov, "500 B");
    }

    @Test
    public void photoAndVideoShowTheirPictureAndVideoItsLength() throws Exception {
        Bitmap thumbnail = photoThumbnail();
        assertEquals(64, thumbnail.getHeight());
        // Red within 2 of 255 at the centre, which allows for JPEG rounding.
        assertEquals(0xFF, (thumbnail.getPixel(32, 32) >> 16) & 0xFF, 2);
        final View video = row("FILE0002F.mov");
        App.waitFor(() -> video.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE);
        // 125000 ms is 125 s, that is 2 minutes and 5 seconds, expected with no leading zero on
        // the seconds.
        assertEquals("2:5", App.text(video, R.id.fileVideolength));
        final ImageView still = video.findViewById(R.id.fileListThumbnail);
        App.waitFor(() -> still.getDrawable() instanceof BitmapDrawable);
        Bitmap frame = ((BitmapDrawable) still.getDrawable()).getBitmap();
        assertEquals(64, frame.getWidth());
        assertEquals(64, frame.getHeight());
        // the black bars are cut off: green out to every edge
        for (int[] p : new int[][] {{32, 0}, {32, 63}, {0, 32}, {63, 32}}) {
            assertEquals(0xFF, Color.green(frame.getPixel(p[0], p[1])), 2);
            assertEquals(0, Color.red(frame.getPixel(p[0], p[1])), 2);
        }
        // no frame: the placeholder stays
        assertEquals(R.drawable.logo_rear, shadowOf(((ImageView) row("FILE0003R.avi").findViewById(R.id.fileListThumbnail)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row("IMG0001F.jpg").findViewById(R.id.video_layout).getVisibility());
        // no duration to read: no overlay
        assertEquals(View.GONE, row("FILE0003R.avi").findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void tapOpensTheFileInAViewer() {
        String[][] cases = {{"IMG0001F.jpg", "image/jpeg"}, {"FILE0003R.avi", "video/avi"}, {"CLIP0004.3gp", "video/3gp"}};
        for (String[] c : cases) {
            // A 10 ms touch is a tap, far short of a long press.
            touch(row(c[0]), 10);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.fromFile(new File(dir, c[0])), intent.getData());
            assertEquals(c[1], intent.getType());
        }
    }

    @Test
    public void longPressSelectsAndMenuSelectsOrClearsAll() throws Exception {
        // Holding for 1000 ms passes the long-press timeout, which starts the selection action
        // mode with this row checked.
        touch(row("CLIP0004.3gp"), 1000);
        assertEquals(1, grid.getCheckedItemCount());
        TextView bar = (TextView) activity.getWindow().getDecorView().findViewById(R.id.action_text);
        assertEquals("1 selected", bar.getText().toString());
        LocalFileBrowserFragment album = (LocalFileBrowserFragment) App.shown(activity);
        // Calls the action mode handler directly with select_item. The first call checks all 4
        // rows and shows select_all; the second clears them and shows no_select.
        album.onActionItemClicked(null, LocalFileBrowserFragment.select_item);
        assertEquals(4, grid.getCheckedItemCount());
        assertEquals("4 selected", bar.getText().toString());
        assertEquals(R.drawable.select_all, shadowOf(LocalFileBrowserFragment.select_item.getIcon()).getCreatedFromResId());
        album.onActionItemClicked(null, LocalFileBrowserFragment.select_item);
        assertEquals(0, grid.getCheckedItemCount());
        assertEquals(R.drawable.no_select, shadowOf(LocalFileBrowserFragment.select_item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheSelectedFiles() throws Exception {
        // With nothing selected, share must show the no-selection dialog, not start an intent.
        activity.findViewById(R.id.share_mode).performClick();
        assertNoSelectionDialog();
        touch(row("IMG0001F.jpg"), 1000);
        touch(row("FILE0002F.mov"), 1000);
        activity.findViewById(R.id.share_mode).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps one ACTION_SEND_MULTIPLE intent that holds a file URI for each
        // selected row.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.fromFile(new File(dir, "IMG0001F.jpg"))));
        assertTrue(uris.contains(Uri.fromFile(new File(dir, "FILE0002F.mov"))));
    }

    @Test
    public void deleteAsksThenDeletesTheSelectedFiles() throws Exception {
        activity.findViewById(R.id.DeleteButton).performClick();
        assertNoSelectionDialog();
        touch(row("CLIP0004.3gp"), 1000);
        activity.findViewById(R.id.DeleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete 1 file(s)?", shadowOf(dialog).getTitle().toString());
        // The negative button cancels, so the file must still exist; deleteTheSelection later
        // confirms instead.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(new File(dir, "CLIP0004.3gp").exists());

        deleteTheSelection();
        App.idle();
        assertFalse(new File(dir, "CLIP0004.3gp").exists());
        // The delete reloads the list, and the title dropping to 3 marks the reload as done.
        waitForFileCount(3);
        assertEquals(3, grid.getCount());
    }

    @Test
    public void backClearsTheSelectionThenLeavesForTheStream() throws Exception {
        touch(row("CLIP0004.3gp"), 1000);
        // With a selection, the album's Back button only clears it, and so does the first Back
        // key; only the second key press leaves for the stream player.
        activity.findViewById(R.id.BackButton).performClick();
        App.idle();
        assertEquals(0, grid.getCheckedItemCount());
        touch(row("CLIP0004.3gp"), 1000);
        App.key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(0, grid.getCheckedItemCount());
        assertTrue(App.shown(activity) instanceof LocalFileBrowserFragment);

        App.key(activity, KeyEvent.KEYCODE_BACK);
        // The change to the stream player is waited for, not asserted right after one idle.
        App.waitFor(() -> App.shown(activity) instanceof StreamPlayerFragment);
    }

    @Test
    public void aReloadWithNoAlbumFolderListsNoFiles() throws Exception {
        touch(row("CLIP0004.3gp"), 1000);
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        // new File(dir, "") has dir's own path, so this writes a zero-byte file where the folder
        // was.
        write("", 0); // a file where the folder belongs: it can be neither made nor listed
        deleteTheSelection();
        waitForFileCount(0);
    }

    @Test
    public void rowsKeepTheirPictureInASelectionAndShowTheirOwnFileAfterIt() throws Exception {
        Bitmap picture = photoThumbnail();
        touch(row("CLIP0004.3gp"), 1000);
        // Starting a selection must not reload thumbnails: the very same Bitmap is expected before
        // and after.
        assertSame(picture, photoThumbnail());

        // enough files to scroll; the delete reloads the list
        for (int i = 10; i < 50; i++) {
            // 40 more files, FILE0010F.mov to FILE0049F.mov. With the 4 first files minus the
            // deleted clip, the reload lists 43.
            write("FILE00" + i + "F.mov", 10);
        }
        deleteTheSelection();
        waitForFileCount(43);
        App.idle();
        // scrolled rows show their own file in a selection and after it
        touch(grid.getChildAt(0), 1000);
        assertScrolledRowsShowTheirFile();
        activity.findViewById(R.id.BackButton).performClick();
        assertScrolledRowsShowTheirFile();
    }

    /** The photo's 64-pixel thumbnail, once it is shown. */
    private Bitmap photoThumbnail() throws Exception {
        final ImageView photo = row("IMG0001F.jpg").findViewById(R.id.fileListThumbnail);
        // Width 64 marks the finished thumbnail, so any earlier drawable of another size is passed
        // over.
        App.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private void assertScrolledRowsShowTheirFile() {
        int first = grid.getFirstVisiblePosition();
        // Two screen heights must move the first visible position past every row shown before, so
        // the rows checked now are bound to other files.
        grid.scrollListBy(grid.getHeight());
        grid.scrollListBy(grid.getHeight());
        assertTrue(grid.getFirstVisiblePosition() > first + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            FileNode node = (FileNode) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            // Each shown row's ViewTag must hold the node at its own position and show that node's
            // name; a recycled row that kept its old binding fails here.
            assertSame(node, ((ViewTag) grid.getChildAt(i).getTag()).mFileNode);
            assertEquals(new File(node.mName).getName(), App.text(grid.getChildAt(i), R.id.fileListName));
        }
    }

    private void assertRow(String name, FileNode.Format format, String size) {
        View row = row(name);
        // Reads the adapter's item, so the format checked is the one the album parsed, not text on
        // screen.
        FileNode node = (FileNode) grid.getItemAtPosition(grid.getPositionForView(row));
        assertEquals(format, node.mFormat);
        if (size != null) {
            assertEquals(size, App.text(row, R.id.fileListSize));
        }
        // Phone rows show the modification time to the minute, while the camera album shows it to
        // the second.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(new File(dir, name).lastModified()));
        assertEquals(time, App.text(row, R.id.fileTime));
    }

    private void assertNoSelectionDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.No_select_item), shadowOf(dialog).getTitle().toString());
        // The neutral button dismisses the no-selection dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        App.idle();
    }

    /** Taps Delete and confirms it with Yes. */
    private void deleteTheSelection() {
        // The delete dialog confirms with its neutral button; its negative button cancels.
        activity.findViewById(R.id.DeleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    /** Waits until the action bar shows the album's file count. */
    private void waitForFileCount(int count) throws Exception {
        // Polls the title text, so an old count keeps the looper running until the reload posts
        // the new one.
        App.waitFor(() -> ("Phone files: " + count).equals(String.valueOf(activity.getActionBar().getTitle())));
    }

    private View row(String name) {
        return App.row(grid, name);
    }

    /** A finger on the row for the given time, as the grid gets it. */
    private void touch(View row, long millis) {
        // getLeft and getTop are relative to the grid that receives the events, so this is the
        // row's centre in the grid's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper time between down and up makes 10 a tap and 1000 a long press; the 200 ms
        // after lets click handling run.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void write(String name, int size) throws Exception {
        App.write(new File(dir, name), size);
    }
}
