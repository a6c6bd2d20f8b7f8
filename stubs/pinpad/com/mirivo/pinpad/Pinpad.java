/*
 * STAND-IN for the Bluetooth pinpad and its SDK: the device is not here. It plays the device from
 * what a run or a test writes to the other end of the Bluetooth link, one event a line:
 *
 *   SWIPE <track1>|<track2>   a card is swiped, e.g. SWIPE B4111111111111111^DOE/JOHN^2512101|4111111111111111=2512101
 *   CHIP <tags as TLV hex>    a chip card is inserted and holds these tags (4F is its application,
 *                             5A its PAN, 57 its track 2, 5F20 its holder's name)
 *   REMOVE                    the chip card is taken out
 *   KEY <code>                a key is pressed: 65 OK, 67 cancel, 97 up, 98 down
 *   PIN <digits>              a PIN is typed at the PIN prompt
 *
 * The events wait in turn, as a person at the pinpad does: a swipe or an insert until a card is
 * asked for, a key until one is read, a PIN (or the cancel key) until a PIN is asked, a removal
 * until the card is checked. Nothing is written to the link: what the screen shows is kept in
 * memory (getShown). The PIN block is ISO 9564 format 0 of the PIN and the PAN, in clear: a
 * stand-in holds no keys; the KSN counts up with each PIN entry.
 */
