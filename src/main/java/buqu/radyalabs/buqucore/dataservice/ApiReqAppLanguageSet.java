/*
 * Sends a language-set request and reads the reply's root attributes plus one Language element
 * holding a list of string entries, each carrying an en and an id value. The success path sets
 * success, parses, downgrades the result unless Status is "1", and then calls onFinishRequest. The
 * readers nest Response, Language and string over one pull parser. Each reader returns on its
 * element's end tag, and elements with other names go to skip.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelLanguage;
import buqu.radyalabs.buqucore.model.apiresponse.ModelString;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqAppLanguageSet extends  BaseApi {
    private static final String TAG ="ApiReqAppLanguageSet";
    
    protected String RespCode;
    protected String Status;
    protected String AppRegID;
    protected String ServerTime;
    protected String Notification;
    protected String AppLanguageVersion;
    /**
     * Set only when the reply contains a Language element; otherwise it keeps its earlier value.
     */
    protected ModelLanguage language;
    
    public ApiReqAppLanguageSet ( Context context, 
                           String ServiceID,
                           String AppVersion,
                           String SignOwner,
                           String AppRegID,
                           String AppLanguageVersion){
        super(context);
        // Each argument is stored under a key equal to its parameter name.
        apiParam.put( "ServiceID", ServiceID);
        apiParam.put( "AppVersion", AppVersion);
        apiParam.put( "SignOwner", SignOwner);
        apiParam.put( "AppRegID", AppRegID);
        apiParam.put( "AppLanguageVersion", AppLanguageVersion);
    }
    
    @Override
    public String getRequestCode() {
        return "reqAppLanguageSet";
    }
    
    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        
        parseResponse(response);
        
        // Any Status other than exactly "1", including a missing one, ends as 0 and "Failed".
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
     * A parse error marks the request failed; a partly read reply keeps the fields filled
     * before the error.
     */
    protected void parseResponse(String response){
        XmlPullParser parser = Xml.newPullParser();
        InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            // A wrong root name or malformed XML throws here and marks the request failed.
            readResponse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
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
        parser.require(XmlPullParser.START_TAG, null, "Response" );
        
        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        AppRegID = parser.getAttributeValue(null,"AppRegID");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        Notification = parser.getAttributeValue(null, "Notification");
        AppLanguageVersion = parser.getAttributeValue(null, "AppLanguageVersion");
        
        // Ends on the Response end tag; each child either returns on its own end tag or is skipped
        // whole.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name.equals("Language")) {
                // A later Language element replaces an earlier one.
                language = readLanguage(parser);
            } else {
                skip(parser);
            }
        }
        
        // a response without a Language element leaves nothing to log
        if (language == null) {
            return;
        }
        
        // This block only writes debug logs of every parsed entry.
        AppUtility.logD(TAG, "LANGUAGE STRING SIZE: "+language.string.size());
    	for(int i=0; i<language.string.size(); i++){
    		AppUtility.logD(TAG, "LANGUAGE STRING "+(i+1)+" NAME : "+language.string.get(i).name);
    		AppUtility.logD(TAG, "LANGUAGE STRING "+(i+1)+" ENGLISH : "+language.string.get(i).en);
    		AppUtility.logD(TAG, "LANGUAGE STRING "+(i+1)+" INDONESIA : "+language.string.get(i).id);
    	}
    }
    
    protected ModelLanguage readLanguage(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, "Language"); 
        ModelLanguage language = new ModelLanguage(parser);
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
           
            String name = parser.getName();
            // Entries keep the order in which they appear; names are matched case-sensitively, so
            // a "String" element is skipped.
            if (name.equals("string")) {
            	language.string.add(readString(parser));
            } else {
                skip(parser);
            }  
        }
        
        return language;
    }
    
    protected ModelString readString(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, "string"); 
        // The model is built while the parser stands on the string start tag, where its attributes
        // can still be read.
        ModelString string = new ModelString(parser);
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
           
            String name = parser.getName();
            // This is a prefix test, so "en", "en-US" or "enx" all fill the en value. If several
            // match, the last one read wins.
            if (name.startsWith("en")) {
            	string.en = parser.getAttributeValue(null, "value");
            	// The child must be empty and carry its text in the value attribute, as in <en
            	// value="Hello"/>. nextTag steps onto its end tag so the loop moves on;
            	// non-whitespace text inside the child makes nextTag throw.
            	parser.nextTag();
            } 
            else if (name.startsWith("id")) {
            	// Prefix match as above, so any child name that begins with "id" fills the id
            	// value.
            	string.id = parser.getAttributeValue(null, "value");
            	parser.nextTag();
            } else {
                // Children with neither prefix are skipped along with their whole subtree.
                skip(parser);
            }  
        }
        
        return string;
    }
}
