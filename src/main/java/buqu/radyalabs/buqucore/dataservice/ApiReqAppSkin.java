/*
 * Sends a skin request for a given skin id and version and reads the reply's root attributes plus
 * a flat list of Module elements. onSuccessRequest sets success, parses, downgrades the result
 * unless Status is "1", and then calls onFinishRequest. readResponse builds a fresh module list on
 * each parse. Each Module is read by readModules, which expects an empty element, while any other
 * child of Response is skipped.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelModule;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqAppSkin extends  BaseApi {
    private static final String TAG ="ApiReqAppSkin";
    
    protected String RespCode;
    protected String Status;
    protected String AppRegID;
    protected String ServerTime;
    protected String Notification;
    protected String SkinID;
    protected String SkinVersion;
    /**
     * The list is package-private rather than protected and is replaced with a new one at the
     * start of each parse.
     */
    ArrayList<ModelModule> modules;
    
    public ApiReqAppSkin ( Context context, 
                           String ServiceID,
                           String AppVersion,
                           String SignOwner,
                           String AppRegID,
                           String SkinID,
                           String SkinVersion){
        super(context);
        apiParam.put( "ServiceID", ServiceID);
        apiParam.put( "AppVersion", AppVersion);
        apiParam.put( "SignOwner", SignOwner);
        apiParam.put( "AppRegID", AppRegID);
        // Each argument is stored under a key equal to its parameter name.
        apiParam.put( "SkinID", SkinID);
        apiParam.put( "SkinVersion", SkinVersion);
    }
    
    @Override
    public String getRequestCode() {
        return "reqAppSkin";
    }
    
    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        
        parseResponse(response);
        
        // Only the exact Status "1" keeps success; a missing Status counts as failure.
        if(Status==null || !Status.equals("1")){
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
    
    /**
     * A parse error marks the request failed; modules then holds only the entries read before
     * the error.
     */
    protected void parseResponse(String response){
        XmlPullParser parser = Xml.newPullParser();
        InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            readResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // An XML error marks the request failed, and modules keeps whatever entries were added
            // before the throw.
            responseStatus = 0;
            responseNotification = "Failed";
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
        // The list is created before require, so a reply whose root is not Response still leaves
        // an empty list rather than a previous reply's modules.
        modules = new ArrayList<ModelModule>();
        parser.require(XmlPullParser.START_TAG, null, "Response" );
        
        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        AppRegID = parser.getAttributeValue(null,"AppRegID");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        Notification = parser.getAttributeValue(null, "Notification");
        SkinID = parser.getAttributeValue(null, "SkinID");
        SkinVersion = parser.getAttributeValue(null, "SkinVersion");
        
        // Stops on Response's end tag; text between modules is ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name.equals("Module")) {
                // Modules are added in document order; a reply with no Module elements leaves the
                // list empty, with size 0.
                modules.add(readModules(parser));
            } else {
                skip(parser);
            }
        }
        
        // These lines only log the list's size and each module's Name.
        AppUtility.logD(TAG, "MODULE SIZE : "+modules.size());
    	for(int i=0; i<modules.size(); i++){
    		AppUtility.logD(TAG, "MODULE "+ (i+1) +" SIZE : "+modules.get(i).Name);
    	}
    }
    
    protected ModelModule readModules(XmlPullParser parser) throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG, null, "Module"); 
        // The model is built while the parser stands on the Module start tag, where its attributes
        // can be read.
        ModelModule module = new ModelModule(parser);
        // A Module must have no child elements or text. nextTag has to land on its end tag, so
        // <Module .../> or <Module ...></Module> passes, while a nested element fails the require
        // below and aborts the whole parse.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Module");
        return module;
    }
    
    
}
