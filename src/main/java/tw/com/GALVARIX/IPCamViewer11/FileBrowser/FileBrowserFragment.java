/*
 * Lists one folder of the camera's card in a grid. The arguments hold address, CGI path and
 * folder, and dirUrl turns them into an action=dir query with defaults for empty ones.
 * LoadFileListTask fetches and parses the query off the main thread, then refills mFileList, the
 * list the adapter reads, on the main thread. A camera that does not answer gives an empty grid,
 * not an error.
 */
package tw.com.GALVARIX.IPCamViewer11.FileBrowser;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

import tw.com.GALVARIX.IPCamViewer11.CameraCommand;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileBrowserModel;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileNode;
import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;

/**
 * Camera album: the files on the camera's card, as the camera lists them.
 */
public class FileBrowserFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and dirUrl reads back.
     */
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_URL = "url";
    private static final String KEY_DIRECTORY = "directory";
    public static final String DEFAULT_DIRECTORY = "DCIM";

    /**
     * Final and shared: the task refills this same list and the adapter reads it, so both always
     * see one instance.
     */
    private final ArrayList<FileNode> mFileList = new ArrayList<FileNode>();
    private FileListAdapter mFileListAdapter;

    /** A null or empty value stands for the default: the camera's address, CGI path and folder. */
    public static FileBrowserFragment newInstance(String address, String url, String directory) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ADDRESS, address);
        args.putString(KEY_URL, url);
        args.putString(KEY_DIRECTORY, directory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser, container, false);
        mFileListAdapter = new FileListAdapter(inflater);
        ((GridView) view.findViewById(R.id.browserList)).setAdapter(mFileListAdapter);
        view.findViewById(R.id.phone_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop comes first, so the phone album takes this screen's place instead of
                // stacking on it.
                getActivity().getFragmentManager().popBackStack();
                MainActivity.addFragment(FileBrowserFragment.this, new LocalFileBrowserFragment());
            }
        });
        // Runs each time the view is created, so coming back here through Back queries the camera
        // again.
        new LoadFileListTask().execute(dirUrl());
        return view;
    }

    private URL dirUrl() {
        String address = getArguments().getString(KEY_ADDRESS);
        String path = getArguments().getString(KEY_URL);
        String directory = getArguments().getString(KEY_DIRECTORY);
        return CameraCommand.commandUrl(TextUtils.isEmpty(address) ? CameraCommand.getCameraAddress() : address,
                TextUtils.isEmpty(path) ? CameraCommand.CGI_PATH : path, "dir",
                TextUtils.isEmpty(directory) ? DEFAULT_DIRECTORY : directory);
    }

    private class LoadFileListTask extends AsyncTask<URL, Integer, ArrayList<FileNode>> {
        @Override
        protected ArrayList<FileNode> doInBackground(URL... params) {
            // Blocks on the network on a background thread; getFileList returns an empty list, not
            // null, when the camera does not answer.
            return FileBrowserModel.getFileList(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<FileNode> result) {
            // Clear then addAll keeps the instance the adapter holds; assigning a new list would
            // leave the grid on the old one.
            mFileList.clear();
            mFileList.addAll(result);
            mFileListAdapter.notifyDataSetChanged();
        }
    }

    private class FileListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        FileListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileNode fileNode = mFileList.get(position);
            // Only a newly inflated row gets a ViewTag; a recycled row keeps the tag it was given
            // for an earlier file, so every field below is set again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.filelist_row, null);
                convertView.setTag(new ViewTag(getActivity(),
                        (ImageView) convertView.findViewById(R.id.fileListThumbnail),
                        (ImageView) convertView.findViewById(R.id.select), fileNode,
                        (TextView) convertView.findViewById(R.id.fileListName),
                        (TextView) convertView.findViewById(R.id.fileListSize),
                        (ImageView) convertView.findViewById(R.id.video_layout),
                        (TextView) convertView.findViewById(R.id.fileVideolength),
                        (TextView) convertView.findViewById(R.id.fileTime)));
            }
            ViewTag viewTag = (ViewTag) convertView.getTag();
            // Without this, a recycled row's tag would still point at the file it showed before.
            viewTag.mFileNode = fileNode;
            // Keeps what follows the last slash, so "DCIM/FILE0001.MOV" shows as "FILE0001.MOV";
            // with no slash lastIndexOf gives -1 and the whole name stays.
            viewTag.mFilename.setText(fileNode.mName.substring(fileNode.mName.lastIndexOf("/") + 1));
            viewTag.setSize(fileNode.mSize);
            viewTag.mTime.setText(fileNode.mTime);
            return convertView;
        }
    }
}
