/*
 * Builds a profile-update request by storing the caller's twelve values in apiParam under server
 * field names, then reads the server's XML reply into fields. On success the reply is parsed into
 * RespCode, Status, UserRegID, ServerTime and Notification. responseStatus stays 1 only when
 * Status is exactly "1". Both the success path and the failure path end in onFinishRequest, once
 * the status fields are set.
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

public abstract class ApiReqUpdateUserProfile extends BaseApi {
	private static final String TAG = "reqUpdateUserProfile";
	/**
	 * Each field holds one attribute of the root Response element. It stays null when that
	 * attribute is absent or when parsing stops before reaching it.
	 */
	protected String RespCode, Status, UserRegID, ServerTime, Notification;
	
	public ApiReqUpdateUserProfile(Context c, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID
			, String UserEmail, String UserName, String Address, String Gender, String BirthDate, String Country, String City) {
		super(c);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("UserEmail", UserEmail);
		apiParam.put("UserName", UserName);
		apiParam.put("Address", Address);
		apiParam.put("Gender", Gender);
		apiParam.put("BirthDate", BirthDate);
		apiParam.put("Country", Country);
		apiParam.put("City", City);
	}

	@Override
	public String getRequestCode() {
		return TAG;
	}

	@Override
	protected void onSuccessRequest(String response) {
		// Starts as success and is downgraded below. For example, Status "0" or a missing Status
		// (null) both end as 0 and "Failed".
		responseStatus = 1;
		responseNotification = "Success";
		AppUtility.logD(TAG, response);
		parseResponse(response);
		// The null test comes first so that a reply without Status counts as a failure instead of
		// throwing.
		if(Status == null || !Status.equals("1")){
			responseStatus = 0;
			responseNotification = "Failed";
		}
		onFinishRequest();
	}
	
	protected void parseResponse(String response){
		XmlPullParser parser = Xml.newPullParser();
		// getBytes uses the platform default charset. The null encoding passed to setInput lets
		// the parser detect the encoding from the bytes.
		InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // Skips leading whitespace to reach the root tag. Other text, or no tag at all,
            // throws; the exception is only printed, the fields stay null, and the Status check
            // then reports failure.
            parser.nextTag();
            readResponse(parser);
        }catch (XmlPullParserException e){
        	e.printStackTrace();
        }catch (IOException e){
        	e.printStackTrace();
        }finally {
            try {
            	stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	protected void onFailedRequest(String response) {
		responseStatus = 0;
		responseNotification = "Failed";
		onFinishRequest();
	}
	
	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException{
		// Throws unless the root is a Response start tag. A null namespace matches because
		// namespace processing is turned off.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		UserRegID = parser.getAttributeValue(null, "UserRegID");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
	}
}
