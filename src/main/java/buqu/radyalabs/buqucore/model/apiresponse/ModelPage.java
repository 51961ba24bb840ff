/*
 * Holds one page's ID, last-update value, version and size as text taken from the current XML
 * element's attributes. It then writes each value to the debug log through AppUtility.logD.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.radyalabs.irfan.util.AppUtility;

import org.xmlpull.v1.XmlPullParser;

public class ModelPage {
    public String PageID;
    public String LastUpdate;
    public String Version;
    public String Size;

    public ModelPage(XmlPullParser parser) {

        PageID = parser.getAttributeValue(null, "PageID");
        LastUpdate = parser.getAttributeValue(null, "LastUpdate");
        Version = parser.getAttributeValue(null, "Version");
        Size = parser.getAttributeValue(null, "Size");

        // Logging runs on every construction, so it repeats four lines for each page element that
        // is parsed.
        AppUtility.logD("ModelPage","PageID : " + PageID);
        AppUtility.logD("ModelPage","LastUpdate : " + LastUpdate);
        AppUtility.logD("ModelPage","Version : " + Version);
        AppUtility.logD("ModelPage","Size : " + Size);	}
}
