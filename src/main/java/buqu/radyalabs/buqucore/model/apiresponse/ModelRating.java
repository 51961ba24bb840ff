/*
 * Holds rating values read as strings from one XML element's attributes: Rating plus Rating1 to
 * Rating5, none of them converted to numbers here.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.radyalabs.irfan.util.AppUtility;

import org.xmlpull.v1.XmlPullParser;

public class ModelRating{

	public String Rating;
	public String Rating1;
	public String Rating2;
	public String Rating3;
	public String Rating4;
	public String Rating5;
	
	/**
	 * Reads from the parser's current start tag, then passes each value with the tag ModelRating
	 * to AppUtility.logD; missing attributes stay null.
	 */
	public ModelRating(XmlPullParser parser){
		Rating = parser.getAttributeValue(null, "Rating");
		Rating1 = parser.getAttributeValue(null, "Rating1");
		Rating2 = parser.getAttributeValue(null, "Rating2");
		Rating3 = parser.getAttributeValue(null, "Rating3");
		Rating4 = parser.getAttributeValue(null, "Rating4");
		Rating5 = parser.getAttributeValue(null, "Rating5");
		
		AppUtility.logD("ModelRating", "Rating : "+Rating);
		AppUtility.logD("ModelRating", "Rating1 : "+Rating1);
		AppUtility.logD("ModelRating", "Rating2 : "+Rating2);
		AppUtility.logD("ModelRating", "Rating3 : "+Rating3);
		AppUtility.logD("ModelRating", "Rating4 : "+Rating4);
		AppUtility.logD("ModelRating", "Rating5 : "+Rating5);
	}
	
}
