/*
 * Checks an existing registration by email and password and parses a detailed XML reply. The root
 * Response element's attributes supply the status fields and the account fields (Active through
 * Phone). Its AppRegID child elements become a list of ModelAppRegID, and all other child elements
 * are passed to skip. The outcome is decided after parsing from Status, and a parse exception also
 * marks it failed. onFinishRequest is called last.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelAppRegID;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqUserRegistrationExist2 extends BaseApi {
	private static final String TAG = "ApiReqUserRegExist2";
	protected String RespCode, Status, ServerTime, Notification;
	/**
	 * Root attributes of the reply, each null when absent.
	 */
	protected String Active, AppRegID, UserRegID, UserName, UserEmail, Gender, BirthDate, 
		Country, Province, City, Address, Phone;
	/**
	 * Rebuilt on every readResponse call, so it only holds AppRegID children from the latest
	 * reply.
	 */
	protected ArrayList<ModelAppRegID> appRegIDs;
	
	public ApiReqUserRegistrationExist2(Context c, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserEmail, String UserPassword) {
		super(c);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserEmail", UserEmail);
		apiParam.put("UserPassword", UserPassword);
		
	}

	@Override
	public String getRequestCode() {
		return "reqUserRegistrationExist2";
	}

	@Override
	protected void onSuccessRequest(String response) {
		// Prints the whole raw reply in addition to the AppUtility.logD call below.
		System.out.println("RESPONSE SUCCESS : "+response);
		responseStatus = 1;
		responseNotification = "Success";
		AppUtility.logD(TAG, response);
		parseResponse(response);

		// Runs after parseResponse, so a parse error that already set 0 stays a failure even if
		// Status was read as "1".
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
        	// A malformed reply becomes a failure here. An IOException is only printed, and the
        	// outcome then depends on Status alone.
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
		// Created before the require, so the list is empty rather than null if the root check
		// throws.
		appRegIDs = new ArrayList<ModelAppRegID>();
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");

		Active = parser.getAttributeValue(null, "Active");
		AppRegID = parser.getAttributeValue(null, "AppRegID");
		UserRegID = parser.getAttributeValue(null, "UserRegID");
		UserName = parser.getAttributeValue(null, "UserName");
		UserEmail = parser.getAttributeValue(null, "UserEmail");
		Gender = parser.getAttributeValue(null, "Gender");
		BirthDate = parser.getAttributeValue(null, "BirthDate");
		Country = parser.getAttributeValue(null, "Country");
		Province = parser.getAttributeValue(null, "Province");
		City = parser.getAttributeValue(null, "City");
		Address = parser.getAttributeValue(null, "Address");
		Phone = parser.getAttributeValue(null, "Phone");

		// Walks the root's children until the first end tag that next returns directly, normally
		// the closing Response. This relies on each child being consumed through its own end tag
		// by readAppRegID or skip.
		while (parser.next() != XmlPullParser.END_TAG) {
	        // Text and other non-start events between children are passed over.
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        // Only children named AppRegID are collected. For example, three AppRegID children and
	        // one Device child give a list of three.
	        if (parser.getName().equals("AppRegID")) {
		        appRegIDs.add(readAppRegID(parser));
		    } else {
		        // Any other element is handed to skip, so that its end tag does not stop the loop
		        // early.
		        skip(parser);
		    } 
	    }
	}
	
	protected ModelAppRegID readAppRegID(XmlPullParser parser) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, null, "AppRegID");
		// The model reads itself from the parser while it is positioned on the AppRegID start tag.
		ModelAppRegID appRegID = new ModelAppRegID(parser);
		parser.nextTag();
		// Throws unless the constructor's reading leaves the closing AppRegID tag as the next tag,
		// which leaves the list partly filled and marks the request failed.
		parser.require(XmlPullParser.END_TAG, null, "AppRegID");
		return appRegID;
	}
}
