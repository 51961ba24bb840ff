/*
 * Requests details for one book and reads them all from a single Response element. Its attributes
 * fill the status strings and BookWidth and BookHeight, and the same start tag is passed to
 * ModelBook to build the book. onSuccessRequest calls parseResponse, which runs readResponse and
 * then readBook. The Status attribute then sets responseStatus to 1 or 0, and onFinishRequest ends
 * both callbacks.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingBookDetailInfo extends BaseApi {

    private static final String TAG = "ReadingBookDetailInfo";
	
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String BookWidth;
	protected String BookHeight;
	protected ModelBook book;
	
	
	/**
	 * Each argument is stored in apiParam under a key named like its parameter.
	 */
	public ApiReqBookReadingBookDetailInfo(Context context, String ServiceID, 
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
		return "reqBookReadingBookDetailInfo";
	}

	@Override
	protected void onSuccessRequest(String dataResponse) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, dataResponse);
		// A parse failure marks the request "Failed" in parseResponse, or leaves Status null so the
		// check below does.
		parseResponse(dataResponse);
		
		// Example: Status "1" keeps 1 and "Success"; any other value, or a null Status, gives 0
		// and "Failed".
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
		// The platform default charset encodes the string, and the null encoding in setInput lets
		// the parser detect it.
		InputStream in = new ByteArrayInputStream(dataResponse.getBytes());
			
		try {			
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();			
			readResponse(parser);			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Status may already be "1" if the error came after the attributes were read; these
			// failure values then remain after the check in onSuccessRequest.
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
		// There is no child loop here: everything comes from the Response tag's attributes, and
		// getAttributeValue gives null for any that are missing.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
		BookWidth = parser.getAttributeValue(null, "BookWidth");
		BookHeight = parser.getAttributeValue(null, "BookHeight");
		// The parser still sits on the Response start tag at this point, which is why readBook
		// requires Response rather than Book.
		book = readBook(parser);
	}
	
	// the book data is carried by the attributes of the Response tag itself
	protected ModelBook readBook(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Response");
		ModelBook modelBook = new ModelBook(parser);
		// The next tag must be Response's end tag, so a child element inside Response makes
		// require throw, and parseResponse catches it.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "Response");
		return modelBook;
	}
}