package com.mirivo.pinpad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Pinpad {

	public interface PINEntryCompleteListener {
		void onPINEntryComplete(int statusCode);
	}

	public interface MagstripeListener {
		void onMagstripeRead();
	}

	public interface SmartCardListener {
		void onSmartCardInserted();

		void onSmartCardRemoved();
	}

	/** Error code: nothing came in time. */
	private static final int TIMEOUT = 8;
	private static final int PIN_TIMEOUT = 9;
	private static final int PIN_CANCELED = 18;
	/** Last status when the chip has no application (ISO 7816 "file or application not found"). */
	private static final int NO_APPLICATION = 0x6A82;
	private static final String KSN_PREFIX = "FFFF9876543210E";

	private final InputStream in;
	private final StringBuilder received = new StringBuilder();
	private final LinkedList<String> events = new LinkedList<String>();
	private final List<String> shown = new ArrayList<String>();
	private MagstripeListener magstripeListener;
	private SmartCardListener smartCardListener;
	private String[] tracks;
	private String pan = "";
	private Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();
	private boolean cardInserted;
	private int lastStatus;
	private byte[] pinBlock;
	private int pinEntries;

	public Pinpad(InputStream in, OutputStream out) {
		this.in = in;
	}

	/**
	 * Takes in what came over the link, hands a swipe or an insert to the listener that waits for it,
	 * and returns the argument of the next event when it is of the given kind (null otherwise).
	 */
	private synchronized String next(String kind) throws IOException {
		int n = in.available();
		if (n > 0) {
			byte[] b = new byte[n];
			n = in.read(b);
			received.append(new String(b, 0, n, "US-ASCII"));
			for (int eol; (eol = received.indexOf("\n")) >= 0; received.delete(0, eol + 1)) {
				String line = received.substring(0, eol).trim();
				if (line.length() > 0)
					events.add(line);
			}
		}
		for (String head; (head = events.peek()) != null; ) {
			if (head.startsWith("SWIPE ") && magstripeListener != null) {
				events.remove();
				tracks = head.substring(6).split("\\|", -1);
				pan = tracks[tracks.length - 1].split("[=D]")[0];
				magstripeListener.onMagstripeRead();
			} else if (head.startsWith("CHIP ") && smartCardListener != null) {
				events.remove();
				tags = new HashMap<Integer, byte[]>();
				parseTlv(hexToBytes(head.substring(5).trim()), tags);
				pan = tags.containsKey(0x5A) ? toHex(tags.get(0x5A)).replace("F", "") : "";
				cardInserted = true;
				smartCardListener.onSmartCardInserted();
			} else if (head.equals(kind) || head.startsWith(kind + " ")) {
				events.remove();
				return head.substring(kind.length()).trim();
			} else {
				break;
			}
		}
		return null;
	}

	public void uiInitScreen() throws PinpadException, IOException {
	}

	public void uiKeyboardControl(boolean enabled) throws PinpadException, IOException {
	}

	public int getDisplayHeight() throws PinpadException, IOException {
		return 64;
	}

	public void uiOpenTextWindow(int x, int y, int columns, int rows, int font, int flags) throws PinpadException, IOException {
	}

	public void sysStatusLine(boolean visible) throws PinpadException, IOException {
	}

	public void uiStopAnimation(int id) throws PinpadException, IOException {
	}

	public void uiFillScreen(int color) throws PinpadException, IOException {
	}

	public void sysBeep(int frequency, int duration, int volume) throws PinpadException, IOException {
	}

	public void uiDrawString(String text) throws PinpadException, IOException {
		if (text.length() > 0)
			shown.add(text);
	}

	public void scInit(int slot, int voltage, int protocol) throws PinpadException, IOException {
	}

	public void scCheckCard(int slot) throws PinpadException, IOException {
		if (next("REMOVE") != null) {
			cardInserted = false;
			tags = new HashMap<Integer, byte[]>();
			if (smartCardListener != null)
				smartCardListener.onSmartCardRemoved();
		}
		if (!cardInserted)
			throw new PinpadException(TIMEOUT);
	}

	public void msStart() throws PinpadException, IOException {
	}

	public int uiReadKey() throws PinpadException, IOException {
		long end = System.currentTimeMillis() + 100;
		do {
			String key = next("KEY");
			if (key != null)
				return Integer.parseInt(key);
			pause(20);
		} while (System.currentTimeMillis() < end);
		throw new PinpadException(TIMEOUT);
	}

	public void uiEnterPinAsync(int x, int y, final int timeout, char echo, String message,
			final PINEntryCompleteListener listener) throws PinpadException, IOException {
		uiDrawString(message);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = PIN_TIMEOUT;
				long end = System.currentTimeMillis() + timeout * 1000L;
				try {
					while (System.currentTimeMillis() < end) {
						pause(100);
						String pin = next("PIN");
						if (pin != null) {
							pinEntered(pin);
							status = 0;
							break;
						}
						if ("67".equals(next("KEY"))) {
							status = PIN_CANCELED;
							break;
						}
					}
				} catch (IOException e) {
					status = TIMEOUT;
				}
				listener.onPINEntryComplete(status);
			}
		}).start();
	}

	private synchronized void pinEntered(String pin) {
		String pinField = "0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF";
		String digits = "000000000000" + pan.substring(0, Math.max(0, pan.length() - 1));
		String panField = "0000" + digits.substring(digits.length() - 12);
		byte[] a = hexToBytes(pinField.substring(0, 16));
		byte[] b = hexToBytes(panField);
		for (int i = 0; i < a.length; i++)
			a[i] ^= b[i];
		pinBlock = a;
		pinEntries++;
	}

	public void setMagstripeListener(MagstripeListener listener) {
		magstripeListener = listener;
	}

	public void setSmartCardListener(SmartCardListener listener) {
		smartCardListener = listener;
	}

	public void emvInitialAppProcessing(byte[] updatedPdol) throws PinpadException, IOException {
		lastStatus = cardInserted && tags.containsKey(0x4F) ? 0 : NO_APPLICATION;
	}

	public int emvGetLastStatus() throws PinpadException, IOException {
		return lastStatus;
	}

	/** The swiped card's tracks: track 1 and track 2. */
	public String[] msGetTracks() {
		return tracks;
	}

	/** The value of one of the chip's tags, or null when the card lacks it. */
	public byte[] emvGetTagValue(int tag) {
		return tags.get(tag);
	}

	/** The PIN block of the last PIN entry. */
	public byte[] getPinBlock() {
		return pinBlock;
	}

	/** The key serial number of the last PIN entry. */
	public byte[] getKsn() {
		return hexToBytes(KSN_PREFIX + String.format("%05X", pinEntries));
	}

	/** What the screen has shown, in order. */
	public List<String> getShown() {
		return shown;
	}

	private static void parseTlv(byte[] b, Map<Integer, byte[]> tags) {
		for (int i = 0; i < b.length; ) {
			int first = b[i++] & 0xFF;
			int tag = first;
			if ((first & 0x1F) == 0x1F)
				do tag = (tag << 8) | (b[i] & 0xFF); while ((b[i++] & 0x80) != 0);
			int len = b[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				while (n-- > 0)
					len = (len << 8) | (b[i++] & 0xFF);
			}
			byte[] value = Arrays.copyOfRange(b, i, i + len);
			i += len;
			tags.put(tag, value);
			if ((first & 0x20) != 0)
				parseTlv(value, tags);
		}
	}

	private static byte[] hexToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
