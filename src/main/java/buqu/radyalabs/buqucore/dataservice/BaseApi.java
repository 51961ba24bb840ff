/*
 * Base of the request classes: it writes a subclass's parameters as attributes of one Request XML
 * element, encodes that as UTF-16LE, compresses and encrypts it, and posts it. The reply goes back
 * through decryption and decompression before onSuccessRequest or onFailedRequest runs. Subclasses
 * name the request through getRequestCode, add parameters to apiParam in their constructors, and
 * finish in onFinishRequest. Nothing is sent until executeAjax is called after construction.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.helper.api.ApiParam;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.helper.security.StringCompressor;

import com.radyalabs.async.AsyncHttpClient;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.async.RequestParams;
import com.radyalabs.irfan.util.AppUtility;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class BaseApi<ReturnItem> {
	protected static final int timeOut = 60 * 1000;

	static String url2 = "http://server-a.example/XMLWebServiceBookClient/ClientServicesAndroid.aspx";
	static String url3 = "http://server-b.example/XMLWebServiceBookClient/ClientServicesAndroid.aspx";
	/**
	 * Default endpoint; executeAjax uses the buqu.server.url system property instead when it is
	 * set.
	 */
	protected static String SERVER_URL = url3;
	protected static String TAG = "BaseApi";

	protected Context context;
	protected AsyncHttpResponseHandler responseHandler;
	protected int responseStatus;
	protected String responseNotification;
	protected RequestParams result;
	protected String endpointApi;
	protected RequestParams params;
	protected ApiParam apiParam;
	protected String rawResponse;

	public abstract String getRequestCode();

	/**
	 * 
	 * @param object
	 *            the server response that distributed successfully
	 */
	protected abstract void onSuccessRequest(String object);

	/**
	 * 
	 * @param object
	 *            the server response that not expected
	 */
	protected abstract void onFailedRequest(String object);

	protected abstract void onFinishRequest();

	public BaseApi(Context context) {
		this.context = context;
		params = new RequestParams();
		prepareResponseHandler();
		apiParam = new ApiParam();
		// getRequestCode runs here, before the subclass constructor body, so it has to return
		// something that needs no instance state, as the static TAG constants do.
		apiParam.put("ReqCode", getRequestCode());
	}

	public void executeAjax() {
		try {
			String xmlBody = getXml(apiParam);
			// the request body may hold passwords, so only the request code is logged
			AppUtility.logD(TAG, "xml : " + getRequestCode());
			byte[] body = wrapString(xmlBody.getBytes("UTF-16LE"));
			// Decrypting and decompressing the body straight back throws if the round trip fails,
			// which sends control to the catch block before anything is posted.
			unWrapString(body);
			printArrayByteUnsigned(body);

			ByteArrayEntity entity = new ByteArrayEntity(body);
			entity.setContentEncoding(new BasicHeader("Content-Type",
					"text/xml"));

			AsyncHttpClient ajax = new AsyncHttpClient();
			ajax.setTimeout(timeOut);
			// read at each request, so a property set after this class was loaded still counts
			ajax.post(context, System.getProperty("buqu.server.url", SERVER_URL), entity, "text/xml", responseHandler);

		} catch (Exception e) {
			e.printStackTrace();
			// The handler's onFailure gets a null body, so onFailedRequest receives null.
			if (responseHandler != null) {
				responseHandler.onFailure(0, null, null, e);
			}
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Gives the byte's unsigned value: (byte) 0x80 is -128 as a byte and 128 here.
	 */
	public static int unsignedToBytes(byte b) {
	    return b & 0xFF;
	}

	private byte[] getByteFromStringRaw(byte[] input) {
		byte result[] = new byte[input.length / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = input[i * 2];
		}
		return result;
	}

	private String printArrayByte(byte[] item) {
		StringBuilder sb = new StringBuilder("length ");
		sb.append(item.length).append(" ");
		sb.append("[");
		for (int i = 0; i < item.length; i++) {
			if (i == 0) {
				sb.append(item[i]);
			} else {
				sb.append(", ");
				sb.append(item[i]);
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Formats a byte array with unsigned values, for example "length 3 [1, 2, 255]".
	 */
	private String printArrayByteUnsigned(byte[] item) {
		StringBuilder sb = new StringBuilder("length ");
		sb.append(item.length).append(" ");
		sb.append("[");
		for (int i = 0; i < item.length; i++) {
			int print = unsignedToBytes(item[i]);
			if (i == 0) {
				sb.append(print);
			} else {
				sb.append(", ");
				sb.append(print);
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Compression happens before encryption; unWrapString undoes the two steps in the opposite
	 * order.
	 */
	public byte[] wrapString(byte[] base) throws IOException {
		byte[] compressed = StringCompressor.compress(base);
		RijndaelCrypt rijndael = new RijndaelCrypt();
		byte[] encrypted = rijndael.encrypt(compressed);
		return encrypted;
	}

	protected void prepareResponseHandler() {
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				BaseApi.this.onSuccess(statusCode, headers, bytes);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable throwable) {
				BaseApi.this.onFailure(statusCode, headers, bytes, throwable);
			}
		};
	}

	/**
	 * A null body goes to onFailedRequest with an empty string. A body that cannot be decrypted or
	 * decompressed, or an exception thrown by onSuccessRequest itself, goes there with the
	 * exception message. rawResponse is set before onSuccessRequest, so subclasses can read the
	 * decoded text.
	 */
	private void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
		String result = null;
		if (bytes != null) {
			result = new String(bytes);
			try {
				result = unWrapString(bytes);
				AppUtility.logD(TAG, "onsuccess " + getRequestCode());
				rawResponse = result;
				onSuccessRequest(result);
			} catch (Exception e) {
				e.printStackTrace();

				AppUtility.logD(TAG, "onfailure");
				onFailedRequest(e.getMessage());
			}
		} else {
			AppUtility.logD(TAG, null);
			onFailedRequest("");
		}
	}

	/**
	 * A failure body is still decoded when possible; if decoding throws, the raw bytes are passed
	 * as a string, and a missing body passes null.
	 */
	private void onFailure(int statusCode, Header[] headers, byte[] bytes,
			Throwable throwable) {
		AppUtility.logD(TAG, "onfailure");
		String result = null;
		if (bytes != null) {
			result = new String(bytes);
			try {
				result = unWrapString(bytes);
				AppUtility.logD(TAG, "result " + result);
				onFailedRequest(result);
			} catch (Exception e) {
				e.printStackTrace();
				onFailedRequest(new String(bytes));
			}
		} else {
			onFailedRequest(null);
		}
	}

	public String unWrapString(byte[] base) throws IOException {
		RijndaelCrypt rijndael = new RijndaelCrypt();
		byte[] decrypted = rijndael.decrypt(base);
		String result = StringCompressor.decompress(decrypted);
		return result;
	}

	/**
	 * Each non-null key and value in the map becomes one attribute of a single Request element, in
	 * the map's iteration order; for example, ReqCode and ServiceID entries give one Request
	 * element carrying those two attributes. Serializer errors are rethrown unchecked and caught
	 * by executeAjax.
	 */
	private String getXml(ApiParam params) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "Request");
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				if (pairs.getKey() == null || pairs.getValue() == null) {
					continue;
				}
				serializer.attribute("", pairs.getKey().toString(), pairs
						.getValue().toString());
			}
			serializer.endTag("", "Request");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Consumes the current element and everything nested in it by counting depth: for <a><b/></a>
	 * started on a, depth goes 1, 2, 1, 0, and the parser stops on the end tag of a. Throws
	 * IllegalStateException unless positioned on a start tag.
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}

	}

	protected void defaultFailureApiRespond(String reponse) {

	}
}
