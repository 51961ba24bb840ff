/*
 * Reads a collection's name from the current XML element and starts an empty list for the caller
 * to fill with ModelDocument entries.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ModelDocumentCollection {
    public String Name;
	public ArrayList<ModelDocument> Documents;

    public ModelDocumentCollection(XmlPullParser parser) {
        Name = parser.getAttributeValue(null, "Name");
        Documents = new ArrayList<ModelDocument>();
    }
}
