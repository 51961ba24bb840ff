/*
 * Runs the book reader: a ViewPager of page fragments, a horizontal thumbnail strip, a page
 * counter, a bookmark toggle, and a right-hand drawer holding one of four side panels picked from
 * the action bar. The activity implements the source and navigation callbacks of those panels and
 * of BookDownloadManager, so they all read the same ModelBook, download manager, ViewPager and
 * drawer from it. A page change flows from onPageSelected into currentPage, the counter text, the
 * thumbnail highlight and the bookmark button. Bookmark edits go through reloadBookmarkState,
 * which re-reads listBookMark. The current page is saved per book on pause and restored in
 * onCreate, and the download manager is started in onResume and paused in onPause.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;
import buqu.radyalabs.buqucore.model.ModelBookMark;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookReading extends BaseActivity implements FragmentBookPage.BookSource, FragmentBookmark.BookSource, FragmentBookmark.NavigateAction, FragmentTOC.BookSource, FragmentTOC.NavigateAction, FragmentReadingBookDetail.BookSource, FragmentSearchText.BookSource, FragmentSearchText.NavigateAction, FragmentReadingBookDetail.ProgressValue, BookDownloadManager.PageReading {

    private static final String TAG = "ActivityBookReading";
    public static final String PREFERENCES = "BookReadingPreferences";
    /**
     * Prefix of the per-book last-page key; the book ID is appended, so a book with ID 12 is
     * stored under "LP12" in the PREFERENCES file.
     */
    public static final String PREF_LAST_PAGE = "LP";

    private ViewPager viewPager;
    private AdapterBookPages adapterBookPages;
    private BookDownloadManager bookDownloadManager;
    private RecyclerView thumbnail;

    private TextView pageInfo;
    private ImageButton bookmarkBtn;

    private ModelBook modelBook;

    private AdapterBookThumbnail adapterThumbnail;

    public ActionBar actionBar;
    DrawerLayout drawer;
    LinearLayout rightDrawer;
    /**
     * Side panel now placed in the drawer; it stays null until the first panel item is picked, and
     * its type decides whether a menu pick toggles the drawer or swaps the panel.
     */
    Fragment fragment;

    /**
     * Taken by position in onCreateOptionsMenu; their icons drive the highlight transitions in
     * onOptionsItemSelected.
     */
    MenuItem actionBookMark, actionTOC, actionSearch, actionBookDetail;

    private LinearLayoutManager mLayoutManager;
    private boolean hide = true;
    /**
     * Bookmarks of this book; each BookMarkLink holds a one-based page number as text, compared
     * against zero-based pager positions.
     */
    List<ModelBookMark> listBookMark;
    private static final String BOOK_ID = "book_id";
    /**
     * currentPage is a zero-based pager position; offsetThumbnailToMid is the pixel offset that
     * scrolls the active thumbnail toward the middle of the strip.
     */
    int currentPage, totalPage, totalThumbnailOnScreen, offsetThumbnailToMid;
    /**
     * currentTransition is the icon of the panel being shown, and lastTransition is the one being
     * replaced, which gets reset when the panel changes.
     */
    TransitionDrawable lastTransition, currentTransition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reading);

        actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightDrawer = (LinearLayout) findViewById(R.id.right_drawer);

        // Screens up to 1080 px wide get a drawer three quarters of the width, and wider screens
        // get half: at 1080 px, half is 540 and 540 + 270 gives 810 px.
        if (AppUtility.getScreenSize(getSelfActivity()).x <= 1080) {
            int halfScreen = getResources().getDisplayMetrics().widthPixels / 2;
            int threeQuarterScreen = halfScreen + (halfScreen / 2);
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) rightDrawer.getLayoutParams();
            params.width = threeQuarterScreen;
            rightDrawer.setLayoutParams(params);

        } else if (AppUtility.getScreenSize(getSelfActivity()).x > 1080) {
            int halfScreen = getResources().getDisplayMetrics().widthPixels / 2;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) rightDrawer.getLayoutParams();
            params.width = halfScreen;
            rightDrawer.setLayoutParams(params);
        }

        bookmarkBtn = (ImageButton) findViewById(R.id.bookmarkBtn);

        listBookMark = new ArrayList<>();

        // The activity needs a serializable ModelBook under this extra; with no extras at all,
        // getExtras() returns null and this line throws.
        modelBook = (ModelBook) getIntent().getExtras().getSerializable("prefix_model_book");
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        pageInfo = (TextView) findViewById(R.id.pageInfo);
        pageInfo.setTypeface(FontTypeLocal.getInstance(ActivityBookReading.this).getFontType(), Typeface.BOLD);
        thumbnail = (RecyclerView) findViewById(R.id.thumbnail);

        listBookMark = ModelBookMark.getBookMarkByBookID(modelBook.BookID);
        currentPage = 0;
        totalPage = modelBook.getTotalPage();
        // Both the visible count and the middle offset use 105 dp per thumbnail; with 3 thumbnails
        // on screen, the integer division 3 / 2 gives 1, so the offset is one thumbnail width.
        totalThumbnailOnScreen = countThumbnailVisible(getSelfActivity());
        offsetThumbnailToMid = AppUtility.dpToPx((105 * (totalThumbnailOnScreen / 2)), getSelfActivity());

        // The activity passes itself as the PageReading callback, which gives the manager the
        // pager, drawer and bookmark reload below.
        bookDownloadManager = new BookDownloadManager(getSelfActivity(), modelBook, this);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnail.setLayoutManager(mLayoutManager);

        // Moving the pager makes onPageSelected sync the rest, but the highlight is also set here
        // because tapping the page already shown fires no page change.
        AdapterView.OnItemClickListener onThumbnailItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtility.logD("BookReading", "item click " + position);

                viewPager.setCurrentItem(position);
                adapterThumbnail.setActiveView(position);
                adapterThumbnail.setActivePosition(position);
            }
        };
        adapterThumbnail = new AdapterBookThumbnail(getSelfActivity(), bookDownloadManager, onThumbnailItemClick, this);
        thumbnail.setAdapter(adapterThumbnail);

        // The pager's page count comes from the download manager's size, not from totalPage.
        adapterBookPages = new AdapterBookPages(this.getSupportFragmentManager(), bookDownloadManager);
        viewPager.setAdapter(adapterBookPages);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the thumbnail for the new page offsetThumbnailToMid pixels from the
                // strip's left edge, so it sits near the middle rather than at the edge.
                mLayoutManager.scrollToPositionWithOffset(position, offsetThumbnailToMid);
                currentPage = position;
                // The counter is one-based, so position 0 of a 120-page book reads "1 / 120".
                pageInfo.setText((currentPage + 1) + " / " + totalPage);
                adapterThumbnail.setActiveView(position);
                adapterThumbnail.setActivePosition(position);
                if (isBookmark(position)) {
                    bookmarkBtn.setSelected(true);
                }else{
                    bookmarkBtn.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(ActivityBookReading.PREFERENCES,
                Context.MODE_PRIVATE);
        // The saved value is a zero-based pager position, and a book never opened before starts at
        // 0.
        currentPage = sharedPreferences.getInt(ActivityBookReading.PREF_LAST_PAGE + modelBook.BookID, 0);
        // Setting the item after the listener is attached lets onPageSelected also sync the
        // thumbnails and bookmark button when the page is not 0; page 0 fires no onPageSelected,
        // so the button is set here.
        viewPager.setCurrentItem(currentPage);
        bookmarkBtn.setSelected(isBookmark(currentPage));

        pageInfo.setText((currentPage + 1) + " / " + totalPage);
        // In onCreate no panel has been chosen yet, so the empty drawer is locked closed to stop
        // it being swiped open.
        if (fragment == null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }

        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected button means the current page has no bookmark, so a dialog is
                // created for adding one with the zero-based current item passed as text; its
                // dismiss listener re-reads the bookmarks so the button and thumbnails reflect the
                // result.
                if (!bookmarkBtn.isSelected()){
                    //add
                    DialogAddBookmark dialogAddBookmark = new DialogAddBookmark(getSelfActivity(), modelBook, viewPager.getCurrentItem() + "");
                    dialogAddBookmark.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            reloadBookmarkState();
                        }
                    });
                }else{
                    //delete this bookmark , if exist
                    ModelBookMark modelBookMark = getBookmark(viewPager.getCurrentItem());
                    // Nothing is deleted when no bookmark maps to the current page.
                    if (modelBookMark!=null){
                        modelBookMark.delete();
                        reloadBookmarkState();
                    }
                }
            }
        });

        pageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen item goes straight to setCurrentItem, so the dialog must hand back a
                // zero-based index; ViewPager clamps any value outside 0 to count - 1.
                DialogGoToPage dialogGoToPage = new DialogGoToPage(getSelfActivity(), totalPage) {
                    @Override
                    protected void onGoToClick(int pageItem) {
                        viewPager.setCurrentItem(pageItem);
                    }
                };
                dialogGoToPage.show();

            }
        });
    }

    @Override
    public ModelBook getBookSource() {
        return modelBook;
    }

    /**
     * Linear scan that converts each one-based BookMarkLink to a zero-based page: a link of "5"
     * matches position 4. A link that is not a number throws NumberFormatException.
     */
    @Override
    public boolean isBookmark(int position) {

        for (int i=0;i<listBookMark.size();i++){

            ModelBookMark modelBookMark = listBookMark.get(i);
            int pageBookmarked = Integer.parseInt(modelBookMark.BookMarkLink)-1;
            if (pageBookmarked==position){
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as isBookmark, but it returns the first matching bookmark, or null when the
     * page has none.
     */
    public ModelBookMark getBookmark(int position) {
        for (int i=0;i<listBookMark.size();i++){
            ModelBookMark modelBookMark = listBookMark.get(i);
            int pageBookmarked = Integer.parseInt(modelBookMark.BookMarkLink)-1;
            if (pageBookmarked==position){
                return modelBookMark;
            }
        }
        return null;
    }

    /**
     * Items are fetched by index, so the menu resource must list book detail, TOC, bookmark and
     * search in that order; each title is re-set as a span in Roboto-Light.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_action_bar_reading, menu);

        actionBookDetail = menu.getItem(0);
        SpannableString actBtnBookDetail = new SpannableString(actionBookDetail.getTitle());
        actBtnBookDetail.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, actBtnBookDetail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBookDetail.setTitle(actBtnBookDetail);

        actionTOC = menu.getItem(1);
        SpannableString actBtnTOC = new SpannableString(actionTOC.getTitle());
        actBtnTOC.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, actBtnTOC.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionTOC.setTitle(actBtnTOC);

        actionBookMark = menu.getItem(2);
        SpannableString actBtnBookMark = new SpannableString(actionBookMark.getTitle());
        actBtnBookMark.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, actBtnBookMark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBookMark.setTitle(actBtnBookMark);

        actionSearch = menu.getItem(3);
        SpannableString actBtnSearch = new SpannableString(actionSearch.getTitle());
        actBtnSearch.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, actBtnSearch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionSearch.setTitle(actBtnSearch);
        return true;
    }

    /**
     * Before any page change this is the restored page; after that it follows onPageSelected.
     */
    @Override
    public int getPageRead() {
        return currentPage;
    }

    @Override
    public BookDownloadManager getBookDownloadManager() {
        return bookDownloadManager;
    }

    /**
     * Shows or hides the action bar, thumbnail strip and page counter together, so the page can
     * fill the screen.
     */
    @Override
    public void showActionBarAndThumbnail(boolean statusShow) {
        if (statusShow) {
            actionBar.show();
            thumbnail.setVisibility(View.VISIBLE);
            pageInfo.setVisibility(View.VISIBLE);
        } else {
            actionBar.hide();
            thumbnail.setVisibility(View.GONE);
            pageInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The four panel items follow one pattern: the first pick creates the panel, opens the drawer
     * and starts its icon transition; picking the panel already shown toggles the drawer; picking
     * another replaces it, resets the old icon and starts the new one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // A transaction is begun on every call but committed only in the branches that place a
        // panel.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Reset the active icon transition when the drawer closes
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {}

            @Override
            public void onDrawerClosed(View drawerView) {
                currentTransition.resetTransition();
            }

            @Override
            public void onDrawerStateChanged(int newState) {}
        });


        if (id == R.id.action_toc) {
            if (fragment == null) {
                fragment = FragmentTOC.newInstance();
                // The panel goes into R.id.right_fragment under a tag and onto the back stack;
                // onBackPressed below closes the drawer or finishes and does not pop this stack.
                fragmentTransaction.replace(R.id.right_fragment, fragment, "TOC");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                // The menu icon must be a TransitionDrawable or this cast throws; the transition
                // runs over 50 ms.
                currentTransition = (TransitionDrawable) actionTOC.getIcon();
                currentTransition.startTransition(50);
            } else if (fragment instanceof FragmentTOC) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                    // Reopening restarts the transition that onDrawerClosed reset.
                    currentTransition.startTransition(50);
                }
            } else {
                fragment = FragmentTOC.newInstance();
                fragmentTransaction.replace(R.id.right_fragment, fragment, "TOC");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                // The previous panel's icon is kept here so it can be reset before the new icon
                // starts its transition.
                lastTransition = currentTransition;
                currentTransition = (TransitionDrawable) actionTOC.getIcon();
                lastTransition.resetTransition();
                currentTransition.startTransition(50);
            }
            return true;
        } else if (id == R.id.action_book_detail) {
            if (fragment == null) {
                fragment = FragmentReadingBookDetail.newInstance();
                fragmentTransaction.replace(R.id.right_fragment, fragment, "READING BOOK DETAIL");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                currentTransition = (TransitionDrawable) actionBookDetail.getIcon();
                currentTransition.startTransition(50);
            } else if (fragment instanceof FragmentReadingBookDetail) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                    currentTransition.startTransition(50);
                }
            } else {
                fragment = FragmentReadingBookDetail.newInstance();
                fragmentTransaction.replace(R.id.right_fragment, fragment, "READING BOOK DETAIL");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                lastTransition = currentTransition;
                currentTransition = (TransitionDrawable) actionBookDetail.getIcon();
                lastTransition.resetTransition();
                currentTransition.startTransition(50);
            }
            return true;
        } else if (id == R.id.action_bookmark) {

            if (fragment == null) {
                fragment = FragmentBookmark.newInstance();
                fragmentTransaction.replace(R.id.right_fragment, fragment, "BOOKMARK");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                currentTransition = (TransitionDrawable) actionBookMark.getIcon();
                currentTransition.startTransition(50);
            } else if (fragment instanceof FragmentBookmark) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    // Unlike the other panels, reopening the bookmark panel builds a fresh
                    // fragment, so its list is rebuilt each time the drawer opens.
                    fragment = FragmentBookmark.newInstance();
                    fragmentTransaction.replace(R.id.right_fragment, fragment, "BOOKMARK");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    drawer.openDrawer(Gravity.RIGHT);
                    currentTransition.startTransition(50);
                }
            } else {
                fragment = FragmentBookmark.newInstance();
                fragmentTransaction.replace(R.id.right_fragment, fragment, "BOOKMARK");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                lastTransition = currentTransition;
                currentTransition = (TransitionDrawable) actionBookMark.getIcon();
                lastTransition.resetTransition();
                currentTransition.startTransition(50);
            }
            return true;
        } else if (id == R.id.action_search) {

            if (fragment == null) {
                fragment = FragmentSearchText.newInstance();
                fragmentTransaction.replace(R.id.right_fragment, fragment, "SEARCH TEXT INDEX");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                currentTransition = (TransitionDrawable) actionSearch.getIcon();
                currentTransition.startTransition(50);
            } else if (fragment instanceof FragmentSearchText) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                    currentTransition.startTransition(50);
                }
            } else {
                fragment = FragmentSearchText.newInstance();
                fragmentTransaction.replace(R.id.right_fragment, fragment, "SEARCH TEXT INDEX");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                drawer.openDrawer(Gravity.RIGHT);
                lastTransition = currentTransition;
                currentTransition = (TransitionDrawable) actionSearch.getIcon();
                lastTransition.resetTransition();
                currentTransition.startTransition(50);
            }
            return true;
        } else if (id == android.R.id.home) {
            // Home behaves like back: it closes an open drawer, or else leaves the reader.
            onBackPressed();
            return true;
        } else {
            // Let super handle any other item
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Downloading is paused while the reader is not in the foreground and restarted in
        // onResume.
        bookDownloadManager.pauseDownload();

        SharedPreferences sharedPreferences = getSharedPreferences(ActivityBookReading.PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the zero-based pager item under "LP" + BookID, the same key onCreate reads; apply
        // writes it in the background.
        editor.putInt(ActivityBookReading.PREF_LAST_PAGE + modelBook.BookID, viewPager.getCurrentItem());
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bookDownloadManager.startDownload();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer, and the next one finishes the activity.
        if (drawer.isDrawerOpen(Gravity.RIGHT))
            drawer.closeDrawer(Gravity.RIGHT);
        else {
            finish();
        }
    }

    /**
     * This getter and the two below give the callback interfaces the shared manager, pager and
     * drawer.
     */
    @Override
    public BookDownloadManager getDownloadManager() {
        return bookDownloadManager;
    }

    @Override
    public ViewPager getViewpager() {
        return viewPager;
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawer;
    }

    /**
     * Rebuilds the bookmark list from storage, recomputes the button for the page now shown, and
     * rebinds the thumbnail strip.
     */
    @Override
    public void reloadBookmarkState() {
        listBookMark.clear();
        listBookMark = ModelBookMark.getBookMarkByBookID(modelBook.BookID);
        if (isBookmark(viewPager.getCurrentItem())){
            bookmarkBtn.setSelected(true);
        }else{
            bookmarkBtn.setSelected(false);
        }
        adapterThumbnail.notifyDataSetChanged();
    }

    /**
     * Counts the whole thumbnails that fit across the screen: 1080 px divided by a 315 px
     * thumbnail is 3.43, which truncates to 3.
     */
    private int countThumbnailVisible(Context context){
        int screenWidthPx = AppUtility.getScreenSize(context).x;
        int thumbnailWidthPx = AppUtility.dpToPx(105, context);
        return screenWidthPx / thumbnailWidthPx;
    }

}
