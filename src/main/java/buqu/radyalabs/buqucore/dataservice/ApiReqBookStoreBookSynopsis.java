/*
 * Fetches a book's synopsis and keeps the text body of the reply's Response element as content,
 * along with the root attributes. The constructor fills apiParam, including HTMLBodyInnerOnly and
 * IsEncryptCompressed. onSuccessRequest parses the reply through parseResponse and readResponse,
 * then checks Status before calling onFinishRequest. content is stored exactly as the parser
 * returns it. CDataContent and CDataMode are kept as strings, and nothing here decodes or
 * decompresses content based on them.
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

public abstract class ApiReqBookStoreBookSynopsis extends BaseApi {
    private static final String TAG = "BookStoreBookSynopsis";

    //Response Attribute
    protected String RespCode;
    protected String Status;
    protected String Notification;
    protected String ServerTime;
    /**
     * Copied from the root attributes in readResponse; this class does not act on them.
     */
    protected String CDataContent;
    protected String CDataMode;
    protected String content;


    public ApiReqBookStoreBookSynopsis(Context context, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String PublisherID, String BookID, String HTMLBodyInnerOnly, String IsEncryptCompressed) {
        super(context);
        apiParam.put("ServiceID", ServiceID);
        apiParam.put("AppVersion", AppVersion);
        apiParam.put("SignOwner", SignOwner);
        apiParam.put("AppRegID", AppRegID);
        apiParam.put("UserRegID", UserRegID);
        apiParam.put("PublisherID", PublisherID);
        apiParam.put("BookID", BookID);
        apiParam.put("HTMLBodyInnerOnly", HTMLBodyInnerOnly);
        apiParam.put("IsEncryptCompressed", IsEncryptCompressed);
    }

    @Override
    public String getRequestCode() {
        return "reqBookStoreBookSynopsis";
    }

    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        parseResponse(response);
        // Logging comes after parsing here, so any stack trace printed by parseResponse appears
        // before the raw reply.
        AppUtility.logD("BookStoreBookSynopsis", response);
        // Only the exact string "1" keeps success; a missing Status gives null and Failed, and a
        // Failed set by a parse error stays.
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
                // nextTag must reach the Response start tag; an empty reply throws and is reported
                // as Failed.
                parser.nextTag();
                readResponse(parser);
            } finally {
                stream.close();
            }
        }catch(XmlPullParserException parseException){
            // require and nextText failures in readResponse end here as Failed; an IOException
            // below only prints its trace.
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
        parser.require(XmlPullParser.START_TAG, null, "Response");
        this.RespCode = parser.getAttributeValue(null,"RespCode");
        this.Status = parser.getAttributeValue(null,"Status");
        this.Notification = parser.getAttributeValue(null, "Notification");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.CDataContent = parser.getAttributeValue(null, "CDataContent");
        this.CDataMode = parser.getAttributeValue(null, "CDataMode");
        // nextText returns the text of Response and leaves the parser on </Response>. An empty
        // element gives "". A child element inside Response makes it throw, so the reply is
        // reported as Failed and content keeps its earlier value.
        this.content = parser.nextText();
    }
}
