/*
 * Runs one store search per button press and shows the results through an ArrayAdapter whose rows
 * are built in code. A successful search replaces the previous results and reveals an empty notice
 * when nothing is found; a failure toasts. The progress dialog spans each request, and every row
 * fetches its own cover.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreBookListSearchResult;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

/**
 * Searches the store by keywords (title, authors, ISBN or publisher) and lists the books found,
 * one CustomUiSearchResultItem each; a row opens the book's detail screen.
 */
public class ActivitySearch extends BaseActivity implements AdapterView.OnItemClickListener {

    EditText keywords;
    TextView notifEmpty;
    /**
     * Backs the list; item positions from clicks index into it.
     */
    ArrayAdapter<ModelBook> adapter;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Not cancelable, so a second search cannot start while one is running.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString message = new SpannableString(getStringRes(R.string.language_set_please_wait));
        message.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        keywords = (EditText) findViewById(R.id.keywords);
        notifEmpty = (TextView) findViewById(R.id.notifEmpty);

        // Resource id 0 is never inflated, because getView below builds every row itself.
        adapter = new ArrayAdapter<ModelBook>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused; the cast holds because this adapter only ever returns
                // CustomUiSearchResultItem rows.
                final CustomUiSearchResultItem row = convertView != null ? (CustomUiSearchResultItem) convertView : new CustomUiSearchResultItem(getContext());
                ModelBook book = getItem(position);
                // The previous bitmap is released before the row shows another book.
                row.recycleBitmap();
                row.setContent(book);

                // Guards against a late cover from an earlier use of this row.
                final long identity = System.currentTimeMillis();
                // E.g. a row bound at t1 and rebound at t2 recycles the cover started at t1 when
                // it lands.
                row.setIdentity(identity);
                ImageDownloader imageDownloader = new ImageDownloader(book.CoverImageURL, getContext(), new ImageDownloader.OnImageFinishDownload() {
                    @Override
                    public void onFinish(Bitmap bitmap, int returnCode) {
                        // A failed download (null bitmap) leaves the row without a cover.
                        if (bitmap != null) {
                            if (row.getIdentity() == identity) {
                                row.setBitmap(bitmap);
                            } else {
                                bitmap.recycle();
                            }
                        }
                    }
                });
                // Covers are sized to the store book width dimension.
                imageDownloader.setSizeOption(getResources().getDimensionPixelSize(R.dimen.store_book_width), true);
                imageDownloader.execute();
                return row;
            }
        };
        ListView listResult = (ListView) findViewById(R.id.list_result);
        listResult.setAdapter(adapter);
        listResult.setOnItemClickListener(this);

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keywords.getText().toString());
            }
        });
    }

    /**
     * The keyword text is sent as typed, empty included, and only the first page is asked for: "1"
     * sits where ActivityCategory puts its page number.
     */
    private void search(String Keywords) {
        ModelDataApp modelDataApp = ModelDataApp.getSingleton(this);
        ApiReqBookStoreBookListSearchResult apiSearch = new ApiReqBookStoreBookListSearchResult(this, modelDataApp.getServiceID(),
                modelDataApp.getAppVersion(), modelDataApp.getSignOwner(), Constant.getCurrentUser().AppRegID, Constant.getCurrentUser().UserRegID,
                "Keywords", Keywords, "", "", "", "20", "1", "asc", "") {
            @Override
            protected void onFinishRequest() {
                progressDialog.dismiss();
                if (responseStatus == 1) {
                    // Clearing first makes each successful search replace, not extend, the list; a
                    // status other than 1 keeps the old results.
                    adapter.clear();
                    adapter.addAll(books);
                    // The empty notice only changes after a successful answer.
                    notifEmpty.setVisibility(books.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            protected void onFailedRequest(String res) {
                // Dismissed on both paths so the non-cancelable dialog cannot stay up.
                progressDialog.dismiss();
                SpannableString mess = new SpannableString(getStringRes(R.string.language_set_notif_failed_to_load_catalog));
                mess.setSpan(new TypefaceSpan(ActivitySearch.this, "Roboto-Light.ttf"), 0, mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(ActivitySearch.this, mess, Toast.LENGTH_LONG).show();
            }
        };
        // The dialog goes up just before the request, after the callbacks are set.
        progressDialog.show();
        apiSearch.executeAjax();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ActivityStoreBookDetail.class);
        // Opens the detail screen with the tapped book as the ModelBook extra.
        intent.putExtra(ModelBook.INTENT_IDENTITY, adapter.getItem(position));
        startActivity(intent);
    }
}
