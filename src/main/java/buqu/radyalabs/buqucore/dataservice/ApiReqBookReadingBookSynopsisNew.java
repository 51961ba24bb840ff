/*
 * Collects the parameters of a book synopsis request into apiParam and parses the XML reply into
 * status fields and two book lists. parseResponse hands the parser to readResponse, which sends
 * each ReaderBooks or AuthorBooks group to readBookType; that method calls readBook for every Book
 * child and adds the result to the list named by the group. The Status attribute then settles
 * responseStatus, and both the success and failure paths end in onFinishRequest.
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

public abstract class ApiReqBookReadingBookSynopsisNew extends BaseApi
{
    private static final String TAG = "ReadingBookSynopsisNew";

    protected String RespCode;
    protected String Status;
    protected String Notification;
    protected String ServerTime;
    protected String CDataContent;
    protected ArrayList<ModelBook> ReaderBooks;
    protected ArrayList<ModelBook> AuthorBooks;

    /**
     * All ten arguments go into apiParam under keys matching their parameter names.
     */
    public ApiReqBookReadingBookSynopsisNew(Context ctx, String ServiceID, String AppVersion, String SignOwner,
                                            String AppRegID, String UserRegID, String PublisherID,
                                            String BookID, String HTMLBodyInnerOnly,
                                            String IsEncryptCompressed, String OSStore)
    {
        super(ctx);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
        this.apiParam.put("PublisherID", PublisherID);
        this.apiParam.put("BookID", BookID);
        this.apiParam.put("HTMLBodyInnerOnly", HTMLBodyInnerOnly);
        this.apiParam.put("IsEncryptCompressed", IsEncryptCompressed);
        this.apiParam.put("OSStore", OSStore);
    }

    @Override
    public String getRequestCode()
    {
        return "reqBookReadingBookSynopsisNew";
    }

    @Override
    protected void onSuccessRequest(String response)
    {
        // Starts as success; after parsing, a Status that is missing or not exactly "1" downgrades
        // it to 0 and "Failed".
        this.responseStatus = 1;
        this.responseNotification = "Success";

        AppUtility.logD(TAG, response);

        // Parse
        parseResponse(response);

        // Read Response Data status
        if (this.Status == null || !this.Status.equals("1"))
        {
            this.responseStatus = 0;
            this.responseNotification = "Failed";
        }

        onFinishRequest();
    }

    @Override
    protected void onFailedRequest(String response)
    {
        this.responseStatus = 0;
        this.responseNotification = "Failed";

        onFinishRequest();
    }


    protected void parseResponse(String xmlStr)
    {
        XmlPullParser parser = Xml.newPullParser();
        InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            readResponse(parser);
        } catch (XmlPullParserException e) {
            // A malformed reply marks failure even if a Status of "1" was read before the error.
            e.printStackTrace();
            responseStatus = 0;
            responseNotification = "Failed";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // Both lists are recreated on each parse, so a reply without one of the groups leaves that
        // list empty rather than holding old books.
        this.ReaderBooks = new ArrayList<ModelBook>();
        this.AuthorBooks = new ArrayList<ModelBook>();

        parser.require(XmlPullParser.START_TAG, null, "Response");

        // Read Response attribs
        this.RespCode = parser.getAttributeValue(null, "RespCode");
        this.Status = parser.getAttributeValue(null, "Status");
        this.ServerTime = parser.getAttributeValue(null, "ServerTime");
        this.Notification = parser.getAttributeValue(null, "Notification");
        this.CDataContent = parser.getAttributeValue(null, "CDataContent");

        // read next until tag ends
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, comments and other non-start events are passed over; the loop ends at
            // Response's END_TAG because each branch consumes its child up to that child's
            // END_TAG.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // Groups may repeat or come in any order; a second ReaderBooks group appends to the
            // same list.
            if (name.equals("ReaderBooks")) {
                readBookType(parser, "ReaderBooks");
            } else if (name.equals("AuthorBooks")) {
                readBookType(parser, "AuthorBooks");
            } else {
                skip(parser);
            }
        }
    }

    protected void readBookType(XmlPullParser parser, String start_tag) throws IOException, XmlPullParserException
    {
        // start_tag is only ever ReaderBooks or AuthorBooks here, and the Book branch consumes an
        // element only for those two names.
        parser.require(XmlPullParser.START_TAG, null, start_tag);

        // read next until tag ends
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("Book")) {

                // The enclosing group name, not the Book element, decides the list: a Book inside
                // AuthorBooks goes to AuthorBooks.
                if (start_tag.equals("ReaderBooks")) {
                    AppUtility.logD(TAG, "ReaderBooks");
                    this.ReaderBooks.add(readBook(parser));
                } else if (start_tag.equals("AuthorBooks")) {
                    AppUtility.logD(TAG, "AuthorBooks");
                    this.AuthorBooks.add(readBook(parser));
                }

            } else {
                // Any non-Book child is handed to skip, so Books nested inside it are not
                // collected here.
                skip(parser);
            }
        }
    }

    protected ModelBook readBook(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, null, "Book");
        ModelBook ret = new ModelBook(parser);
        // The next tag must be the Book END_TAG: a self-closing or whitespace-only Book passes,
        // while a child element or other text makes nextTag or require throw and fails the whole
        // parse.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Book");
        return ret;
    }

}
