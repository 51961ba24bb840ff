/*
 * Requests the books linked to one book and turns the XML reply into status strings and a list of
 * ModelBook objects. The constructor fills the inherited apiParam map with the query values.
 * onSuccessRequest calls parseResponse, which puts a pull parser on the root tag and passes it to
 * readResponse; readResponse calls readBook once for each Book child. The Status attribute then
 * decides whether responseStatus ends as 1 or 0, and both callbacks end by calling
 * onFinishRequest.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqAuthorOfThisBookAlsoWrote extends BaseApi{
	
    private static final String TAG = "AuthorOfThisAlsoWrote";
    
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String AvailableBooks;
	protected ArrayList<ModelBook> books;
	
	/**
	 * Each argument goes into apiParam under a key spelled exactly like its parameter name.
	 */
	public ApiReqAuthorOfThisBookAlsoWrote(Context context, String ServiceID, 
			String AppVersion, String SignOwner, String AppRegID, String UserRegID, 
			String PublisherID, String BookID, String OSStore) {
		super(context);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("PublisherID", PublisherID);
		apiParam.put("BookID", BookID);
		apiParam.put("OSStore", OSStore);
	}
	
	@Override
	public String getRequestCode() {
		return "reqAuthorOfThisBookAlsoWrote";
	}
	
	@Override
	protected void onSuccessRequest(String dataResponse) {
		responseStatus = 1;
		responseNotification = "Success";
		// A parse error is reported as failure: parseResponse marks it, or Status stays null for the
		// null branch below.
		parseResponse(dataResponse);
		// Example: Status "1" keeps 1 and "Success". Status "0", or any other text, gives 0 and
		// "Failed". A missing attribute leaves Status null, which also gives 0.
		if(Status != null) {
			if(!Status.equals("1")) {
				responseStatus = 0;
				responseNotification = "Failed";
			}
		} else {
			responseStatus = 0;
			responseNotification = "Failed";
		}
		onFinishRequest();
	}
	
	@Override
	protected void onFailedRequest(String dataResponse) {
		responseStatus = 0;
		responseNotification = "Failed";
		onFinishRequest();
	}
	
	
	
	/**
	 * parse the response xml
	 * @param dataResponse the api response xml in string
	 */
	protected void parseResponse(String dataResponse) {
		XmlPullParser parser = Xml.newPullParser();
		// getBytes uses the platform default charset, and the null encoding passed to setInput
		// lets the parser detect the encoding from the bytes.
		InputStream in = new ByteArrayInputStream(dataResponse.getBytes());
			
		try {
			
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// nextTag skips the prolog and whitespace and stops on the root start tag, which
			// readResponse then requires to be Response.
			parser.nextTag();
			
			readResponse(parser);
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			responseStatus = 0;
			responseNotification = "Failed";
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * read the elements of XML
	 * @param parser the parser on XML
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		// A new list is built on every parse, so books from an earlier reply are replaced, not
		// appended to.
		books = new ArrayList<ModelBook>();
		
		parser.require(XmlPullParser.START_TAG, null, "Response");
		
		// getAttributeValue returns null for an absent attribute, so any of these fields may be
		// null.
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
		AvailableBooks = parser.getAttributeValue(null, "AvailableBooks");
		
		
		// The first END_TAG met here is the closing Response tag, provided readBook and skip leave
		// the parser on each child's end tag.
		while(parser.next() != XmlPullParser.END_TAG) {
			
			if(parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			if(name.equals("Book")) {
				books.add(readBook(parser));
				
			} else {
				skip(parser);
			}
		}
		
	}
	
	
	protected ModelBook readBook(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Book");
		ModelBook book = new ModelBook(parser);
		
		// After ModelBook is built, the next tag must close Book; anything else makes require
		// throw, and parseResponse catches that.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "Book");
		
		return book;
	}
}
