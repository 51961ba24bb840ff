/*
 * Adapts ModelPendingTopUp items into CustomUiPendingTopUp rows for a list view, building a row
 * when none is recycled and otherwise refilling the recycled one at each position.
 */
package buqu.radyalabs.buqucore.controller.deposit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import buqu.radyalabs.buqucore.model.apiresponse.ModelPendingTopUp;

public class AdapterPendingTopUp extends ArrayAdapter<ModelPendingTopUp>
{

    public AdapterPendingTopUp ( Context context )
    {
        // No layout id is given because getView is overridden and builds its rows in code.
        super(context, 0);
    }

    @Override
    public View getView ( int position, View convertView, ViewGroup parent )
    {
        CustomUiPendingTopUp viewItem;

        if(convertView == null)
        {
            viewItem = new CustomUiPendingTopUp(getContext());
        }
        else
        {
            viewItem = (CustomUiPendingTopUp)convertView;
        }

        ModelPendingTopUp pendingTopUp = getItem(position);
        viewItem.setContent(pendingTopUp);

        return(viewItem);
    }
}
