/*
 * Requests one page of books in a category and parses the XML reply into a list of ModelBook
 * objects plus the root's category and paging attributes. The constructor fills apiParam. On a
 * reply, onSuccessRequest calls parseResponse, which opens the root and calls readResponse, which
 * calls readBook for every Book child. All fields are set before onFinishRequest. The final status
 * is Success only if no XmlPullParserException occurred and Status is "1". No Notification
 * attribute is read, so responseNotification carries only "Success" or "Failed".
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqBookStoreBookListUnderCategory extends BaseApi{

    private static final String TAG = "BookListUnderCategory";

    //Response Attribute
    protected String RespCode;
    protected String Status;
    protected String ServerTime;
    /**
     * Filled from the reply's CategoryID attribute and never compared with the value sent in the
     * request.
     */
    protected String CategoryID;
    protected String AvailableBooks;
    protected String AvailablePages;
    protected String CurrentPage;

    //Response Child Node
    protected ArrayList<ModelBook> books;


    /**
     * The CategoryID and CurrentPage parameters shadow the fields of the same name, so only
     * apiParam receives them, and those fields stay null until a reply is parsed.
     */
    public ApiReqBookStoreBookListUnderCategory(Context context, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String CategoryID, String BookPerPage, String CurrentPage, String OrderingMethod, String OSStore) {
        super(context);
        apiParam.put("ServiceID", ServiceID);
        apiParam.put("AppVersion", AppVersion);
        apiParam.put("SignOwner", SignOwner);
        apiParam.put("AppRegID", AppRegID);
        apiParam.put("UserRegID", UserRegID);
        apiParam.put("CategoryID", CategoryID);
        apiParam.put("BookPerPage", BookPerPage);
        apiParam.put("CurrentPage", CurrentPage);
        apiParam.put("OrderingMethod", OrderingMethod);
        apiParam.put("OSStore", OSStore);
    }

    @Override
    public String getRequestCode() {
        return "reqBookStoreBookListUnderCategory";
    }

    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // Status must be exactly "1"; null or any other value sets Failed, and a Failed set by a
        // parse error is never undone.
        if(Status==null||Status.equals("1")==false){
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

    protected void parseResponse(String xmlString){
        XmlPullParser parser = Xml.newPullParser();
        InputStream stream =
                new ByteArrayInputStream(xmlString.getBytes());
        try {
            try {
                // auto-detect the encoding from the stream
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                // nextTag skips the prolog and whitespace; an empty reply throws here and ends as
                // Failed.
                parser.nextTag();
                readResponse(parser);
            } finally {
                stream.close();
            }
        }catch(XmlPullParserException parseException){
            // require mismatches in readResponse and readBook land here too; an IOException below
            // is only printed.
            parseException.printStackTrace();
            responseStatus = 0;
            responseNotification = "Failed";
        }
        catch(IOException ioException){
            ioException.printStackTrace();
        }
    }

    protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // A fresh empty list is made before the root check, so books never keeps an earlier result
        // once a new reply is parsed.
        books = new ArrayList<ModelBook>();
        parser.require(XmlPullParser.START_TAG, null, "Response");
        this.RespCode = parser.getAttributeValue(null,"RespCode");
        this.Status = parser.getAttributeValue(null,"Status");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.CategoryID = parser.getAttributeValue(null, "CategoryID");
        this.AvailableBooks = parser.getAttributeValue(null, "AvailableBooks");
        this.AvailablePages = parser.getAttributeValue(null, "AvailablePages");
        this.CurrentPage = parser.getAttributeValue(null, "CurrentPage");

        // readBook leaves the parser on </Book>, so the first END_TAG next() reports at this level
        // is </Response>. Example: <Response Status="1" CategoryID="7"
        // AvailablePages="3"><Book/></Response> gives one book and AvailablePages "3"; elements
        // not named Book go to skip.
        while (parser.next() != XmlPullParser.END_TAG)if(parser.getEventType()==XmlPullParser.START_TAG){
            String name = parser.getName();
            if (name.equals("Book")){
                ModelBook book = readBook(parser);
                books.add(book);
            }else{
                skip(parser);
            }
        }
    }

    protected ModelBook readBook(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // After the ModelBook constructor reads the element, the next tag must be </Book>,
        // otherwise the second require throws and the whole reply fails.
        parser.require(XmlPullParser.START_TAG, null, "Book");
        ModelBook book = new ModelBook(parser);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Book");
        return book;
    }
}
