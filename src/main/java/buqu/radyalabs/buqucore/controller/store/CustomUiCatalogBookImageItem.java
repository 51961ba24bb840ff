/*
 * Holds one catalog cover image inside an inflated layout and owns the Bitmap shown in it. A
 * caller-supplied identity number can be stored and read back, so an asynchronous image load can
 * check that it still targets this view. Each new bitmap replaces and recycles the previous one.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import buqu.radyalabs.buqucore.R;

public class CustomUiCatalogBookImageItem extends RelativeLayout {

    /**
     * Caller-chosen tag; this view only stores and returns it and never compares it itself.
     */
    private long identity;
    private ImageView image;
    private Bitmap bitmap;

    public CustomUiCatalogBookImageItem(Context context) {
        super(context);
        init(null, 0);
    }

    public CustomUiCatalogBookImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomUiCatalogBookImageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_catalog_item, null);

        image = (ImageView) view.findViewById(R.id.image);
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
}
