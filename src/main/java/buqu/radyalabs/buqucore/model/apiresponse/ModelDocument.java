/*
 * Holds a named document and its language, read from the current XML element. It also starts an
 * empty ModelSection list for the caller to fill.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ModelDocument {

	public String Name;
	public String Language;
	public ArrayList<ModelSection> Sections;

    public ModelDocument(XmlPullParser parser) {
        super();
        Name = parser.getAttributeValue(null, "Name");
        Language = parser.getAttributeValue(null, "Language");
        Sections = new ArrayList<ModelSection>();
    }
}
