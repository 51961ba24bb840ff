package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * api to get the book purchase status
 *
 */
public abstract class ApiReqBookPurchaseStatus extends BaseApi {

    private static final String TAG = "reqBookPurchaseStatus";

	/**
	 * attributes of tag response
	 */
	protected String RespCode;
	protected String Status;
	protected String Notification;
	protected String ServerTime;
	protected String PublisherID;
	protected String BookID;
	protected String Currency;
	protected String BookPriceComplete;
	protected String TotalPages;
	protected String FreePages;
	protected String CurrentDeposit;
	/**
	 * list of tag part in xml to store the status of each part
	 */
	protected ArrayList<ModelPartStatus> partList;
	
	
	public ApiReqBookPurchaseStatus(Context context, String ServiceID, 
			String AppVersion, String SignOwner, String AppRegID, String UserRegID, 
			String PublisherID, String BookID) {
		
		super(context);

        apiParam.put("ServiceID", ServiceID);
        apiParam.put("AppVersion", AppVersion);
        apiParam.put("SignOwner", SignOwner);
        apiParam.put("AppRegID", AppRegID);
        apiParam.put("UserRegID", UserRegID);
        apiParam.put("PublisherID", PublisherID);
        apiParam.put("BookID", BookID);
		
	}
	
	/**
	 * @return "reqBookPurchaseStatus", code of the api
	 */
	@Override
	public String getRequestCode() {
		return "reqBookPurchaseStatus";
	}

	/**
	 * Override to parse the response data from api after success request 
	 * @param dataResponse the response data of api request in String 
	 */
	@Override
	protected void onSuccessRequest(String dataResponse) {
		
        responseStatus = 1;
        responseNotification = "Success";

        // The raw response is logged before parsing so it can be seen even when parsing fails.
        AppUtility.logD(TAG, dataResponse);

        // Any parse failure leaves Status null, so the check below reports "Failed" rather than
        // throwing.
        parseResponse(dataResponse);
		
		// Success needs Status equal to "1"; a missing attribute is treated the same as a failure
		// code.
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
		// Bytes use the default charset; the null encoding in setInput lets the parser pick it
		// from the document.
		InputStream in = new ByteArrayInputStream(dataResponse.getBytes());
			
		try {
			
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Skips to the root start tag, which readResponse requires to be Response.
			parser.nextTag();
			
			readResponse(parser);
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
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
		
		// Rebuilt on every parse so parts from an earlier response are never kept; it is empty
		// when no Part tags arrive.
		partList = new ArrayList<ModelPartStatus>();
		
		parser.require(XmlPullParser.START_TAG, null, "Response");
		
		// All values stay as strings; a missing attribute leaves its field null, so callers must
		// check before converting prices or page counts.
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		Notification = parser.getAttributeValue(null, "Notification");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		PublisherID = parser.getAttributeValue(null, "PublisherID");
		BookID = parser.getAttributeValue(null, "BookID");
		Currency = parser.getAttributeValue(null, "Currency");
		BookPriceComplete = parser.getAttributeValue(null, "BookPriceComplete");
		TotalPages = parser.getAttributeValue(null, "TotalPages");
		FreePages = parser.getAttributeValue(null, "FreePages");
		CurrentDeposit = parser.getAttributeValue(null, "CurrentDeposit");
		
		
		// The loop ends at the Response end tag; every nested element is consumed by readParts or
		// skip.
		while(parser.next() != XmlPullParser.END_TAG) {
			
			if(parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			
			// read array of parts
			if(name.equals("Part")) {
				partList.add(readParts(parser));
				
			} else {
				// Non Part elements are skipped with all their children so the depth stays in
				// step.
				skip(parser);
			}
		}
		
	}
	
	/**
	 * read the tag part in xml
	 * @param parser the parser xml
	 * @return the activation status of part
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	protected ModelPartStatus readParts(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Part");
		// The part status is built only from the Part tag's attributes.
		ModelPartStatus part = new ModelPartStatus(parser);
		
		// A Part holding text or child elements fails the next require and stops the parse.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "Part");
		
		return part;
		
	}

}
