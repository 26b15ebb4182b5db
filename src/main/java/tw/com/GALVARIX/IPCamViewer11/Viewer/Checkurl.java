/*
 * Queries the camera off the UI thread, then picks a live stream URL from its reply on the UI
 * thread and opens a StreamPlayerFragment with it. doInBackground sends the request built by
 * CameraCommand.commandQueryAV1Url and passes the raw reply, or null, to onPostExecute.
 * onPostExecute takes the camera host from the Wi-Fi DHCP gateway and chooses the MJPEG address or
 * one of three RTSP paths. It then hands the new fragment to MainActivity.addFragment together
 * with the fragment given to the constructor.
 */
package tw.com.GALVARIX.IPCamViewer11.Viewer;

import android.app.Fragment;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import tw.com.GALVARIX.IPCamViewer11.CameraCommand;
import tw.com.GALVARIX.IPCamViewer11.MainActivity;

public class Checkurl extends AsyncTask<URL, Integer, String>	{


	/**
	 * Static, so every Checkurl shares it; each constructor call overwrites it, and onPostExecute
	 * reads whichever fragment was stored last.
	 */
	public static Fragment current_frag;
	Context context;

	public	Checkurl(Context	contextin, Fragment frag){
		context = contextin;
		current_frag = frag;
		Log.i("Checkurl","Checkurl---current_frag.getActivity() = "+current_frag.getActivity());
	}

    @Override
    protected String doInBackground(URL... params) {
        URL carAVT1 = CameraCommand.commandQueryAV1Url();
        String carAVT1Response = null;

        // With no query URL the result stays null, and onPostExecute keeps the MJPEG address.
        if (carAVT1 != null){
            carAVT1Response = CameraCommand.sendRequest(carAVT1);
        }

        return carAVT1Response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("GetRTPS_AV1","onPostExecute");


        String liveStreamUrl = "";

        // get camera's address from Android setting
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        // The gateway of the joined Wi-Fi network is used as the camera host.
        String camAddress = MainActivity.intToIp(di.gateway);


        // MJPEG stream is used unless the camera reports a known RTSP mode
        liveStreamUrl = "http://" + camAddress + "/cgi-bin/liveMJPEG";
        Log.i("GetRTPS_AV1", "liveStreamUrl = " + result);
        if (result != null) {
            try {
                Log.i("GetRTPS_AV1","result22 = "+result);
                // Takes the text after the key up to the next line separator, so a reply line
                // "Camera.Preview.RTSP.av=3" yields 3 and the av2 path. A missing key or a
                // non-numeric value throws, is caught below and leaves MJPEG.
                int rtspIndex = Integer.valueOf(result.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0]);

                Log.i("MainActivity", " av = " + rtspIndex);
                switch (rtspIndex){
                    case 1:
                        liveStreamUrl = "rtsp://" + camAddress + "/liveRTSP/av1";
                        break;
                    case 2:
                        liveStreamUrl = "rtsp://" + camAddress + "/liveRTSP/v1";
                        break;
                    case 3:
                        liveStreamUrl = "rtsp://" + camAddress + "/liveRTSP/av2";
                        break;

                }
            } catch (Exception e) {
            }
        }

        

        Log.i("GetRTPS_AV1", " before liveStreamUrl = " + liveStreamUrl);
        Fragment fragment = StreamPlayerFragment.newInstance(liveStreamUrl);

        Log.i("Checkurl", "onPostExecute---current_frag = "+current_frag);
        Log.i("Checkurl", "onPostExecute---current_frag.getActivity() = "+current_frag.getActivity());
        MainActivity.addFragment(current_frag,fragment,context);

        super.onPostExecute(result);

    }
}
