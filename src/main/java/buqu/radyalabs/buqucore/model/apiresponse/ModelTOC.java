/*
 * Holds a starting page index and a ModelGroupChapter list. Both constructors create the list
 * empty, and only the parser constructor reads the index, from StartingTOCPageIndex.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ModelTOC {

	public String StartingTOCPageIndex;

	public List<ModelGroupChapter> GroupChapters;

	public ModelTOC(){
		GroupChapters = new ArrayList<ModelGroupChapter>();
	}

	public ModelTOC(XmlPullParser parser){
		StartingTOCPageIndex = parser.getAttributeValue(null, "StartingTOCPageIndex");

		GroupChapters = new ArrayList<ModelGroupChapter>();
	}

}
