/*
 * Requests rating information and a page of comments for one book, and parses the reply into a
 * ModelRating summary plus a list of ModelComment objects. The constructor fills apiParam,
 * including the paging values. onSuccessRequest logs and parses the reply, marks failure unless
 * Status is "1", and then calls onFinishRequest. readResponse reads the root attributes, builds
 * the rating, and then collects the Comment elements.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelComment;
import buqu.radyalabs.buqucore.model.apiresponse.ModelRating;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookstoreBookRatingInfo extends BaseApi {
	// response
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String TotalRaters;
	// rating summary
	protected ModelRating rating;
	// array
	protected ArrayList<ModelComment> comments;

	private static final String TAG = "BookRatingInfo";
	
	/**
	 * CommentPerPage and CurrentPage are passed to the request as given, as strings, to choose
	 * which page of comments comes back.
	 */
	public ApiReqBookstoreBookRatingInfo(Context con,
										 String ServiceID, String AppVersion, String SignOwner, String AppRegID,
										 String UserRegID, String PublisherID, String BookID, String CommentPerPage,
										 String CurrentPage) {
		super(con);
		
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("PublisherID", PublisherID);
		apiParam.put("BookID", BookID);
		apiParam.put("CommentPerPage", CommentPerPage);
		apiParam.put("CurrentPage", CurrentPage);
	}

	public String getRequestCode() {
		return "reqBookstoreBookRatingInfo";
	}

	@Override
	protected void onSuccessRequest(String response) {
		responseStatus = 1;
		responseNotification = "Success";

		AppUtility.logD(TAG, response);
		
		parseResponse(response);
		
		// Any XmlPullParserException during parsing has already set 0 and "Failed", which this
		// check does not undo.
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
			// Moves to the root start tag so that readResponse can require Response.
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
		// A new list on each parse; it stays empty when the reply has no Comment elements.
		comments = new ArrayList<ModelComment>();
	    
	    parser.require(XmlPullParser.START_TAG, null, "Response");

	    RespCode 	 = parser.getAttributeValue(null, "RespCode");
	    Status 		 = parser.getAttributeValue(null, "Status");
	    ServerTime 	 = parser.getAttributeValue(null, "ServerTime");
	    Notification = parser.getAttributeValue(null, "Notification");
	    TotalRaters  = parser.getAttributeValue(null, "TotalRaters");
	    
	    // Called while the parser is still on the Response start tag, before the comment loop. The
	    // loop then carries on from wherever ModelRating leaves the parser.
	    rating = readRating(parser);
	    
	    // Ends at the first END_TAG at this level, expected to be </Response>, because readComment
	    // and skip each consume a child up to its own end tag.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	       
	        if (name.equals("Comment")) {
	        	comments.add(readComment(parser));
	        }else{
	            skip(parser);
	        }
	    }  
	}
	
	/**
	 * Does no require check of its own; it takes whatever element the parser is on at the moment
	 * of the call.
	 */
	protected ModelRating readRating(XmlPullParser parser) throws IOException, XmlPullParserException {
	    
	    ModelRating rate = new ModelRating(parser);

	    return rate;
	}
	
	/**
	 * The next tag after the Comment start tag must be </Comment>, so each Comment is expected to
	 * be an empty element with attributes only. Otherwise the resulting exception ends the parse
	 * as "Failed".
	 */
	protected ModelComment readComment(XmlPullParser parser) throws IOException, XmlPullParserException {
	    parser.require(XmlPullParser.START_TAG, null, "Comment");
	    
	    ModelComment comm = new ModelComment(parser);
	    
	    parser.nextTag();
	    
	    parser.require(XmlPullParser.END_TAG, null, "Comment");
	    
	    return comm;
	}
}
