/*
 * Shows a lost-connection screen with reconnect, settings and file-browser buttons. Reconnect
 * hides its own button and text and starts the count Runnable on the main-thread Handler, which
 * swaps three connect images every 200 ms. Once the static counter reaches the splash time, it
 * pops this screen and starts Checkurl, which opens the stream player. The counters ms and temp
 * are static and shared by every instance; onResume resets both, and onDestroyView removes queued
 * runs. Releasing any key while the view has focus offers to quit the app.
 */
package tw.com.GALVARIX.IPCamViewer11.Viewer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.videolan.libvlc.LibVLC;

import tw.com.GALVARIX.IPCamViewer11.Control.CameraControlFragment;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.BrowserSettingFragment;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.LocalFileBrowserFragment;
import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;

public class Start_reconnect extends Fragment {

    private static final String KEY_MEDIA_URL = "mediaUrl";
    private static final String TAG = "Start_reconnect";

    private String mMediaUrl;
    private TextView reconnect_text,break_text;
    private ImageButton reconnect,settingButton,FileButton;
    private ImageView break_image;
    private static ImageView connect;
    private Activity fragment;
    /**
     * Milliseconds of animation so far; each run of count adds 200, and the total is compared with
     * splashTime.
     */
    private static long ms=0;
    /**
     * Selects the next connect image: 0, 1 or 2, wrapping to 0 after connect3.
     */
    private static int temp=0;
    private static LibVLC mLibVLC;
    private static long splashTime=2500;
    private static Handler mHandler;


    public static Start_reconnect newInstance() {
        Start_reconnect fragment = new Start_reconnect();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.check_connect, container, false);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.hide();
        actionBar.setDisplayShowHomeEnabled(false);
        reconnect=(ImageButton)v.findViewById(R.id.Imgbtn_reconnect);
        settingButton = (ImageButton)v.findViewById(R.id.SettingButton);
        break_image = (ImageView)v.findViewById(R.id.break_image);
        break_text = (TextView)v.findViewById(R.id.break_text);
        reconnect_text = (TextView)v.findViewById(R.id.reconnect_text);
        connect = (ImageView)v.findViewById(R.id.connect);
        // The static Handler is replaced each time a view is created, so count and onDestroyView
        // use the one from the latest view.
        mHandler = new Handler();

        FileButton = (ImageButton) v.findViewById(R.id.FileButton);

//------------------------------------Any key release asks whether to quit---------------------------

        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any action other than ACTION_DOWN opens the dialog, so a normal press opens it
                // once, on release.
                if(event.getAction()!=KeyEvent.ACTION_DOWN) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle(R.string.QUIT);
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getActivity().getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().finish();
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }

                // Returning true consumes every key event, including Back, so Back does not pop
                // this screen by itself.
                return true;
            }
        });
        //---------------------------Setting-----------------------------
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closefragment();
                MainActivity.addFragment(Start_reconnect.this, new CameraControlFragment());
            }
        });
        reconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                break_image.setImageResource(R.drawable.try_connect);
                break_text.setText(R.string.try_connect_to_camera);

                // Hiding the button stops the animation from being started twice while it runs.
                reconnect.setVisibility(View.GONE);
                reconnect_text.setVisibility(View.GONE);
                // post runs count once right away on the main thread; count then reschedules
                // itself.
                mHandler.post(count);
            }
        });

        FileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean EngineerMode = ((MainActivity)getActivity()).mEngineerMode;

                // In engineer mode this screen stays on the back stack beneath
                // BrowserSettingFragment; otherwise it is popped first.
                if(EngineerMode) {
                    MainActivity.addFragment(Start_reconnect.this, new BrowserSettingFragment());
                } else {
                    closefragment();
                    MainActivity.addFragment(Start_reconnect.this, new LocalFileBrowserFragment());
                }
            }
        });

        return v;
    }

    /**
     * Each run adds 200 to ms and shows the next image. Starting from ms 0, runs 1 to 12 reach 200
     * to 2400 and reschedule after 200 ms. Run 13 reaches 2600, which is not below 2500, and ends
     * the loop, so the animation lasts about 2.4 seconds.
     */
    final Runnable count = new Runnable(){//counter
        public void run(){

            ms=ms+200;
            Log.i(TAG, "ms = "+ms);
            if(temp==0)
            {
                connect.setImageResource(R.drawable.connect1);
                temp=temp+1;
                Log.i(TAG, "temp = "+temp);
            }
            else if(temp==1)
            {
                connect.setImageResource(R.drawable.connect2);
                temp=temp+1;
                Log.i(TAG, "temp = "+temp);
            }
            else if(temp==2)
            {
                connect.setImageResource(R.drawable.connect3);
                temp=0;
                Log.i(TAG, "temp = "+temp);
            }

            if(ms<splashTime)
            {
                mHandler.postDelayed(this, 200);
            }
            else
            {
                // Drops any other queued run of count before this screen is popped.
                mHandler.removeCallbacks(count);
                closefragment();
                addStreamFragment();
            }
        }
    };

    private void closefragment(){
        // popBackStack is asynchronous: the pop is queued and happens after this method returns.
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onResume(){
        // Resetting here makes each return to this screen start the animation at zero time and the
        // first image.
        ms=0;
        temp=0;
        super.onResume();
    }

    @Override
    public void onDestroyView(){
        // The animation loop stops with the screen, so it does not pop the screen that replaced
        // this one; a new view shows the reconnect button again.
        mHandler.removeCallbacks(count);
        super.onDestroyView();
    }

    private void addStreamFragment() {

        // Load streaming view
        Checkurl checkurl = new Checkurl(getActivity(),this);
        //-----------抓取直播串流網址----------------
        checkurl.execute();


    }
}
