package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The person's side of the Bluetooth link to the pinpad stand-in, and waiting for an activity. */
public class PinpadLink {

    public static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Writes lines to the pinpad stand-in over the app's RFCOMM socket (one shared socket here). */
    public static void write(String address, String... lines) throws IOException {
        StringBuilder text = new StringBuilder();
        // Every line ends in a newline because the pinpad reads one event per line.
        for (String line : lines)
            text.append(line).append('\n');
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.randomUUID()))
                .getInputStreamFeeder().write(text.toString().getBytes("US-ASCII"));
    }

    /** Runs the main looper until the condition holds (or 20 seconds pass). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 50 ms. If the time runs out, this returns without failing, and the
        // caller's next step fails instead.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            // Sleeping lets background threads post their work; idling runs that work, because
            // Robolectric's main looper does not run on its own in a test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitUntilFinished(Activity activity) throws Exception {
        waitFor(activity::isFinishing);
    }
}
