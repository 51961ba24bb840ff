/*
 * Collects the parameters of a book synopsis request into apiParam and reads the status attributes
 * of the XML reply. On success the raw reply is logged, parseResponse reads only the attributes of
 * the Response start tag, and the Status attribute decides responseStatus before onFinishRequest
 * runs; on failure nothing is parsed.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingBookSynopsis extends BaseApi
{
    private static final String TAG = "BookStoreBookSynopsis";

    protected String RespCode;
    protected String Status;
    protected String Notification;
    protected String ServerTime;
    protected String CDataContent;
    protected String CDataMode;

    /**
     * All nine arguments go into apiParam under keys matching their parameter names.
     */
    public ApiReqBookReadingBookSynopsis(Context ctx, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String PublisherID, String BookID, String IsEncryptCompressed, String HTMLBodyInnerOnly)
    {
        super(ctx);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
        this.apiParam.put("PublisherID", PublisherID);
        this.apiParam.put("BookID", BookID);
        this.apiParam.put("IsEncryptCompressed", IsEncryptCompressed);
        this.apiParam.put("HTMLBodyInnerOnly", HTMLBodyInnerOnly);
    }

    @Override
    public String getRequestCode()
    {
        return "reqBookReadingBookSynopsis";
    }

    @Override
    protected void onSuccessRequest(String response)
    {
        // Starts as success and is downgraded when Status is missing or not exactly "1".
        this.responseStatus = 1;
        this.responseNotification = "Success";

        // The whole reply body is written to the debug log before parsing.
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
        // The reply is not parsed, so the attribute fields keep values from any earlier parse.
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
            // A parse error does not touch responseStatus here; the outcome then rests on whatever
            // Status holds, which is null if no earlier parse set it.
            e.printStackTrace();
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
        // Only attributes are read and the parser is left on the Response START_TAG, so any child
        // content or text inside Response is never read.
        parser.require(XmlPullParser.START_TAG, null, "Response");

        // Read Response attribs
        this.RespCode = parser.getAttributeValue(null, "RespCode");
        // Missing attributes are returned as null, and a null Status makes onSuccessRequest report
        // failure.
        this.Status = parser.getAttributeValue(null, "Status");
        this.Notification = parser.getAttributeValue(null, "Notification");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.CDataContent = parser.getAttributeValue(null, "CDataContent");
        this.CDataMode = parser.getAttributeValue(null, "CDataMode");
    }

}
