/*
 * Sends a login-verification request whose six parameters go into apiParam, then parses the XML
 * reply. The reply's root Response attributes fill RespCode, Status, AppRegID, UserRegID,
 * ServerTime and Notification. The final outcome is decided only after parsing, from whether
 * Status equals "1", and onFinishRequest is called last on both paths.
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

public abstract class ApiReqUserLoginVerification extends BaseApi {
	/**
	 * Used only as the log tag; the request code returned by getRequestCode is a different string.
	 */
	private static final String TAG = "UserLoginVerification";
	/**
	 * AppRegID and UserRegID here are values returned by the server, separate from the constructor
	 * arguments of the same names.
	 */
	protected String RespCode, Status, AppRegID, UserRegID, ServerTime, Notification;
	
	public ApiReqUserLoginVerification(Context c, String ServiceID, String AppVersion, String SignOwner, String AppRegID
			, String UserRegID, String UserPassword) {
		super(c);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("UserPassword", UserPassword);
	}

	@Override
	public String getRequestCode() {
		// Returns a literal rather than TAG, so changing TAG does not change the request code.
		return "reqUserLoginVerification";
	}

	@Override
	protected void onSuccessRequest(String response) {
		responseStatus = 1;
		responseNotification = "Success";
		AppUtility.logD(TAG, response);
		parseResponse(response);
		// A missing Status (null) or any value other than "1" sets the outcome to 0 and "Failed".
		if(Status == null || !Status.equals("1")){
			responseStatus = 0;
			responseNotification = "Failed";
		}
		onFinishRequest();
	}
	
	@Override
	protected void onFailedRequest(String response) {
		// No parsing happens here, so the fields from a previous reply, if any, remain.
		responseStatus = 0;
		responseNotification = "Failed";
		onFinishRequest();
	}

	protected void parseResponse(String response){
		XmlPullParser parser = Xml.newPullParser();
		InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // Advances past whitespace to the root tag. Non-whitespace text first throws
            // XmlPullParserException, which is caught below.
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
	
	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException{
		// Only attributes of the root are read; any child elements are not visited.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		AppRegID = parser.getAttributeValue(null, "AppRegID");
		UserRegID = parser.getAttributeValue(null, "UserRegID");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
	}
}
