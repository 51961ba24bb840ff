/*
 * Shows the store's front page as a vertical RecyclerView of categories. When the view is created
 * it shows a blocking progress dialog and requests the "FrontStore" data. On status 1 it takes the
 * first returned category, keeps its children with books in filteredCategory, and adds them to the
 * adapter. filteredCategory outlasts view rebuilds, so onConfigurationChanged calls setupFragment,
 * which inflates the layout again into the current root view and fills a new adapter from that
 * list. Book taps from category items arrive in onBookClick and open the book detail screen.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreFrontstore;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

/**
 * Fragment showing the store front categories that contain books.
 *
 */
public class FragmentFrontStore extends Fragment implements CustomUiFrontStoreCategoryItem.OnBookClickListener{

    private static final String TAG = "FragmentFrontStore";
    private RecyclerView mListView;
    private AdapterStoreCategoryItemRecycler mAdapter;
    ProgressDialog progressDialog;
	ModelCategory mainCategory;
	
	/**
	 * Null until the first successful response; it is kept in a field so setupFragment can fill a
	 * new adapter without a new request.
	 */
	private ArrayList<ModelCategory> filteredCategory;

    public static FragmentFrontStore newInstance() {
        FragmentFrontStore fragment = new FragmentFrontStore();
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // getView() is null if this runs before onCreateView or after the view is destroyed; then
        // there is no list to rebuild.
        if (getView() != null) {
            setupFragment(layoutInflater, (ViewGroup) getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_front_store, container, false);
        // INITIALIZE PROGRESS DIALOG
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString message = new SpannableString(getActivity().getResources().getString(R.string.language_set_please_wait));
        message.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        mListView = (RecyclerView) rootView.findViewById(android.R.id.list);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                mListView.setLayoutManager(mLayoutManager);

        // RUN REQUEST TO GET FRONT STORE
        ModelDataApp ContentDataApp = ModelDataApp.getSingleton(getActivity());
        String ServiceID = ContentDataApp.getServiceID();
        String AppVersion = ContentDataApp.getAppVersion();
        String SignOwner = ContentDataApp.getSignOwner();
        String AppRegID = Constant.getCurrentUser().AppRegID;
        String UserRegID = Constant.getCurrentUser().UserRegID;
        
        // ADAPTER and LISTVIEW
        mAdapter = new AdapterStoreCategoryItemRecycler(getActivity(), this);
        mListView.setAdapter(mAdapter);

        ApiReqBookStoreFrontstore apiFrontStore = new ApiReqBookStoreFrontstore(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, "FrontStore", "") {
            @Override
            protected void onFinishRequest() {

                // Only status 1 fills the list. Any other status goes to defaultFailureApiRespond
                // with the response notification, and the values are logged.
                if(responseStatus == 1){

                    // If the category list is empty, nothing is added and the list stays empty,
                    // but the dialog below is still dismissed.
                    if (category.size() > 0) {
                    	mainCategory = category.get(0);
                    	
                    	AppUtility.logD(TAG, "mainCategory : "+mainCategory.CategoryID);
                    	
                    	filteredCategory = new ArrayList<ModelCategory>();
                    	
                    	for (ModelCategory modelCategory : mainCategory.childs) {
							// BookCount is text and is parsed here. For example, children with
							// counts 4, 0 and 2 leave the first and third in the list.
							if(Integer.parseInt(modelCategory.BookCount) > 0){
								filteredCategory.add(modelCategory);
							}
						}
                        
                        // Adds to the adapter's own list rather than replacing it, and then
                        // notifies the list to redraw.
                        mAdapter.getListCategory().addAll(filteredCategory);
                        mAdapter.notifyDataSetChanged();
                    }
                    progressDialog.dismiss();
                } else {
                    defaultFailureApiRespond(responseNotification);
                    progressDialog.dismiss();
                    AppUtility.logD(TAG, "failed : " + responseStatus);
                    AppUtility.logD(TAG, "failed : " + responseNotification);
                    AppUtility.logD(TAG, "failed : " + Notification);
                }
            }
            
            @Override
            protected void onFailedRequest(String response) {
                // After a failed request the dialog is dismissed, no message is shown, and the
                // list stays empty.
                progressDialog.dismiss();
            }
        };
        progressDialog.show();
        apiFrontStore.executeAjax();
        
        return rootView;
    }

    @Override
    public void onBookClick(ModelBook book) {
        // The tapped book is passed to the detail screen as an Intent extra under the key
        // "prefix_model_book".
        Intent i = new Intent(getActivity(), ActivityStoreBookDetail.class);
        i.putExtra("prefix_model_book", book);
        startActivity(i);
    }
    
    public void setupFragment(LayoutInflater inflater, ViewGroup container){

        // The old list view is removed from the root without a layout request, because the new
        // layout is inflated into the same container right after.
        container.removeAllViewsInLayout();
        
        // Passing container as the root attaches the new layout to it and returns the container,
        // so findViewById searches the whole rebuilt tree.
        mListView = (RecyclerView) inflater.inflate(R.layout.fragment_front_store, container).findViewById(android.R.id.list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(mLayoutManager);

        // A new adapter is made because the old one belonged to the list view that was just
        // removed.
        mAdapter = new AdapterStoreCategoryItemRecycler(getActivity(), this);
        
        // categories are not there yet when the configuration changes before loading finished
        if (filteredCategory != null) {
            mAdapter.getListCategory().addAll(filteredCategory);
        }
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Asks the runtime to collect garbage after the fragment is destroyed; the call is only a
        // request.
        System.gc();
    }
}
