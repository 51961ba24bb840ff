/*
 * Feeds the reader's ViewPager one FragmentBookPage per page; the page index travels in the
 * fragment arguments and the page count comes from the shared BookDownloadManager.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;

public class AdapterBookPages extends FragmentStatePagerAdapter {

    BookDownloadManager bookDownloadManager;

    public AdapterBookPages(FragmentManager fm, BookDownloadManager bookDownloader) {
        super(fm);

        this.bookDownloadManager = bookDownloader;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentBookPage fragment;
        fragment = FragmentBookPage.newInstance();
        Bundle args = new Bundle();
        args.putInt("arg_book_page", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return this.bookDownloadManager.getSize();
    }
}
