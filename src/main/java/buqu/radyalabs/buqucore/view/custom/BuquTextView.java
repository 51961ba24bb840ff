/*
 * A TextView that swaps in the app's font as soon as it is built, keeping the style from its
 * layout attributes.
 */
package buqu.radyalabs.buqucore.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import buqu.radyalabs.buqucore.helper.FontTypeLocal;

/** A TextView in the app's font. */
public class BuquTextView extends TextView {

	public BuquTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontTypeLocal.getInstance(context).getFontType(), getTypeface() == null ? 0 : getTypeface().getStyle());
	}
}
