/*
 * Displays one book page as HTML in a WebView, scaled so the page's declared width fits the
 * screen, and toggles the host's action bar and thumbnails on a tap. On view creation it reads its
 * page index from the arguments and registers itself with the host activity's BookDownloadManager
 * as a PageHolder; loadPage then renders the page content. The host activity must implement
 * BookSource. One hide flag is shared by the WebView tap detection and the fallback text's click
 * handler, so both alternate the same show/hide state.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;
import buqu.radyalabs.buqucore.model.apiresponse.ModelReadingPage;

import com.radyalabs.irfan.util.AppUtility;

public class FragmentBookPage extends Fragment implements View.OnTouchListener, BookDownloadManager.PageHolder
{
    public static final String ARG_BOOK_PAGE = "arg_book_page";
    private static final String TAG = "FragmentBookPage";

    private boolean pageActive;
    private int position;
    private float pointX;
    private float pointY;
    /**
     * Maximum movement in pixels on each axis between press and release for a touch to count as a
     * tap. With a press at x=100, a release at x=140 is a tap and a release at x=150 is not.
     */
    private int tolerance = 50;
    /**
     * True while the action bar and thumbnails are hidden. Every tap flips it.
     */
    private boolean hide;

    WebView webView;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pointX = event.getX();
                pointY = event.getY();
                break;
            case MotionEvent.ACTION_UP:

                // A release close to the press point counts as a tap
                boolean sameX = pointX + tolerance > event.getX() && pointX - tolerance < event.getX();
                boolean sameY = pointY + tolerance > event.getY() && pointY - tolerance < event.getY();

                if (sameX && sameY)
                {
                    if (hide)
                    {
                        ((BookSource)getActivity()).showActionBarAndThumbnail(true);
                        hide = false;
                    }
                    else
                    {
                        ((BookSource)getActivity()).showActionBarAndThumbnail(false);
                        hide = true;
                    }
                }

                break;

        }
        // Returns false so the WebView still receives the touch for scrolling and zooming.
        return false;
    }

    /**
     * Must be implemented by the hosting activity, because getActivity() is cast to it without a
     * check.
     */
    public interface BookSource
    {
        boolean isBookmark(int pagePosition);
        BookDownloadManager getBookDownloadManager();
        void showActionBarAndThumbnail(boolean show);
    }

    public static FragmentBookPage newInstance()
    {
        FragmentBookPage fragment = new FragmentBookPage();
        return fragment;
    }

    public FragmentBookPage()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        pageActive = true;
        // getArguments() is used without a null check, so the creator must set a bundle containing
        // ARG_BOOK_PAGE. newInstance does not set one.
        position = bundle.getInt(ARG_BOOK_PAGE);

        View view = inflater.inflate(R.layout.fragment_bookpage, container, false);
        TextView textView = (TextView) view.findViewById(R.id.text);
        webView = (WebView) view.findViewById(R.id.web_view);

        textView.setText("Not Available");
        textView.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);

        webView.setOnTouchListener(this);

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(hide)
                {
                    ((BookSource)getActivity()).showActionBarAndThumbnail(true);
                    hide = false;
                }
                else
                {
                    ((BookSource)getActivity()).showActionBarAndThumbnail(false);
                    hide = true;
                }
            }
        });


        BookSource bookSource = (BookSource)getActivity();
        // Hands this fragment to the host's download manager as a PageHolder, exposing
        // getPagePosition, isPageActive and loadPage.
        bookSource.getBookDownloadManager().loadPageHolder(this);

        return view;
    }

    // Reads the digits following the keyword (spaces skipped); returns 1 if none can be parsed
    public static int getNumberOfKeyword(String data, String keyword)
    {
        // The scan starts one character past the keyword, so the separator right after it, such as
        // ':', is skipped unread. For "width: 800px" it skips ':' and the space, collects 8, 0 and
        // 0, stops at 'p' and returns 800. If the digits run to the end of data, substring throws
        // StringIndexOutOfBoundsException.
        int iw = data.indexOf(keyword) + keyword.length() + 1;
        boolean loop = true;
        int hasil = 0;
        String angka = "";
        for (int i = iw; loop; i++)
        {
            String x = data.substring(i, i + 1);
            try
            {
                if (x.equals(" "))
                {
                }
                else
                {
                    // The parsed value is discarded; this only tests for a digit. A non-digit
                    // character throws here and ends the scan.
                    Integer.parseInt(x);
                    angka = angka.concat(x);
                }
            }
            catch (NumberFormatException e)
            {
                loop = false;
            }
        }
        try
        {
            hasil = Integer.parseInt(angka);
        }
        catch (NumberFormatException ignored)
        {
            hasil = 1;
        }

        return hasil;
    }

    /**
     * Returns the WebView initial scale as a percentage: screen width divided by the page's
     * declared width, times 100, truncated. A 1080-pixel screen and a width of 800 give 1.35 * 100
     * = 135. Returns 1 when the fragment is detached.
     */
    private int getScale(String data)
    {
        int scale = 1;

        if(getActivity() != null)
        {
            Double val = AppUtility.getScreenSize(getActivity()).x / new Double(getNumberOfKeyword(data, "width"));

            val = (val * 100d);
            scale = val.intValue();
        }

        return scale;
    }

    @Override
    public void onDestroy()
    {
        // Cleared so that isPageActive reports false once this page is destroyed.
        pageActive = false;
        super.onDestroy();
        System.gc();
    }

    @Override
    public int getPagePosition()
    {
        return position;
    }

    @Override
    public boolean isPageActive()
    {
        // Stays false until onCreateView has created the WebView, which loadPage needs.
        return webView == null ? false : pageActive;
    }

    @Override
    public void loadPage(ModelReadingPage modelReadingPage)
    {
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        try
        {
            // A null CDataValue, or a width scan that runs past the end of the HTML, falls back to
            // scale 1.
            webView.setInitialScale(getScale(modelReadingPage.CDataValue));
        }
        catch (NullPointerException | StringIndexOutOfBoundsException e)
        {
            webView.setInitialScale(1);
        }
        // Loads the HTML string directly with no base URL, so relative links in it have nothing to
        // resolve against.
        webView.loadDataWithBaseURL(null, modelReadingPage.CDataValue, "text/html", "UTF-8", null);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
    }
}
