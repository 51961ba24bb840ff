/*
 * Holds one table-of-contents chapter read from the current XML element's attributes. Every value,
 * including the index and the relative-index flag, stays as raw text, and absent attributes are
 * null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelChapter {
    public String ChapterID;
    public String ChapterTitle;
    public String ChapterIndex;
    public String UseRelativeTOCPageIndex;
    public String LinkToPage;

    public ModelChapter(XmlPullParser parser) {
        super();
        ChapterID = parser.getAttributeValue(null, "ChapterID");
        ChapterTitle = parser.getAttributeValue(null, "ChapterTitle");
        ChapterIndex = parser.getAttributeValue(null, "ChapterIndex");
        UseRelativeTOCPageIndex = parser.getAttributeValue(null,
                "UseRelativeTOCPageIndex");
        LinkToPage = parser.getAttributeValue(null, "LinkToPage");
    }
}
