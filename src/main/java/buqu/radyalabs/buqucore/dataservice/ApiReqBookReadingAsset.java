/*
 * Requests one page of the user's reading books and converts the XML reply into paging attributes
 * plus a list of ModelBook entries. The constructor puts page size, page number and ordering into
 * the inherited apiParam map. onSuccessRequest calls parseResponse, which puts a pull parser on
 * the Response root and calls readResponse; readResponse collects a ModelBook from each Book child
 * through readBook. Afterwards the Status attribute sets responseStatus to 1 or 0, and
 * onFinishRequest is called on both the success path and the failure path.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingAsset extends BaseApi{

    private static final String TAG = "reqBookReadingAsset";
	
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String AvailableBooks;
	protected String AvailablePages;
	protected String CurrentPage;
	protected ArrayList<ModelBook> modelBooks;
	
	
	/**
	 * BookPerPage and CurrentPage go into apiParam unchanged as strings; the CurrentPage field is
	 * not set here but from the reply's attribute.
	 */
	public ApiReqBookReadingAsset(Context context, String ServiceID, 
			String AppVersion, String SignOwner, String AppRegID, String UserRegID, 
			String BookPerPage, String CurrentPage, String OrderingMethod) {
		super(context);
		
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("UserRegID", UserRegID);
		apiParam.put("BookPerPage", BookPerPage);
		apiParam.put("CurrentPage", CurrentPage);
		apiParam.put("OrderingMethod", OrderingMethod);
		
	}
	
	@Override
	public String getRequestCode() {
		return "reqBookReadingAsset";
	}

	@Override
	protected void onSuccessRequest(String dataResponse) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, dataResponse);
		// A parse error marks the request failed in parseResponse, or leaves Status null so the
		// check below does.
		parseResponse(dataResponse);
		
		// Status must equal "1" exactly; "0", " 1" or a missing attribute all end as 0 and
		// "Failed".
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
	
	protected void parseResponse(String dataResponse) {
		XmlPullParser parser = Xml.newPullParser();
		// The string is encoded with the platform default charset, and setInput with a null
		// encoding lets the parser detect it.
		InputStream in = new ByteArrayInputStream(dataResponse.getBytes());
			
		try {			
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();			
			readResponse(parser);			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// If the error comes after the Response attributes were read, Status may already be
			// "1", so the check in onSuccessRequest leaves these failure values in place.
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
	
	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// The list is rebuilt on each parse, so entries never carry over from a previous reply.
		modelBooks = new ArrayList<ModelBook>();
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		Notification = parser.getAttributeValue(null, "Notification");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		// These stay strings exactly as sent; for example, AvailablePages "3" is kept as "3", and
		// an absent attribute gives null.
		AvailableBooks = parser.getAttributeValue(null, "AvailableBooks");
		AvailablePages = parser.getAttributeValue(null, "AvailablePages");
		CurrentPage = parser.getAttributeValue(null, "CurrentPage");
		
		// The loop stops at the first END_TAG at this level, which is Response's end tag as long
		// as every child is fully consumed.
		while(parser.next() != XmlPullParser.END_TAG) {			
			if(parser.getEventType() != XmlPullParser.START_TAG)
				continue;			
			String name = parser.getName();			
			// Example: Response holding Book, Info, Book yields two entries; Info is passed to
			// skip.
			if(name.equals("Book")) {
				modelBooks.add(readBook(parser));					
			} else {
				skip(parser);
			}
		}		
	}
	
	protected ModelBook readBook(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Book");
		ModelBook modelBook = new ModelBook(parser);		
		// The next tag must be Book's end tag; otherwise require throws and the whole parse stops
		// at that book.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "Book");
		
		return modelBook;
	}
	
}
