/*
 * Starts one local PaymentSwitch for the whole class and points the switch.ip and switch.port
 * system properties at its TCP port. The tests then check session key requests from both util
 * classes and plain sends with explicit and default addresses. They also check encrypted sends
 * under keys saved in the default shared preferences. A port with no listener must give
 * "Connection Error" over TCP and over HTTP.
 */
package velneza.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import functions.HttpClient1;
import paymentswitch.PaymentSwitch;

/** The session key and the switch messages over TCP, against the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocketConectionTest {

    private static PaymentSwitch paymentSwitch;

    /**
     * BeforeClass runs before any test touches SocketConection, so the properties are already set
     * when it reads them.
     */
    @BeforeClass
    public static void startSwitch() throws Exception {
        // SocketConection reads its address once, when it is loaded
        paymentSwitch = new PaymentSwitch();
        System.setProperty("switch.ip", "127.0.0.1");
        System.setProperty("switch.port", String.valueOf(paymentSwitch.tcpPort()));
    }

    /**
     * Binding to port 0 picks a free port, and closing it leaves nothing listening there, so a
     * connection is refused.
     */
    private static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    private String newKey(boolean velnezaTwin) {
        String key = velnezaTwin ? velneza.functions.util.getSessionkey("KEYREQ", "127.0.0.1", paymentSwitch.tcpPort())
                : functions.util.getSessionkey("KEYREQ", "127.0.0.1", paymentSwitch.tcpPort());
        // A key is 32 uppercase hex digits, and a failing check prints the key it got.
        assertTrue(key, key.matches("[0-9A-F]{32}"));
        return key;
    }

    @Test
    public void sessionKeyComesFromTheSwitch() throws Exception {
        String first = newKey(false);
        // Two separate requests must give different keys.
        assertTrue(!first.equals(newKey(true)));
        assertEquals("Connection Error", functions.util.getSessionkey("KEYREQ", "127.0.0.1", closedPort()));
        assertEquals("Connection Error", velneza.functions.util.getSessionkey("KEYREQ", "127.0.0.1", closedPort()));
    }

    @Test
    public void plainMessagesReachTheSwitch() throws Exception {
        assertTrue(SocketConection.SendData("0800PING", "127.0.0.1", paymentSwitch.tcpPort()).matches("[0-9A-F]{32}"));
        // The form without an address uses the switch.ip and switch.port properties set in
        // startSwitch.
        assertTrue(SocketConection.SendData("0800PING").matches("[0-9A-F]{32}"));
        assertEquals("Connection Error", SocketConection.SendData("0800PING", "127.0.0.1", closedPort()));
    }

    @Test
    public void encryptedMessagesUnderTheSavedKeyGetTheDecryptedReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SessionKey", newKey(false)).commit();
        // The switch's reply, once decrypted, is the sent body prefixed with "00|".
        assertEquals("00|balance|TID001", SocketConection.SendDataWithEncryption(context, "0200", "balance|TID001"));

        // The overload that takes an address is given its key under "IEK", not "SessionKey".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IEK", newKey(true)).commit();
        assertEquals("00|mini|TID001",
                SocketConection.SendDataWithEncryption(context, "0200", "mini|TID001", "127.0.0.1", paymentSwitch.tcpPort()));
    }

    @Test
    public void httpRequestToAClosedPortIsAConnectionError() throws Exception {
        // The URL points at a port with no listener, so the HTTP request must fail with
        // "Connection Error".
        System.setProperty("switch.url", "http://127.0.0.1:" + closedPort() + "/");
        assertEquals("Connection Error", new HttpClient1().getDataFromUrl("TID001|XXXX", "getSaleTxn"));
    }
}
