/*
 * Takes name from an XML attribute; en and id start as empty strings, not null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelString {
	
	public ModelString(XmlPullParser parser){
		name = parser.getAttributeValue(null, "name");
		en = "";
		id = "";
	}
	
	public String name;
	public String en;
	public String id;

}
