/*
 * Stand-in for the maker's utility library (com.radyalabs.irfan.util), which is not published:
 * only the members this app calls, written from their callers.
 */
package com.radyalabs.irfan.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

public class AppUtility {

	/** Debug log; a null message is logged as "null". */
	public static void logD(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** The screen's size in pixels. */
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
