/*
 * Holds a service path and its priority, both as strings from one XML element's attributes, and
 * passes each to AppUtility.logD; missing attributes stay null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.radyalabs.irfan.util.AppUtility;

import org.xmlpull.v1.XmlPullParser;

public class ModelServiceAddress {

	public String Priority;
	public String ServicePath;

	public ModelServiceAddress(XmlPullParser parser){
		Priority = parser.getAttributeValue(null, "Priority");
		ServicePath = parser.getAttributeValue(null, "ServicePath");
		
		AppUtility.logD("ModelServiceAddress", "Priority : "+Priority);
		AppUtility.logD("ModelServiceAddress", "ServicePath : "+ServicePath);
	}
}
