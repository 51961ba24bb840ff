package buqu.radyalabs.buqucore.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utils {

	private static final int LOG_PIECE = 4000;

	/** Whether a network is connected. */
	public static boolean CheckConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager gives false, the same as having no active network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Logs a long text in pieces, since the log cuts long lines. */
	public void splitAndLog(String tag, String text) {
		if (text == null) {
			return;
		}
		// For example, 9000 characters log as pieces of 4000, 4000 and 1000. An empty text logs
		// nothing.
		for (int start = 0; start < text.length(); start += LOG_PIECE) {
			Log.d(tag, text.substring(start, Math.min(text.length(), start + LOG_PIECE)));
		}
	}
}
