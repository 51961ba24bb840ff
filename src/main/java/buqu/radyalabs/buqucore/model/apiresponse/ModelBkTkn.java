/*
 * Holds a token with total and on-page counts as strings. The object is either left empty or
 * filled from the current XML element's attributes.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelBkTkn {
    public String Tkn;
    public String Total;
    public String OnPage;



    public ModelBkTkn(){

    }

    public ModelBkTkn(XmlPullParser parser) {
        Tkn = parser.getAttributeValue(null, "Tkn");
        Total = parser.getAttributeValue(null, "Total");
        OnPage = parser.getAttributeValue(null, "OnPage");
    }
}
