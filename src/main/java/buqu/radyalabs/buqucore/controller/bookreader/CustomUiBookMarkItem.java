/*
 * A bookmark row that inflates custom_ui_bookmark_item, hides its button container, and adds the
 * inflated tree as its own child. All three constructors route through init, which reads
 * getContext() rather than the stored field.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

public class CustomUiBookMarkItem extends LinearLayout {
    /**
     * This field is set only by the one-argument constructor. The attribute constructors leave it
     * null.
     */
    private Context context;
    public Bitmap bitmap;
    public ImageView imageView;

    public long identity;
    public TextView bookmarkName;
    public TextView pageLink;
    public TextView dateValue;
    public BuquTextView edit;
    public BuquTextView delete;
    public LinearLayout containerButton;
    public LinearLayout containerDetail;

    public CustomUiBookMarkItem(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomUiBookMarkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomUiBookMarkItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // getContext() is used instead of the context field, so inflation works for every
        // constructor.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout's root layout_ attributes. The view then
        // gets default LinearLayout params from addView.
        View view = inflater.inflate(R.layout.custom_ui_bookmark_item, null);

        LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.containerDetail);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView nameText = (TextView) view.findViewById(R.id.bookmarkName);
        TextView pageText = (TextView) view.findViewById(R.id.pageLink);
        TextView dateText = (TextView) view.findViewById(R.id.dateValue);
        ((LinearLayout) view.findViewById(R.id.containerButton)).setVisibility(View.GONE);

        BuquTextView editButton = (BuquTextView) view.findViewById(R.id.editBtn);
        BuquTextView deleteButton = (BuquTextView) view.findViewById(R.id.deleteBtn);

        // The inflated tree becomes this layout's only child.
        this.addView(view);

    }

}
