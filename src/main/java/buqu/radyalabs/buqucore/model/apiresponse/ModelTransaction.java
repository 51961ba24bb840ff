/*
 * Holds one transaction entry with its time, type, info, PrevAmount, Amount and EndAmount, all
 * kept as raw attribute strings from one XML element.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelTransaction{

	public String TRTime;
	public String TRType;
	public String TRInfo;
	public String PrevAmount;
	public String Amount;
	public String EndAmount;

	public ModelTransaction(XmlPullParser parser){
		TRTime = parser.getAttributeValue(null, "TRTime");
		TRType = parser.getAttributeValue(null, "TRType");
		TRInfo = parser.getAttributeValue(null, "TRInfo");
		PrevAmount = parser.getAttributeValue(null, "PrevAmount");
		Amount = parser.getAttributeValue(null, "Amount");
		EndAmount = parser.getAttributeValue(null, "EndAmount");
	}
	
}
