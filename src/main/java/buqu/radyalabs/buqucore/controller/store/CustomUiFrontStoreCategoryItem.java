/*
 * Builds one horizontal store-front row for a category: a bold title, a "more" link and a fixed
 * number of book tiles created up front. The tile count is passed in, and getCountBookInOneList
 * computes a count that fits the screen width. setContent fills as many tiles as the category has
 * books, hides the rest and starts one cover download per shown tile. Tiles are reused across
 * setContent calls, so each call first recycles the old bitmaps and stamps the tiles with new
 * identities that late downloads are checked against.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;

import com.radyalabs.irfan.util.AppUtility;

public class CustomUiFrontStoreCategoryItem extends LinearLayout {
    private static final int MARGIN_SIZE_BOOK = 5;
    private static final int MARGIN_SIZE_BOOK_START_END = 10;
    public interface OnBookClickListener {
        public abstract void onBookClick(ModelBook book);
    }
    /**
     * Fixed at construction; setContent never adds or removes tiles, it only shows, hides and
     * refills them.
     */
    private final CustomUiFrontStoreBookItem[] bookViewItems;
    private final Point screenSize;
    private TextView category;
    private TextView more;
    private LinearLayout listBook;
    private OnBookClickListener onBookClickListener;
    private String caption = "";

    public CustomUiFrontStoreCategoryItem(Context context, int countBooksInOneList, OnBookClickListener listener) {
        super(context);
        onBookClickListener = listener;

        screenSize = AppUtility.getScreenSize(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_front_store_category_item, null);
        this.addView(view);

        category = (TextView) this.findViewById(R.id.category);
        category.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);

        more = (TextView) this.findViewById(R.id.more);
        more.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);

        listBook = (LinearLayout) this.findViewById(R.id.list_book);

        bookViewItems = new CustomUiFrontStoreBookItem[countBooksInOneList];
        for (int i = 0; i < countBooksInOneList; i++) {
            final CustomUiFrontStoreBookItem bookView = new CustomUiFrontStoreBookItem(context);
            // The handler reads the book from the tile at tap time, so one listener serves every
            // later setContent; a tile that was never filled returns null and the tap is ignored.
            if (onBookClickListener != null) {
                bookView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModelBook book = ((CustomUiFrontStoreBookItem) v).getBook();
                        if (book != null)
                            onBookClickListener.onBookClick(book);
                    }
                });
            }
            bookView.setVisibility(GONE);

            // make margin for the current book view
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The first tile gets the wider 10dp outer margin on its left, the last on its right,
            // and middle tiles get 5dp on both sides; with a single tile only the first branch
            // runs, giving 10dp left and 5dp right.
            if (i == 0) {
                params.leftMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK_START_END, context);
                params.rightMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
            }
            else if (i == countBooksInOneList - 1) {
                params.leftMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
                params.rightMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK_START_END, context);
            }
            else {
                params.leftMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
                params.rightMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
            }
            bookView.setLayoutParams(params);
            bookViewItems[i] = bookView;
            listBook.addView(bookView);
        }
    }

    public void setContent(final ModelCategory modelCategory) {
        // Releases the previous category's bitmaps before the tiles are refilled; downloads still
        // in flight are then rejected by the identity check below.
        recycle();

        // set category title
        if(SharedPreferenceManager.getString(getContext(), Constant.LOCALE).equalsIgnoreCase("in")){
            caption = modelCategory.CategoryCaptionLocal;
        }else {
            caption = modelCategory.CategoryCaption;
        }

        // caption holds the local-language caption when the stored locale is "in" and the default
        // caption otherwise; the more link also reads this field.
        category.setText(caption);

        // set more button
        if (modelCategory.books.size() > bookViewItems.length) {
            // The link appears only when the category has more books than tiles, for example 8
            // books with 6 tiles.
            more.setVisibility(VISIBLE);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ActivityCategory.class);
                    intent.putExtra("category", modelCategory);
                    // caption is read from the field at click time, so it carries the caption of
                    // the latest setContent.
                    intent.putExtra("categoryToLoad", caption);
                    getContext().startActivity(intent);
                }
            });
        }
        else {
            more.setVisibility(GONE);
        }

        // set the books in one line column
        for (int i = 0; i < bookViewItems.length; i++) {
            final CustomUiFrontStoreBookItem bookView = bookViewItems[i];
            if (i < modelCategory.books.size()) {
                final ModelBook book = modelCategory.books.get(i);
                bookView.setVisibility(VISIBLE);
                bookView.setContent(book);

                // download image book and set into bookview
                final long identity = System.currentTimeMillis();
                // Each filled tile gets the current time as its identity; a later setContent
                // restamps it, so a cover finishing afterwards no longer matches and its bitmap is
                // recycled instead of shown.
                bookView.setIdentity(identity);

                ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {

                    @Override
                    public void onFinish(Bitmap bitmap, int returnCode) {
                        if (bitmap != null) {
                            if (bookView.getIdentity() == identity) {
                                bookView.setBitmap(bitmap);
                            }
                            else {
                                bitmap.recycle();
                            }
                        }
                    }
                };

                ImageDownloader imageDownloader = new ImageDownloader(book.CoverImageURL, getContext(), onFinish);
                imageDownloader.setSizeOption(screenSize.x, true);
                imageDownloader.execute();
            }
            else {
                bookView.setVisibility(GONE);
            }
        }
    }

    public void recycle() {
        for (CustomUiFrontStoreBookItem bookView : bookViewItems) {
            bookView.recycleBitmap();
        }
    }

    /**
     * Counts how many tiles fit across the screen: each tile takes its dimen width plus 5dp on
     * each side, and one such margin pair is added to the screen width. With a 100px tile, 5dp =
     * 10px and a 720px screen, (720 + 20) / (100 + 20) = 6 after integer division; a screen
     * narrower than one tile gives 0.
     */
    public static int getCountBookInOneList(Context context) {
        Point screenSize = AppUtility.getScreenSize(context);
        int widthBook = context.getResources().getDimensionPixelSize(R.dimen.store_book_width);
        int marginBook = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context) * 2;
        widthBook += marginBook;	// add the book width with its margin
        int widthScreen = screenSize.x + marginBook;	// add the screen width with margin offset for first and last books

        return widthScreen / widthBook;
    }
}
