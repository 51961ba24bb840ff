/*
 * Holds a reader comment with its date, user name, text and rating as strings. The object is
 * either left empty or filled from the current XML element's attributes.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelComment {

    public String Date;
    public String UserName;
    public String Comment;
    public String Rating;

    public ModelComment(){

    }

    public ModelComment(XmlPullParser parser) {
        super();
        Date = parser.getAttributeValue(null, "Date");
        UserName = parser.getAttributeValue(null, "UserName");
        Comment = parser.getAttributeValue(null,
                "Comment");
        Rating = parser.getAttributeValue(null,
                "Rating");

    }
}
