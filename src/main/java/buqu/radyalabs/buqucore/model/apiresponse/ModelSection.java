/*
 * Holds a section's Name, ApplyOnlyTo and NotApplyOnlyTo attributes from one XML element;
 * CDataValue is not an attribute and starts empty rather than null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelSection {

	public String Name;
	public String ApplyOnlyTo;
	public String NotApplyOnlyTo;
	public String CDataValue;

	public ModelSection(XmlPullParser parser){
		Name = parser.getAttributeValue(null, "Name");
		ApplyOnlyTo = parser.getAttributeValue(null, "ApplyOnlyTo");
		NotApplyOnlyTo = parser.getAttributeValue(null, "NotApplyOnlyTo");
		CDataValue = "";
	}
}
