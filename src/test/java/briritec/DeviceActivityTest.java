/*
 * Checks DeviceActivity under Robolectric with two bonded pinpads. Tapping the second entry must
 * return OK with its address and name and save the address; type 1 must also leave PinpadManager
 * holding a pinpad, other types none. The cancel button must end canceled, and each test
 * disconnects the shared manager afterwards so no connection carries over.
 */
package briritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.drabedex.mpos_integration.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import support.PinpadLink;
import velneza.functions.SaveUtils;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @Before
    public void pairTwoPinpads() {
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
        bonded.add(PinpadLink.device("00:11:22:33:44:55", "Pinpad A"));
        bonded.add(PinpadLink.device("00:11:22:33:44:66", "Pinpad B"));
        // Set before each test builds the activity, so its list shows exactly these two devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
    }

    @After
    public void disconnect() {
        // getInstance ignores its context, so null is enough.
        PinpadManager.getInstance(null).disconnect();
    }

    private DeviceActivity tapSecond(int type) throws Exception {
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, new Intent().putExtra("type", type)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second row; the test does not assume which pinpad is placed there.
        list.performItemClick(null, 1, 1);
        PinpadLink.waitUntilFinished(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String address = result.getStringExtra("bt_address");
        // Matches the returned name to the returned address by its ending, so the check holds
        // whichever order the list used.
        assertEquals(address.endsWith("55") ? "Pinpad A" : "Pinpad B", result.getStringExtra("bt_name"));
        // The tapped address must also be stored under Bluetooth_Addr.
        assertEquals(address, SaveUtils.getBluetoothAdd("PREFERENCE", activity, "Bluetooth_Addr", null));
        return activity;
    }

    @Test
    public void tapWithType1ConnectsThePinpadThenReturnsIt() throws Exception {
        tapSecond(1);
        assertNotNull(PinpadManager.getInstance(null).getPinpad());
    }

    @Test
    public void tapWithAnotherTypeReturnsWithoutConnecting() throws Exception {
        tapSecond(2);
        assertNull(PinpadManager.getInstance(null).getPinpad());
    }

    @Test
    public void cancelButtonEndsIt() {
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
