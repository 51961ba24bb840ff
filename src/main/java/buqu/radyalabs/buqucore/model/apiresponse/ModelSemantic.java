/*
 * Holds a ModelBkTkn list that starts empty rather than null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import java.util.ArrayList;

public class ModelSemantic {

	public ArrayList<ModelBkTkn> bkTkns = new ArrayList<>();

}
