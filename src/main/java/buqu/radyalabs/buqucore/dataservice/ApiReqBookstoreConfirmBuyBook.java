/*
 * Sends a bookstore purchase confirmation and turns the XML reply into public string fields. The
 * constructor loads eleven request parameters into the inherited apiParam map. On success,
 * onSuccessRequest logs the raw reply and parses it through parseResponse and readResponse. It
 * then sets responseStatus and responseNotification from the Status attribute before calling
 * onFinishRequest. onFailedRequest skips parsing and reports failure directly, and the fields are
 * only assigned by readResponse.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookstoreConfirmBuyBook extends BaseApi {
    private static final String TAG = "BookstoreConfirmBuyBook";
    public String RespCode;
    public String Status;
    public String Notification;
    public String ServerTime;
    public String PublisherID;
    public String BookID;
    public String PartType;
    public String PartID;
    public String Currency;
    public String PreviousDeposit;
    public String BookstorePrice;
    public String EndingDeposit;

    /**
     * The PublisherID, BookID, PartType, PartID, Currency and BookstorePrice parameters shadow the
     * fields of the same names. The puts below therefore send the arguments, and those fields stay
     * null until a reply is read.
     */
    public ApiReqBookstoreConfirmBuyBook(Context context,
                                    String ServiceID,
                                    String AppVersion,
                                    String SignOwner,
                                    String AppRegID ,
                                    String UserRegID ,
                                    String PublisherID,
                                    String BookID ,
                                    String PartType ,
                                    String PartID ,
                                    String Currency ,
                                    String BookstorePrice ) {
        super(context);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
        this.apiParam.put("PublisherID", PublisherID);
        this.apiParam.put("BookID", BookID);
        this.apiParam.put("PartType", PartType);
        this.apiParam.put("PartID", PartID);
        this.apiParam.put("Currency", Currency);
        this.apiParam.put("BookstorePrice", BookstorePrice);

    }

    @Override
    public String getRequestCode() {
        return "reqBookstoreConfirmBuyBook";
    }

    @Override
    protected void onSuccessRequest(java.lang.String response) {
        // Success is assumed first and then overruled by the Status check. A parse error here is
        // only printed; on a fresh instance it leaves Status null, which the check below turns
        // into "Failed".
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // Only the exact string "1" counts as success; a missing attribute, "0" or " 1" all end
        // with responseStatus 0.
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
        // Reached on both paths only after responseStatus and responseNotification hold their
        // final values.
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
        // getBytes uses the platform default charset, and passing null as the encoding to setInput
        // lets the parser detect the encoding itself.
        ByteArrayInputStream bais = new ByteArrayInputStream(is.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(bais, null);
            // Moves to the first start tag, passing whitespace; non-whitespace text before the
            // root makes it throw.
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
        // Throws unless the root element is Response, so no field is assigned for any other root.
        parser.require(XmlPullParser.START_TAG, null, "Response");

        // getAttributeValue returns null for an absent attribute, so each field below is null when
        // the server omits it. Deposits and price stay raw strings, and child elements are not
        // read at all.
        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        Notification = parser.getAttributeValue(null,"Notification");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        PublisherID = parser.getAttributeValue(null,"PublisherID");
        BookID = parser.getAttributeValue(null,"BookID");
        PartType = parser.getAttributeValue(null,"PartType");
        PartID = parser.getAttributeValue(null,"PartID");
        Currency = parser.getAttributeValue(null,"Currency");
        PreviousDeposit = parser.getAttributeValue(null,"PreviousDeposit");
        BookstorePrice = parser.getAttributeValue(null,"BookstorePrice");
        EndingDeposit = parser.getAttributeValue(null,"EndingDeposit");

    }
}
