/*
 * Adapts a list of ModelTransaction items into CustomUiLatestTransaction rows for a list view.
 * Items come in through the inherited ArrayAdapter add methods, and getView fills one row for each
 * position.
 */
package buqu.radyalabs.buqucore.controller.deposit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import buqu.radyalabs.buqucore.model.apiresponse.ModelTransaction;

public class AdapterLatestTransaction extends ArrayAdapter<ModelTransaction>
{

    public AdapterLatestTransaction ( Context context )
    {
        super(context, 0);
    }

    @Override
    public View getView ( int position, View convertView, ViewGroup parent )
    {
        CustomUiLatestTransaction viewItem;

        if(convertView == null)
        {
            viewItem = new CustomUiLatestTransaction(getContext());
        }
        else
        {
            // The cast holds because getView only ever returns CustomUiLatestTransaction rows for
            // this adapter to recycle.
            viewItem = (CustomUiLatestTransaction)convertView;
        }

        ModelTransaction latestTrans = getItem(position);
        viewItem.setContent(latestTrans);

        return(viewItem);
    }
}
