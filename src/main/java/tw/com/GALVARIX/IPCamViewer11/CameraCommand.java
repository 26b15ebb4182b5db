package tw.com.GALVARIX.IPCamViewer11;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The camera's CGI commands. The camera is the Wi-Fi network's DHCP gateway.
 */
public class CameraCommand {

    public static final String CGI_PATH = "/cgi-bin/Config.cgi";
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /** The camera's address: the gateway of the current Wi-Fi DHCP lease. */
    public static String getCameraAddress() {
        // setContext must have run first (MainActivity.onCreate calls it); with no context this
        // throws NullPointerException.
        WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo holds the gateway as an int with its lowest byte first, which intToIp turns
        // into dotted form.
        return MainActivity.intToIp(wm.getDhcpInfo().gateway);
    }

    /** http://ADDRESS PATH?action=ACTION&property=PROPERTY, or null when that is no URL. */
    public static URL commandUrl(String address, String path, String action, String property) {
        try {
            // The parts are joined exactly as given, with no URL encoding, so each value must
            // already be valid inside a URL.
            return new URL("http://" + address + path + "?action=" + action + "&property=" + property);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL commandQueryAV1Url() {
        return commandUrl(getCameraAddress(), CGI_PATH, "get", "Camera.Preview.RTSP.av");
    }

    /** GETs the url; the answer's lines, each ended with the line separator, or null if unreachable. */
    public static String sendRequest(URL url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits at most 3 s to connect and 5 s for each read; after that the IOException below
            // gives null.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets the platform line separator, so an
                // answer with any line ends with one.
                answer.append(line).append(System.getProperty("line.separator"));
            }
            reader.close();
            conn.disconnect();
            return answer.toString();
        } catch (IOException e) {
            // HttpURLConnection also throws IOException from getInputStream on an HTTP error
            // status, so an error answer gives null too.
            return null;
        }
    }
}
