/*
 * Requests the bookstore category tree and turns the XML reply into a list of root ModelCategory
 * objects. The constructor fills apiParam, inherited from BaseApi, with the request parameters. On
 * success the reply is logged and parsed by parseResponse, readResponse and the recursive
 * readCategory, and the result is marked failed unless the Response Status attribute is "1".
 * onFinishRequest then runs, after the protected fields have been filled.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.helper.Utils;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookStoreCategories extends BaseApi {
	private static final String TAG = "BookStoreCategories";
	
	
	// response
	protected String RespCode;
	/**
	 * This is the only attribute that decides success; onSuccessRequest compares it with "1".
	 */
	protected String Status;
	protected String AppRegID;
	protected String UserRegID;
	protected String ServerTime;
	protected String Notification;
	// array
	protected ArrayList<ModelCategory> category;
	

	/**
	 * Each argument is stored in apiParam under a key with the same name.
	 */
	public ApiReqBookStoreCategories(Context con,
									 String ServiceID, String AppVersion, String SignOwner, String CategoriesType, 
									 String AppRegID, String UserRegID) {
		super(con);

		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("CategoriesType", CategoriesType);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
	}

	public String getRequestCode() {
		return "reqBookStoreCategories";
	}

	@Override
	protected void onSuccessRequest(String response) {
		// Success is set first and only lowered afterwards, so a parse error or a Status other
		// than "1" both end as 0 and "Failed".
		responseStatus = 1;
		responseNotification = "Success";

		new Utils().splitAndLog(TAG, response);

		parseResponse(response);

		// Example: Status="1" keeps 1 and "Success"; Status="0", or a Response with no Status
		// attribute (null), gives 0 and "Failed".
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
			// Passing null as the encoding lets the parser detect it from the XML declaration or
			// byte order.
			parser.setInput(is, null);
			// Skips any prolog so that the parser sits on the root start tag, which readResponse
			// requires to be Response.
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
		// Recreated on each parse so earlier results never build up; if require throws, the list
		// stays empty.
		category = new ArrayList<ModelCategory>();
	    
	    parser.require(XmlPullParser.START_TAG, null, "Response");

	    RespCode 	 = parser.getAttributeValue(null, "RespCode");
	    Status 		 = parser.getAttributeValue(null, "Status");
	    AppRegID 	 = parser.getAttributeValue(null, "AppRegID");
	    UserRegID 	 = parser.getAttributeValue(null, "UserRegID");
	    ServerTime 	 = parser.getAttributeValue(null, "ServerTime");
	    Notification = parser.getAttributeValue(null, "Notification");
	    
	    // Stops at the first END_TAG at this level, which is </Response>, because readCategory and
	    // skip each consume a child up to its own end tag. Example: Response > Category A >
	    // Category B, plus a sibling Other, yields one root A with B in A.childs; Other is
	    // skipped.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	       
	        if (name.equals("Category")) {
	        	category.add(readCategory(parser, null));
	        }else{
	            skip(parser);
	        }
	    }  
	}
	
	/**
	 * Recurses for each nested Category with itself as parent, so the result mirrors the XML
	 * nesting to any depth, and returns with the parser on this Category's end tag.
	 */
	protected ModelCategory readCategory(XmlPullParser parser, ModelCategory parent) throws IOException, XmlPullParserException {
	    parser.require(XmlPullParser.START_TAG, null, "Category");
	    
	    ModelCategory category = new ModelCategory(parser, parent);
	    
	    // read nested child categories
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        //CATEGORY
	        if (name.equals("Category")) {
	        	category.childs.add(readCategory(parser, category));
	        }else{
	            skip(parser);
	        }
	    }  
	    
	    return category;
	}	
}
