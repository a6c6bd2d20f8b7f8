/*
 * Shows the phone's bonded Bluetooth devices and returns the chosen name and address to the caller
 * as the extras bt_name and bt_address. The result stays RESULT_CANCELED until a device is picked.
 * With type 1, which is also the fallback when no extras arrive, the activity first connects
 * through the shared PinpadManager on a worker thread and returns only when the manager reports
 * the connection. Any other type returns at once. On both paths the picked address is first saved
 * to preferences, and btName and btAddress carry the choice from the list click to the connection
 * callback.
 */
package briritec;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.drabedex.mpos_integration.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import velneza.functions.SaveUtils;

/**
 * Lists the bonded Bluetooth devices and lets the user pick a pinpad.
 */
public class DeviceActivity extends Activity {
	

	int type;
	Button cancel;
	private PinpadManager mPinpadManager;

	private ListView mListView;
	private BluetoothDeviceAdapter mListAdapter;
	public class Menu {
		public Menu(){}
		public Menu(String pname, String paddress){
			this.deviceName=pname;
			this.deviceAddress=paddress;
		}

		public String deviceName;
		public String deviceAddress;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		// Set first, so leaving by any path before a device is chosen reports cancellation.
		setResult(RESULT_CANCELED);

		/*
		 * Get arguments passed to this activity.
		 */
		try{type = getIntent().getExtras().getInt("type");}catch(NullPointerException e){
			// getExtras() returns null when the intent has no extras, so this fallback makes the
			// connect-first mode the default.
			type=1;
		}

		cancel =(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registered before the list is filled, so the listener is in place before connectToDevice
		// can run.
		mPinpadManager = PinpadManager.getInstance(this);
		mPinpadManager.setOnConnectionEstablishedListener(new PinpadManager.OnConnectionEstablishedListener()
		{
			@Override
			public void OnConnectionEstablished()
			{
				// Uses runOnUiThread, so the callback may arrive on any thread; the extras hold
				// btName and btAddress as set by the last list click.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showToast(getString(R.string.msg_pinpad_connected));
						Intent i=new Intent();
						i.putExtra("bt_name", btName);
						i.putExtra("bt_address", btAddress);
						setResult(RESULT_OK, i);
						finish();
					}
				});

			}
		});

		mListAdapter = new BluetoothDeviceAdapter(this);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// The list view shows bluetoothAdapter over lstBluetoothDevicePair, but the click
				// reads mListAdapter. Both are filled in the same order by updateDeviceList, so
				// the same position names the same device.
				btName=mListAdapter.getItem(position).name;
				btAddress=mListAdapter.getItem(position).addr;
				// Saved under the key Bluetooth_Addr before connecting, so the address is kept
				// even if the connection then fails.
				SaveUtils.saveBluetoothAdd("PREFERENCE", DeviceActivity.this, "Bluetooth_Addr", btAddress);
				
				// Type 1 returns only after OnConnectionEstablished fires; a failed connect leaves
				// the screen open with a toast, so the user can pick again.
				if(type==1){
					connectToDevice(btAddress);
				}else{
					Intent i=new Intent();
					i.putExtra("bt_name", btName);
					i.putExtra("bt_address", btAddress);
					setResult(RESULT_OK, i);
					finish();

				}

			}
		});
		updateDeviceList();
		mListView.setAdapter(new bluetoothAdapter(DeviceActivity.this, lstBluetoothDevicePair));


	}
	String btName;
	String btAddress;

	@Override
	public void onDestroy() {
		super.onDestroy();

	}



	/**
	 * Can be called from the connect worker thread, because it posts the toast to the UI thread.
	 */
	private void showToast(final String text)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text,
					         Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}

	List<BluetootDevicePair> lstBluetoothDevicePair;
	/**
	 * Expects one call per onCreate: it replaces lstBluetoothDevicePair but only appends to
	 * mListAdapter, so the two lists stay aligned by position only on the first call.
	 */
	private void updateDeviceList() {
		{

			BluetoothAdapter bthAdapter = BluetoothAdapter.getDefaultAdapter();

			lstBluetoothDevicePair=new ArrayList<DeviceActivity.BluetootDevicePair>();
			// getDefaultAdapter returns null on a device without Bluetooth, and both lists then
			// stay empty.
			if (bthAdapter != null) {
				Set<BluetoothDevice> devices = bthAdapter.getBondedDevices();
				for (BluetoothDevice device : devices) {
					BluetootDevicePair btPair=new BluetootDevicePair();
					btPair.name=device.getName();
					btPair.addr=device.getAddress();
					// Added to both lists in the same step, which keeps their positions equal.
					mListAdapter.add(btPair);
					lstBluetoothDevicePair.add(btPair);

				}
			}


			mListAdapter.notifyDataSetChanged();

		}

	}
	private class BluetootDevicePair
	{
		String name;
		String addr;
		
	}
	/**
	 * Runs PinpadManager.connect on a new thread, off the UI thread. Success arrives through the
	 * listener set in onCreate; an IOException only produces a toast with its message.
	 */
	private void connectToDevice(final String btAddress) {
		
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e("BririTec","bt_address:"+btAddress);
					mPinpadManager.connect(btAddress);
				} catch (IOException e) {
					e.printStackTrace();
					
					showToast(getString(R.string.msg_failed_to_connect_to_pinpad)+": "+e.getMessage());
				}
			}
		});
		t.start();
	}
	

	@Override
	public void onBackPressed() {
	  super.onBackPressed();
		Intent i=new Intent();
		setResult(RESULT_CANCELED, i);
		finish();
	}
	private class BluetoothDeviceAdapter extends ArrayAdapter<BluetootDevicePair>{

		public BluetoothDeviceAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list recycles a row and inflates the two-line system
			// layout only when none is given.
			TwoLineListItem v = (TwoLineListItem) convertView;
			if (v==null){
				LayoutInflater mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=(TwoLineListItem)mInflator.inflate(android.R.layout.simple_list_item_2, null);
			}
			BluetootDevicePair bDevices=getItem(position);
			v.getText1().setText(bDevices.name);
			v.getText1().setTextColor(Color.parseColor(""));
			v.getText1().setTextSize(18);
			v.getText2().setText(bDevices.addr);
			v.getText2().setTextColor(Color.parseColor(""));
			v.getText2().setTextSize(14);
			return v; 
		}
		
	}
	
	public class bluetoothAdapter extends ArrayAdapter<BluetootDevicePair> {
		List<BluetootDevicePair> data;
public bluetoothAdapter(Context context, List<BluetootDevicePair> data)
{
	// Passes 0 as the layout id because getView inflates bluetooth_viewholder itself.
	super(context, 0, data);
	this.data=data;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.bluetooth_viewholder, parent, false);
	}
	// Get the data item for this position
	BluetootDevicePair bDevices = data.get(position);
	// Lookup view for data population
	TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
	TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
	// Populate the data into the template view using the data object
	tvName.setText(bDevices.name);
	tvAddress.setText(bDevices.addr);
	// Return the completed view to render on screen
	return convertView;
	}
}
}
