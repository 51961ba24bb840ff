/*
 * Requests the bookstore's publisher list and parses the XML reply into ModelPublisher objects.
 * The constructor puts the request parameters into apiParam. onSuccessRequest logs the reply,
 * parses it through parseResponse, readResponse and readPublisher, and marks failure unless Status
 * is "1". Afterwards onFinishRequest runs with the publisher list and the count attributes filled
 * in.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelPublisher;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookStorePublisherList extends BaseApi {
	// response
	protected String RespCode;
	protected String Status;
	protected String AppRegID;
	protected String UserRegID;
	protected String ServerTime;
	protected String Notification;
	/**
	 * Kept as the raw attribute strings, with no numeric conversion; null when the reply omits
	 * them.
	 */
	protected String AvailablePublishers;
	protected String AvailableBooks;
	// Array
	protected ArrayList<ModelPublisher> publisher;

	private static final String TAG = "BookRatingInfo";	
			

	/**
	 * Each argument is stored in apiParam under the same name.
	 */
	public ApiReqBookStorePublisherList(Context con, String ServiceID,
			String AppVersion, String SignOwner, String AppRegID, String UserRegID) {
		super(con);
		
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
	}

	public String getRequestCode() {
		return "reqBookStorePublisherList";
	}

	@Override
	protected void onSuccessRequest(String response) {
		responseStatus = 1;
		responseNotification = "Success";	

		AppUtility.logD(TAG, response);
		
		// parsing xml
		parseResponse(response);
		
		// If parsing already failed, responseStatus stays 0 whatever Status holds.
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
			// Positions the parser on the root start tag for the require in readResponse.
			parser.nextTag();
			readResponse(parser);
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			responseStatus = 0;
			responseNotification = "Failed";
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{is.close();}catch (IOException e) {e.printStackTrace();}
		}
	}
	
	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Made fresh on each parse; a reply with no Publisher elements leaves it empty rather than
		// null.
		publisher = new ArrayList<ModelPublisher>();
	    
	    parser.require(XmlPullParser.START_TAG, null, "Response");
	
	    RespCode 			  = parser.getAttributeValue(null, "RespCode");
	    Status 				  = parser.getAttributeValue(null, "Status");
	    ServerTime 			  = parser.getAttributeValue(null, "ServerTime");
	    Notification 		  = parser.getAttributeValue(null, "Notification");
	    AvailablePublishers    = parser.getAttributeValue(null, "AvailablePublishers");
	    AvailableBooks		  = parser.getAttributeValue(null, "AvailableBooks");
	    
	    // Returns at </Response>, since each child is consumed up to its own end tag; only
	    // Publisher elements are kept, and anything else goes to skip.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	
	        if (name.equals("Publisher")) {
	        	publisher.add(readPublisher(parser));
	        }else{
	            skip(parser);
	        }
	    }  
	}
	
	/**
	 * Builds the publisher while the parser is on its start tag. The next tag must be
	 * </Publisher>, so a Publisher with nested elements or non-whitespace text throws, and the
	 * whole parse ends as "Failed". Example: an empty Publisher element with attributes passes.
	 */
	protected ModelPublisher readPublisher(XmlPullParser parser) throws IOException, XmlPullParserException {
	    parser.require(XmlPullParser.START_TAG, null, "Publisher");
	    
	    ModelPublisher pub = new ModelPublisher(parser);
	    
	    parser.nextTag();
	    
	    parser.require(XmlPullParser.END_TAG, null, "Publisher");
	    
	    return pub;
	}
}
