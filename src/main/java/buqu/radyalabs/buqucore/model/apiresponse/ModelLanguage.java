/*
 * Reads the en and id attributes of the current XML element and starts an empty ModelString list
 * for the caller to fill.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ModelLanguage {
    public String en;
    public String id;
    public ArrayList<ModelString> string;

    public ModelLanguage(XmlPullParser parser) {
        en = parser.getAttributeValue(null, "en");
        id = parser.getAttributeValue(null, "id");
        string = new ArrayList<ModelString>();
    }
}
