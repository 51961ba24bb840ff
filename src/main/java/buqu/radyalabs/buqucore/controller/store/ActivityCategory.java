/*
 * Lists the books of one category in a grid that grows as it is scrolled. The first page is
 * requested on creation, later pages come from the scroll listener, and each successful page is
 * appended to the adapter's list. A failed request shows a long toast and leaves the list as it
 * is.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreBookListUnderCategory;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.EndlessRecyclerOnScrollListener;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;
import buqu.radyalabs.buqucore.view.custom.AutoFitRecyclerView;

/**
 * Every book of one store front category ("more"), in a grid that loads page after page as it is
 * scrolled; the caption is the title. Tapping a book opens its detail screen.
 */
public class ActivityCategory extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds every page loaded so far; clicks index into its list.
     */
    private AdapterBookCategoryItemRecycler adapter;
    /**
     * From the "category" extra; only its CategoryID is used, in each page request.
     */
    private ModelCategory category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        category = (ModelCategory) getIntent().getSerializableExtra("category");
        // The title comes from a separate string extra, not from the category object.
        setTitle(getIntent().getStringExtra("categoryToLoad"));

        adapter = new AdapterBookCategoryItemRecycler(this);
        adapter.setOnItemClick(this);
        AutoFitRecyclerView listBook = (AutoFitRecyclerView) findViewById(R.id.list_book);
        listBook.setAdapter(adapter);
        // The listener works on the grid's own layout manager and passes on the page number to
        // load.
        listBook.addOnScrollListener(new EndlessRecyclerOnScrollListener(listBook.getGridLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                loadPage(current_page);
            }
        });
        // Page 1 is requested directly here; later pages arrive through onLoadMore.
        loadPage(1);
    }

    private void loadPage(int page) {
        ModelDataApp modelDataApp = ModelDataApp.getSingleton(this);
        // The page number goes out as a string, e.g. page 3 becomes "3"; the other arguments are
        // the same on every page.
        new ApiReqBookStoreBookListUnderCategory(this, modelDataApp.getServiceID(), modelDataApp.getAppVersion(), modelDataApp.getSignOwner(),
                Constant.getCurrentUser().AppRegID, Constant.getCurrentUser().UserRegID, category.CategoryID, "20", page + "", "asc", "") {
            @Override
            protected void onFinishRequest() {
                // Pages are appended in the order their answers arrive; a status other than 1 adds
                // nothing and shows nothing.
                if (responseStatus == 1) {
                    adapter.getListBook().addAll(books);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailedRequest(String res) {
                SpannableString mess = new SpannableString(getStringRes(R.string.language_set_notif_failed_to_load_catalog));
                mess.setSpan(new TypefaceSpan(ActivityCategory.this, "Roboto-Light.ttf"), 0, mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(ActivityCategory.this, mess, Toast.LENGTH_LONG).show();
            }
        }.executeAjax();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ActivityStoreBookDetail.class);
        intent.putExtra(ModelBook.INTENT_IDENTITY, adapter.getListBook().get(position));
        startActivity(intent);
    }
}
