/*
 * A list row that shows one book's authors, title, publisher and purchase date, a cover bitmap and
 * a download button. The row owns its cover: setting a new one, or calling recycleBitmap, clears
 * the ImageView and recycles the old bitmap. setContent looks for a saved copy of the book under
 * the current user and shows the download button only when none is found; a click hands the book
 * to the listener given at construction. The identity field is a stamp the adapter writes on each
 * bind and reads back when a download finishes.
 */
package buqu.radyalabs.buqucore.controller.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

public class CustomUiAssetItem extends RelativeLayout {

    private ImageView image;
    TextView author;
    TextView title;
    TextView publisher;
    TextView purchaseDate;
    TextView download;
    private Bitmap bitmap;
    private long identity;

    Context contex;

    public interface OnDownloadClickListener{
        void onDownloadClick(ModelBook b);
    }

    private OnDownloadClickListener onDownloadClickListener;



    public CustomUiAssetItem(Context context,OnDownloadClickListener onDownloadClickListener) {
        super(context);

        // Must be set before init runs, because init passes it to FontTypeLocal.
        contex = context;

        this.onDownloadClickListener = onDownloadClickListener;
        init(null, 0);
    }

    public CustomUiAssetItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomUiAssetItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as this view's only child.
        View view = inflater.inflate(R.layout.custom_ui_asset_item, null);
        image = (ImageView) view.findViewById(R.id.image);
        author = (TextView) view.findViewById(R.id.author);
        title = (TextView) view.findViewById(R.id.title);
        publisher = (TextView) view.findViewById(R.id.publisher);
        purchaseDate = (TextView) view.findViewById(R.id.purchaseDate);
        download = (TextView) view.findViewById(R.id.btn_download);
        download.setTypeface(FontTypeLocal.getInstance(contex).getFontType(), Typeface.BOLD);


        addView(view);
    }

    public void setIdentity(long identity) {
        this.identity = identity;
    }

    public long getIdentity() {
        return identity;
    }

    public void setBitmap(Bitmap bitmap) {
        // Drops the old cover first so only one bitmap is held per row.
        recycleBitmap();
        this.bitmap = bitmap;
        image.setImageBitmap(this.bitmap);
    }

    public void recycleBitmap() {

        if(bitmap != null){
            // Detaches the bitmap before recycling so the view never draws a recycled bitmap.
            image.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setContent(final ModelBook book) {
        // Semicolons separate the authors, so "A;B" shows as "A, B".
        author.setText(book.AuthorList.replace(";", ", "));
        title.setText(book.BookTitle);
        publisher.setText(book.PublisherName);
        purchaseDate.setText(book.PurchaseDate);

        // Looks up a saved copy by the current user's registration id plus publisher and book ids;
        // null means this user has not saved the book.
        ModelBook exsist = ModelBook.getBookById(Constant.getCurrentUser().UserRegID, book.PublisherID, book.BookID);
        if(exsist == null){
            download.setVisibility(VISIBLE);
            // A new listener per bind captures this book, so a reused row downloads the book it
            // shows now.
            download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(book != null){
                        onDownloadClickListener.onDownloadClick(book);
                    }
                }
            });
        }else{
            download.setVisibility(GONE);
        }

    }
}
