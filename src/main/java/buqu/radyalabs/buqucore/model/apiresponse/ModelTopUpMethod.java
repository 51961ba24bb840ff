/*
 * Describes one top-up payment method read from an XML element's attributes, including gateway,
 * channel, method type, amount list, transfer charge and info text. Every value stays the raw
 * attribute string, so AmountList and TransferCharge are not split or parsed here.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.radyalabs.irfan.util.AppUtility;

import org.xmlpull.v1.XmlPullParser;

public class ModelTopUpMethod{

	public String ImplementationID;
	public String PaymentGate;
	public String Channel;
	public String FormatFile;
	public String MethodType;
	public String AmountList;
	public String TransferCharge;
	public String CCURL;
	public String Info;

	/**
	 * Reads all nine attributes from the parser's current start tag before logging any, so the log
	 * shows the final values. Absent attributes become null and log as "null".
	 */
	public ModelTopUpMethod(XmlPullParser parser){
		ImplementationID = parser.getAttributeValue(null, "ImplementationID");
		PaymentGate = parser.getAttributeValue(null, "PaymentGate");
		Channel = parser.getAttributeValue(null, "Channel");
		FormatFile = parser.getAttributeValue(null, "FormatFile");
		MethodType = parser.getAttributeValue(null, "MethodType");
		AmountList = parser.getAttributeValue(null, "AmountList");
		TransferCharge = parser.getAttributeValue(null, "TransferCharge");
		CCURL = parser.getAttributeValue(null, "CCURL");
		Info = parser.getAttributeValue(null, "Info");
		
		AppUtility.logD("ModelTopUpMethod", "ImplementationID : "+ImplementationID);
		AppUtility.logD("ModelTopUpMethod", "PaymentGate : "+PaymentGate);
		AppUtility.logD("ModelTopUpMethod", "Channel : "+Channel);
		AppUtility.logD("ModelTopUpMethod", "FormatFile : "+FormatFile);
		AppUtility.logD("ModelTopUpMethod", "MethodType : "+MethodType);
		AppUtility.logD("ModelTopUpMethod", "AmountList : "+AmountList);
		AppUtility.logD("ModelTopUpMethod", "TransferCharge : "+TransferCharge);
		AppUtility.logD("ModelTopUpMethod", "CCURL : "+CCURL);
		AppUtility.logD("ModelTopUpMethod", "Info : "+Info);
	}
}
