/*
 * Static helpers for a card-payment app. They walk and edit hex-encoded EMV tag-length-value
 * strings, convert between text and hex, and turn amount input into twelve-digit minor-unit
 * fields. They also check amount entry, map response codes to text, and do small date and time
 * sums. The EMV helpers share one walking rule: a tag is four hex characters when the low five
 * bits of its first byte are all set, otherwise two. Each tag is followed by a two-character hex
 * length that counts bytes. validateamnt shows Toasts through the static context, so an instance
 * must be constructed before it is called.
 */
package velneza.functions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.util.Log;
import android.widget.Toast;

import com.drabedex.mpos_integration.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class BasicFunctions {

	// global variables
	static Context context;

	// constructor
	public BasicFunctions(Context context) {
		this.context = context;
	}

	// new method to add padding
	public static String PaddString(String s, String c, int length, Boolean left) {
		String str = s;
		// If s already has length characters or more, padd is zero or negative and s is returned
		// unchanged. c is added once per missing character, so a multi-character c overshoots
		// length; for example, ("7","0",3,true) gives "007".
		int padd = length - str.length();
		for (int i = 0; i < padd; i++) {
			if (left)
				str = c + str;
			else
				str = str + c;
		}
		return str;
	}

	// Function to modify the value of an emv tag
	public static String alterTag(String emvTags, String tagToAlter,
			String value) {
		StringBuilder finalString = new StringBuilder(emvTags);
		// convert to upper case
		String s = emvTags.toUpperCase();
		String s1 = tagToAlter.toUpperCase();
		// search for tag in emv tags, walking them one by one so that a value holding the tag's text is passed over
		int pos = -1; // will give position of the tag
		// Each step skips the tag, its two-character length and 2*length value characters. For
		// "9F0206000000001000", the byte 9F has all five low bits set, so the tag takes 4
		// characters and length 06 means 12 value characters, so i advances by 4+2+12=18. Input
		// that is cut short makes substring or parseInt throw.
		for (int i = 0; pos == -1 && i < s.length(); ) {
			int tagSize = (Integer.parseInt(s.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			// Matching uses the upper-cased copies, so tag case does not matter, but the edit
			// below is applied to the builder holding the original text.
			if (s.substring(i, i + tagSize).equals(s1))
				pos = i;
			i += tagSize + 2 + 2 * Integer.parseInt(s.substring(i + tagSize, i + tagSize + 2), 16);
		}
		// optional for debug
		Log.e("BririTec", "position: " + pos);
		// When the tag is absent, the input is returned unchanged.
		if (pos != -1) // -1 means position not found
		{
			int tagLength = 2 * Integer.parseInt(s.substring(s1.length() + pos, s1.length() + pos + 2), 16);
			// Only the value characters between the length field and the next tag are swapped; the
			// length field is left as it was.
			finalString.replace(s1.length() + pos + 2, s1.length() + pos + 2 + tagLength, value);
		}
		return finalString.toString();
	}

	/**
	 * Each map value is the whole tag+length+value substring, not just the value. An empty string
	 * gives an empty map, and a repeated tag keeps its last occurrence. If any element fails to
	 * parse, for example a length running past the end, the whole result is null.
	 */
	public static HashMap<String, String> getTags(String tags) {
		if (tags != null) // If emv data is null then the return will be null
		{
			HashMap<String, String> emvTags = new HashMap<String, String>(); // Hash Map to store emv tags
			while (tags.length() > 0) {
				try {
					// the tag takes 4 characters when the low five bits of its first byte are all set, else 2
					int tagSize = (Integer.parseInt(tags.substring(0, 2), 16) & 0x1F) == 0x1F ? 4 : 2;
					int tagLength = 2 * Integer.parseInt(tags.substring(tagSize, tagSize + 2), 16);
					// the length field itself takes 2 characters
					emvTags.put(tags.substring(0, tagSize), tags.substring(0, tagSize + 2 + tagLength)); // extract the 1st tag and
																							// its corresponding value
					tags = tags.substring(tagSize + 2 + tagLength); // to again fetch remaining (2nd, 3rd and so on) tags and
															// values
				} catch (Exception e) {
					return null;
				}
			}
			return emvTags;
		} else
			return null;
	}

	public static String stringToHex(String input) {
		// getBytes uses the platform default charset.
		return byteToHex(input.getBytes());
	}

	public static String byteToHex(byte input[]) {
		// A zero-length array gives null rather than an empty string. Each byte is masked to
		// 0..255 and padded to two lowercase digits, so byte -1 becomes "ff".
		if (input.length <= 0)
			return null;
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < input.length; i++) {
			String hex = Integer.toHexString(0xFF & input[i]);
			if (hex.length() == 1)
				hex = "0" + hex;
			hexString.append(hex);
		}
		return hexString.toString();
	}

	public static String getCardType(String Card_no) {
		String card_type;
		// Only the first digit decides the label; any digit other than 3, 4 or 5 falls to the
		// default label. A non-digit first character throws NumberFormatException.
		switch (Integer.parseInt(String.valueOf(Card_no.charAt(0)))) {
		case 3: {
			card_type = "CARD TYPE: AMEX";
			break;
		}
		case 4: {
			card_type = "CARD TYPE: VISA";
			break;
		}
		case 5: {
			card_type = "CARD TYPE: MASTER";
			break;
		}
		default: {
			card_type = "CARD TYPE: MAESTRO";
		}
		}
		return card_type;

	}

	/**
	 * Converts a decimal amount into twelve digits in minor units. The fraction is padded or cut
	 * (not rounded) to two digits, the point is dropped, then leading zeros fill to twelve. For
	 * example, "12.5" becomes "1250" and then "000000001250", and "7" becomes "700" and then
	 * "000000000700". Null gives twelve zeros, and an input already twelve characters long is
	 * returned untouched.
	 */
	public static String FormatAmntForS1(String Amount) {

		String Amountint, Amountdec;
		if (Amount == null)
			Amount = "0";
		if (Amount.length() != 12) {
			if (Amount.indexOf(".") != -1) {
				Amountint = Amount.substring(0, Amount.indexOf("."));
				Amountdec = Amount.substring(Amount.indexOf(".") + 1);
				if (Amountdec.length() < 2) {
					int itl = 2 - Amountdec.length();
					for (int i = 0; i < itl; i++) {
						Amountdec = Amountdec + "0";
					}

				} else if (Amountdec.length() > 2) {
					Amountdec = Amountdec.substring(0, 2);
				}
				Amount = Amountint + Amountdec;

			} else {
				Amount = Amount + "00";
			}
			int itl = 12 - Amount.length();
			for (int i = 0; i < itl; i++) {
				Amount = "0" + Amount;
			}

		}

		return Amount;
	}

	public static String getResponseString(Context context, String responsecode) {

		String responsecodetrim = "Timeout";
		// Each entry of the ResponseCodes array is read as "code|text". The first entry whose
		// trimmed code matches gives the text, and "Timeout" is kept when none matches.
		String responseList[] = context.getResources().getStringArray(R.array.ResponseCodes);
		for (int i = 0; i < responseList.length; i++) {
			String[] g = responseList[i].split("\\|");
			if (g[0].trim().equals(responsecode.trim())) {
				responsecodetrim = g[1];
				break;
			}
		}
		return responsecodetrim;

	}

	public static boolean validateamntSale(String temp) {
		if (temp.equalsIgnoreCase("")) {
			return false;

		}

		else {
			float z;
			try {
				z = Float.parseFloat(temp);
			} catch (NumberFormatException e) {
				return false;
			}
			if (z == 0 || temp.length() == 0 || temp.length() > 12) {
				return false;
			} else if (temp.substring(temp.indexOf(".") + 1).length() > 2 && temp.indexOf(".") != -1) {
				return false;
			} else
				return true;

		}

	}

	/**
	 * Shifts a typed digit into a two-decimal amount. "0.05" with key '7' becomes "0.057", and the
	 * point moves right to give "00.57". The integer part "00" is parsed to 0 to drop leading
	 * zeros, and the first two characters are replaced by it, giving "0.57". Amount must contain a
	 * '.'.
	 */
	public static String formatAmountForPOS(String Amount, char key) {
		StringBuilder temp = new StringBuilder(Amount);
		temp.append(key);

		int i = temp.indexOf(".");
		temp.replace(i, i + 1, "");
		temp.insert(i + 1, ".");
		int a = Integer.parseInt(temp.substring(0, temp.indexOf(".")));
		temp.replace(0, Amount.indexOf(".") + 1, "");
		temp.insert(0, a);

		return temp.toString();
	}

	/**
	 * Does the same empty and zero checks as validateamntSale without its length and decimal
	 * limits, and reports each rejection with a Toast.
	 */
	public static Boolean validateamnt(String temp) {

		if (temp.equalsIgnoreCase("")) {

			Toast.makeText(context, "Please enter amount ", Toast.LENGTH_LONG).show();

			return false;

		}

		else {
			try {
				Float f1 = Float.parseFloat(temp);
				if ((f1 == 0.00f)) {

					Toast.makeText(context, "Please enter amount ", Toast.LENGTH_LONG).show();

					return false;
				}

			}
			catch (java.lang.NumberFormatException e) {
				Toast.makeText(context, "enter proper amount", Toast.LENGTH_LONG).show();

				return false;

			}
			return true;

		}

	}

	/**
	 * Returns end minus start as "days|h:m:s" with unpadded fields. A start of 10:00:00 and an end
	 * of 11:02:03 on the next day gives "1|1:2:3". An end before the start gives negative fields,
	 * and a parse failure prints the trace and returns an empty string.
	 */
	public static String calculate_date_difference(String start_date, String end_date) {

		String dateStart = start_date;
		String dateStop = end_date;
		String difference = "";

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		Date d1 = null;
		Date d2 = null;

		try {
			d1 = format.parse(dateStart);
			d2 = format.parse(dateStop);

			// in milliseconds
			long diff = d2.getTime() - d1.getTime();

			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);

			difference = diffDays + "|" + diffHours + ":" + diffMinutes + ":" + diffSeconds;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return difference;
	}

	/**
	 * Products are computed as int before being widened to long. 14:05:09 gives
	 * 50400000+300000+9000=50709000, and fewer than three fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static long ConvertHHMMSSToMilliSeconds(String Time)
	{
		// Time should be in HH:MM:SS format e.x 14:05:09
		String time[] = Time.split(":");
		// calculate
		long milli_time = (Integer.parseInt(time[0]) * 60 * 60 * 1000) + (Integer.parseInt(time[1]) * 60 * 1000)
				+ (Integer.parseInt(time[2]) * 1000);
		// return converted time
		return milli_time;
	}

	/**
	 * Minutes and seconds are what remains after whole hours and whole minutes are removed, so
	 * 3725000 ms gives 1 hour, 62-60=2 minutes and 3725-3720=5 seconds.
	 */
	public static String ConvertMilliSecondsToHHMMSS(long time) throws ParseException
	{
		// convert it to HH:MM:SS format
		String hms = String.format("", TimeUnit.MILLISECONDS.toHours(time),
				TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
				TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
		// return converted time
		return hms;
	}

	// Adds leading zeros until the string has the given size.
	public static String formatint(String deno, int l) {
		// For example, ("5",3) gives "005".
		int itl = l - deno.length();
		for (int i = 0; i < itl; i++) {
			deno = "0" + deno;
		}
		return deno;
	}

	/**
	 * Returns false for a non-integer amnt and for nmb of zero, since the ArithmeticException from
	 * % is caught too. ("500",100) is true and ("550",100) is false.
	 */
	public static boolean checkmultiple(String amnt, int nmb) {

		try {
			if ((Integer.parseInt(amnt) % nmb) == 0) {

				return true;

			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static String formatAmountAsDecimal(String amount) {

		// Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal d = new BigDecimal(amount);
		String temp = String.format("", d);
		return temp;
	}

	public static boolean isInternetAvailable(Context context) {
		try {
			// True only when an active network exists and reports both available and connected.
			// Any exception, such as one from a missing network-state permission, gives false.
			ConnectivityManager oCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return (oCM.getActiveNetworkInfo() != null && oCM.getActiveNetworkInfo().isAvailable()
					&& oCM.getActiveNetworkInfo().isConnected());
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean validateemail(String email) {
		Pattern pattern;
		Matcher matcher = null;

		final String EMAIL_PATTERN = "";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();

	}

	public static String hexToString(String hexData) {
		// Convert hex to ascii data
		String s = "";
		// Each pair of hex digits becomes one char with that code, so "4142" gives "AB". An odd
		// length makes the final substring throw.
		for (int i = 0; i < hexData.length(); i += 2) {
			s += (char) Integer.parseInt(hexData.substring(i, i + 2), 16);
		}
		return s;
	}
}
