/*
 * Builds one node of a category tree from XML. The constructor reads five attributes of the
 * current element, records the given parent, and starts empty child and book lists for the caller
 * to fill while it parses deeper elements. The no-argument constructor leaves both lists and the
 * parent null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ModelCategory implements Serializable {

    private static final String PREFIX = "prefix_model_category";
    public String CategoryID;
    public String Type;
    public String BookCount;
    public String CategoryCaption;
    public String CategoryCaptionLocal;

    public ArrayList<ModelCategory> childs;
    public ArrayList<ModelBook> books;
    public ModelCategory parent;

    public ModelCategory() {
    }

    public ModelCategory(XmlPullParser parser, ModelCategory parent) {
        super();
        CategoryID = parser.getAttributeValue(null, "CategoryID");
        Type = parser.getAttributeValue(null, "Type");
        BookCount = parser.getAttributeValue(null, "BookCount");
        CategoryCaption = parser.getAttributeValue(null, "CategoryCaption");
        CategoryCaptionLocal = parser.getAttributeValue(null,
                "CategoryCaptionLocal");
        this.parent = parent;
        childs = new ArrayList<ModelCategory>();
        books = new ArrayList<ModelBook>();

    }
}
