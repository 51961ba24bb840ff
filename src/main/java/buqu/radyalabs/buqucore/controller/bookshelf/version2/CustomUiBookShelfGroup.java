/*
 * A row view for one bookshelf: a category title, a "more" link and a fixed number of book slots
 * laid out in a horizontal LinearLayout. The constructor creates the slots once, hidden and with
 * margins. setContent then sorts the shelf's books by BookShelfPos, fills the first slots and
 * hides the unused ones. Each filled slot starts its own cover download, guarded by an identity
 * token in the same way as the adapters. When the shelf has more books than slots, "more" opens
 * ActivityBookshelfDetail with the shelf. getCountBookInOneList supplies the slot count that
 * callers pass to the constructor.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomUiBookShelfGroup extends LinearLayout {
    /**
     * Values in dp, converted to pixels with AppUtility.dpToPx. The gap between books is 5dp, and
     * the gap at the row's two ends is 10dp.
     */
    private static final int MARGIN_SIZE_BOOK = 5;
    private static final int MARGIN_SIZE_BOOK_START_END = 10;
    private TextView category, more;
    private LinearLayout listBook;              // holds the book item views
    /**
     * Fixed length set in the constructor. setContent never adds or removes slots; it only shows
     * or hides them.
     */
    private final CustomUiBookshelfItemV2[] bookViewItems;


    private final Point screenSize;

    private OnBookClickListener onBookClickListener;

    public CustomUiBookShelfGroup(Context context, int countBooksInOneList, final OnBookClickListener listener) {
        super(context);

        this.onBookClickListener = listener;


        screenSize = AppUtility.getScreenSize(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_ui_bookshelf_group, null);
        addView(view);

        category = (TextView) findViewById(R.id.category);
        more = (TextView) findViewById(R.id.more);
        listBook = (LinearLayout) findViewById(R.id.list_book);


        // With a count of 0 the row has no slots. In that case setContent shows only the title and
        // the "more" link.
        bookViewItems = new CustomUiBookshelfItemV2[countBooksInOneList];
        for (int i = 0; i < countBooksInOneList; i++) {
            final CustomUiBookshelfItemV2 bookView = new CustomUiBookshelfItemV2(context);
            // Clicks on a slot with no book are ignored, because getBook() is null until
            // setContent assigns one.
            if (onBookClickListener != null) {
                bookView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModelBook book = ((CustomUiBookshelfItemV2) v).getBook();
                        if (book != null)
                            onBookClickListener.onBookClick(book);
                    }
                });
                bookView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ModelBook book = ((CustomUiBookshelfItemV2) v).getBook();
                        if (book != null)
                            onBookClickListener.onBookLongClick(book);
                        return true;
                    }
                });
            }

            // Slots stay hidden until setContent gives them a book.
            bookView.setVisibility(GONE);


            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The first slot gets the 10dp outer margin on the left, and the last slot gets it on
            // the right. With a count of 1, only the first branch runs, so the left margin is 10dp
            // and the right is 5dp.
            if (i == 0) {
                params.leftMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK_START_END, context);
                params.rightMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
            } else if (i == countBooksInOneList - 1) {
                params.leftMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
                params.rightMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK_START_END, context);
            } else {
                params.leftMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
                params.rightMargin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context);
            }
            bookView.setLayoutParams(params);
            bookViewItems[i] = bookView;
            listBook.addView(bookView);
        }
    }

    public void setContent(final ModelBookShelf modelBookShelf) {
        // Frees the bitmaps of the previous shelf before the slots are reused.
        recycle();

        category.setText(modelBookShelf.BookShelfName);

        List<ModelBook> listBook = modelBookShelf.items();
        // Sorts the shelf's own item list in place.
        Collections.sort(listBook,new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook emp1, ModelBook emp2) {
                return Long.compare(emp1.BookShelfPos, emp2.BookShelfPos);
            }
        });
        // For example, 12 books with 9 slots shows "more". Its listener captures this shelf, so
        // rebinding replaces the listener.
        if (listBook.size() > bookViewItems.length) {
            more.setVisibility(VISIBLE);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), ActivityBookshelfDetail.class);
                    intent.putExtra("shelf", modelBookShelf);
                    getContext().startActivity(intent);
                }
            });
        } else
            more.setVisibility(GONE);

        // Slot i shows the i-th book after sorting. Slots beyond the list size are hidden, which
        // also hides slots left over from a larger shelf bound earlier.
        for (int i = 0; i < bookViewItems.length; i++) {
            final CustomUiBookshelfItemV2 bookView = bookViewItems[i];
            if (i < listBook.size()) {
                final ModelBook book = listBook.get(i);
                bookView.setVisibility(VISIBLE);
                bookView.setContent(book);

                // The token lets a late download for an earlier shelf recycle its bitmap instead
                // of showing it in this slot.
                final long identity = System.currentTimeMillis();
                bookView.setIdentity(identity);
                ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {
                    @Override
                    public void onFinish(Bitmap bitmap, int returnCode) {
                        // Only show the cover if the view was not given another book meanwhile
                        if (bitmap != null) {
                            if (bookView.getIdentity() == identity)
                                bookView.setBitmap(bitmap);
                            else
                                bitmap.recycle();
                        }
                    }
                };
                ImageDownloader imageDownloader = new ImageDownloader(book.CoverImageURL, getContext(), onFinish);
                // Downloads are sized by the full screen width, the same value the detail adapter
                // uses.
                imageDownloader.setSizeOption(screenSize.x, true);
                imageDownloader.execute();
            } else
                bookView.setVisibility(GONE);

        }
    }

    /**
     * Frees the cover bitmaps of all slots, including hidden ones.
     */
    public void recycle() {
        for (CustomUiBookshelfItemV2 bookView : bookViewItems)
            bookView.recycleBitmap();
    }

    /**
     * Computes (screenWidth + 2*5dp) / (bookWidth + 2*5dp) with integer division. For example, a
     * 1080px screen, 100px book width and 5dp = 5px give 1090 / 110 = 9 slots.
     */
    public static int getCountBookInOneList(Context context) {
        Point point = AppUtility.getScreenSize(context);
        int bookDimen = context.getResources().getDimensionPixelSize(R.dimen.store_book_width);

        int margin = AppUtility.dpToPx(MARGIN_SIZE_BOOK, context) * 2;
        int widthOneBook = bookDimen + margin;
        int widthScreen = point.x + margin;

        return widthScreen / widthOneBook;
    }


    /**
     * Receives the tapped book, never the view. Slots with no book never call it.
     */
    public interface OnBookClickListener {
        void onBookClick(ModelBook book);

        void onBookLongClick(ModelBook book);
    }
}
