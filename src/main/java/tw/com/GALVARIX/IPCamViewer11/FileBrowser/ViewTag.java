package tw.com.GALVARIX.IPCamViewer11.FileBrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileNode;

/**
 * One row of a file grid (layout filelist_row): its views, its file and the tasks running for it.
 */
public class ViewTag {

    /**
     * Overwritten when the row is reused, so it always names the file now shown, not the one given
     * to the constructor.
     */
    public FileNode mFileNode;
    public ImageView mThumbnail;
    public ImageView mSelect;
    public TextView mFilename;
    public TextView mSize;
    public ImageView mVideolayout;
    public TextView mVideolength;
    public TextView mTime;
    public AsyncTask<ViewTag, Integer, Bitmap> mThumbnailTask;
    public AsyncTask<ViewTag, Integer, String> GetVideoBackground;

    public ViewTag(Context context, ImageView thumbnail, ImageView select, FileNode fileNode,
                   TextView filename, TextView size, ImageView videolayout, TextView videolength,
                   TextView time) {
        mThumbnail = thumbnail;
        mSelect = select;
        mFileNode = fileNode;
        mFilename = filename;
        mSize = size;
        mVideolayout = videolayout;
        mVideolength = videolength;
        mTime = time;
    }

    /** Shows the size in B under 1 KB, else in KB under 1 MB, else in MB. */
    public void setSize(int size) {
        // 100 gives "100 B" and 1023 gives "1023 B", while 1024 gives "1.0 KB", 4096 gives "4.0
        // KB" and 2097152 gives "2.0 MB". Locale.US keeps the decimal point a dot.
        if (size < 1024) {
            mSize.setText(size + " B");
        } else if (size < 1024 * 1024) {
            mSize.setText(String.format(Locale.US, "%.1f KB", size / 1024f));
        } else {
            mSize.setText(String.format(Locale.US, "%.1f MB", size / (1024f * 1024f)));
        }
    }

    public void setChecked(boolean checked) {
        // GONE rather than INVISIBLE, so an unchecked row keeps no room for the mark.
        mSelect.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the video overlay and its length. */
    public void setvideolayout(boolean visible) {
        // The overlay and its length are always shown or hidden together.
        mVideolayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mVideolength.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
