/*
 * Drives NewPinpadActivity end to end over PinpadLink. Each test starts the activity for ADDRESS,
 * feeds the pinpad scripted SWIPE, CHIP, PIN, KEY or REMOVE lines, waits for it to finish and
 * checks its result code, extras, status text or toast. Because PinpadManager is disconnected
 * after every test, each activity opens its own connection first.
 */
package briritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drabedex.mpos_integration.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import support.PinpadLink;

@RunWith(RobolectricTestRunner.class)
public class NewPinpadActivityTest {

    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A first track with ^ fields, then after | the track the activity parses; its BIN is expected
     * to ask for a PIN, so tests add a PIN line.
     */
    static final String MASTERCARD_SWIPE = "SWIPE B5123456789012346^DOE/JOHN^2512101|5123456789012346=2512101";
    // Visa credit: no PIN, no cash
    static final String VISA_CREDIT_SWIPE = "SWIPE B4532015112830366^ROE/JANE^2612101|4532015112830366=2612101";
    /**
     * The named extras such as the PAN, holder and track come from this chip script too, while
     * only its items listed in ICC_TAGS reach emv_tags.
     */
    static final String VISA_CHIP = "CHIP 4F07A0000000031010" + "5A084532015112830366" + "5F2008524F452F4A414E45"
            + "57104532015112830366D26121011234567F" + "950500000080009B02E800" + "500456495341" + "9F26081122334455667788";

    @After
    public void disconnect() {
        PinpadManager.getInstance(null).disconnect();
    }

    private NewPinpadActivity read(int type, String... lines) throws Exception {
        // Type, amount and bt_address are the extras the activity reads; amount is what enterPin
        // receives.
        Intent intent = new Intent().putExtra("Type", type).putExtra("amount", "100.00").putExtra("bt_address", ADDRESS);
        NewPinpadActivity activity = Robolectric.buildActivity(NewPinpadActivity.class, intent).setup().get();
        // Lines are written only after setup has started the reading thread.
        PinpadLink.write(ADDRESS, lines);
        PinpadLink.waitUntilFinished(activity);
        assertTrue(activity.isFinishing());
        return activity;
    }

    private Bundle result(NewPinpadActivity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getExtras();
    }

    @Test
    public void swipeWithPinReturnsTheCardAndItsPinBlock() throws Exception {
        Bundle card = result(read(2, MASTERCARD_SWIPE, "PIN 1234"));
        assertEquals("swipe", NewPinpadActivity.whichCardOption);
        // 16 digits: first six, six X, last four.
        assertEquals("512345XXXXXX2346", card.getString("masked_pan"));
        assertEquals("DOE/JOHN", card.getString("cardHolderName"));
        assertEquals("MASTERCARD", card.getString("cardType"));
        assertEquals("5123456789012346=2512101", card.getString("track_data"));
        // ISO 9564 format 0: 041234FFFFFFFFFF xor 0000345678901234
        assertEquals("041200A9876FEDCB", card.getString("pin_block"));
        assertEquals("FFFF9876543210E00001", card.getString("ksn"));
        assertEquals("", card.getString("emv_tags"));
        assertFalse(card.getBoolean("fallback"));
    }

    @Test
    public void chipCardReturnsItsTags() throws Exception {
        Bundle card = result(read(2, VISA_CHIP));
        assertEquals("chip", NewPinpadActivity.whichCardOption);
        assertEquals("453201XXXXXX0366", card.getString("masked_pan"));
        assertEquals("ROE/JANE", card.getString("cardHolderName"));
        assertEquals("4532015112830366=26121011234567", card.getString("track_data"));
        assertEquals("A0000000031010", card.getString("emv_AID"));
        assertEquals("0000008000", card.getString("emv_TVR"));
        assertEquals("VISA", card.getString("emv_APPLName"));
        assertEquals("1122334455667788", card.getString("emvTc"));
        // Of the card's items only 4F, 95, 9B and 9F26 are in ICC_TAGS, so emv_tags holds those
        // four in list order, each as tag, length and value.
        assertEquals("4F07A0000000031010950500000080009B02E8009F26081122334455667788", card.getString("emv_tags"));
        // No PIN line is scripted and the read still finishes, so this card asks for no PIN.
        assertEquals("", card.getString("pin_block"));
        assertFalse(card.getBoolean("fallback"));
    }

    @Test
    public void chipWithoutApplicationFallsBackToSwipe() throws Exception {
        // Dropping the 4F item makes the chip step fail, so the activity asks for a swipe; REMOVE
        // takes the chip out before the swipe line.
        String noApplication = VISA_CHIP.replace("4F07A0000000031010", "");
        Bundle card = result(read(2, noApplication, "REMOVE", VISA_CREDIT_SWIPE));
        assertTrue(card.getBoolean("fallback"));
        assertEquals("4532015112830366=2612101", card.getString("track_data"));
        // The swipe branch never builds EMV tags, so a fallback sends an empty string.
        assertEquals("", card.getString("emv_tags"));
    }

    @Test
    public void failedConnectionEndsCanceled() throws Exception {
        // the pinpad is out of reach: the link closes before it connects
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // No lines are fed: the activity fails at connect.
        NewPinpadActivity activity = read(2);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Resource text, then ": ", then the socket's message.
        assertEquals("Failed to connect to pinpad: socket closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelKeyEndsCanceled() throws Exception {
        // Key code 67 is the cancel key, as NewPinpadHelperTest also treats it.
        NewPinpadActivity activity = read(2, "KEY 67");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The status line holds the exception's message because the TransactionException branch
        // puts it there.
        assertEquals("Transaction is canceled by user", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void cashAtPosIsRefusedForACardThatAllowsNoCash() throws Exception {
        // Type 4 with a card that allows no cash is denied after the read and before any PIN
        // prompt, so no PIN line is needed.
        NewPinpadActivity activity = read(4, VISA_CREDIT_SWIPE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Cash at POS is not allowed for this card", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
    }
}
