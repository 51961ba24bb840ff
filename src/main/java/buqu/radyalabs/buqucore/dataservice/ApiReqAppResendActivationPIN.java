/*
 * Sends a request to resend an activation PIN for a given app and user registration and reads only
 * the attributes of the reply's Response root. onSuccessRequest sets success, parses, downgrades
 * the result unless Status is "1", and then calls onFinishRequest. Parsing stops at the root start
 * tag, so any content below it is never read.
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

public abstract class ApiReqAppResendActivationPIN extends  BaseApi {
    /**
     * The log tag differs from the class name.
     */
    private static final String TAG ="ResendActivationPIN";
    
    protected String RespCode;
    protected String Status;
    protected String AppRegID;
    protected String UserRegID;
    protected String ServerTime;
    protected String Notification;
    
    public ApiReqAppResendActivationPIN ( Context context, 
                           String ServiceID,
                           String AppVersion,
                           String SignOwner,
                           String AppRegID,
                           String UserRegID){
        super(context);
        // Each argument is stored under a key equal to its parameter name.
        apiParam.put( "ServiceID", ServiceID);
        apiParam.put( "AppVersion", AppVersion);
        apiParam.put( "SignOwner", SignOwner);
        apiParam.put( "AppRegID", AppRegID);
        apiParam.put( "UserRegID", UserRegID);
    }
    
    @Override
    public String getRequestCode() {
        return "reqAppResendActivationPIN";
    }
    
    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        
        parseResponse(response);
        
        // Parse errors do not change the status in this class, so success depends on Status being
        // exactly "1"; if Status is missing, it is null and the request fails.
        if(Status==null || !Status.equals("1")){
            responseStatus = 0;
            responseNotification = "Failed";
        }
        
        onFinishRequest();
    }
    
    @Override
    protected void onFailedRequest(String response) {
        // The failure body is neither logged nor parsed.
        responseStatus = 0;
        responseNotification = "Failed";
        onFinishRequest();
    }
    
    protected void parseResponse(String response){
        XmlPullParser parser = Xml.newPullParser();
        InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            readResponse(parser);
        } catch (XmlPullParserException e) {
            // The error is only printed; if the root cannot be read, Status is not set from this
            // reply.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException{
        // Attributes are read only after require confirms the root is Response; every absent
        // attribute becomes null.
        parser.require(XmlPullParser.START_TAG, null, "Response" );
        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        AppRegID = parser.getAttributeValue(null,"AppRegID");
        UserRegID = parser.getAttributeValue(null,"UserRegID");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        Notification = parser.getAttributeValue(null, "Notification");
    }
    
}
