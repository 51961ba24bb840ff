/*
 * Requests the books that readers of a given book also read, and parses the XML reply into a
 * ModelBook list plus root attributes. The constructor puts the request parameters into apiParam.
 * onSuccessRequest parses through parseResponse and readResponse, which read RespCode, Status,
 * ServerTime and AvailableBooks and then turn each Book child into an entry via readBook. Success
 * needs Status equal to "1" and no XML error, and onFinishRequest is called afterwards on both
 * paths.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqReaderOfThisBookAlsoRead extends BaseApi {
    private static final String TAG = "ReaderOfThisAlsoRead";
    protected ArrayList<ModelBook> books;
    protected String RespCode;
    protected String Status;
    protected String ServerTime;
    protected String AvailableBooks;

    public ApiReqReaderOfThisBookAlsoRead(Context context,
                                          String ServiceID,
                                          String AppVersion,
                                          String SignOwner,
                                          String AppRegID,
                                          String UserRegID,
                                          String PublisherID,
                                          String BookID,
                                          String OSStore) {
        super(context);
        this.apiParam.put("ServiceID", ServiceID);
        this.apiParam.put("AppVersion", AppVersion);
        this.apiParam.put("SignOwner", SignOwner);
        this.apiParam.put("AppRegID", AppRegID);
        this.apiParam.put("UserRegID", UserRegID);
        this.apiParam.put("PublisherID", PublisherID);
        this.apiParam.put("BookID", BookID);
        this.apiParam.put("OSStore", OSStore);
    }

    @Override
    public String getRequestCode() {
        return "reqReaderOfThisBookAlsoRead";
    }

    @Override
    protected void onSuccessRequest(java.lang.String response) {
        // Preset before parsing so that a failure set by parseResponse is not overwritten.
        responseStatus = 1;
        responseNotification = "Success";
        AppUtility.logD(TAG, response);
        parseResponse(response);
        // For example, Status="1" with two Book children gives 1, "Success" and two books. A
        // missing Status gives "Failed" whatever was parsed.
        if (Status == null) {
            responseStatus = 0;
            responseNotification = "Failed";
        } else if (!Status.equals("1")) {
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
     * A parse error marks the request failed; books may be partly filled when one entry is
     * malformed.
     */
    protected void parseResponse(String response) {
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes());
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
        } finally {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // A fresh list per parse, created before the root check, so it is empty rather than null
        // when the root is wrong.
        this.books = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "Response");

        RespCode = parser.getAttributeValue(null,"RespCode");
        Status = parser.getAttributeValue(null,"Status");
        ServerTime = parser.getAttributeValue(null,"ServerTime");
        // AvailableBooks is kept as the server's string and is not compared with the number of
        // Book entries read.
        AvailableBooks = parser.getAttributeValue(null,"AvailableBooks");

        // The loop ends at the Response end tag because each child is consumed by readBook or
        // skip. Children other than Book are skipped and not counted.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Book")) {
                this.books.add(readBook(parser));
            } else {
                skip(parser);
            }
        }
    }

    protected ModelBook readBook(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Book");

        // Built from the parser while it sits on the Book start tag.
        ModelBook book = new ModelBook(parser);

        // Must reach the Book end tag, so the element may hold only whitespace. Anything else
        // throws, parseResponse marks the request failed, and the books read so far remain.
        parser.nextTag();

        parser.require(XmlPullParser.END_TAG, null, "Book");
        return book;
    }
}
