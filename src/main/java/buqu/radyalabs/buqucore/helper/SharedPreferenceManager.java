/*
 * Wraps the default SharedPreferences for string and boolean settings. Each save calls commit,
 * which writes to disk before it returns, and each read supplies a default instead of null.
 */
package buqu.radyalabs.buqucore.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/** Reads and writes the app's settings in the default SharedPreferences. */
public class SharedPreferenceManager {

	public static void saveString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** Never null: "" when the key is unset. */
	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// An unset key reads as false, so a flag such as the login state counts as off until it is
		// saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}
}
