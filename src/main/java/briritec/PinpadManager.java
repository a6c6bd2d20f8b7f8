/*
 * Keeps one lazily created manager that owns the Bluetooth socket and the CustomPinpad built on
 * its streams. connect opens both and notifies the optional listener, getPinpad returns null
 * before connect and after disconnect, and disconnect closes the socket and clears both.
 */
package briritec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Holds the app's one Bluetooth connection to the pinpad.
 */
public class PinpadManager {

	public interface OnConnectionEstablishedListener {
		void OnConnectionEstablished();
	}

	// serial port profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static PinpadManager sInstance;

	private BluetoothSocket mSocket;
	private CustomPinpad mPinpad;
	private OnConnectionEstablishedListener mListener;

	/**
	 * The context is never used, so tests pass null.
	 */
	public static synchronized PinpadManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PinpadManager();
		return sInstance;
	}

	public void setOnConnectionEstablishedListener(OnConnectionEstablishedListener listener) {
		mListener = listener;
	}

	public void connect(String btAddress) throws IOException {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		// Blocks outside the lock; if it throws, the held socket and pinpad stay as they were and
		// the listener is not called.
		socket.connect();
		synchronized (this) {
			mSocket = socket;
			mPinpad = new CustomPinpad(socket.getInputStream(), socket.getOutputStream());
		}
		if (mListener != null)
			mListener.OnConnectionEstablished();
	}

	public synchronized CustomPinpad getPinpad() {
		return mPinpad;
	}

	public synchronized void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocket = null;
		mPinpad = null;
	}
}
