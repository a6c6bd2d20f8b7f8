/*
 * Sends a request string to a TCP server and returns its reply as trimmed text, through two
 * getSessionkey overloads that differ only in where the host comes from. Each opens a socket,
 * writes the request as UTF-8, reads one buffer of reply, and turns failures into fixed text
 * results. Both use the static timeout, and the second also uses the static ip, so these must be
 * set before either is called.
 */
package functions;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class util {
    public static final String LOG_TAG = "util";
    private static String cardHolderName = "";
    private static String key;
    private static String amount;
    private static String amount_other;
    private static String sessionkey;
    static ProgressDialog myPd_bar;
    private static String bt_name;
    private static String bt_address;
    /**
     * Host for the two-argument getSessionkey; the three-argument overload takes its own host.
     */
    static String ip;
    static int port;
    /**
     * Milliseconds used both for connecting and for each read; Socket treats 0, the default, as no
     * limit.
     */
    static int timeout;

    public static String getSessionkey(String Parameter, String ip, int port) {
        String ServerResponse = "";
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);
            serversocket.setSoTimeout(timeout);

            DataOutputStream dout = new DataOutputStream(
                    serversocket.getOutputStream());
            dout.flush();
            dout.write(Parameter.getBytes("UTF-8"));
            DataInputStream din;
            do {
                din = new DataInputStream(serversocket.getInputStream());
                // The array is as large as the socket's receive buffer. One read may return fewer
                // bytes than the server sent, and the unused tail stays zero.
                byte[] message = new byte[serversocket.getReceiveBufferSize()];
                din.read(message);
                // Decoded with the platform default charset, although the request was encoded as
                // UTF-8.
                ServerResponse = new String(message);
                if (message.toString().trim().equalsIgnoreCase("")) {
                } else {
                    break;
                }
            } while (true);

            din.close();
            dout.close();
            serversocket.close();

            // The response carries the session key, so only its length is logged
            Log.d("You", "Response length: " + ServerResponse.trim().length());
            // trim() also strips zero chars, so a 16-byte reply in a 65536-byte buffer becomes
            // those 16 characters. A reply made only of such bytes is reported as "Timeout
            // Expired".
            if (ServerResponse.trim().equalsIgnoreCase(""))
                ServerResponse = "Timeout Expired";

        } catch (SocketTimeoutException ste) {
            // Failures come back as plain text. Callers must tell "Connection Timeout",
            // "Connection Error" and "Timeout Expired" apart from a real key.
            ServerResponse = "Connection Timeout";
        } catch (Exception ee) {
            ServerResponse = "Connection Error";
        }
        return ServerResponse.trim();
    }

    public static String getSessionkey(String Parameter, int port) {
        String ServerResponse = "";
        try (Socket serversocket = new Socket()) {
            // Same steps as the other overload, but the host comes from the static ip field.
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);
            serversocket.setSoTimeout(timeout);

            DataOutputStream dout = new DataOutputStream(
                    serversocket.getOutputStream());
            dout.flush();
            dout.write(Parameter.getBytes("UTF-8"));
            DataInputStream din;
            do {
                din = new DataInputStream(serversocket.getInputStream());
                byte[] message = new byte[serversocket.getReceiveBufferSize()];
                din.read(message);
                ServerResponse = new String(message);
                if (message.toString().trim().equalsIgnoreCase("")) {
                } else {
                    break;
                }
            } while (true);

            din.close();
            dout.close();
            serversocket.close();

            // The response carries the session key, so only its length is logged
            Log.d("You", "Response length: " + ServerResponse.trim().length());
            if (ServerResponse.trim().equalsIgnoreCase(""))
                ServerResponse = "Timeout Expired";

        } catch (SocketTimeoutException ste) {
            ServerResponse = "Connection Timeout";
        } catch (Exception ee) {
            ServerResponse = "Connection Error";
        }
        return ServerResponse.trim();
    }
}
