/*
 * Fills the request map with the latest-transactions parameters and turns a successful XML reply
 * into attribute fields plus a list of ModelTransaction objects. onSuccessRequest first assumes
 * success, then parses the reply. It downgrades to failure unless the Status attribute equals "1"
 * and only then calls onFinishRequest, so the parsed fields are already set when that call runs.
 * The class is abstract and relies on BaseApi for the parameter map and the response status
 * fields.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelTransaction;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReq10LatestTransaction extends BaseApi {
	private static final String TAG = "10LatestTransaction";
	public String RespCode;
	public String Status;
	public String ServerTime;
	public String Notification;
	public ArrayList<ModelTransaction> transactions;

	public ApiReq10LatestTransaction(Context context,String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String IncludePurchase) {
		super(context);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("IncludePurchase", IncludePurchase);
	}

	@Override
	public String getRequestCode() {
		return "req10LatestTransaction";
	}

	@Override
	protected void onSuccessRequest(String res) {
		this.responseStatus = 1;
		this.responseNotification="Success";
		AppUtility.logD(TAG, res);

		// Parsing has to come before the Status check, because Status is only assigned inside
		// readResponse.
		this.parseResponse(res);

		// A missing Status attribute yields null, which counts as a failure just like "0" or any
		// other value.
		if (Status == null || !Status.equals("1")) {
			this.responseStatus = 0;
			this.responseNotification="Failed";
		}

		onFinishRequest();

	}
	protected void parseResponse(String res) {
		XmlPullParser parser = Xml.newPullParser();
		// getBytes uses the platform default charset, and setInput with a null encoding lets the
		// parser detect the encoding from the bytes.
		InputStream in = new ByteArrayInputStream(res.getBytes());
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readResponse(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			responseStatus = 0;
			responseNotification = "Failed";
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException{
		// The list is recreated on every parse, so it is empty rather than null when Response has
		// no Transaction children. It stays null if parsing fails before this line.
		transactions = new ArrayList<>();
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
		// Walks the direct children of Response until its end tag, appending each Transaction in
		// document order and passing any other element to skip.
		while (parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String nextTag = parser.getName();
			if (nextTag.equals("Transaction")) transactions.add(readTransaction(parser));
			else skip(parser);
		}
	}

	protected ModelTransaction readTransaction(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Transaction");
		ModelTransaction transaction = new ModelTransaction(parser);
		// After the model is built, nextTag must reach the Transaction end tag. Anything else
		// there makes nextTag or require throw an XmlPullParserException, which parseResponse
		// turns into a failed status.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "Transaction");
		return transaction;
	}
}
