/*
 * Sends a message over a new TCP connection and returns the reply as a trimmed string, reporting
 * failures as fixed strings rather than exceptions. Both overloads follow the same steps: connect
 * and read with the shared timeout, write the message as UTF-8, read once into a
 * receive-buffer-sized array, then close. The two-argument overload takes its host from the static
 * ip field.
 */
package velneza.functions;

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
    private static String key;
    private static String sessionkey;
    private static String amount;
    private static String amount_other;
    private static String bt_address;
    private static String bt_name;
    private static String cardHolderName = "";

    static int port;
    /**
     * Milliseconds applied to both the connect and each read; left at 0, the Socket API waits with
     * no limit on either.
     */
    static int timeout;
    /**
     * Host for the two-argument overload; callers must set it before using that overload.
     */
    static String ip;
    static ProgressDialog myPd_bar;

    /**
     * Returns the trimmed reply or a sentinel string. "Connection Timeout" means the connect or
     * read exceeded the timeout, "Connection Error" means any other exception, and "Timeout
     * Expired" means a blank reply. Callers must compare against these, since they arrive where a
     * real reply would.
     */
    public static String getSessionkey(String msg, String ip, int port) {
        String text;
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);

            serversocket.setSoTimeout(timeout);

            DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());
            dout.flush();
            dout.write(msg.getBytes("UTF-8"));
            DataInputStream din;
            while (true) {
                din = new DataInputStream(serversocket.getInputStream());

                // A single read fills only the front of this array: if it holds 8192 bytes and the
                // server sends 40, positions 40 to 8191 stay zero.
                byte[] buffer = new byte[serversocket.getReceiveBufferSize()];
                din.read(buffer);
                text = new String(buffer);
                if (!buffer.toString().trim().equalsIgnoreCase("")) {
                    break;
                }
            }
            din.close();
            dout.close();
            serversocket.close();
            Log.d("You", "Session key response received");
            if (text.trim().equalsIgnoreCase(""))
                return "Timeout Expired";
        } catch (SocketTimeoutException ste) {
            return "Connection Timeout";
        } catch (Exception e) {
            return "Connection Error";
        }
        // trim() strips the trailing zero bytes, since NUL is below space, so a 40-character ASCII
        // reply comes back as 40 characters.
        return text.trim();
    }

    /**
     * Same exchange as above, but the host comes from the static ip field instead of a parameter.
     */
    public static String getSessionkey( String msg, int port) {
        String text;
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);

            serversocket.setSoTimeout(timeout);

            DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());
            dout.flush();
            dout.write(msg.getBytes("UTF-8"));
            DataInputStream din;
            while (true) {
                din = new DataInputStream(serversocket.getInputStream());

                byte[] buffer = new byte[serversocket.getReceiveBufferSize()];
                din.read(buffer);
                text = new String(buffer);
                if (!buffer.toString().trim().equalsIgnoreCase("")) {
                    break;
                }
            }
            din.close();
            dout.close();
            serversocket.close();
            Log.d("You", "Session key response received");
            if (text.trim().equalsIgnoreCase(""))
                return "Timeout Expired";
        } catch (SocketTimeoutException ste) {
            return "Connection Timeout";
        } catch (Exception e) {
            return "Connection Error";
        }
        return text.trim();
    }
}
