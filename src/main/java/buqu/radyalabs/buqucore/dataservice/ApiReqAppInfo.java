/*
 * Sends an app-info request built from the constructor arguments and turns the XML reply into the
 * protected fields plus a tree of collection, documents and sections. The success callback first
 * marks the request as succeeded, then parses the reply, then downgrades the result unless the
 * Status attribute is "1", and only then calls onFinishRequest. Parsing walks Response,
 * DocumentCollection, Document and Section with one shared pull parser. Each reader starts on its
 * element's start tag and returns standing on that element's end tag, so the enclosing loop's next
 * call moves past it. At every level, elements with other names are handed to skip.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelDocument;
import buqu.radyalabs.buqucore.model.apiresponse.ModelDocumentCollection;
import buqu.radyalabs.buqucore.model.apiresponse.ModelSection;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqAppInfo extends  BaseApi {
    private static final String TAG ="ApiReqAppInfo";
    
    /**
     * Attributes copied from the root Response element; getAttributeValue yields null for any
     * attribute the reply leaves out.
     */
    protected String RespCode;
    protected String Status;
    protected String AppRegID;
    protected String ServerTime;
    protected String Notification;
    protected String AppInfoVersion;
    /**
     * Assigned only when the reply holds a DocumentCollection element; otherwise it keeps its
     * earlier value, which is null on a fresh instance.
     */
    protected ModelDocumentCollection documentCollection;
    
    public ApiReqAppInfo ( Context context, 
                           String ServiceID,
                           String AppVersion,
                           String SignOwner,
                           String AppRegID,
                           String AppInfoVersion){
        super(context);
        // Each argument is stored in the inherited apiParam under a key equal to its parameter
        // name.
        apiParam.put( "ServiceID", ServiceID);
        apiParam.put( "AppVersion", AppVersion);
        apiParam.put( "SignOwner", SignOwner);
        apiParam.put( "AppRegID", AppRegID);
        apiParam.put( "AppInfoVersion", AppInfoVersion);
    }
    
    @Override
    public String getRequestCode() {
        return "reqAppInfo";
    }
    
    @Override
    protected void onSuccessRequest(String response) {
        // Success is set first and then overruled below, either by parseResponse on malformed XML
        // or by the Status check.
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        
        parseResponse(response);
        
        // Only the exact string "1" keeps success. Status="0", Status=" 1" or a missing attribute
        // (null) all end as 0 and "Failed", even when the XML parsed without error.
        if(Status==null || !Status.equals("1")){
            responseStatus = 0;
            responseNotification = "Failed";
        }
        
        // Runs last, so it sees the parsed fields and the final status.
        onFinishRequest();
    }
    
    @Override
    protected void onFailedRequest(String response) {
        // The body is not parsed on failure, so the fields keep whatever values they held before.
        responseStatus = 0;
        responseNotification = "Failed";
        onFinishRequest();
    }
    
    /**
     * A parse error marks the request failed; whatever fields were read before the error keep
     * their values.
     */
    protected void parseResponse(String response){
        XmlPullParser parser = Xml.newPullParser();
        // getBytes encodes with the platform default charset; setInput receives a null encoding,
        // so the parser works out the encoding from the bytes itself.
        InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            // With namespace processing off, names are matched as raw tag text, including any
            // prefix.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // Moves past the XML declaration and whitespace to the root start tag; if anything
            // else comes first, it throws into the catch below.
            parser.nextTag();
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
        // Throws if the root is not Response; parseResponse turns that into a failed request
        // before any field is read.
        parser.require(XmlPullParser.START_TAG, null, "Response" );
        
        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        AppRegID = parser.getAttributeValue(null,"AppRegID");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        Notification = parser.getAttributeValue(null, "Notification");
        AppInfoVersion = parser.getAttributeValue(null, "AppInfoVersion");
        
        // The loop stops on Response's own end tag. Text and other non-start events between
        // children are passed over by the continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name.equals("DocumentCollection")) {
                // If the reply holds a second DocumentCollection, it replaces the first, so only
                // the last one read is kept.
                documentCollection = readDocumentCollection(parser);
            } else {
                skip(parser);
            }
        }
        
        // a response without a DocumentCollection element leaves nothing to log
        if (documentCollection == null) {
            return;
        }
        
        AppUtility.logD(TAG, "DOCUMENT COLLECTION NAME : "+documentCollection.Name);
        AppUtility.logD(TAG, "DOCUMENT SIZE : "+documentCollection.Documents.size());
        // This walk over the whole tree only writes debug logs and leaves the parsed data
        // unchanged.
        for(int i=0; i<documentCollection.Documents.size(); i++){
            AppUtility.logD(TAG, "DOCUMENT "+(i+1)+" NAME : "+documentCollection.Documents.get(i).Name);
            AppUtility.logD(TAG, "SECTION SIZE : "+documentCollection.Documents.get(i).Sections.size());
            
            for(int j=0; j<documentCollection.Documents.get(i).Sections.size(); j++){
                AppUtility.logD(TAG, "SECTION "+(j+1)+" NAME : "+documentCollection.Documents.get(i).Sections.get(j).Name);
                AppUtility.logD(TAG, "CDATA  "+(j+1)+" : "+documentCollection.Documents.get(i).Sections.get(j).CDataValue);
            }
        }
    }
    
    protected ModelDocumentCollection readDocumentCollection(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, "DocumentCollection"); 
        // The parser is handed over while it still stands on the start tag, where that tag's
        // attributes are readable.
        ModelDocumentCollection collection = new ModelDocumentCollection(parser);
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
           
            String name = parser.getName();
            if (name.equals("Document")) {
            	// Documents are appended in the order they appear; readDocuments returns on the
            	// Document end tag, so the loop continues with the next sibling.
            	collection.Documents.add(readDocuments(parser));
            } else {
                skip(parser);
            }  
        }
        
        return collection;
    }
    
    protected ModelDocument readDocuments(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, "Document"); 
        ModelDocument document = new ModelDocument(parser);
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
           
            String name = parser.getName();
            if (name.equals("Section")) {
            	// Sections are appended in the order they appear, each one read up to its own end
            	// tag.
            	document.Sections.add(readSections(parser));
            } else {
                skip(parser);
            }  
        }
        
        return document;
    }
    
    protected ModelSection readSections(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, "Section"); 
        ModelSection section = new ModelSection(parser);
        
        // section content is expected as a CDATA block after the start tag and any whitespace
        int type = parser.nextToken();
        // nextToken is used instead of next because next would report a CDATA block as ordinary
        // TEXT; nextToken reports it as CDSECT, so the check below can tell the two apart.
        if (type == XmlPullParser.TEXT && parser.isWhitespace()) type = parser.nextToken();
        if(type == XmlPullParser.CDSECT){
        	// Plain text in place of CDATA is not captured; nextTag below steps over it and leaves
        	// CDataValue unset here.
        	section.CDataValue = parser.getText();
        }
        
        // Expects the Section end tag next (an empty Section already stands on it); any further
        // element inside a Section makes require throw and aborts the whole parse.
        if (type != XmlPullParser.END_TAG) parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Section"); 
        
        return section;
    }
    
}
