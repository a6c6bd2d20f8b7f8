/*
 * Checks NewPinpadHelper's key handling on pinpads fed from fixed input: 65 confirms, 67 cancels
 * and 98 moves a selection down. A cancel in select aborts while a cancel in enterPin cancels,
 * enterPin must not hang when the PIN callback fires at once, and card availability follows CHIP
 * and REMOVE lines.
 */
package briritec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirivo.pinpad.Pinpad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import briritec.TransactionAbortedException;
import briritec.TransactionCanceledException;

@RunWith(RobolectricTestRunner.class)
public class NewPinpadHelperTest {

    private static Pinpad pinpad(String lines) {
        // Once the given lines are read the input reports end of stream; whatever the helper draws
        // goes to a byte buffer.
        return new Pinpad(new ByteArrayInputStream(lines.getBytes()), new ByteArrayOutputStream());
    }

    @Test
    public void confirmIsTrueOnOkAndFalseOnCancel() throws Exception {
        assertTrue(NewPinpadHelper.confirm(pinpad("KEY 65\n"), "Void?"));
        assertFalse(NewPinpadHelper.confirm(pinpad("KEY 67\n"), "Void?"));
    }

    @Test
    public void selectMovesDownThenPicksAndCancelAborts() throws Exception {
        Pinpad pinpad = pinpad("KEY 98\nKEY 65\n");
        assertEquals(1, NewPinpadHelper.select(pinpad, new String[]{"Current", "Savings", "Checking"}));
        // The options are drawn side by side in fixed-width cells, as the expected text shows.
        assertTrue(pinpad.getShown().contains(" Current        Savings          Checking       "));
        try {
            NewPinpadHelper.select(pinpad("KEY 67\n"), new String[]{"Current", "Savings"});
            throw new AssertionError("no abort");
        } catch (TransactionAbortedException expected) {
        }
    }

    @Test(expected = TransactionCanceledException.class)
    public void enterPinCanceledThrows() throws Exception {
        NewPinpadHelper.enterPin(pinpad("KEY 67\n"), "100.00");
    }

    @Test
    public void enterPinReturnsWhenThePinpadReportsBeforeItWaits() throws Exception {
        Pinpad pinpad = new Pinpad(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream()) {
            @Override
            public void uiEnterPinAsync(int x, int y, int timeout, char echo, String message, PINEntryCompleteListener listener) {
                // Calls back on the caller's thread before the helper can start waiting, which is
                // the case under test.
                listener.onPINEntryComplete(0);
            }
        };
        ExecutorService entry = Executors.newSingleThreadExecutor();
        // Returning null makes the lambda a Callable, so enterPin's checked exceptions reach get
        // as an ExecutionException; a helper that waits after the callback fired would exceed two
        // seconds and throw TimeoutException there.
        entry.submit(() -> {
            NewPinpadHelper.enterPin(pinpad, "100.00");
            return null;
        }).get(2, TimeUnit.SECONDS);
        entry.shutdown();
    }

    @Test
    public void cardIsAvailableWhileInserted() throws Exception {
        PipedOutputStream person = new PipedOutputStream();
        // The pipe lets the test write lines while the pinpad reads, so availability is checked
        // before, during and after insertion.
        Pinpad pinpad = new Pinpad(new PipedInputStream(person), new ByteArrayOutputStream());
        assertFalse(NewPinpadHelper.isCardAvailable(pinpad));
        person.write("CHIP 4F07A0000000031010\n".getBytes());
        assertEquals(NewPinpadHelper.CARD_SC, NewPinpadHelper.presentCard(pinpad));
        assertTrue(NewPinpadHelper.isCardAvailable(pinpad));
        person.write("REMOVE\n".getBytes());
        assertFalse(NewPinpadHelper.isCardAvailable(pinpad));
    }
}
