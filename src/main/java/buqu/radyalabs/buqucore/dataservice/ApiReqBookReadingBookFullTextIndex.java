package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * api to get the full text index of a book
 *
 */
public abstract class ApiReqBookReadingBookFullTextIndex extends BaseApi {

    /**
     * The tag is only used to label the logged raw response.
     */
    private static final String TAG = "reqBookFullTextIndex";

	/**
	 * attributes of tag response
	 */
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String CDataContent;
	protected String CDataMode;
	protected String content;
	
	public ApiReqBookReadingBookFullTextIndex(Context context, String ServiceID, 
			String AppVersion, String SignOwner, String AppRegID, String UserRegID, 
			String PublisherID, String BookID, String IsEncryptCompressed) {
		
		super(context);

        apiParam.put("ServiceID", ServiceID);
        apiParam.put("AppVersion", AppVersion);
	    apiParam.put("SignOwner", SignOwner);
        apiParam.put("AppRegID", AppRegID);
        apiParam.put("UserRegID", UserRegID);
        apiParam.put("PublisherID", PublisherID);
        apiParam.put("BookID", BookID);
	    apiParam.put("IsEncryptCompressed", IsEncryptCompressed);
		
	}
	
	/**
	 * @return "reqBookReadingBookFullTextIndex", code of the api
	 */
	@Override
	public String getRequestCode() {
		return "reqBookReadingBookFullTextIndex";
	}

	/**
	 * Override to parse the response data from api after success request 
	 * @param dataResponse the response data of api request in String 
	 */
	@Override
	protected void onSuccessRequest(String dataResponse) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, dataResponse);
        // A parse error marks the request "Failed" in parseResponse, or leaves Status null so the
        // check below does.
        parseResponse(dataResponse);
		
		// Only Status "1" counts as success.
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

	/**
	 * Override for process the api request if has error in request
	 * @param dataResponse the response data of api request in String 
	 */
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
		// Default charset bytes; null encoding lets the parser take it from the document.
		InputStream in = new ByteArrayInputStream(dataResponse.getBytes());
			
		try {
			
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves to the Response start tag that readResponse requires.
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
		// Content is read from the Response tag's text after the attributes, so attributes must be
		// read first while the parser is on the start tag.
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		Notification = parser.getAttributeValue(null, "Notification");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		// CDataContent and CDataMode are kept as raw strings; content is not decoded here.
		CDataContent = parser.getAttributeValue(null, "CDataContent");
		CDataMode = parser.getAttributeValue(null, "CDataMode");
		// reads the text up to the end tag of Response
		content = parser.nextText();
	}
	
}
