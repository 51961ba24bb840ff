/*
 * Renders one book tile for the store front: a cover image plus a price block. The block either
 * shows publisher price, rounded discount and store price, or hides those and shows a free-book
 * label. A caller fills it with setContent and later hands over a downloaded cover through
 * setBitmap, using the identity field to tell whether that download still belongs to the tile. The
 * tile owns its current bitmap and recycles it whenever a new one arrives or recycleBitmap is
 * called.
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
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

public class CustomUiFrontStoreBookItem extends RelativeLayout {

    /**
     * Used only for the font lookup in init; only the one-argument constructor assigns it, and
     * that is the constructor the category row uses.
     */
    Context context;
    private long identity;
    private ModelBook book;
    private ImageView image;
    private Bitmap bitmap;

    private RelativeLayout containerPublisher;
    private TextView publisherPrice;
    private TextView savePercentage;
    private TextView finalPrice;

    public CustomUiFrontStoreBookItem(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomUiFrontStoreBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);


        init(attrs, 0);
    }

    public CustomUiFrontStoreBookItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_front_store_book_item, null);
        // The inflated layout is attached before the lookups below because they search this view's
        // children; looking up first would find nothing.
        this.addView(view);

        image = (ImageView) this.findViewById(R.id.image);

        containerPublisher = (RelativeLayout) this.findViewById(R.id.containerPublisher);
        publisherPrice = (TextView) this.findViewById(R.id.publisherPrice);
        publisherPrice.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        savePercentage = (TextView) this.findViewById(R.id.savePercentage);
        savePercentage.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        finalPrice = (TextView) this.findViewById(R.id.finalPrice);
        finalPrice.setTypeface(FontTypeLocal.getInstance(context).getFontType());
    }

    public void setIdentity(long identity) {
        this.identity = identity;
    }

    public long getIdentity() {
        return this.identity;
    }

    public void setContent(ModelBook book) {
        this.book = book;
        // A positive price shows the full price block, and zero or less is treated as a free book;
        // finalPrice stays visible in both branches and only its text changes.
        if (this.book.getPriceFloat() > 0) {
            containerPublisher.setVisibility(View.VISIBLE);
            publisherPrice.setVisibility(View.VISIBLE);
            savePercentage.setVisibility(View.VISIBLE);

            publisherPrice.setText(getContext().getResources().getString(R.string.language_set_rp) + " " + book.PublisherPrice);
            // Math.round turns the float percentage into a whole number, so 33.6 shows as "34%".
            savePercentage.setText(getContext().getResources().getString(R.string.language_set_save) + " " + Math.round(book.getDiscountPercentageFloat()) + "%");
            finalPrice.setText(getContext().getResources().getString(R.string.language_set_rp) + " " + this.book.BookstorePrice);
        } else {
            containerPublisher.setVisibility(GONE);
            publisherPrice.setVisibility(GONE);
            savePercentage.setVisibility(GONE);
            finalPrice.setText(getContext().getResources().getString(R.string.language_set_free_book));
        }
    }

    public ModelBook getBook() {
        return this.book;
    }

    public void setBitmap(Bitmap bitmap) {
        recycleBitmap();
        this.bitmap = bitmap;
        image.setImageBitmap(this.bitmap);
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            image.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }
}
