/*
 * Stand-in for the maker's HTTP client library (com.radyalabs.async), which is not published.
 * The callbacks run on the Looper of the thread that created the handler (the UI thread).
 */
package com.radyalabs.async;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandler {

	private final Handler handler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] bytes);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable);

	void sendResult(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null && statusCode >= 200 && statusCode < 300) {
					onSuccess(statusCode, headers, bytes);
				} else {
					onFailure(statusCode, headers, bytes, error);
				}
			}
		});
	}
}
