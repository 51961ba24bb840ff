/*
 * Captures one app registration record from an XML response. The constructor reads seven
 * attributes of the element the parser currently sits on, so the caller must place the parser on
 * that start tag first. Each attribute the element lacks leaves its field null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelAppRegID {

    public String AppRegID;
    public String AppVersion;
    public String DeviceBrand;
    public String DeviceType;
    public String OSType;
    public String OSVersion;
    public String LastVerified;

    public ModelAppRegID(XmlPullParser parser) {
        AppRegID = parser.getAttributeValue(null, "AppRegID");
        AppVersion = parser.getAttributeValue(null, "AppVersion");
        DeviceBrand = parser.getAttributeValue(null, "DeviceBrand");
        DeviceType = parser.getAttributeValue(null, "DeviceType");
        OSType = parser.getAttributeValue(null, "OSType");
        OSVersion = parser.getAttributeValue(null, "OSVersion");
        LastVerified = parser.getAttributeValue(null, "LastVerified");
    }
}
