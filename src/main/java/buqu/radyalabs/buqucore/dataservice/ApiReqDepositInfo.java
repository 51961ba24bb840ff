/*
 * Fetches the user's deposit details, top-up methods and pending top-ups, and parses the XML reply
 * into string fields and two lists. Parsing runs from onSuccessRequest to parseResponse to
 * readResponse. readResponse reads the root attributes, then sends TopUpMethodList and
 * PendingTopUpList children to their list readers, which call readTopUpMethod and readPendingTopUp
 * for each entry. Both lists are recreated at the start of readResponse and filled in place by the
 * readers, so that order is required. An XML error marks failure before the Status check, and
 * onFinishRequest runs last with the final status.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelPendingTopUp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelTopUpMethod;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqDepositInfo extends BaseApi {
    private static final String TAG = "ApiReqDepositInfo";
    protected ArrayList<ModelTopUpMethod> topUpMethodList;
    protected ArrayList<ModelPendingTopUp> pendingTopUpMethodList;
    protected String RespCode;
    protected String Status;
    protected String ServerTime;
    protected String Notification;
    protected String BookstoreName;
    protected String UserName;
    protected String UserEmail;
    protected String UserPhone;
    protected String Currency;
    protected String RecentDeposit;

    public ApiReqDepositInfo(Context context,
                       String ServiceID,
                       String AppVersion,
                       String SignOwner,
                       String AppRegID,
                       String UserRegID) {
        super(context);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
    }

    @Override
    public String getRequestCode() {
        return "reqDepositInfo";
    }

    @Override
    protected void onSuccessRequest(java.lang.String response) {
        // Setting 1 before parsing matters: parseResponse may lower it to 0 on an XML error, and
        // setting it afterwards would erase that.
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // For example, an XML error after Status="1" was read leaves responseStatus 0 from
        // parseResponse. This check finds "1", takes neither branch, and so keeps the failure.
        if(Status==null)
        {
            responseStatus = 0;
            responseNotification = "Failed";
        }
        else if(!Status.equals("1"))
        {
            responseStatus = 0;
            responseNotification = "Failed";
        }
        onFinishRequest();
    }

    @Override
    protected void onFailedRequest(java.lang.String response) {
        responseStatus = 0;
        responseNotification = "Failed";
        onFinishRequest();
    }

    /**
     * A parsing failure marks the request failed; lists may then hold whatever was read before
     * the error.
     */
    protected void parseResponse(String is) {
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream bais = new ByteArrayInputStream(is.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(bais, null);
            parser.nextTag();
            readResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            responseStatus = 0;
            responseNotification = "Failed";
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Both lists exist before require, so callers see empty lists, not null, when the root is
        // wrong or a section is missing.
        this.topUpMethodList = new ArrayList<>();
        this.pendingTopUpMethodList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "Response");

        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        Notification = parser.getAttributeValue(null,"Notification");
        BookstoreName = parser.getAttributeValue(null,"BookstoreName");
        UserName = parser.getAttributeValue(null,"UserName");
        UserEmail = parser.getAttributeValue(null,"UserEmail");
        UserPhone = parser.getAttributeValue(null,"UserPhone");
        Currency = parser.getAttributeValue(null,"Currency");
        RecentDeposit = parser.getAttributeValue(null,"RecentDeposit");

        // Sections may come in any order or repeat; entries from a repeated section are appended
        // to the same list. Unknown children go to skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("TopUpMethodList")) {
                readTopUpMethodList(parser);
            } else if (name.equals("PendingTopUpList")) {
                readPendingTopUpList(parser);
            } else {
                skip(parser);
            }
        }
    }

    protected void readTopUpMethodList(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "TopUpMethodList");

        // Stops at the TopUpMethodList end tag because every child start tag is consumed inside
        // the loop. For example, three TopUpMethod entries plus one other element give three list
        // entries.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("TopUpMethod")) {
                this.topUpMethodList.add(readTopUpMethod(parser));

            } else {
                skip(parser);
            }
        }
    }

    protected void readPendingTopUpList(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "PendingTopUpList");

        // Walks PendingTopUpList the same way; only PendingTopUp children become entries.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("PendingTopUp")) {
                this.pendingTopUpMethodList.add(readPendingTopUp(parser));

            } else {
                skip(parser);
            }
        }
    }


    protected ModelTopUpMethod readTopUpMethod(XmlPullParser parser) throws IOException, XmlPullParserException {
        AppUtility.logD(TAG,"readTopUpMethod");

        parser.require(XmlPullParser.START_TAG, null, "TopUpMethod");

        // Built from the parser while it is on the TopUpMethod start tag.
        ModelTopUpMethod topUpMethod = new ModelTopUpMethod(parser);

        // Must land on the TopUpMethod end tag, so the element may contain only whitespace.
        // Anything else throws and marks the whole parse failed.
        parser.nextTag();

        parser.require(XmlPullParser.END_TAG, null, "TopUpMethod");
        return topUpMethod;
    }


    protected ModelPendingTopUp readPendingTopUp(XmlPullParser parser) throws IOException, XmlPullParserException {
        AppUtility.logD(TAG,"readPendingTopUp");

        parser.require(XmlPullParser.START_TAG, null, "PendingTopUp");

        ModelPendingTopUp pendingTopUp = new ModelPendingTopUp(parser);
        // nextToken is used instead of next so that a CDATA section arrives as its own CDSECT
        // event rather than merged into TEXT.
        int type = parser.nextToken();
        // whitespace before the CDATA is passed over
        if (type == XmlPullParser.TEXT && parser.isWhitespace()) type = parser.nextToken();
        // getText returns the section content without its delimiters. A second CDATA section would
        // be reported by nextTag as text and make it throw.
        if (type == XmlPullParser.CDSECT) {
            pendingTopUp.CDataValue = parser.getText();
            AppUtility.logD("ModelPendingTopUp","CDataValue : "+pendingTopUp.CDataValue);
        }
        // Moves to the closing tag after the optional CDATA, where an empty entry already is;
        // text other than CDATA or whitespace here makes nextTag throw.
        if (type != XmlPullParser.END_TAG) parser.nextTag();

        parser.require(XmlPullParser.END_TAG, null, "PendingTopUp");
        return pendingTopUp;
    }

}
