/*
 * Holds a page link and an occurrence string; the array constructor needs at least two elements
 * and ignores any beyond the second.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

public class ModelWord {

	public ModelWord(){}
	
	public ModelWord(String pageLink, String occurence){
		this.pageLink = pageLink;
		this.occurence = occurence;
	}
	
	public ModelWord(String[] source){
		pageLink = source[0];
		occurence = source[1];
	}
	
	public String pageLink;
	public String occurence;

}
