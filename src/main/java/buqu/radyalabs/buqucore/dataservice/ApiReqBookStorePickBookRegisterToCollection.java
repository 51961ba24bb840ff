/*
 * Asks the server to register a chosen book, identified by PublisherID and BookID, to the user's
 * collection. The reply carries no list, only attributes on the root Response element.
 * onSuccessRequest parses those attributes and reports success only when Status is "1", then calls
 * onFinishRequest.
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

public abstract class ApiReqBookStorePickBookRegisterToCollection extends BaseApi {
	private static final String TAG = "PickBookToCollection";
	
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	
	
	/**
	 * Each argument becomes a same-named entry in apiParam; PublisherID and BookID name the book
	 * to add.
	 */
	public ApiReqBookStorePickBookRegisterToCollection(Context con,
			String ServiceID, String AppVersion, String SignOwner, String AppRegID,
			String UserRegID, String PublisherID, String BookID) {
		super(con);
		
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("PublisherID", PublisherID);
		apiParam.put("BookID", BookID);
	}
		
	@Override
	public String getRequestCode() {
		return "reqBookStorePickBookRegisterToCollection";
	}

	@Override
	protected void onSuccessRequest(String response) {
		responseStatus = 1;
		responseNotification = "Success";
		
				
		AppUtility.logD(TAG, response);
		
		parseResponse(response);
		
		// parseResponse here leaves responseStatus alone on exceptions, so this comparison alone
		// turns a reply without a readable Status into "Failed".
		if(Status==null || !Status.equals("1")){
			responseStatus = 0;
			responseNotification = "Failed";
		}
		
		onFinishRequest();
		return;
	}
	

	@Override
	protected void onFailedRequest(String response) {
		responseStatus = 0;
		responseNotification = "Failed";
		
		onFinishRequest();
	}
	
	protected void parseResponse(String response){
		XmlPullParser parser = Xml.newPullParser();
		
		InputStream is = new ByteArrayInputStream(response.getBytes());
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);
			parser.nextTag();
			readResponse(parser);
			
		} catch (XmlPullParserException e) {
			// No status is set here; the Status check in onSuccessRequest then decides the
			// outcome.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{is.close();}catch (IOException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Reads the root's attributes and never moves past the Response start tag, so any child
	 * elements in the reply are ignored.
	 */
	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
	    
	    parser.require(XmlPullParser.START_TAG, null, "Response");

	    RespCode 	 = parser.getAttributeValue(null, "RespCode");
	    Status 		 = parser.getAttributeValue(null, "Status");
	    Notification = parser.getAttributeValue(null, "Notification");
	    ServerTime	 = parser.getAttributeValue(null, "ServerTime");
	}
}
