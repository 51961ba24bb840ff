/*
 * Collects the parameters of a request for up to five book pages into apiParam and turns the XML
 * reply into status fields and a list of page models. On a successful reply, onSuccessRequest runs
 * parseResponse, which opens a pull parser and hands it to readResponse, and readResponse calls
 * readPages for each Page child. The Status attribute then settles responseStatus, and both the
 * success and failure paths end in onFinishRequest.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelReadingPage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookReadingBookPage3 extends BaseApi
{
    private static final String TAG = "ReqReadingBookPage3";

    protected String   ServerTime;

    protected String RespCode;

    protected String Status;

    protected String Notification;

    protected String CDataContent;

    protected String CDataMode;

    protected ArrayList<ModelReadingPage> readingPages;


    /**
     * All fourteen arguments are put into apiParam under keys matching their parameter names,
     * including page IDs a caller does not use.
     */
    public ApiReqBookReadingBookPage3(Context ctx, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String PublisherID, String BookID, String BookPageID1, String BookPageID2, String BookPageID3, String BookPageID4, String BookPageID5, String DeviceID, String IsEncryptCompressed)
    {
        super(ctx);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
        this.apiParam.put("PublisherID", PublisherID);
        this.apiParam.put("BookID", BookID);
        this.apiParam.put("BookPageID1", BookPageID1);
        this.apiParam.put("BookPageID2", BookPageID2);
        this.apiParam.put("BookPageID3", BookPageID3);
        this.apiParam.put("BookPageID4", BookPageID4);
        this.apiParam.put("BookPageID5", BookPageID5);
        this.apiParam.put("DeviceID", DeviceID);
        this.apiParam.put("IsEncryptCompressed", IsEncryptCompressed);
    }

    @Override
    public String getRequestCode()
    {
        return "reqBookReadingBookPage3";
    }

    @Override
    protected void onSuccessRequest(String response)
    {
        // Success is set first and downgraded afterwards: a Status other than exactly "1", such as
        // "0" or a missing attribute, ends as 0 and "Failed".
        this.responseStatus = 1;
        this.responseNotification = "Success";

        // Parse
        parseResponse(response);

        // Read Response Data status
        if (this.Status == null || !this.Status.equals("1"))
        {
            this.responseStatus = 0;
            this.responseNotification = "Failed";
        }

        // Called after parsing and the status check, so it sees the final responseStatus and
        // parsed fields.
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
        // The bytes use the platform default charset, and the null encoding given to setInput lets
        // the parser detect it.
        InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
        // A parse error marks the request failed; fields read before the error keep their values
        // and the rest stay as they were.
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            readResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            responseStatus = 0;
            responseNotification = "Failed";
        } catch (IOException e) {
            // An IOException leaves the status as onSuccessRequest set it, so only the Status
            // check there can mark the request failed.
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
        // Replaced on each parse, so pages from an earlier reply are not appended to.
        this.readingPages = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "Response");

        // Read Response attribs
        this.RespCode = parser.getAttributeValue(null, "RespCode");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.Status = parser.getAttributeValue(null, "Status");
        this.Notification = parser.getAttributeValue(null, "Notification");
        this.CDataContent = parser.getAttributeValue(null, "CDataContent");
        this.CDataMode = parser.getAttributeValue(null, "CDataMode");
        // Stops at the first END_TAG at this level, which is Response's own only because the loop
        // relies on readPages and skip leaving the parser on the END_TAG of each child they
        // consume.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // The prefix match accepts Page1 through Page5 and any other name starting with Page,
            // and pages are added in document order, so Page2 before Page1 yields them in that
            // order.
            if (name.startsWith("Page"))
            {
                this.readingPages.add(readPages(parser));
            } else {
                skip(parser);
            }
        }
    }

    protected ModelReadingPage readPages(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // each page has attributes and a CDATA section, so we read tokens
        ModelReadingPage ret = new ModelReadingPage(parser);
        // nextToken, unlike next, reports CDATA as CDSECT instead of merging it into TEXT, which
        // the check below depends on.
        int nType = parser.nextToken();
        // whitespace before the CDATA is passed over
        if (nType == XmlPullParser.TEXT && parser.isWhitespace()) nType = parser.nextToken();
        if (nType == XmlPullParser.CDSECT) {
            // Only a CDATA section is captured; plain text before it leaves CDataValue unset.
            ret.CDataValue = parser.getText();
        }
        // Steps to the page END_TAG, where an empty page already is; anything other than
        // whitespace before it makes nextTag throw.
        if (nType != XmlPullParser.END_TAG) parser.nextTag();

        return ret;
    }

}
