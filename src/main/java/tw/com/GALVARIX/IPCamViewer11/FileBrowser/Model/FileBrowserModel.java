package tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import tw.com.GALVARIX.IPCamViewer11.CameraCommand;

/**
 * The camera's file list. The camera answers a dir query with one file element per file, each
 * holding name, format, size, attr and time.
 */
public class FileBrowserModel {

    private static final String TAG = "FileBrowserModel";

    public static class ModelException extends Exception {
        public ModelException(String message) {
            super(message);
        }
    }

    /** The files the camera lists at url; none when the camera does not answer. */
    public static ArrayList<FileNode> getFileList(URL url) {
        String answer = CameraCommand.sendRequest(url);
        // sendRequest gives null when the camera cannot be reached; that gives an empty album
        // instead of an error.
        return answer == null ? new ArrayList<FileNode>() : readFileList(answer);
    }

    /** A FileNode for each file element; an entry that cannot be read is left out. */
    public static ArrayList<FileNode> readFileList(String xml) {
        ArrayList<FileNode> fileList = new ArrayList<FileNode>();
        NodeList files;
        try {
            // Any parse failure gives an empty list. getElementsByTagName finds file elements at
            // any depth, not only directly under the root.
            files = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName("file");
        } catch (Exception e) {
            Log.w(TAG, "the camera's answer is no file list", e);
            return fileList;
        }
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            try {
                // valueOf is case-sensitive and throws IllegalArgumentException for "txt" and
                // NullPointerException for a missing format. parseInt throws
                // NumberFormatException, an IllegalArgumentException, for "big" or a missing size.
                // An empty name throws ModelException.
                fileList.add(new FileNode(text(file, "name"), FileNode.Format.valueOf(text(file, "format")),
                        Integer.parseInt(text(file, "size")), text(file, "attr"), text(file, "time")));
            } catch (ModelException | IllegalArgumentException | NullPointerException e) {
                // an unknown format, a size that is no number or a missing field
                Log.w(TAG, "file entry left out", e);
            }
        }
        return fileList;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // Takes the first matching descendant with its text trimmed, and null when there is none.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
