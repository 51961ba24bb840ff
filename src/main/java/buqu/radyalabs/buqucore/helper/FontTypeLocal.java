/*
 * Lazily creates one shared instance, which loads the Roboto-Light typeface from the app assets on
 * the first getInstance call. Later calls return that same Typeface and ignore the Context they
 * are given.
 */
package buqu.radyalabs.buqucore.helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontTypeLocal {
	private Typeface FontType;
	private static FontTypeLocal singleton = null;

	public static FontTypeLocal getInstance(Context ctx) {
		if (singleton == null) {
			singleton = new FontTypeLocal(ctx);
		}
		return singleton;
	}

	private FontTypeLocal(Context ctx) {
		FontType = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Light.ttf");
	}

	public Typeface getFontType() {
		return FontType;
	}
}
