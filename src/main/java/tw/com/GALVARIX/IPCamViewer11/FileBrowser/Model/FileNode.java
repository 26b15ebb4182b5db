package tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model;

/**
 * A photo or video file: its full path, format, size in bytes, attributes and time.
 */
public class FileNode {

    /**
     * The constants must match the camera's format text exactly; valueOf is case-sensitive, so
     * "mov" and "MOV" are separate values.
     */
    public enum Format { all, jpeg, avi, mov, MOV }

    public String mName;
    public Format mFormat;
    public int mSize;
    public String mAttr;
    public String mTime;

    public FileNode(String name, Format format, int size, String attr, String time)
            throws FileBrowserModel.ModelException {
        // The name is the only field checked; format, attr and time may be null.
        if (name == null || name.isEmpty()) {
            throw new FileBrowserModel.ModelException("a file without a name");
        }
        mName = name;
        mFormat = format;
        mSize = size;
        mAttr = attr;
        mTime = time;
    }
}
