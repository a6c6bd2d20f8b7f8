/*
 * Runs ActivitySwipe end to end as a calling app would: it starts it with serviceType extras,
 * takes the card-reader request it makes, and runs NewPinpadActivity on that request with scripted
 * pinpad lines. It then hands the reader's result back and checks what ActivitySwipe returns. A
 * fresh PaymentSwitch answers by default, and switchAnswering repoints switch.url at a server with
 * one fixed reply. Shared state is that system property, read by HttpClient1 per request, plus the
 * default preferences and the PinpadManager singleton, disconnected after each test.
 */
package com.drabedex.mpos_integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import briritec.NewPinpadActivity;
import briritec.PinpadManager;
import functions.HttpClient1;
import paymentswitch.PaymentSwitch;
import support.PinpadLink;

@RunWith(RobolectricTestRunner.class)
public class ActivitySwipeTest {

    static final String ADDRESS = "00:11:22:33:44:55";
    static final String VISA_DEBIT = "SWIPE B4111111111111111^DOE/JOHN^2512101|4111111111111111=2512101";
    static final String MAESTRO = "SWIPE B5018000000000009^ROE/JANE^2512101|5018000000000009=2512101";

    PaymentSwitch paymentSwitch;
    /**
     * Raw reply to the purchase made by voidWithTheSaleListed; tests split it on | for the
     * expected RRN and auth code.
     */
    String approval;

    @Before
    public void startSwitch() throws Exception {
        paymentSwitch = new PaymentSwitch();
        // Set before any activity is built, so every request goes to this switch unless
        // switchAnswering later replaces the URL.
        System.setProperty("switch.url", paymentSwitch.url());
    }

    @After
    public void stop() throws Exception {
        // Disconnected first so the next test's reader connects anew.
        PinpadManager.getInstance(null).disconnect();
        paymentSwitch.stop();
    }

