/*
 * Supplies rows for a list of ModelBookMark items, each row shown as a CustomUiBookMarkItem view
 * that is reused when the list passes back an old row.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;
import buqu.radyalabs.buqucore.model.ModelBookMark;

public class AdapterBookMark extends ArrayAdapter<ModelBookMark> {

    private Context context;
    private BookDownloadManager bookDownloadManager;
    public AdapterBookMark(Context context, BookDownloadManager manager) {
        // Resource ID 0 is passed because getView builds its own row views and inflates no layout.
        super(context,0);

        this.context = context;
        this.bookDownloadManager =manager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomUiBookMarkItem viewItem;
        // A new row view is made only when no recycled view is given; a recycled one is cast back
        // and returned.
        if (convertView==null)
            viewItem = new CustomUiBookMarkItem(getContext());
        else
            viewItem =(CustomUiBookMarkItem) convertView;

        return viewItem;
    }


}
