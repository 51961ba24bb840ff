package buqu.radyalabs.buqucore.helper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread and hands it, scaled to the width set by
 * setSizeOption, to the listener on the main thread; a null bitmap when it fails.
 */
public class ImageDownloader {

	public static final int SUCCESS = 1;
	public static final int FAILED = 0;

	public interface OnImageFinishDownload {
		void onFinish(Bitmap returnBitmap, int returnCode);
	}

	private final String url;
	private final OnImageFinishDownload listener;
	/**
	 * 0 until setSizeOption is called, which leaves the image unscaled.
	 */
	private int width;
	private boolean scaleToWidth;

	public ImageDownloader(String url, Context context, OnImageFinishDownload listener) {
		this.url = url;
		this.listener = listener;
	}

	/** The width in pixels the image is scaled to, keeping its proportions, when scaleToWidth is set. */
	public void setSizeOption(int width, boolean scaleToWidth) {
		this.width = width;
		this.scaleToWidth = scaleToWidth;
	}

	public void execute() {
		// Bound to the main looper, so the listener runs on the main thread whatever thread calls
		// execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null && scaleToWidth && width > 0) {
						// The height keeps the proportions: 800x1200 scaled to width 200 gives
						// 200x300. Math.max keeps very wide images at least 1 px tall.
						bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
					}
				} catch (Exception e) {
					// Any failure, such as a bad URL or a network error, leaves bitmap null. An
					// undecodable stream also gives null, and the listener gets FAILED.
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish(result, result != null ? SUCCESS : FAILED);
					}
				});
			}
		}, "ImageDownloader").start();
	}
}
