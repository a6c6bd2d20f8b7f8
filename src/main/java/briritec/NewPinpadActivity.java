/*
 * Reads one card on a background thread: it makes sure PinpadManager holds a connected pinpad,
 * waits for a card, and takes the chip path or the magstripe path. It then looks the BIN up in
 * Card, asks for the PIN when the card and type call for it, and puts the card data into the
 * result Intent. The result stays RESULT_CANCELED unless every step succeeds. A
 * TransactionException also shows its outcome on the pinpad screen, while any other exception
 * shows a toast. Since the work runs off the UI thread, every view change, toast and finish goes
 * through runOnUiThread.
 */
package briritec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.mpos_integration.R;
import com.mirivo.pinpad.Pinpad;

import briritec.utils.NewPinpadHelper;
import functions.BasicFunctions;
import functions.Card;

/**
 * Reads the card on the pinpad (swipe or chip, with its PIN where the card's BIN asks for it) and
 * hands the card data back to ActivitySwipe. Type 2 is a sale, 3 a void, 4 cash at POS.
 */
public class NewPinpadActivity extends Activity {

	/**
	 * Set to "chip" when a chip card is seen, then to "swipe" whenever the magstripe branch runs,
	 * fallback included, so it names the last read's kind; being static it outlives the activity
	 * and is "" before any read.
	 */
	public static String whichCardOption = "";

	// the chip's tags sent to the switch
	private static final int[] ICC_TAGS = {0x4F, 0x82, 0x84, 0x95, 0x9A, 0x9B, 0x9C, 0x5F2A, 0x5F34, 0x9F02,
			0x9F03, 0x9F10, 0x9F1A, 0x9F26, 0x9F27, 0x9F33, 0x9F34, 0x9F36, 0x9F37};

