/*
 * Holds a publisher's ID, name and book count as strings read from one XML element's attributes,
 * passing each to AppUtility.logD; an absent attribute leaves its field null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.radyalabs.irfan.util.AppUtility;

import org.xmlpull.v1.XmlPullParser;

public class ModelPublisher{
	
	public String PublisherID;
	public String PublisherName;
	public String BookCount;
	
	public ModelPublisher(XmlPullParser parser){
		PublisherID = parser.getAttributeValue(null, "PublisherID");
		PublisherName = parser.getAttributeValue(null, "PublisherName");
		BookCount = parser.getAttributeValue(null, "BookCount");
		
		AppUtility.logD("ModelPublisher", "PublisherID : "+PublisherID);
		AppUtility.logD("ModelPublisher", "PublisherName : "+PublisherName);
		AppUtility.logD("ModelPublisher", "BookCount : "+BookCount);
	}
	
}
