/*
 * Reads and writes string values in a private SharedPreferences file named by the caller, keyed by
 * tag. The three save/get pairs behave identically and differ only in name. A value saved by one
 * pair can be read by any getter given the same file name and tag.
 */
package velneza.functions;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveUtils {
	// Save session key in shared preference
		public static void saveSessionKey( String PREFERENCE_FILENAME, Context context, String tag, String stringValue) {
			SharedPreferences myPrefs = context.getSharedPreferences(
					PREFERENCE_FILENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putString(tag, stringValue);
			// commit writes synchronously, blocking the caller until the file is stored, and its
			// boolean result is ignored.
			prefsEditor.commit();
		}

		// get session key of setting in shared preference
		public static String getSessionKey( String PREFERENCE_FILENAME,
				Context context, String tag, String defaultString) {

			SharedPreferences myPrefs = context.getSharedPreferences(
					PREFERENCE_FILENAME, Context.MODE_PRIVATE);
			// Gives defaultString when the tag is not present in that file.
			return myPrefs.getString(tag, defaultString);

		}
		
		// Save bluetooth address in shared preference
		public static void saveBluetoothAdd( String PREFERENCE_FILENAME, Context context, String tag, String stringValue) {
			SharedPreferences myPrefs = context.getSharedPreferences(
					PREFERENCE_FILENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putString(tag, stringValue);
			prefsEditor.commit();
		}

		// get bluetooth address from shared preference
		public static String getBluetoothAdd( String PREFERENCE_FILENAME,
				Context context, String tag, String defaultString) {

			SharedPreferences myPrefs = context.getSharedPreferences(
					PREFERENCE_FILENAME, Context.MODE_PRIVATE);
			return myPrefs.getString(tag, defaultString);

		}
		
		// Save reversal in shared preference
				public static void saveReversal( String PREFERENCE_FILENAME, Context context, String tag, String stringValue) {
					SharedPreferences myPrefs = context.getSharedPreferences(
							PREFERENCE_FILENAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putString(tag, stringValue);
					prefsEditor.commit();
				}

				// get reversal from shared preference
				public static String getReversal( String PREFERENCE_FILENAME,
						Context context, String tag, String defaultString) {

					SharedPreferences myPrefs = context.getSharedPreferences(
							PREFERENCE_FILENAME, Context.MODE_PRIVATE);
					return myPrefs.getString(tag, defaultString);

				}
				
		
}
