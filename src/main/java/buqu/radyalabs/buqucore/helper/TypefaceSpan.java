/*
 * A text span that puts one typeface, loaded from the app's assets when the span is built, on the
 * paint used for its text.
 */
package buqu.radyalabs.buqucore.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Draws its text in the typeface of assets/fonts/&lt;fontFile&gt;. */
public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	public TypefaceSpan(Context context, String fontFile) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
	}

	/**
	 * Measuring and drawing apply the same change, so the width laid out matches the glyphs drawn.
	 */
	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		paint.setTypeface(typeface);
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
