/*
 * Holds one pending top-up record read from an XML element's attributes, all kept as unparsed
 * strings, and passes each value to AppUtility.logD as it is read.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.radyalabs.irfan.util.AppUtility;

import org.xmlpull.v1.XmlPullParser;

public class ModelPendingTopUp{

	public String PendingTopUpIndex;
	public String PaymentGate;
	public String Channel;
	public String ValidUntil;
	public String Amount;
	public String PaymentCode;
	public String FormatFile;
	public String CDataValue;

	public ModelPendingTopUp(XmlPullParser parser){
		// Attributes come from the parser's current start tag. Each missing one yields null, which
		// the log lines below print as "null".
		PendingTopUpIndex = parser.getAttributeValue(null, "PendingTopUpIndex");
		PaymentGate = parser.getAttributeValue(null, "PaymentGate");
		Channel = parser.getAttributeValue(null, "Channel");
		ValidUntil = parser.getAttributeValue(null, "ValidUntil");
		Amount = parser.getAttributeValue(null, "Amount");
		PaymentCode = parser.getAttributeValue(null, "PaymentCode");
		FormatFile = parser.getAttributeValue(null, "FormatFile");
		// CDataValue is not an attribute, so it starts as an empty string rather than null.
		CDataValue = "";
		
		AppUtility.logD("ModelPendingTopUp", "PendingTopUpIndex : "+PendingTopUpIndex);
		AppUtility.logD("ModelPendingTopUp", "PaymentGate : "+PaymentGate);
		AppUtility.logD("ModelPendingTopUp", "Channel : "+Channel);
		AppUtility.logD("ModelPendingTopUp", "ValidUntil : "+ValidUntil);
		AppUtility.logD("ModelPendingTopUp", "Amount : "+Amount);
		AppUtility.logD("ModelPendingTopUp", "PaymentCode : "+PaymentCode);
		AppUtility.logD("ModelPendingTopUp", "FormatFile : "+FormatFile);
	}
	
}
