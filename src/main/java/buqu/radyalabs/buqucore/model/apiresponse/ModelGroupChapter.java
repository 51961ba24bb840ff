/*
 * Groups chapters in a table of contents. The parser constructor copies six attributes of the
 * current XML element as text. The chapters list is created empty under either constructor and is
 * filled by the caller with ModelChapter entries. IsVisible and the index stay strings, so any
 * parsing is left to whoever reads them.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ModelGroupChapter {

    public String GroupChapterID;
    public String GroupChapterTitle;
    public String GroupChapterIndex;
    public String LinkToPage;
    public String UseRelativeTOCPageIndex;
    public String IsVisible;

    public ArrayList<ModelChapter> chapters = new ArrayList<ModelChapter>();

    public ModelGroupChapter(){}

    public ModelGroupChapter(XmlPullParser parser) {
        super();
        GroupChapterID = parser.getAttributeValue(null, "GroupChapterID");
        GroupChapterTitle = parser.getAttributeValue(null,
                "GroupChapterTitle");
        GroupChapterIndex = parser.getAttributeValue(null, "GroupChapterIndex");
        LinkToPage = parser.getAttributeValue(null, "LinkToPage");
        UseRelativeTOCPageIndex = parser.getAttributeValue(null,
                "UseRelativeTOCPageIndex");
        IsVisible = parser.getAttributeValue(null, "IsVisible");
    }
}
