/*
 * Collects the parameters of a reqBookReadingDownloadAddress request into apiParam and parses the
 * XML reply into status attributes and a list of ModelServiceAddress entries. parseResponse hands
 * the parser to readResponse, which calls readServiceAddress for each ServiceAddress child and
 * passes other children to skip. The Status attribute then settles responseStatus, and
 * onFinishRequest runs last whether the request succeeded or failed.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelServiceAddress;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingDownloadAddress extends BaseApi
{
    private static final String TAG = "BookReadDownloadAddress";

    protected String RespCode;
    protected String Status;
    protected String Notification;
    protected String ServerTime;

    protected ArrayList<ModelServiceAddress> serviceAddresses;

    /**
     * All five arguments go into apiParam under keys matching their parameter names; no book or
     * publisher ID is part of this request.
     */
    public ApiReqBookReadingDownloadAddress(Context ctx, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID)
    {
        super(ctx);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
    }

    @Override
    public String getRequestCode()
    {
        return "reqBookReadingDownloadAddress";
    }

    @Override
    protected void onSuccessRequest(String response)
    {
        // Starts as success; after parsing, a missing Status or one other than exactly "1" gives 0
        // and "Failed".
        this.responseStatus = 1;
        this.responseNotification = "Success";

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
            e.printStackTrace();
            // A malformed reply fails the request even when a Status of "1" was already read.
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
        // Recreated on every parse, so a reply with no ServiceAddress children leaves an empty
        // list, not the previous one.
        this.serviceAddresses = new ArrayList<ModelServiceAddress>();

        parser.require(XmlPullParser.START_TAG, null, "Response");

        // Read Response attribs
        this.RespCode = parser.getAttributeValue(null, "RespCode");
        this.Status = parser.getAttributeValue(null, "Status");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.Notification = parser.getAttributeValue(null, "Notification");

        // read next until tag ends
        while (parser.next() != XmlPullParser.END_TAG) {
            // Only START_TAG events are handled; the loop ends at Response's END_TAG because each
            // branch consumes its child through that child's END_TAG.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // Addresses are kept in document order, and duplicates are added as separate entries.
            if (name.equals("ServiceAddress")) {
                this.serviceAddresses.add(readServiceAddress(parser));
            } else {
                skip(parser);
            }
        }
    }

    protected ModelServiceAddress readServiceAddress(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, null, "ServiceAddress");
        ModelServiceAddress ret = new ModelServiceAddress(parser);
        // The next tag must be the ServiceAddress END_TAG: an empty or whitespace-only element
        // passes, while a child element or text makes nextTag or require throw and fails the
        // parse.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "ServiceAddress");

        return ret;
    }

}
