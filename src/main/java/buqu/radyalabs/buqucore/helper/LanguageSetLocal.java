/*
 * Lazily creates one shared instance that holds a private string lookup map. Nothing in this class
 * adds entries to the map, so getLanguageSet returns null for every ID.
 */
package buqu.radyalabs.buqucore.helper;

import android.content.Context;

import java.util.HashMap;

public class LanguageSetLocal {
	private HashMap<String, String> map = new HashMap<String, String>();
	private static LanguageSetLocal singleton = null;

	public static LanguageSetLocal getSingleton(Context ctx) {
		if (singleton == null) {
			singleton = new LanguageSetLocal(ctx);
		}
		return singleton;
	}

	private LanguageSetLocal(Context ctx) {
	}

	public String getLanguageSet(String setID) {
		return map.get(setID);
	}
}
