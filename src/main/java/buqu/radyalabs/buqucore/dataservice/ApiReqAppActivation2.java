/*
 * Builds the same activation parameters, PIN included, and reads the status, registration IDs and
 * server time from the attributes of the reply's root Response element. After parsing, a Status
 * other than "1" turns the assumed success into failure. A failed transport skips parsing
 * entirely. Both outcomes then call onFinishRequest.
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

public abstract class ApiReqAppActivation2 extends BaseApi {
	private static final String TAG = "reqAppActivation2";
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String UserRegID;
	protected String AppRegID;

	public ApiReqAppActivation2(Context context, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String Pin, String AppRegIDToDeactivate) {
		super(context);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("Pin", Pin);
		apiParam.put("AppRegIDToDeactivate", AppRegIDToDeactivate);
	}

	@Override
	public String getRequestCode() {
		return "reqAppActivation";
	}

	@Override
	protected void onSuccessRequest(String res) {
		this.responseStatus = 1;
		this.responseNotification="Success";
		AppUtility.logD(TAG, res);

		// XML and IO errors are printed but not turned into a status here. A Status that was never
		// read remains null, which the check below treats as failure.
		this.parseResponse(res);

		if (Status == null || !Status.equals("1")) {
			this.responseStatus = 0;
			this.responseNotification="Failed";
		}

		onFinishRequest();
	}

	@Override
	protected void onFailedRequest(String res) {
		// No parsing happens on failure, so fields from any earlier reply are left untouched.
		this.responseStatus = 0;
		this.responseNotification="Failed";

		onFinishRequest();
	}

	protected void parseResponse(String res) {
		XmlPullParser parser = Xml.newPullParser();
		InputStream in = new ByteArrayInputStream(res.getBytes());
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in,null);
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

	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException{
		// Only the root's attributes are read; the parser stays on the start tag and ignores any
		// content of Response. Missing attributes become null.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		AppRegID = parser.getAttributeValue(null, "AppRegID");
		UserRegID = parser.getAttributeValue(null, "UserRegID");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
	}

}
