/*
 * Requests a payment code for a deposit top-up and parses the XML reply's root attributes plus an
 * optional CDATA body into fields. The constructor sends twelve parameters through apiParam.
 * onSuccessRequest logs and parses the reply, then decides success from Status, and
 * onFinishRequest follows on both paths. readResponse reads only the Response element itself and
 * no child elements.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqDepositTopUpCode extends BaseApi {
    private static final String TAG = "reqDepositTopUpCode";
    protected String RespCode;
    protected String Status;
    protected String ServerTime;
    protected String PaymentGate;
    protected String Channel;
    protected String Currency;
    protected String Amount;
    protected String PaymentCode;
    protected String ValidUntil;
    protected String CDataValue;

    /**
     * The PaymentGate, Channel, Currency and Amount parameters shadow the fields. Those fields get
     * the values echoed in the reply, while ImplementationID, FormatFile and MSISDN are only sent.
     */
    public ApiReqDepositTopUpCode(Context context,
                                  String ServiceID,
                                  String AppVersion,
                                  String SignOwner,
                                  String AppRegID,
                                  String UserRegID,
                                  String ImplementationID ,
                                  String PaymentGate ,
                                  String Channel ,
                                  String FormatFile ,
                                  String Currency ,
                                  String Amount ,
                                  String MSISDN) {
        super(context);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
        this.apiParam.put("ImplementationID", ImplementationID);
        this.apiParam.put("PaymentGate", PaymentGate);
        this.apiParam.put("Channel", Channel);
        this.apiParam.put("FormatFile", FormatFile);
        this.apiParam.put("Currency", Currency);
        this.apiParam.put("Amount", Amount);
        this.apiParam.put("MSISDN", MSISDN);
    }

    @Override
    public String getRequestCode() {
        return "reqDepositTopUpCode";
    }

    @Override
    protected void onSuccessRequest(java.lang.String response) {
        // Preset before parsing so that a failure set by parseResponse survives the Status check.
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // For example, Status="1" with a well-formed body keeps 1 and "Success". Status="0" gives
        // "Failed" even though PaymentCode and ValidUntil may have been read.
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
     * A parse error marks the request failed; CDataValue can then stay null while the attributes
     * were already read.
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
        parser.require(XmlPullParser.START_TAG, null, "Response");

        // Absent attributes leave their field null; Amount and ValidUntil stay as raw strings.
        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        PaymentGate = parser.getAttributeValue(null,"PaymentGate");
        Channel = parser.getAttributeValue(null,"Channel");
        Currency = parser.getAttributeValue(null,"Currency");
        Amount = parser.getAttributeValue(null,"Amount");
        PaymentCode = parser.getAttributeValue(null,"PaymentCode");
        ValidUntil = parser.getAttributeValue(null,"ValidUntil");

        // nextToken, not next, so a CDATA body is seen as CDSECT rather than merged into TEXT.
        int type = parser.nextToken();
        // whitespace before the CDATA is passed over
        if (type == XmlPullParser.TEXT && parser.isWhitespace()) type = parser.nextToken();
        // For example, a Response whose body is one CDATA section sets CDataValue to its inner
        // text. An empty Response element yields END_TAG at once, so CDataValue stays null.
        if (type == XmlPullParser.CDSECT) {
            CDataValue = parser.getText();
        }

        // Advances past the body, unless it is empty; the Response end tag is not required here.
        if (type != XmlPullParser.END_TAG) parser.nextTag();

    }

}
