/*
 * A single book cover view. It holds the book it shows, the cover bitmap it owns, and an identity
 * token. Callers set the token before starting an async cover download and compare it when the
 * download finishes. setBitmap and recycleBitmap manage the bitmap's lifetime: a new cover or a
 * rebind recycles the old one and clears the ImageView first.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

public class CustomUiBookshelfItemV2 extends RelativeLayout {
    private ImageView image;

    /**
     * Used by CustomUiBookShelfGroup's click handlers. It stays null until setContent is called.
     */
    private ModelBook book;

    /**
     * Owned by this view. It is recycled when replaced or when recycleBitmap is called, so callers
     * must not use it afterwards.
     */
    private Bitmap bitmap;
    /**
     * Set by binders to a timestamp before each download. It stays 0 until first set.
     */
    private long identity;


    public CustomUiBookshelfItemV2(Context context) {
        super(context);
        init(null, 0);
    }


    public CustomUiBookshelfItemV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }


    public CustomUiBookshelfItemV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The attributes and style are accepted but not applied. Each constructor only inflates the
     * catalog item layout.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_catalog_item, null);
        addView(view);

        image = (ImageView)findViewById(R.id.image);
    }

    public void setIdentity(long identity){
        this.identity = identity;
    }
    public long getIdentity(){
        return this.identity;
    }

    /**
     * Stores the book only. The cover image is set separately through setBitmap.
     */
    public void setContent(ModelBook book){
        this.book = book;
    }

    public ModelBook getBook(){
        return book;
    }

    /**
     * Recycles any earlier cover before storing and showing the new one.
     */
    public void setBitmap(Bitmap bitmap){
        recycleBitmap();

        this.bitmap = bitmap;
        image.setImageBitmap(this.bitmap);
    }

    public void recycleBitmap(){
        if (bitmap != null){
            // The ImageView is detached first so it never draws the bitmap after it has been
            // recycled.
            image.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }
}