    /** Starts ActivitySwipe as a calling app does, and reads the card on the pinpad that it asks for. */
    private ActivitySwipe pay(Intent intent, String... pinpad) throws Exception {
        ActivitySwipe swipe = Robolectric.buildActivity(ActivitySwipe.class, intent.putExtra("bt_address", ADDRESS)).setup().get();
        // The Intent ActivitySwipe started for the reader; building the reader from it gives the
        // reader exactly the extras ActivitySwipe chose.
        ShadowActivity.IntentForResult request = shadowOf(swipe).getNextStartedActivityForResult();
        NewPinpadActivity reader = Robolectric.buildActivity(NewPinpadActivity.class, request.intent).setup().get();
        // Lines go to the pinpad only after the reader has been created from that request.
        PinpadLink.write(ADDRESS, pinpad);
        PinpadLink.waitUntilFinished(reader);
        // Delivers the reader's code and Intent to ActivitySwipe as its activity result, which is
        // what continues the transaction.
        shadowOf(swipe).receiveResult(request.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        return swipe;
    }

    private Intent sale(String amount) {
        // A sale sends the ids as mer_id and ter_id and a string amount, while cashAtPos uses
        // merchantId, terminalId and an int.
        return new Intent().putExtra("serviceType", "sale").putExtra("mer_id", "MID001").putExtra("ter_id", "TID001")
                .putExtra("amount", amount);
    }

    private Intent cashAtPos(int amount) {
        return new Intent().putExtra("serviceType", "cashAtPos").putExtra("merchantId", "MID001")
                .putExtra("terminalId", "TID001").putExtra("amount", amount);
    }

    /** Points the module at a switch that answers every request with the reply alone. */
    private HttpServer switchAnswering(String reply) throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The reply is ASCII, so its char length equals the byte count written.
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        server.start();
        // Replaces the PaymentSwitch URL for every later request in the test; the context on /
        // answers any method name.
        System.setProperty("switch.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Sells on the card at the switch, then starts a void with the card and lays out the list of its sales. */
    private ActivitySwipe voidWithTheSaleListed() throws Exception {
        // Puts one approved 250.00 sale for the test PAN on the switch directly through
        // HttpClient1, so the void has a sale to list.
        approval = new HttpClient1().getDataFromUrl("TID001|MID001|411111XXXXXX1111|250.00|0|000001|1212|101010|"
                + "|4111111111111111=2512101|DOE/JOHN||||||VISA||mpos_integ_swipe|1.0|", "doPurchase");
        // VISA_DEBIT carries the same PAN as that purchase, and no PIN line is scripted.
        ActivitySwipe swipe = pay(new Intent().putExtra("serviceType", "voidTransaction").putExtra("merchantId", "MID001")
                .putExtra("terminalId", "TID001"), VISA_DEBIT);
        RecyclerView list = (RecyclerView) swipe.findViewById(R.id.rvTransactions);
        // Waits until ActivitySwipe has set an adapter on the list.
        PinpadLink.waitFor(() -> list.getAdapter() != null);
        // A measure and layout pass at 480 by 800 makes the RecyclerView create its rows, so
        // getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return swipe;
    }

    private Bundle approved(ActivitySwipe swipe) throws Exception {
        PinpadLink.waitUntilFinished(swipe);
        assertEquals(Activity.RESULT_OK, shadowOf(swipe).getResultCode());
        Bundle result = shadowOf(swipe).getResultIntent().getExtras();
        // An approval must carry a 12-digit RRN and a 6-digit auth code.
        assertTrue(result.getString("RRN").matches("\\d{12}"));
        assertTrue(result.getString("Auth_Code").matches("\\d{6}"));
        return result;
    }

    @Test
    public void saleIsApproved() throws Exception {
        // The PIN line answers the reader's prompt for this card, and the result then reports
        // IS_PIN_ENTERED as YES.
        Bundle result = approved(pay(sale("150.5"), VISA_DEBIT, "PIN 1234"));
        // 16 digits masked as first six, six X, last four.
        assertEquals("411111XXXXXX1111", result.getString("Masked_Pan"));
        assertEquals("VISA", result.getString("Card_Type"));
        assertEquals("000001", result.getString("Stan"));
        assertEquals("000001", result.getString("Batch_Number"));
        assertEquals("YES", result.getString("IS_PIN_ENTERED"));
        // After the sale with trace 000001 the stored Systrace is the next number, 000002.
        assertEquals("000002", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("Systrace", null));
    }

    @Test
    public void saleDeclinedBySwitchEndsFailed() throws Exception {
        ActivitySwipe swipe = pay(sale("0"), VISA_DEBIT, "PIN 1234");
        PinpadLink.waitUntilFinished(swipe);
        // A zero amount is not approved: it ends with RESULT_FAILED and Invalid amount in Result.
        assertEquals(ActivitySwipe.RESULT_FAILED, shadowOf(swipe).getResultCode());
        assertEquals("Invalid amount", shadowOf(swipe).getResultIntent().getStringExtra("Result"));
    }

    @Test
    public void voidListsTheCardsSalesAndVoidsTheTappedOne() throws Exception {
        ActivitySwipe swipe = voidWithTheSaleListed();
        // split takes a regex, so | is escaped; field 3 of the purchase reply is the RRN the void
        // must return.
        String rrn = approval.split("\\|")[3];
        RecyclerView list = (RecyclerView) swipe.findViewById(R.id.rvTransactions);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("250.00", ((TextView) list.getChildAt(0).findViewById(R.id.tvAmount)).getText().toString());
        // Tapping the row opens a confirmation dialog whose positive button starts the void.
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PinpadLink.waitUntilFinished(swipe);
        assertEquals(Activity.RESULT_OK, shadowOf(swipe).getResultCode());
        assertEquals(rrn, shadowOf(swipe).getResultIntent().getStringExtra("rrn"));
        // The void's result uses the keys rrn and auth_code, unlike the RRN and Auth_Code of an
        // approval.
        assertEquals(approval.split("\\|")[4], shadowOf(swipe).getResultIntent().getStringExtra("auth_code"));
    }

    @Test
    public void voidWithAShortApprovalStillEndsWithTheReply() throws Exception {
        ActivitySwipe swipe = voidWithTheSaleListed();
        // Installed after the list came from PaymentSwitch, so only the void request gets the bare
        // 00 reply.
        HttpServer shortSwitch = switchAnswering("00");
        ((RecyclerView) swipe.findViewById(R.id.rvTransactions)).getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PinpadLink.waitUntilFinished(swipe);
        shortSwitch.stop(0);
        assertTrue(swipe.isFinishing());
        // With no | fields in the reply, the whole reply comes back as result.
        assertEquals("00", shadowOf(swipe).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void voidIsRefusedForAMaestroCard() throws Exception {
        // No PIN line is scripted: the void is refused once the card is read, and ActivitySwipe
        // finishes with a toast.
        ActivitySwipe swipe = pay(new Intent().putExtra("serviceType", "voidTransaction").putExtra("merchantId", "MID001")
                .putExtra("terminalId", "TID001"), MAESTRO);
        assertTrue(swipe.isFinishing());
        assertEquals("Void not allow for Maestro", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashAtPosIsApproved() throws Exception {
        Bundle result = approved(pay(cashAtPos(500), VISA_DEBIT, "PIN 1234"));
        assertEquals("VISA", result.getString("Card_Type"));
    }

    @Test
    public void cashAtPosWithAShortApprovalStillEndsAborted() throws Exception {
        // Installed before pay, so every request of this cash at POS gets the bare 00 reply.
        HttpServer shortSwitch = switchAnswering("00");
        ActivitySwipe swipe = pay(cashAtPos(500), VISA_DEBIT, "PIN 1234");
        PinpadLink.waitUntilFinished(swipe);
        shortSwitch.stop(0);
        assertTrue(swipe.isFinishing());
        // A reply without fields ends as Transaction Aborted instead of an approval.
        assertEquals("Transaction Aborted", shadowOf(swipe).getResultIntent().getStringExtra("Result"));
    }

    @Test
    public void cashAtPosWithAMaestroCardPicksTheAccountFirst() throws Exception {
        ActivitySwipe swipe = pay(cashAtPos(500), MAESTRO, "PIN 1234");
        Dialog accounts = ShadowDialog.getLatestDialog();
        ListView list = (ListView) accounts.findViewById(R.id.listOfIdentifier);
        // After the read a Maestro card gets an account list first; position 1 picks the second
        // account.
        list.performItemClick(null, 1, 1);
        assertEquals("MAESTRO", approved(swipe).getString("Card_Type"));
    }
}
