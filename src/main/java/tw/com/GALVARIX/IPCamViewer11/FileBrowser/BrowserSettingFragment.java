/*
 * Builds the engineer-mode form for the camera album and, on Connect, opens FileBrowserFragment
 * with the three typed strings as they stand; FileBrowserFragment's dirUrl puts the camera's
 * address, CGI path or DCIM in place of any string left empty.
 */
package tw.com.GALVARIX.IPCamViewer11.FileBrowser;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;

/**
 * Engineer mode's browser settings: the camera's address, CGI path and folder for the camera
 * album; a field left empty means the default.
 */
public class BrowserSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_setting, container, false);
        final EditText ip = (EditText) view.findViewById(R.id.ip);
        final EditText url = (EditText) view.findViewById(R.id.url);
        final EditText directory = (EditText) view.findViewById(R.id.directory);
        view.findViewById(R.id.connectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at the click, not at inflation, so text typed after the form
                // appears is used. This screen stays on the back stack beneath the album, so Back
                // brings the same form back.
                MainActivity.addFragment(BrowserSettingFragment.this, FileBrowserFragment.newInstance(
                        ip.getText().toString(), url.getText().toString(), directory.getText().toString()));
            }
        });
        return view;
    }
}
