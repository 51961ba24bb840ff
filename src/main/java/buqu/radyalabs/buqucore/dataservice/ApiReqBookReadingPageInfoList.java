/*
 * Builds a page-information request for one book and turns the XML reply into a list of ModelPage
 * objects plus the root element's string attributes. The constructor fills apiParam. When a reply
 * arrives, onSuccessRequest runs parseResponse, which moves to the root and hands it to
 * readResponse, which calls readPage once per Page child. Parsed values go into protected fields,
 * and these are set before onFinishRequest runs. The outcome is Success only when parsing raises
 * no XmlPullParserException and the Status attribute equals "1".
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelPage;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingPageInfoList extends BaseApi{

    private static final String TAG = "BookReadingPageInfoList";

    //Response Attribute
    protected String RespCode;
    /**
     * Compared with "1" in onSuccessRequest; a missing attribute leaves it null, which counts as
     * failure.
     */
    protected String Status;
    protected String ServerTime;
    protected String Notification;
    /**
     * Kept exactly as the server sends it and never checked against the number of Page elements
     * parsed into pages.
     */
    protected String PageCount;

    //Response Child Node
    protected ArrayList<ModelPage> pages;


    /**
     * Each argument is stored under the key of the same name; nothing is validated here.
     */
    public ApiReqBookReadingPageInfoList(Context context, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String PublisherID, String BookID) {
        super(context);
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
        return "reqBookReadingPageInfoList";
    }

    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // Only the exact string "1" keeps success, so "0", "true" or null all end as Failed.
        // Status is null when parsing stopped before the root's attributes were read. This check
        // only lowers the status, so a parse error caught in parseResponse stays Failed even if
        // Status was "1".
        if(Status==null||Status.equals("1")==false){
            responseStatus = 0;
            responseNotification = "Failed";
        }
        onFinishRequest();
    }

    @Override
    protected void onFailedRequest(String response) {
        responseStatus = 0;
        responseNotification = "Failed";
        onFinishRequest();
    }

    protected void parseResponse(String xmlString){
        XmlPullParser parser = Xml.newPullParser();
        InputStream stream =
                new ByteArrayInputStream(xmlString.getBytes());
        try {
            try {
                // auto-detect the encoding from the stream
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                // nextTag moves past the prolog and whitespace to the root start tag, which
                // readResponse then requires to be Response.
                parser.nextTag();
                readResponse(parser);
            } finally {
                stream.close();
            }
        }catch(XmlPullParserException parseException){
            // Any require mismatch in readResponse or readPage also ends here, so a wrongly shaped
            // reply is reported as Failed; an IOException below is only printed and leaves the
            // status unchanged.
            parseException.printStackTrace();
            responseStatus = 0;
            responseNotification = "Failed";
        }
        catch(IOException ioException){
            ioException.printStackTrace();
        }
    }

    protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // A fresh empty list is made on every parse, before the root check, so a reply whose root
        // is not Response leaves pages empty rather than holding an earlier result.
        pages = new ArrayList<ModelPage>();
        parser.require(XmlPullParser.START_TAG, null, "Response");
        this.RespCode = parser.getAttributeValue(null,"RespCode");
        this.Status = parser.getAttributeValue(null,"Status");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.Notification = parser.getAttributeValue(null, "Notification");
        this.PageCount = parser.getAttributeValue(null, "PageCount");

        // The loop stops at the first END_TAG that next() reports, and text between children is
        // ignored. readPage leaves the parser on </Page>, so for Page children that END_TAG is
        // </Response>; other elements go to skip. Example: <Response Status="1"
        // PageCount="2"><Page/><Page/></Response> gives two pages.
        while (parser.next() != XmlPullParser.END_TAG)if(parser.getEventType()==XmlPullParser.START_TAG){
            String name = parser.getName();
            if (name.equals("Page")){
                ModelPage page = readPage(parser);
                pages.add(page);
            }else{
                skip(parser);
            }
        }
    }

    protected ModelPage readPage(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Whatever the ModelPage constructor reads, the next tag after it must be </Page>; a Page
        // child element left unread makes the second require throw and fails the whole reply.
        parser.require(XmlPullParser.START_TAG, null, "Page");
        ModelPage page = new ModelPage(parser);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Page");
        return page;
    }
}
