/*
 * A thumbnail cell that acts as a BookDownloadManager.ThumbnailHolder. It shows a page bitmap, a
 * 1-based page number, a bookmark marker, and a selected or plain frame. The cell owns the bitmap
 * it is given: replacing it, or calling recycleBitmap, recycles the previous one. The stored
 * position is the 0-based page index, which getPagePosition reports to the manager.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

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
import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;

import com.radyalabs.irfan.util.AppUtility;

public class CustomUiThumbnailItem extends RelativeLayout implements BookDownloadManager.ThumbnailHolder {
    Context context;
    private ImageView image;
    private TextView text;
    private ImageView thumbnailBookmark;

    private long identity;
    /**
     * The bitmap currently displayed, owned by this view. It is recycled when it is replaced or
     * cleared.
     */
    private Bitmap bitmap;

    private int position;
    private FragmentBookPage.BookSource bookSource;

    public CustomUiThumbnailItem(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomUiThumbnailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomUiThumbnailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_thumbnail_item, null);
        image = (ImageView) view.findViewById(R.id.image);
        text = (TextView) view.findViewById(R.id.text);
        text.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        thumbnailBookmark = (ImageView) view.findViewById(R.id.thumbnail_bookmark);

        // Every cell gets 5dp above and below and 3dp on each side, converted to pixels for the
        // device density.
        int top = AppUtility.dpToPx(5, context);
        int bottom = AppUtility.dpToPx(5, context);
        int left = AppUtility.dpToPx(3, context);
        int right = AppUtility.dpToPx(3, context);
        view.setPadding(left, top, right, bottom);
        this.addView(view);
    }

    public void setBitmap(Bitmap b) {
        // The previous bitmap is released before the new one is stored, so at most one bitmap is
        // held per cell.
        recycleBitmap();
        this.bitmap = b;
        image.setImageBitmap(this.bitmap);
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            // The ImageView is detached from the bitmap before recycling, so it never draws a
            // recycled bitmap.
            image.setImageBitmap(null);
            bitmap.recycle();
            // Nulling the field makes a second call a no-op.
            bitmap = null;
        }
    }

    @Override
    public void loadThumbnail(Bitmap thumbnail) {
        setBitmap(thumbnail);
    }

    public void setPosition(int position) {
        // The label is 1-based, so position 0 shows "1". The field keeps the 0-based index.
        text.setText(String.valueOf(position + 1));
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public int getPagePosition() {
        return getPosition();
    }

    /**
     * Only the background frame drawable changes, and the thumbnail image stays as it is.
     */
    public void setActive(boolean isActive) {
        if (isActive)
            image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_frame_thumbnail_selected));
        else
            image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_frame_thumbnail));
    }

    /**
     * GONE, unlike INVISIBLE, also removes the marker's space from the layout.
     */
    public void setBookmark(boolean isBookmark) {
        if (isBookmark) {
            thumbnailBookmark.setVisibility(VISIBLE);
        } else {
            thumbnailBookmark.setVisibility(GONE);
        }
    }


}
