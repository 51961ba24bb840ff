/*
 * Lists word-search hits (ModelWord), building a fresh CustomUiSearchTextItem row for each
 * position.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import buqu.radyalabs.buqucore.model.apiresponse.ModelWord;

import com.radyalabs.irfan.util.AppUtility;

public class AdapterSearchTextResult extends ArrayAdapter<ModelWord> {


	private Point screenSize;
	
	public AdapterSearchTextResult(Context context){
		// Resource 0 is given because getView builds every row itself and never inflates through
		// ArrayAdapter.
		super(context, 0);
		screenSize = AppUtility.getScreenSize(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call creates a new row view.
		CustomUiSearchTextItem viewItem = new CustomUiSearchTextItem(getContext(), getItem(position));
		return viewItem;
	}
	
}
