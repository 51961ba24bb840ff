/*
 * Stand-in for the maker's HTTP client library (com.radyalabs.async), which is not published:
 * a POST over HttpURLConnection on a background thread, its result handed to the handler.
 */
package com.radyalabs.async;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.apache.http.HttpEntity;

public class AsyncHttpClient {

	private int timeout = 10 * 1000;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(Context context, final String url, final HttpEntity entity, final String contentType,
			final AsyncHttpResponseHandler responseHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", contentType);
					OutputStream out = connection.getOutputStream();
					entity.writeTo(out);
					out.close();
					int status = connection.getResponseCode();
					InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
					responseHandler.sendResult(status, null, read(in), null);
				} catch (Exception e) {
					responseHandler.sendResult(0, null, null, e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}, "AsyncHttpClient").start();
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}
}
