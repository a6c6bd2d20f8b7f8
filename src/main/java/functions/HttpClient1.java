package functions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts a request to the payment switch; the base URL is the system property switch.url.
 */
public class HttpClient1 {
    /**
     * 45 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 45000;

    public String getDataFromUrl(String data, String method) {
        try {
            // The property is read on every call, so changing it between requests redirects the
            // later ones.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("switch.url", "http://localhost:8080/") + method).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            // An HTTP error status makes this throw, which ends as Connection Error.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            connection.disconnect();
            return body.toString("UTF-8").trim();
        } catch (SocketTimeoutException e) {
            return "Connection Timeout";
        } catch (Exception e) {
            return "Connection Error";
        }
    }
}
