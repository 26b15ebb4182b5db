package tw.com.GALVARIX.IPCamViewer11.Control;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;
import tw.com.GALVARIX.IPCamViewer11.UserGuide;

/**
 * Camera control screen; its user guide entry opens UserGuide.
 */
public class CameraControlFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_control, container, false);
        view.findViewById(R.id.UserGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As UserGuide's Back does the other way: this screen is popped, then the guide
                // is added.
                getActivity().getFragmentManager().popBackStack();
                // popBackStack only queues the pop, so this fragment is still attached here and
                // addFragment can reach its activity; the pop runs before the replace.
                MainActivity.addFragment(CameraControlFragment.this, new UserGuide());
            }
        });
        return view;
    }
}
