/*
 * Collects the parameters of a TOC request into apiParam, keeping BookID on the object as well,
 * and parses the XML reply. readResponse reads the status attributes of the Response element and
 * then its text content into TOCString. The Status attribute settles responseStatus after parsing,
 * and onFinishRequest runs last on both the success and failure paths.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelTOC;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingBookTOC extends BaseApi
{
    private static final String TAG = "reqBookReadingBookTOC";

    protected String   ServerTime;

    protected String RespCode;

    protected String Status;

    protected String Notification;

    protected String CDataContent;

    protected String CDataMode;

    protected String TOCString;
    protected ModelTOC TOC;

    /**
     * Copy of the BookID argument held on the object; the same value is also put into apiParam.
     */
    protected String BookID;


    /**
     * All eight arguments go into apiParam under keys matching their parameter names.
     */
    public ApiReqBookReadingBookTOC(Context ctx, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String PublisherID, String BookID, String IsEncryptCompressed)
    {
        super(ctx);
        this.BookID = BookID;
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
        this.apiParam.put("PublisherID", PublisherID);
        this.apiParam.put("BookID", BookID);
        this.apiParam.put("IsEncryptCompressed", IsEncryptCompressed);
    }

    @Override
    public String getRequestCode()
    {
        return "reqBookReadingBookTOC";
    }

    @Override
    protected void onSuccessRequest(String response)
    {
        // Starts as success; after parsing, a Status that is missing or not exactly "1" turns it
        // into 0 and "Failed".
        this.responseStatus = 1;
        this.responseNotification = "Success";

        // The raw reply is written to the debug log before parsing.
        AppUtility.logD(TAG, response);

        // Parse
        parseResponse(response);

        // Read Response Data status
        if (this.Status == null || !this.Status.equals("1"))
        {
            this.responseStatus = 0;
            this.responseNotification = "Failed";
        }

        onFinishRequest();
    }

    @Override
    protected void onFailedRequest(String response)
    {
        // The reply is not parsed, so TOCString and the attributes keep their earlier values.
        this.responseStatus = 0;
        this.responseNotification = "Failed";

        onFinishRequest();
    }


    protected void parseResponse(String xmlStr)
    {
        XmlPullParser parser = Xml.newPullParser();
        InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            readResponse(parser);
        } catch (XmlPullParserException e) {
            // A nextText failure lands here too, so a Response holding child elements ends as
            // failed.
            e.printStackTrace();
            responseStatus = 0;
            responseNotification = "Failed";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, null, "Response");

        // Read Response attribs
        this.RespCode = parser.getAttributeValue(null, "RespCode");
        this.Status = parser.getAttributeValue(null, "Status");
        this.Notification = parser.getAttributeValue(null, "Notification");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.CDataContent = parser.getAttributeValue(null, "CDataContent");
        // The parser is still on the Response START_TAG, which nextText below needs: Response must
        // hold only text, with CDATA included because next reports it as TEXT, an empty Response
        // gives an empty string, and a child element throws.
        this.CDataMode = parser.getAttributeValue(null, "CDataMode");

        // Getting TOC from here
        this.TOCString = parser.nextText();
    }

}
