/*
 * Sends login credentials via apiParam and reads the XML reply's root attributes into RespCode,
 * Status, ServerTime and Notification. onSuccessRequest parses first and then decides the outcome
 * from Status, so the parsed fields must be set before onFinishRequest runs. The failure path
 * skips parsing and leaves the fields as they were.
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

public abstract class ApiReqUserLogin extends BaseApi {
	private static final String TAG = "reqUserLogin";
	/**
	 * Filled only from attributes of the root Response element, and null for any attribute the
	 * reply omits.
	 */
	protected String RespCode, Status, ServerTime, Notification;
	
	public ApiReqUserLogin(Context c, String ServiceID, String AppVersion, String SignOwner, String AppRegID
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
		return TAG;
	}

	@Override
	protected void onSuccessRequest(String response) {
		// Success is assumed here and then revoked unless Status equals "1"; a reply with Status
		// "2" ends as 0 and "Failed".
		responseStatus = 1;
		responseNotification = "Success";
		AppUtility.logD(TAG, response);
		parseResponse(response);
		if(Status == null || !Status.equals("1")){
			responseStatus = 0;
			responseNotification = "Failed";
		}
		onFinishRequest();
	}
	
	@Override
	protected void onFailedRequest(String response) {
		// The response body is not parsed on this path, so the attribute fields keep their earlier
		// values.
		responseStatus = 0;
		responseNotification = "Failed";
		onFinishRequest();
	}

	protected void parseResponse(String response){
		XmlPullParser parser = Xml.newPullParser();
		// The parser reads this byte stream. The finally block closes it whether or not parsing
		// succeeds.
		InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // Positions the parser on the first tag so that readResponse can require it to be
            // Response.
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
		// A mismatched root throws. The exception is caught in parseResponse, leaving Status null,
		// which onSuccessRequest turns into a failure.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
	}
}
