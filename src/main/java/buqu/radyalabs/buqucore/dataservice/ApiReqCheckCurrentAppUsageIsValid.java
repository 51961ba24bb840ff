/*
 * Asks the server whether the current app registration is still valid and collects any
 * ServiceAddress entries from the XML reply. The constructor fills apiParam with five identifiers.
 * onSuccessRequest parses the reply, reading the root attributes first and then the children of
 * Response, and decides success from the Status attribute before calling onFinishRequest.
 * readResponse walks the direct children of Response, hands each ServiceAddress to
 * readServiceAddress and every other element to skip. serviceAddresses is replaced on each parse.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelServiceAddress;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqCheckCurrentAppUsageIsValid extends BaseApi {
    private static final String TAG = "CheckAppUsageIsValid";
    protected ArrayList<ModelServiceAddress> serviceAddresses;
    protected String RespCode;
    protected String Status;
    protected String Notification;
    protected String ServerTime;
    protected String AppRegID;
    protected String UserRegID;

    public ApiReqCheckCurrentAppUsageIsValid(Context context,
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
        return "reqCheckCurrentAppUsageIsValid";
    }

    @Override
    protected void onSuccessRequest(java.lang.String response) {
        // responseStatus starts at 1 and only the Status check lowers it. Parse errors are printed
        // but not turned into failure here, so after a broken child element the outcome rests on
        // the Status already read.
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // For example, Status="1" with three ServiceAddress children gives responseStatus 1 and a
        // three-entry list, while Status="2" gives "Failed" whatever the list holds.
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
        // Created before the root check, so the list is empty rather than null when the root is
        // wrong or has no children.
        this.serviceAddresses = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, "Response");

        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        Notification = parser.getAttributeValue(null,"Notification");
        AppRegID =  parser.getAttributeValue(null,"AppRegID");
        UserRegID =  parser.getAttributeValue(null,"UserRegID");


        // Each child start tag is fully consumed by readServiceAddress or skip, so the next
        // END_TAG met at this level is the Response end tag, which ends the loop. Text events are
        // passed over by the continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("ServiceAddress")) {
                this.serviceAddresses.add(readServiceAddress(parser));
            } else {
                skip(parser);
            }
        }
    }

    protected ModelServiceAddress readServiceAddress(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "ServiceAddress");

        // The model is built from the parser while it sits on the ServiceAddress start tag.
        ModelServiceAddress serviceAddress = new ModelServiceAddress(parser);

        // nextTag must reach the ServiceAddress end tag or require throws. With the parser still
        // on the start tag, the element may hold only whitespace; a child element or other text
        // aborts the whole parse.
        parser.nextTag();

        parser.require(XmlPullParser.END_TAG, null, "ServiceAddress");
        return serviceAddress;
    }

}
