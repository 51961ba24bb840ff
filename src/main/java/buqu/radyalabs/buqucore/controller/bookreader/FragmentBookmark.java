/*
 * Builds the bookmark list for the book the host activity is showing, with one inflated row per
 * saved bookmark. Each row requests its page thumbnail from the host's BookDownloadManager and
 * moves the ViewPager to that page when the thumbnail is tapped. A horizontal swipe switches the
 * row between a detail view and edit/delete buttons. The host activity must implement both
 * NavigateAction and BookSource. The list is built once in onCreateView; later edits and deletions
 * update single rows rather than rebuilding it.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;
import buqu.radyalabs.buqucore.helper.page.SwipeDetector;
import buqu.radyalabs.buqucore.model.ModelBookMark;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.util.List;

public class FragmentBookmark extends Fragment
{
    /**
     * bookmarkView and bookmarkName are overwritten for every row. Listeners use the final locals
     * itemView and itemName so each keeps hold of its own row.
     */
    View bookmarkView;
    LinearLayout listBookmarkView;
    TextView tocLabel;
    TextView bookmarkName;

    BookDownloadManager downloadManager;
    /**
     * Loaded once per view creation. Each row's listeners capture an index into this list.
     */
    List<ModelBookMark> modelBookMarks;

    public static FragmentBookmark newInstance()
    {
        FragmentBookmark fragment = new FragmentBookmark();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);

        BookSource bookSource = (BookSource)getActivity();
        final NavigateAction navigateAction = (NavigateAction)getActivity();

        downloadManager = navigateAction.getDownloadManager();

        final ModelBook book = bookSource.getBookSource();
        // Stored bookmarks for this book only, matched by BookID.
        modelBookMarks = ModelBookMark.getBookMarkByBookID(book.BookID);

        tocLabel = (TextView) view.findViewById(R.id.tocLabel);
        tocLabel.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);

        listBookmarkView = (LinearLayout) view.findViewById(R.id.listBookmark);

        // An empty list leaves the container with no rows.
        for(int i = 0; i < modelBookMarks.size(); i++)
        {
            // Inflated with the list as parent for layout parameters but not attached. The addView
            // call at the end of the loop attaches it.
            bookmarkView = getActivity().getLayoutInflater().inflate(R.layout.custom_ui_bookmark_item, listBookmarkView, false);
            final View itemView = bookmarkView;

            final LinearLayout containerDetail  = (LinearLayout) bookmarkView.findViewById(R.id.containerDetail);
            final ImageView imageView           = (ImageView) bookmarkView.findViewById(R.id.image);
            bookmarkName                        = (TextView) bookmarkView.findViewById(R.id.bookmarkName);
            bookmarkName.setTypeface            (FontTypeLocal.getInstance (getActivity()).getFontType());
            final TextView itemName             = bookmarkName;

            TextView pageLink                   = (TextView) bookmarkView.findViewById(R.id.pageLink);
            pageLink.setTypeface                (FontTypeLocal.getInstance(getActivity()).getFontType());

            TextView dateValue                  = (TextView) bookmarkView.findViewById(R.id.dateValue);
            dateValue.setTypeface               (FontTypeLocal.getInstance(getActivity()).getFontType());

            final LinearLayout containerButton  = (LinearLayout) bookmarkView.findViewById(R.id.containerButton);
            // Rows start in detail mode; the buttons appear only after a right-to-left swipe.
            containerButton.setVisibility(View.GONE);

            BuquTextView edit                           = (BuquTextView) bookmarkView.findViewById(R.id.editBtn);
            BuquTextView delete                         = (BuquTextView) bookmarkView.findViewById(R.id.deleteBtn);

            final int index = i;
            // BookMarkLink holds a 1-based page number as text, so "12" maps to page index 11. A
            // non-numeric value makes parseInt throw and aborts building the view.
            final int pagePos = Integer.parseInt( modelBookMarks.get(index).BookMarkLink) - 1;

            // Supplies this row's zero-based page index and receives the bitmap into this row's
            // image.
            BookDownloadManager.ThumbnailHolder thumbnailHolder = new BookDownloadManager.ThumbnailHolder()
            {
                @Override
                public void loadThumbnail(Bitmap thumbnail)
                {
                    imageView.setImageBitmap(thumbnail);
                }

                @Override
                public int getPagePosition()
                {
                    return pagePos;
                }
            };

            downloadManager.loadThumbnailHolder(thumbnailHolder);

            bookmarkName.setText(modelBookMarks.get(index).BookMarkName);

            // Appends the page number to the label text already set in the layout.
            pageLink.setText(pageLink.getText() + " " +modelBookMarks.get(index).BookMarkLink);
            dateValue.setText(modelBookMarks.get(index).BookMarkDate);

            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ViewPager viewPager = navigateAction.getViewpager();
                    DrawerLayout drawer = navigateAction.getDrawerLayout();

                    // Uses the same zero-based conversion as pagePos, then closes the right-side
                    // drawer.
                    viewPager.setCurrentItem(Integer.parseInt(modelBookMarks.get(index).BookMarkLink) - 1);
                    drawer.closeDrawer(Gravity.RIGHT);
                }
            });

            edit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is passed the same ModelBookMark instance that modelBookMarks
                    // holds at this index.
                    DialogEditBookmark editBookmark = new DialogEditBookmark(getActivity(),book,modelBookMarks.get(index));
                    editBookmark.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // After the edit dialog closes, the name is read again from the list
                            // entry the dialog changed.
                            itemName.setText(modelBookMarks.get(index).BookMarkName);
                        }
                    });
                }
            });

            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The row is removed from the screen and its record deleted, but the entry
                    // stays in modelBookMarks. The captured indexes of the remaining rows
                    // therefore still point to their own bookmarks. The host then reloads its
                    // bookmark state.
                    listBookmarkView.removeView(itemView);
                    modelBookMarks.get(index).delete();
                    ((NavigateAction) getActivity()).reloadBookmarkState();
                }
            });

            // A right-to-left swipe on the details replaces them with the edit and delete buttons.
            new SwipeDetector(containerDetail).setOnSwipeListener(new SwipeDetector.onSwipeEvent()
            {
                @Override
                public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum swipeType)
                {
                    if (swipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT)
                    {
                        containerButton.setVisibility(View.VISIBLE);
                        containerDetail.setVisibility(View.GONE);
                    }
                }
            });

            // A left-to-right swipe on the buttons brings the details back.
            new SwipeDetector(containerButton).setOnSwipeListener(new SwipeDetector.onSwipeEvent()
            {
                @Override
                public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum swipeType)
                {
                    if (swipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT)
                    {
                        containerButton.setVisibility(View.GONE);
                        containerDetail.setVisibility(View.VISIBLE);
                    }
                }
            });

            listBookmarkView.addView(bookmarkView);
        }
        return view;
    }

    /**
     * The host activity must implement this, because getActivity() is cast to it without a check.
     * It supplies the pager, the drawer, the download manager and a bookmark-state reload.
     */
    public interface NavigateAction
    {
        ViewPager getViewpager();
        DrawerLayout getDrawerLayout();
        BookDownloadManager getDownloadManager();
        void reloadBookmarkState();
    }

    /**
     * Supplies the book whose bookmarks are listed. It is also cast from getActivity() without a
     * check.
     */
    public interface BookSource
    {
        ModelBook getBookSource();
    }
}