	private TextView mStatus;
	private PinpadManager mPinpadManager;
	private int type;
	private String amount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_pinpad);
		// Set first so that finishing by any route before a card is read returns canceled.
		setResult(RESULT_CANCELED);
		mStatus = (TextView) findViewById(R.id.tvStatus);
		// Defaults to 2 when the caller sends no Type; only 3 and 4 change the flow below.
		type = getIntent().getIntExtra("Type", 2);
		amount = getIntent().getStringExtra("amount");
		mPinpadManager = PinpadManager.getInstance(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Connects only when the shared manager has no pinpad yet; a pinpad it already
				// holds is reused as is.
				if (mPinpadManager.getPinpad() == null) {
					try {
						showStatus("Connecting to " + getIntent().getStringExtra("bt_name"));
						mPinpadManager.connect(getIntent().getStringExtra("bt_address"));
					} catch (Exception e) {
						e.printStackTrace();
						// Joins the resource text and the exception's message, e.g. "Failed to
						// connect to pinpad: socket closed" when the socket was closed.
						showToast(getString(R.string.msg_failed_to_connect_to_pinpad) + ": " + e.getMessage());
						finishWith(RESULT_CANCELED, null);
						// Returns so readCard never runs without a pinpad.
						return;
					}
				}
				readCard(mPinpadManager.getPinpad());
			}
		}).start();
	}

	private void readCard(CustomPinpad pinpad) {
		try {
			NewPinpadHelper.initScreen(pinpad);
			showStatus("Swipe or insert the card on the pinpad");
			// Blocks until a card is presented; the result is a bit mask, and only the CARD_SC bit
			// selects the chip path.
			int card = NewPinpadHelper.presentCard(pinpad);
			boolean chip = (card & NewPinpadHelper.CARD_SC) != 0;
			boolean fallback = false;
			Intent data = new Intent();
			String pan, holder, track;
			String emvTags = "";
			if (chip) {
				whichCardOption = "chip";
				// Its outcome is read from emvGetLastStatus, where anything but 0 counts as an
				// unreadable chip.
				pinpad.emvInitialAppProcessing(null);
				if (pinpad.emvGetLastStatus() != 0) {
					// the chip can't be read: fall back to the magstripe
					fallback = true;
					showStatus("Chip not read: swipe the card");
					// Its return value is ignored: after a failed chip the magstripe branch below
					// always runs.
					NewPinpadHelper.presentCard(pinpad);
				}
			}
			if (chip && !fallback) {
				// Strips every F, turning padded hex into plain digits.
				pan = tag(pinpad, 0x5A).replace("F", "");
				holder = BasicFunctions.hexToString(tag(pinpad, 0x5F20)).trim();
				// Turns the separator D into = and drops F padding, e.g.
				// 4532015112830366D26121011234567F becomes 4532015112830366=26121011234567.
				track = tag(pinpad, 0x57).replace('D', '=').replace("F", "");
				// Each ICC_TAGS tag the card carries is appended in list order as tag hex,
				// two-digit byte length and value, e.g. 0x4F with A0000000031010 (14 hex digits, 7
				// bytes) gives 4F07A0000000031010; tags the card lacks are skipped.
				for (int t : ICC_TAGS) {
					String value = tag(pinpad, t);
					if (value.length() > 0)
						emvTags += Integer.toHexString(t).toUpperCase()
								+ BasicFunctions.PaddString(Integer.toHexString(value.length() / 2), "0", 2, true).toUpperCase() + value;
				}
				data.putExtra("emv_AID", tag(pinpad, 0x4F));
				data.putExtra("emv_TSI", tag(pinpad, 0x9B));
				data.putExtra("emv_TVR", tag(pinpad, 0x95));
				data.putExtra("emv_CVMR", tag(pinpad, 0x9F34));
				data.putExtra("emv_APPLName", BasicFunctions.hexToString(tag(pinpad, 0x50)).trim());
				data.putExtra("emvTc", tag(pinpad, 0x9F26));
			} else {
				whichCardOption = "swipe";
				// The last track is both the track data and the PAN source (text before the first
				// =); the holder is the second ^ field of the first track, e.g.
				// B5123456789012346^DOE/JOHN^2512101 gives DOE/JOHN, or "" when there is no ^.
				String[] tracks = pinpad.msGetTracks();
				track = tracks[tracks.length - 1];
				pan = track.split("=")[0];
				String[] track1 = tracks[0].split("\\^");
				holder = track1.length > 1 ? track1[1].trim() : "";
			}

			Card cardBin = new Card();
			// The first six PAN digits select the card's settings; a PAN shorter than six throws
			// and ends in the generic catch.
			cardBin.setCardType(this, pan.substring(0, 6));
			// Checked before the PIN prompt, so a refused cash request never asks for a PIN.
			if (type == 4 && !cardBin.isAllowCash())
				throw new TransactionDeniedException("Cash at POS is not allowed for this card");
			String pinBlock = "";
			String ksn = "";
			// No PIN for type 3 or when getPin() is not 1; pin_block and ksn are then sent as
			// empty strings.
			if (type != 3 && cardBin.getPin() == 1) {
				showStatus("Enter the PIN on the pinpad");
				NewPinpadHelper.enterPin(pinpad, amount);
				pinBlock = BasicFunctions.byteToHex(pinpad.getPinBlock()).toUpperCase();
				ksn = BasicFunctions.byteToHex(pinpad.getKsn()).toUpperCase();
			}

			// Keeps the first six and last four digits and puts X between, e.g. 5123456789012346
			// (16 digits) gives 512345, six X, 2346.
			data.putExtra("masked_pan", pan.substring(0, 6) + BasicFunctions.PaddString("", "X", pan.length() - 10, true)
					+ pan.substring(pan.length() - 4));
			data.putExtra("cardHolderName", holder);
			data.putExtra("cardType", String.valueOf(cardBin.getCardType()));
			data.putExtra("ksn", ksn);
			data.putExtra("track_data", track);
			data.putExtra("pin_block", pinBlock);
			data.putExtra("emv_tags", emvTags);
			data.putExtra("fallback", fallback);
			finishWith(RESULT_OK, data);
		} catch (TransactionException e) {
			showOnPinpad(pinpad, e);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(e.getMessage());
			finishWith(RESULT_CANCELED, null);
		}
	}

	/**
	 * Puts the message on the status line and picks the pinpad screen by exception subclass,
	 * showing any other kind as denied; it ends canceled even if writing to the pinpad fails.
	 */
	private void showOnPinpad(Pinpad pinpad, TransactionException e) {
		showStatus(e.getMessage());
		try {
			if (e instanceof TransactionCanceledException)
				NewPinpadHelper.showCanceled(pinpad);
			else if (e instanceof TransactionAbortedException)
				NewPinpadHelper.showAborted(pinpad);
			else
				NewPinpadHelper.showDenied(pinpad);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finishWith(RESULT_CANCELED, null);
	}

	// the tag's value in hex, "" when the card lacks it
	private static String tag(CustomPinpad pinpad, int tag) {
		byte[] value = pinpad.emvGetTagValue(tag);
		return value == null || value.length == 0 ? "" : BasicFunctions.byteToHex(value).toUpperCase();
	}

	private void showStatus(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStatus.setText(text);
			}
		});
	}

	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Both calls run on the UI thread, so setResult always comes before finish whichever thread
	 * asks.
	 */
	private void finishWith(final int resultCode, final Intent data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(resultCode, data);
				finish();
			}
		});
	}
}
