/*
 * Stand-in for the Wi-Fi car camera (a device), for runs and tests on this machine. It answers
 * the app's CGI queries on 127.0.0.1 (port 80 unless a third argument gives another):
 *   GET /cgi-bin/Config.cgi?action=get&property=NAME  ->  NAME=value, from the properties file
 *   GET /cgi-bin/Config.cgi?action=dir&property=FOLDER ->  the files of FOLDER under the card
 *       folder: <list><file><name/><format/><size/><attr/><time/></file>...</list>
 * Both files are read again on each request. Start it with
 *   java stubs/camera/CameraStandIn.java PROPERTIES_FILE CARD_FOLDER [PORT]
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class CameraStandIn implements HttpHandler {

    private final File mProperties;
    private final File mCard;

    public CameraStandIn(File properties, File card) {
        mProperties = properties;
        mCard = card;
    }

    public static HttpServer start(File properties, File card, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi-bin/Config.cgi", new CameraStandIn(properties, card));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 80);
        System.out.println("camera stand-in on 127.0.0.1");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String property = query.get("property");
        String answer = null;
        if (property != null && "get".equals(query.get("action"))) {
            String value = readProperties().getProperty(property);
            answer = value == null ? null : property + "=" + value + "\n";
        } else if (property != null && "dir".equals(query.get("action"))) {
            answer = list(property);
        }
        byte[] body = (answer == null ? "404 not found\n" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Properties readProperties() throws IOException {
        Properties properties = new Properties();
        if (mProperties.isFile()) {
            InputStream in = new FileInputStream(mProperties);
            properties.load(in);
            in.close();
        }
        return properties;
    }

    /** The files of folder on the card, or null when there is no such folder. */
    private String list(String folder) {
        File[] files = new File(mCard, folder).listFiles();
        if (files == null) {
            return null;
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String format = ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") ? "jpeg" : ext;
            xml.append("<file><name>/").append(folder).append('/').append(name).append("</name>")
                    .append("<format>").append(format).append("</format>")
                    .append("<size>").append(file.length()).append("</size>")
                    .append("<attr>").append(file.canWrite() ? "RW" : "R").append("</attr>")
                    .append("<time>").append(time.format(new Date(file.lastModified()))).append("</time></file>\n");
        }
        return xml.append("</list>\n").toString();
    }
}
