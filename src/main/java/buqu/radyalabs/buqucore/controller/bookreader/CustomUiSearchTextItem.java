/*
 * A row for one search hit. It inflates its layout, applies the app font to both labels, and
 * appends the hit's page link and occurrence count after the labels' layout text.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.apiresponse.ModelWord;

public class CustomUiSearchTextItem extends RelativeLayout  {
    Context context;
    ModelWord oneWord;

    public CustomUiSearchTextItem(Context context, ModelWord word) {
        super(context);
        this.context = context;
        this.oneWord = word;
        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater= (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_search_text_item, null);

        TextView onPage = (TextView) view.findViewById(R.id.onPage);
        TextView occurance = (TextView) view.findViewById(R.id.occurance);

        onPage.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        occurance.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        // The value is appended after the text already in the layout. If the label reads "Page"
        // and pageLink is 12, the result is "Page 12".
        onPage.setText(onPage.getText().toString() + " " + oneWord.pageLink);
        occurance.setText(occurance.getText().toString() + " " + oneWord.occurence);

        this.addView(view);
    }

    /**
     * Lets code holding this row get back the hit it displays.
     */
    public ModelWord getModelWord() {
        return oneWord;
    }



}
