/*
 * Requests the bookstore front page and parses the XML reply into a tree of ModelCategory objects
 * whose nodes can also hold ModelBook entries. The request parameters go into apiParam in the
 * constructor. onSuccessRequest logs the reply and runs parseResponse, readResponse, readCategory
 * and readBook in turn. It then reports failure when Status is not "1" and calls onFinishRequest.
 * Any Book or Category element outside a Category is skipped.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookStoreFrontstore extends BaseApi {
	// response
	protected String RespCode;
	protected String Status;
	protected String AppRegID;
	protected String UserRegID;
	protected String ServerTime;
	protected String Notification; 
	private	static final String TAG = "BookStoreFrontstore";
	// array
	protected ArrayList<ModelCategory> category;

	/**
	 * The argument order differs from the request's key order; OSStore and CategoriesType come
	 * last here.
	 */
	public ApiReqBookStoreFrontstore(Context con,
			String ServiceID, String AppVersion, String SignOwner, String AppRegID,  
			String UserRegID, String CategoriesType, String OSStore) {
		super(con);
		
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("OSStore", OSStore);
		apiParam.put("CategoriesType", CategoriesType);
	}

	public String getRequestCode() {
		return "reqBookStoreFrontstore";
	}

	@Override
	protected void onSuccessRequest(String response) {
		responseStatus = 1;
		responseNotification = "Success";

		AppUtility.logD(TAG, response);
		
		parseResponse(response);
		
		// An XmlPullParserException has already set 0 and "Failed", and this check never sets it
		// back to 1.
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
			// Lands on the root start tag, skipping any prolog and whitespace.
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
		// Starts a fresh list on each parse; only top-level Category elements are added here, and
		// their nested ones are added by readCategory.
		category = new ArrayList<ModelCategory>();
	    
	    parser.require(XmlPullParser.START_TAG, null, "Response");

	    RespCode 	 = parser.getAttributeValue(null, "RespCode");
	    Status 		 = parser.getAttributeValue(null, "Status");
	    AppRegID 	 = parser.getAttributeValue(null, "AppRegID");
	    UserRegID 	 = parser.getAttributeValue(null, "UserRegID");
	    ServerTime 	 = parser.getAttributeValue(null, "ServerTime");
	    Notification = parser.getAttributeValue(null, "Notification");
	    
	    // Ends on </Response>, because each child is consumed up to its own end tag before the
	    // next call to next.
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
	 * Sorts each child element: a Category recurses with this node as parent and goes into childs,
	 * a Book goes into books, and anything else is skipped. Example: Category X holding Book 1,
	 * Category Y and Book 2 gives X.books = [1, 2] and X.childs = [Y].
	 */
	protected ModelCategory readCategory(XmlPullParser parser, ModelCategory parent) throws IOException, XmlPullParserException {
	    parser.require(XmlPullParser.START_TAG, null, "Category");
	    
	    ModelCategory category = new ModelCategory(parser, parent);
	    
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if (name.equals("Category")) {
	        	category.childs.add(readCategory(parser, category));
	        }else if (name.equals("Book")) {
	        	category.books.add(readBook(parser));
	        }else{
	            skip(parser);
	        }
	    }  
	    
	    return category;
	}

	/**
	 * ModelBook is built while the parser is on the Book start tag. The following nextTag must
	 * reach </Book>, so a Book with child elements fails require, and non-whitespace text makes
	 * nextTag throw. Either way the exception ends the whole parse as "Failed".
	 */
	protected ModelBook readBook(XmlPullParser parser) throws IOException, XmlPullParserException {
	    parser.require(XmlPullParser.START_TAG, null, "Book");
	    
	    ModelBook book = new ModelBook(parser);
	    
	    parser.nextTag();
	    
	    parser.require(XmlPullParser.END_TAG, null, "Book");
        
	    return book;
	}
}
