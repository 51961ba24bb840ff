/*
 * Runs a book-store search with keyword, author, ISBN, publisher and paging arguments, and turns
 * the XML reply into a list of ModelBook objects plus paging attributes. The constructor puts
 * every argument into apiParam. A reply goes through onSuccessRequest to parseResponse and then
 * readResponse, which calls readBook for each Book child of the root. The root attributes and the
 * book list are held in protected fields, all set before onFinishRequest runs. The outcome is
 * Success only when parsing raises no XmlPullParserException and Status equals "1".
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

public abstract class ApiReqBookStoreBookListSearchResult extends BaseApi{

    private static final String TAG = "BookListSearchResult";

    //Response Attribute
    protected String RespCode;
    protected String Status;
    protected String ServerTime;
    protected String Notification;
    /**
     * AvailableBooks, AvailablePages and CurrentPage stay strings as sent; nothing here converts
     * them or checks them against the size of books.
     */
    protected String AvailableBooks;
    protected String AvailablePages;
    protected String CurrentPage;

    //Response Child Node
    protected ArrayList<ModelBook> books;


    /**
     * The CurrentPage parameter shadows the field of the same name, so this call fills only
     * apiParam, and the field stays null until a reply is parsed. Every argument is stored under
     * its own key whether or not it is null.
     */
    public ApiReqBookStoreBookListSearchResult(Context context, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String UserRegID, String SearchType, String Keywords, String AuthorList, String ISBN, String PublisherName, String BookPerPage, String CurrentPage, String OrderingMethod, String OSStore) {
        super(context);
        apiParam.put("ServiceID", ServiceID);
        apiParam.put("AppVersion", AppVersion);
        apiParam.put("SignOwner", SignOwner);
        apiParam.put("AppRegID", AppRegID);
        apiParam.put("UserRegID", UserRegID);
        apiParam.put("SearchType", SearchType);
        apiParam.put("Keywords", Keywords);
        apiParam.put("AuthorList", AuthorList);
        apiParam.put("ISBN", ISBN);
        apiParam.put("PublisherName", PublisherName);
        apiParam.put("BookPerPage", BookPerPage);
        apiParam.put("CurrentPage", CurrentPage);
        apiParam.put("OrderingMethod", OrderingMethod);
        apiParam.put("OSStore", OSStore);

    }

    @Override
    public String getRequestCode() {
        return "reqBookStoreBookListSearchResult";
    }

    @Override
    protected void onSuccessRequest(String response) {
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // Only the exact string "1" keeps success; a missing Status, as after an early parse
        // error, gives null and Failed.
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
                // nextTag must land on a tag; an empty reply reaches the end of the document
                // instead, and the resulting XmlPullParserException is reported as Failed.
                parser.nextTag();
                readResponse(parser);
            } finally {
                stream.close();
            }
        }catch(XmlPullParserException parseException){
            // Also catches require mismatches from readResponse and readBook; an IOException below
            // only prints and leaves the status as set.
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
        // A fresh empty list is made on every parse, before the root check, so a reply whose root
        // is not Response leaves books empty rather than holding an earlier result.
        books = new ArrayList<ModelBook>();
        parser.require(XmlPullParser.START_TAG, null, "Response");
        this.RespCode = parser.getAttributeValue(null,"RespCode");
        this.Status = parser.getAttributeValue(null,"Status");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.Notification = parser.getAttributeValue(null, "Notification");
        this.AvailableBooks = parser.getAttributeValue(null, "AvailableBooks");
        this.AvailablePages = parser.getAttributeValue(null, "AvailablePages");
        this.CurrentPage = parser.getAttributeValue(null, "CurrentPage");

        // readBook returns positioned on </Book>, so the END_TAG that ends the loop is
        // </Response>; text between children is ignored and other elements go to skip. Example:
        // <Response Status="1" AvailableBooks="25" CurrentPage="2"><Book/><Book/></Response> gives
        // two books and CurrentPage "2".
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
        // The ModelBook constructor reads the Book element, and afterwards the next tag must be
        // its end tag. A child element it leaves unread makes the second require throw and fails
        // the whole reply.
        parser.require(XmlPullParser.START_TAG, null, "Book");
        ModelBook book = new ModelBook(parser);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Book");
        return book;
    }
}
