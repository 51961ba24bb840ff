/*
 * Compound view for one bookshelf cell, built by inflating custom_ui_book_shelf_item into itself
 * and holding a cover image and a title. The view owns the cover Bitmap handed to setBitmap and
 * recycles it when a new one replaces it or when recycleBitmap is called. An identity stamp, set
 * by whoever binds the cell, lets async loaders check that the cell has not been rebound before
 * they apply an image.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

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

public class CustomUiBookShelfItem extends RelativeLayout {

    private ImageView image;
    private TextView title;
    private int position;
    private long identity;
    private Bitmap bitmap;

    public CustomUiBookShelfItem(Context context) {
        super(context);
        // Every constructor calls init, which builds the children; attrs and defStyle are not read
        // there.
        init(null, 0);
    }

    public CustomUiBookShelfItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomUiBookShelfItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_book_shelf_item, null);
        // The layout is inflated without a parent and added as a child with default layout params.
        addView(view);

        image = (ImageView) findViewById(R.id.image);

        title = (TextView) findViewById(R.id.title);
    }

    public void setIdentity(long identity){
        this.identity = identity;
    }

    public long getIdentity(){
        return identity;
    }

    public void setContent(ModelBook item, int position){

        title.setText(item.BookTitle);
        this.position = position;
    }

    public int getPosition(){

        return position;
    }

    public void setBitmap(Bitmap bitmap){

        // The previous bitmap is recycled before the new one is kept, so at most one cover bitmap
        // is held at a time. The caller gives up the passed bitmap to this view.
        recycleBitmap();
        this.bitmap = bitmap;
        image.setImageBitmap(this.bitmap);
    }

    public void recycleBitmap(){

        if(bitmap!=null){

            // The ImageView is cleared before the recycle, so it never tries to draw a recycled
            // bitmap.
            image.setImageBitmap(null);
            bitmap.recycle();
            // Setting the field to null makes a second call do nothing, instead of recycling the
            // same bitmap again.
            bitmap = null;
        }

    }
}
