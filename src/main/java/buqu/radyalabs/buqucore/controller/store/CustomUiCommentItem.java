/*
 * Shows one user comment. It inflates the comment layout, applies the app font to the name (bold),
 * the date and the text, and fills those fields plus a rating bar from a ModelComment. The
 * constructors only build the views; setContent must be called afterwards to show data, and it can
 * be called again to reuse the item for another comment.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.apiresponse.ModelComment;

public class CustomUiCommentItem extends RelativeLayout {
    TextView userName;
    TextView rateDate;
    TextView commentValue;
    RatingBar rateGiven;

    /**
     * Context handed to the font lookup in init; only the one-argument constructor assigns it
     * before init runs.
     */
    Context contex;

    public CustomUiCommentItem(Context context) {
        super(context);
        this.contex = context;
        init(null, 0);
    }

    public CustomUiCommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomUiCommentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_comment_item, null);

        userName = (TextView)view.findViewById(R.id.userName);
        rateDate = (TextView)view.findViewById(R.id.rateDate);
        commentValue = (TextView)view.findViewById(R.id.commentValue);

        userName.setTypeface(FontTypeLocal.getInstance(contex).getFontType(), Typeface.BOLD);
        rateDate.setTypeface(FontTypeLocal.getInstance(contex).getFontType());
        commentValue.setTypeface(FontTypeLocal.getInstance(contex).getFontType());

        rateGiven = (RatingBar)view.findViewById(R.id.rateGiven);
        this.addView(view);
    }

    public void setContent(ModelComment comment) {
        userName.setText(comment.UserName);
        rateDate.setText(comment.Date);
        commentValue.setText(comment.Comment);

        // The rating arrives as text and may use a comma as the decimal separator, so "4,5"
        // becomes "4.5" and parses to 4.5f; text that still isn't a number makes Float.valueOf
        // throw NumberFormatException.
        float ratingValue = Float.valueOf(comment.Rating.replace(",", "."));

        rateGiven.setRating(ratingValue);
    }
}
