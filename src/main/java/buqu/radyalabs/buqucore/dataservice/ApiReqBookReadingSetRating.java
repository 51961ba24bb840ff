/*
 * Sends a rating and a comment for one book and reads the reply, whose root Response element
 * carries both the status attributes and the rating data. onSuccessRequest starts at success and
 * calls parseResponse, which positions the parser on the root and calls readResponse. readResponse
 * copies the root attributes and then builds a ModelRating from that same element through
 * readRating. The result is Failed when parsing throws XmlPullParserException or Status is not
 * "1".
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelRating;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingSetRating extends BaseApi {

    private static final String TAG = "BookReadingSetRating";

    //Response Attribute
    protected String RespCode;
    protected String Status;
    protected String ServerTime;
    protected String Notification;
    //Response Child Node
    protected ModelRating rating;

    /**
     * Rating and Comment are passed as strings and stored unchanged under their own keys,
     * alongside the fields every request here carries.
     */
    public ApiReqBookReadingSetRating(Context context, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String PublisherID, String BookID, String Rating, String Comment) {
        super(context);
        apiParam.put("ServiceID", ServiceID);
        apiParam.put("AppVersion", AppVersion);
        apiParam.put("SignOwner", SignOwner);
        apiParam.put("AppRegID", AppRegID);
        apiParam.put("UserRegID", UserRegID);
        apiParam.put("PublisherID", PublisherID);
        apiParam.put("BookID", BookID);
        apiParam.put("Rating", Rating);
        apiParam.put("Comment", Comment);

    }

    @Override
    public String getRequestCode() {
        return "reqBookReadingSetRating";
    }

    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // Status must be exactly "1"; null from a missing attribute, or any other text, turns the
        // outcome to Failed. A status already lowered by a parse error is never raised back.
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
                // nextTag skips the prolog and whitespace and must land on a tag, which
                // readResponse requires to be the Response start tag.
                parser.nextTag();
                readResponse(parser);
            } finally {
                stream.close();
            }
        }catch(XmlPullParserException parseException){
            // A require mismatch in readResponse or readRating ends here as Failed; an IOException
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
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.Notification = parser.getAttributeValue(null, "Notification");
        // The parser has not moved since the attributes were read, so readRating still sees the
        // Response start tag.
        this.rating = readRating(parser);
    }

    protected ModelRating readRating(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // This passes because the parser still sits on the root, so ModelRating is built from the
        // Response element itself and not from a child.
        parser.require(XmlPullParser.START_TAG, null, "Response");
        ModelRating mRating = new ModelRating(parser);
        // After construction the next tag must be </Response>. Any child element the constructor
        // leaves unread makes this require throw, and the request ends Failed.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Response");
        return mRating;
    }
}
