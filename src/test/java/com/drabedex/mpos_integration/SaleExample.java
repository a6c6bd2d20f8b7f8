/*
 * Runs one card sale from start to finish under Robolectric, with no assertions, and prints the
 * outcome. A local PaymentSwitch is started and a bonded Bluetooth device is registered. The sale
 * Intent then builds ActivitySwipe, which starts a card-reading activity for a result. The test
 * builds that reader itself, feeds it a swipe and a PIN over the Bluetooth link, and hands its
 * result back to ActivitySwipe. After ActivitySwipe finishes, its result extras and the pinpad's
 * screen text are printed.
 */
package com.drabedex.mpos_integration;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import briritec.CustomPinpad;
import briritec.NewPinpadActivity;
import briritec.PinpadManager;
import paymentswitch.PaymentSwitch;
import support.PinpadLink;

/**
 * The README's start: a calling app's sale, and the person at the pinpad (mvn -B -q test -Dtest=SaleExample).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleExample {

    @Test
    public void sale() throws Exception {
        PaymentSwitch paymentSwitch = new PaymentSwitch();
        // The switch URL goes into a system property before any activity is built, so the sale
        // reaches the local switch.
        System.setProperty("switch.url", paymentSwitch.url());
        String address = "00:11:22:33:44:55";
        // The bonded device's address and name match the bt_address and bt_name extras of the sale
        // Intent below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(PinpadLink.device(address, "Pinpad")));

        Intent sale = new Intent().putExtra("serviceType", "sale").putExtra("mer_id", "MID001").putExtra("ter_id", "TID001")
                .putExtra("amount", "120.50").putExtra("bt_address", address).putExtra("bt_name", "Pinpad");
        ActivitySwipe swipe = Robolectric.buildActivity(ActivitySwipe.class, sale).setup().get();

        // Robolectric only records the activity started for a result, so the test builds it from
        // the captured Intent.
        ShadowActivity.IntentForResult cardRead = shadowOf(swipe).getNextStartedActivityForResult();
        NewPinpadActivity reader = Robolectric.buildActivity(NewPinpadActivity.class, cardRead.intent).setup().get();
        PinpadLink.write(address, "SWIPE B4111111111111111^DOE/JOHN^2512101|4111111111111111=2512101", "PIN 1234");
        PinpadLink.waitUntilFinished(reader);
        CustomPinpad pinpad = PinpadManager.getInstance(reader).getPinpad();
        // Delivers the reader's result code and Intent to ActivitySwipe, as Android would once the
        // reader finishes.
        shadowOf(swipe).receiveResult(cardRead.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        PinpadLink.waitUntilFinished(swipe);

        System.out.println("Result code: " + shadowOf(swipe).getResultCode());
        Bundle result = shadowOf(swipe).getResultIntent().getExtras();
        for (String key : result.keySet())
            System.out.println("  " + key + " = " + result.get(key));
        System.out.println("The pinpad showed: " + (pinpad == null ? "" : pinpad.getShown()));
        paymentSwitch.stop();
    }
}
