/*
 * Submits a new user registration, with thirteen values placed in apiParam, and parses the XML
 * reply. The reply's root Response attributes fill ten fields, among them AppRegID, UserRegID,
 * location values and Active. onSuccessRequest prints and logs the reply, parses it, and then
 * keeps success only when Status equals "1". onFailedRequest prints the reply and marks failure.
 * Both paths finish with onFinishRequest.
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

public abstract class ApiReqUserRegistrationNew extends BaseApi {
	private static final String TAG = "reqUserRegistrationNew";
	/**
	 * Filled from the reply's root attributes. Province is read from the reply even though the
	 * request does not send it.
	 */
	protected String RespCode, Status, AppRegID, UserRegID, ServerTime, Country, Province, City, Notification, Active;

	/**
	 * UserPassword and Phone appear here but are not sent by the profile-update request.
	 */
	public ApiReqUserRegistrationNew(Context c, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserEmail,
			String UserPassword, String UserName, String Phone, String Address, String Gender, String BirthDate, String Country, String City) {
		super(c);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserEmail", UserEmail);
		apiParam.put("UserPassword", UserPassword);
		apiParam.put("UserName", UserName);
		apiParam.put("Phone", Phone);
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
		responseStatus = 1;
		// Prints the raw reply before it is parsed.
		System.out.println("ApiReqUserRegistrationNew SUCCEED : "+response);
		responseNotification = "Success";
		AppUtility.logD(TAG, response);
		parseResponse(response);
		// A parse error leaves Status null, so this check alone turns it into a failure.
		if(Status == null || !Status.equals("1")){
			responseStatus = 0;
			responseNotification = "Failed";
		}
		onFinishRequest();
	}

	@Override
	protected void onFailedRequest(String response) {
		// Prints whatever body the failure path received, then marks failure without parsing it.
		System.out.println("ApiReqUserRegistrationNew FAILED : "+response);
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
		// Once this require passes, the remaining reads cannot throw, so either every field is set
		// or none is.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		AppRegID = parser.getAttributeValue(null, "AppRegID");
		UserRegID = parser.getAttributeValue(null, "UserRegID");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Country = parser.getAttributeValue(null, "Country");
		Province = parser.getAttributeValue(null, "Province");
		City = parser.getAttributeValue(null, "City");
		Notification = parser.getAttributeValue(null, "Notification");
		// Active is read from the reply's root attributes.
		Active = parser.getAttributeValue(null, "Active");
	}
}
