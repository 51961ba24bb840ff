/*
 * Requests a user's profile and parses the XML reply. The root Response element's attributes fill
 * the status fields, and a ModelUser is built from that same element. A parse error is recorded as
 * a failure inside parseResponse. onSuccessRequest then applies the Status check, which can only
 * keep or lower the outcome, never raise it back. onFinishRequest is called last on both paths.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqUserProfileInfo extends BaseApi {
	private static final String TAG = "ApiReqUserProfileInfo";
	protected String RespCode, Status, ServerTime, Notification;
	/**
	 * Stays null when parsing fails before readUser returns.
	 */
	protected ModelUser user; 
	
	public ApiReqUserProfileInfo(Context c, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID) {
		super(c);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
	}

	@Override
	public String getRequestCode() {
		return "reqUserProfileInfo";
	}

	@Override
	protected void onSuccessRequest(String response) {
		responseStatus = 1;
		responseNotification = "Success";
		AppUtility.logD(TAG, response);
		parseResponse(response);
		// If parseResponse already set 0 after a parse error, a Status of "1" read earlier does
		// not restore success, because this check only downgrades.
		if(Status == null || !Status.equals("1")){
			responseStatus = 0;
			responseNotification = "Failed";
		}
		onFinishRequest();
	}

	@Override
	protected void onFailedRequest(String response) {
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
            parser.nextTag();
            readResponse(parser);
        }catch (XmlPullParserException e){
        	e.printStackTrace();
        	// Marks the request failed on malformed XML. An IOException, by contrast, is only
        	// printed.
        	responseStatus = 0;
        	responseNotification = "Failed";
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
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");

		// Must run after the attribute reads, because it moves the parser off the Response start
		// tag.
		user = readUser(parser);
	}
	
	protected ModelUser readUser(XmlPullParser parser) throws IOException, XmlPullParserException{
		// Passes because the parser has not moved since readResponse's own require.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		// ModelUser reads the user from the parser while it is positioned on the Response start
		// tag.
		ModelUser user = new ModelUser(parser);
		parser.nextTag();
		// Throws unless the tag after the constructor's reading is the closing Response tag, which
		// makes parseResponse mark a failure.
		parser.require(XmlPullParser.END_TAG, null, "Response");
		return user;
	}
}
