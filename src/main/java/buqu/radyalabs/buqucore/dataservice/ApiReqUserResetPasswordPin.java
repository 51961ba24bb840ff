/*
 * Requests a password reset PIN for a user email and reads the server's answer. The constructor
 * adds the request fields to the parameters that BaseApi serializes and sends. BaseApi decrypts
 * the reply and calls onSuccessRequest, which parses the Response element's attributes into the
 * fields. It then settles responseStatus before calling onFinishRequest, which subclasses supply.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqUserResetPasswordPin extends BaseApi {
	private static final String TAG = "reqUserResetPasswordPin";
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String UserRegID;
	protected String ResetPasswordPIN;

	public ApiReqUserResetPasswordPin(Context context, String ServiceID,
			String AppVersion, String SignOwner, String AppRegID, String UserEmail) {
		super(context);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserEmail", UserEmail);

	}

	@Override
	public String getRequestCode() {
		return TAG;
	}

	@Override
	protected void onSuccessRequest(String object) {
		// Success is assumed first and withdrawn below unless the parsed Status attribute is
		// exactly "1"; a missing attribute or a parse error on a new instance leaves Status null
		// and so yields Failed.
		responseStatus = 1;
		responseNotification = "Success";
		// the response carries the reset PIN, so its body is not logged
		AppUtility.logD(TAG, "response received");

		parseResponse(object);

		if (Status == null || !Status.equals("1")) {
			responseStatus = 0;
			responseNotification = "Failed";
		} 

		onFinishRequest();
	}

	protected void parseResponse(String object) {
		XmlPullParser parser = Xml.newPullParser();
		// getBytes uses the platform default charset, and the null encoding given to setInput lets
		// the parser work out the encoding from the bytes themselves.
		InputStream in = new ByteArrayInputStream(object.getBytes());
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			readResponse(parser);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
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

	@Override
	protected void onFailedRequest(String object) {
		responseStatus = 0;
		responseNotification = "Failed";
		onFinishRequest();
	}

	protected void readResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// require throws unless the first element is Response, so a reply with another root sets
		// none of the fields below.
		parser.require(XmlPullParser.START_TAG, null, "Response");

		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
		UserRegID = parser.getAttributeValue(null, "UserRegID");
		ResetPasswordPIN = parser.getAttributeValue(null, "ResetPasswordPIN");

	}
}
