/*
 * Shows one book in search results: cover image, title, author list, publisher, readership count
 * with its label, and the rating text. setContent fills the text fields from a ModelBook. The
 * cover arrives separately through setBitmap, which recycles the previous bitmap, and the stored
 * identity lets a caller tell whether a late image still belongs to this row.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

public class CustomUiSearchResultItem extends RelativeLayout {
    TextView publisher;
    TextView author;
    TextView title;
    TextView readership;
    TextView avgRateUser;

    /**
     * Only the one-argument constructor assigns this, and init does not read it.
     */
    Context contex;

    private long identity;
    private ImageView image;
    private Bitmap bitmap;

    public CustomUiSearchResultItem(Context context) {
        super(context);
        this.contex = context;
        init(null, 0);
    }

    public CustomUiSearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomUiSearchResultItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_search_result_item, null);
        image = (ImageView) view.findViewById(R.id.image);

        author = (TextView)view.findViewById(R.id.author);
        title = (TextView)view.findViewById(R.id.title);
        publisher = (TextView)view.findViewById(R.id.publisher);
        readership = (TextView)view.findViewById(R.id.readership);
        avgRateUser = (TextView)view.findViewById(R.id.avgRateUser);
        this.addView(view);
    }

    public void setIdentity(long identity) {
        this.identity = identity;
    }

    public long getIdentity() {
        return this.identity;
    }

    public void setBitmap(Bitmap bitmap) {
        recycleBitmap();
        this.bitmap = bitmap;
        image.setImageBitmap(this.bitmap);
    }

    /**
     * Clears the ImageView before recycling, so the view is not left holding a recycled bitmap; a
     * second call finds the field null and does nothing.
     */
    public void recycleBitmap() {
        if (bitmap != null) {
            image.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setContent(ModelBook book) {
        // Semicolons separate the authors, so "A;B" shows as "A, B".
        author.setText(book.AuthorList.replace(";", ", "));
        title.setText(book.BookTitle);
        publisher.setText(book.PublisherName);
        // The count comes before the label, so 120 becomes "120 " followed by the localized
        // readership string.
        readership.setText(book.Readership + " " + getContext().getResources().getString(R.string.language_set_readership));
        // The rating is shown as the raw text from the model, with no parsing.
        avgRateUser.setText(book.Rating);
    }
}
