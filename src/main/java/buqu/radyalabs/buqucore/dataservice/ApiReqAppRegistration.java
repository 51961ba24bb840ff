/*
 * Sends a registration request carrying app and device details and reads only the attributes of
 * the reply's root Response element. onSuccessRequest sets success, parses, turns the result into
 * failure unless Status is "1", and then calls onFinishRequest. The parser never goes past the
 * root start tag, so child elements and the rest of the document are not read or checked.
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

public abstract class ApiReqAppRegistration extends  BaseApi {
    private static final String TAG ="ApiReqAppRegistration";
    
    protected String RespCode;
    protected String Status;
    protected String AppRegID;
    protected String ServerTime;
    protected String Notification;
    /**
     * Like the other reply fields, this is null when the attribute is absent.
     */
    protected String BookstoreName;
    
    public ApiReqAppRegistration ( Context context, 
                                   String ServiceID,
                                   String AppVersion,
                                   String SignOwner,
                                   String DeviceBrand,
                                   String DeviceType,
                                   String OSType,
                                   String OSVersion,
                                   String ScreenWidthPxl,
                                   String ScreenHeightPxl){
        super(context);
        // All nine arguments are stored under keys equal to their parameter names, screen sizes
        // included, as strings.
        apiParam.put( "ServiceID", ServiceID);
        apiParam.put( "AppVersion", AppVersion);
        apiParam.put( "SignOwner", SignOwner);
        apiParam.put( "DeviceBrand", DeviceBrand);
        apiParam.put( "DeviceType", DeviceType);
        apiParam.put( "OSType", OSType);
        apiParam.put( "OSVersion", OSVersion);
        apiParam.put( "ScreenWidthPxl", ScreenWidthPxl);
        apiParam.put( "ScreenHeightPxl", ScreenHeightPxl);
    }
    
    @Override
    public String getRequestCode() {
        return "reqAppRegistration";
    }
    
    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        // The raw body is logged with a "Success : " prefix before parsing.
        AppUtility.logD(TAG, "Success : "+response);
        
        parseResponse(response);
        
        // Because parse errors are not marked as failures in this class, this check decides the
        // result. A root that cannot be read leaves Status unset from this reply, which is null on
        // a fresh instance, and so the request fails.
        if(Status==null || !Status.equals("1")){
            responseStatus = 0;
            responseNotification = "Failed";
        }
        
        onFinishRequest();
    }
    
    @Override
    protected void onFailedRequest(String response) {
        // The body is logged and never parsed, so the fields keep their earlier values.
        AppUtility.logD(TAG, "Failed : "+response);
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
            // Here an XML error is only printed, and the status is left to the Status check in
            // onSuccessRequest.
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
        // Throws unless the first tag is Response; nothing is assigned in that case.
        parser.require(XmlPullParser.START_TAG, null, "Response" );
        
        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        AppRegID = parser.getAttributeValue(null,"AppRegID");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        Notification = parser.getAttributeValue(null, "Notification");
        BookstoreName = parser.getAttributeValue(null, "BookstoreName");
    }
    
}
