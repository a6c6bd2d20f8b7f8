/*
 * Sends a request string to a remote server over a new TCP connection per call and returns the
 * reply. It can encrypt the request and decrypt the reply with a key kept in the app's default
 * shared preferences. Every method follows the same exchange: connect and read with a 45-second
 * timeout, write the payload as UTF-8, read once into a receive-buffer-sized array, and trim the
 * zero padding. Failures map to the strings "Connection Timeout", "Connection Error" or "Timeout
 * Expired". Overloads without a host or port use defaults read from JVM system properties when the
 * class loads.
 */
package velneza.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import crypto.AES;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class SocketConection {
    /**
     * Read once at class load from system property switch.port; Integer.getInteger falls back to
     * 55000 when the property is missing or not a valid integer.
     */
    private static int port = Integer.getInteger("switch.port", 55000);
    /**
     * Default host for the overloads that take no ip, taken from system property switch.ip at
     * class load.
     */
    private static String ip = System.getProperty("switch.ip", "203.0.113.10");

    /**
     * Milliseconds applied to both the connect and every read, so a silent server ends the call
     * after 45 seconds with "Connection Timeout".
     */
    private static int timeout = 45000;
    private static final String TAG = "NETWORK";

    /**
     * Encrypts Data with the key stored under "SessionKey", sends it to the default host and port,
     * and decrypts the reply with the same key. If that preference is absent, null is passed to
     * AES, and any exception from encryption or decryption yields "Connection Error". A blank
     * reply returns "Timeout Expired" before decryption is tried.
     */
    public static String SendDataWithEncryption(Context con, String MsgID, String Data) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        String SessionKey = sharedPreferences.getString("SessionKey", null);
        try {
            // Only the body is encrypted; MsgID is prepended as plain text, so the payload on the
            // wire is MsgID followed directly by the ciphertext with no separator.
            Data = MsgID + AES.encrypt(Data, SessionKey);
            Log.d(TAG, "Sending: " + Data);
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }

        String text = "";
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);

            serversocket.setSoTimeout(timeout);
            DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());
            dout.flush();
            dout.write(Data.getBytes("UTF-8"));
            DataInputStream din;
            while (true) {
                din = new DataInputStream(serversocket.getInputStream());

                // Sized to the socket's receive buffer: if that is 8192 bytes and the reply is
                // 300, the other 7892 bytes stay zero and remain in text until it is trimmed.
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
            if (text.trim().equalsIgnoreCase(""))
                return "Timeout Expired";
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "Connection Timeout";
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }
        // The socket is closed by now; decryption runs outside the network try, so its failures
        // map to "Connection Error", never "Connection Timeout".
        Log.d(TAG, "Received: " + text.trim());
        try {
            text = AES.decrypt(text, SessionKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }

        return text.trim();
    }

    /**
     * Same exchange as the method above, but it uses the key stored under "IEK" and sends to the
     * host and port given by the caller instead of the defaults.
     */
    public static String SendDataWithEncryption(Context con, String MsgID, String Data, String ip, int port) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        String SessionKey = sharedPreferences.getString("IEK", null);
        try {
            Data = MsgID + AES.encrypt(Data, SessionKey);
            Log.d(TAG, "Sending: " + Data);
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }
        String text = "";
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);

            serversocket.setSoTimeout(timeout);
            DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());
            dout.flush();
            dout.write(Data.getBytes("UTF-8"));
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
            if (text.trim().equalsIgnoreCase(""))
                return "Timeout Expired";
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "Connection Timeout";
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }
        Log.d(TAG, "Received: " + text.trim());
        try {
            text = AES.decrypt(text, SessionKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }
        return text.trim();
    }

    /**
     * Unencrypted exchange with an explicit host and port: the payload goes out as given and the
     * trimmed reply or a failure string comes back. Its logging uses error level rather than
     * debug.
     */
    public static String SendData(String Data, String ip, int port) {
        Log.e(TAG, "Sending: " + Data);
        String text = "";
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);

            serversocket.setSoTimeout(timeout);
            DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());
            dout.flush();
            dout.write(Data.getBytes("UTF-8"));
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
            if (text.trim().equalsIgnoreCase(""))
                return "Timeout Expired";
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "Connection Timeout";
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }
        Log.e(TAG, "Received: " + text.trim());
        return text.trim();
    }

    /**
     * Unencrypted exchange with the default host and a port chosen by the caller.
     */
    public static String SendData(String Data, int port) {
        Log.d(TAG, "Sending: " + Data);
        String text = "";
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);

            serversocket.setSoTimeout(timeout);
            DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());
            dout.flush();
            dout.write(Data.getBytes("UTF-8"));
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
            // Here a blank reply is replaced rather than returned at once, so it is still logged
            // as received; callers get the same "Timeout Expired" either way.
            if (text.trim().equalsIgnoreCase(""))
                text = "Timeout Expired";
            din.close();
            dout.close();
            serversocket.close();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "Connection Timeout";
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }
        Log.d(TAG, "Receving: " + text.trim());
        return text.trim();
    }


    /**
     * Unencrypted exchange with both the default host and port, so its target depends only on the
     * system properties read at class load.
     */
    public static String SendData(String Data) {
        Log.d(TAG, "Sending: " + Data);
        String text = "";
        try (Socket serversocket = new Socket()) {
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            serversocket.connect(sockaddr, timeout);

            serversocket.setSoTimeout(timeout);
            DataOutputStream dout = new DataOutputStream(serversocket.getOutputStream());
            dout.flush();
            dout.write(Data.getBytes("UTF-8"));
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
            Log.d("You", text);
            // A reply of only whitespace or zero bytes counts as no answer.
            if (text.trim().equalsIgnoreCase(""))
                return "Timeout Expired";
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            return "Connection Timeout";
        } catch (Exception e) {
            e.printStackTrace();
            return "Connection Error";
        }
        Log.d(TAG, "Receving: " + text.trim());
        return text.trim();
    }
}
