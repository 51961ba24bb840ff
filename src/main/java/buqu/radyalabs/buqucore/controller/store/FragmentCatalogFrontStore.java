/*
 * Builds a store screen from a row of tab buttons above a pager whose pages change through tab
 * clicks. When the view is created it shows a blocking progress dialog and requests the "Catalog"
 * categories. When that request finishes, it makes a front-store tab and one tab for each child of
 * the first returned category that has books. It wires each tab to select itself and move the
 * pager, then tells the adapter that the page count changed. The adapter's count is the number of
 * buttons, so page 0 is FragmentFrontStore and page n is FragmentCatalog for filtered child n-1.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreCategories;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;
import buqu.radyalabs.buqucore.view.custom.BuquViewPager;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class FragmentCatalogFrontStore extends Fragment {
    
    LinearLayout                categoryTab;
    /**
     * Index 0 is the front-store tab and index i is filtered child i-1; the adapter also uses the
     * size of this list as its page count.
     */
    public ArrayList<Button>    categoryTabButton;
    
    ProgressDialog progressDialog;
    Adapter adapter;
    BuquViewPager pager;
    ModelCategory modelCategoryCatalog;
	/**
	 * Holds the same header fields as the first returned category, but its childs list keeps only
	 * the children with books; every catalog page gets this object.
	 */
	ModelCategory modelCategoryFiltered;

    public FragmentCatalogFrontStore() {
        
    }
    
    public static FragmentCatalogFrontStore newInstance() {
        FragmentCatalogFrontStore fragment = new FragmentCatalogFrontStore();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store's search action shows in the action bar while this section is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.store_search, Menu.NONE, R.string.language_set_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here and returns true; any other item goes to the
        // default handling.
        if (item.getItemId() == R.id.store_search) {
            startActivity(new Intent(getActivity(), ActivitySearch.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // INFLATE VIEW
        View view = inflater.inflate(R.layout.fragment_catalog_frontstore, container, false);

        // INITIALIZE PROGRESS DIALOG
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString message = new SpannableString(getActivity().getResources().getString(R.string.language_set_please_wait));
        message.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        // The dialog cannot be cancelled, so it stays up until one of the request callbacks
        // dismisses it.
        progressDialog.setCancelable(false);
        
        // INITIALIZE CATEGORY TAB
        categoryTab = (LinearLayout)view.findViewById(R.id.categoryTab);
        // The list starts empty, so getCount returns 0 and the pager has no pages until the
        // request fills the list.
        categoryTabButton = new ArrayList<Button>();

        // SETUP BUQU VIEW PAGER
        // The pages are children of this fragment, so they go and come back with it.
        adapter = new Adapter(getChildFragmentManager());
        
        pager = (BuquViewPager) view.findViewById(R.id.pager);
        // Pages change only from the tab click listeners below, through setCurrentItem.
        pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(0);

        // RUN REQUEST TO GET CATEGORY
        ModelDataApp ContentDataApp = ModelDataApp.getSingleton(getActivity());
        String ServiceID = ContentDataApp.getServiceID();
        String AppVersion = ContentDataApp.getAppVersion();
        String SignOwner = ContentDataApp.getSignOwner();
        String CategoriesType = "Catalog";
        String AppRegID = Constant.getCurrentUser().AppRegID;
        String UserRegID = Constant.getCurrentUser().UserRegID;

        // Converted once and made final so the anonymous callback can use it as the left and right
        // padding of every tab.
        final int dpAsPixels = AppUtility.dpToPx(30, getActivity());

        // onFinishRequest reads the inherited category list and needs at least one entry whose
        // childs list is set.
        ApiReqBookStoreCategories apiReq = new ApiReqBookStoreCategories(getActivity(), ServiceID, AppVersion, SignOwner, CategoriesType, AppRegID, UserRegID) {
            @Override
            protected void onFinishRequest() {
                
                // CREATE TAB BUTTON
            	// creating button tab for Front Store
                Button frontStoreTabButton = new Button(getActivity());
                // If the stored locale is "in", the tab gets its Indonesian label; any other value
                // gets the English one.
                frontStoreTabButton.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);

                // set language
                if(SharedPreferenceManager.getString(getActivity(), Constant.LOCALE).equalsIgnoreCase("in")){
                	frontStoreTabButton.setText("Toko Buku");
                }else {
                	frontStoreTabButton.setText("Frontstore");
                }
                
                frontStoreTabButton.setSingleLine(true);
                frontStoreTabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                frontStoreTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_tab_style));
                frontStoreTabButton.setPadding(dpAsPixels, 0, dpAsPixels, 0);
                // Added first so it sits at index 0, which matches adapter position 0 and the
                // FragmentFrontStore page.
                categoryTabButton.add(frontStoreTabButton);
                
                // creating button tab for category
                categoryTabButton.get(0).setSelected(true);
                // Marked as selected to match the pager's starting page 0.
                modelCategoryCatalog = category.get(0);
                // A new object is built instead of editing the first category, so
                // modelCategoryCatalog keeps all its children.
                modelCategoryFiltered = new ModelCategory();
                modelCategoryFiltered.CategoryID = category.get(0).CategoryID;
				modelCategoryFiltered.Type = category.get(0).Type;
				modelCategoryFiltered.BookCount = category.get(0).BookCount;
				modelCategoryFiltered.CategoryCaption = category.get(0).CategoryCaption;
				modelCategoryFiltered.CategoryCaptionLocal = category.get(0).CategoryCaptionLocal;
				
				modelCategoryFiltered.childs = new ArrayList<ModelCategory>();
				
				for (int i = 0; i < modelCategoryCatalog.childs.size(); i++) {
					// BookCount is text and is parsed here. A child with a count of 0 gets neither
					// a tab nor a place in the filtered list, so tab i and filtered child i-1 stay
					// in step. For example, counts 5, 0 and 3 give the tabs Frontstore, first and
					// third, and a filtered list holding the first and third children.
					if(Integer.parseInt(modelCategoryCatalog.childs.get(i).BookCount) > 0){
						modelCategoryFiltered.childs.add(modelCategoryCatalog.childs.get(i));					
						Button catButton = new Button(getActivity());
						
						// Same locale rule as the front-store tab: the local caption for "in",
						// otherwise the default caption.
						if(SharedPreferenceManager.getString(getActivity(), Constant.LOCALE).equalsIgnoreCase("in")){
				        	catButton.setText(modelCategoryCatalog.childs.get(i).CategoryCaptionLocal);
				        }else {
				        	catButton.setText(modelCategoryCatalog.childs.get(i).CategoryCaption);
				        }
						
						catButton.setSingleLine(true);
						catButton.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
						catButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						catButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_tab_style));
						catButton.setPadding(dpAsPixels, 0, dpAsPixels, 0);
						categoryTabButton.add(catButton);
					}
				}
                
                // ADD CATEGORY TABS AND THEIR CLICK LISTENERS
                for (int i = 0; i < categoryTabButton.size(); i++) {
                    
                    // The loop index is copied into a final local so each listener remembers its
                    // own tab position.
                    final int current = i;

                    // Buttons are added in list order, so their order on screen matches the pager
                    // positions.
                    categoryTab.addView(categoryTabButton.get(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    categoryTabButton.get(current).setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                            
                            // Each click walks every button: the clicked one is selected and the
                            // pager moves to its index, and all others are deselected, so one tab
                            // stays selected.
                            for (int j = 0; j < categoryTabButton.size(); j++) {
                                
                                if(j == current){
                                    if(current == 0){
                                        AppUtility.logD("FRONTSTORE CATALOG", "Frontstore pressed");

                                        categoryTabButton.get(j).setSelected(true);
                                        pager.setCurrentItem(j);
                                   }else{
                                        // current - 1 turns the tab index into the index of the
                                        // filtered child, which the log line uses to show the
                                        // category ID.
                                        AppUtility.logD("FRONTSTORE CATALOG", "categoryTabButton pressed :" + modelCategoryFiltered.childs.get(current - 1).CategoryID);

                                        categoryTabButton.get(j).setSelected(true);
                                        pager.setCurrentItem(j);                                   	
                                   }
                                } else {
                                    categoryTabButton.get(j).setSelected(false);
                                }

                            }
                        }
                    });
                }
                
                // SETUP VIEW PAGER
                adapter.notifyDataSetChanged();
                // Dismissed only after the tabs and the page count are in place.
                progressDialog.dismiss();
                
                AppUtility.logD("TEST FRONTSTORE", "SIZE CATTABBTN : " + categoryTabButton.size());
            }
            
            @Override
            protected void onFailedRequest(String response) {
                // On failure no tabs are built and the pager stays empty; the user gets a toast
                // message instead.
                progressDialog.dismiss();
                SpannableString message = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_frontstore));
                message.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        };
        // The dialog is shown before the request runs, and each callback dismisses it.
        progressDialog.show();
        apiReq.executeAjax();
        
        return view;
    }
    
    /**
     * Inner class that reads the outer fragment's button list and filtered category, so it
     * reflects them only after the request callback has filled them.
     */
    public class Adapter extends FragmentStatePagerAdapter {
        
        public Adapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            
            return categoryTabButton.size();
        }
        
        @Override
        public Fragment getItem(int position) {
            
            // The loop only ever matches position itself, so it acts as a bounds check: a position
            // from 0 to size - 1 gets a page, and any other value returns null.
            Fragment fragment = null;
            
            for(int i = 0 ; i < categoryTabButton.size() ; i++){
                if(i == position){
                	
                    if(position == 0){
                    	
                        fragment = FragmentFrontStore.newInstance();
  
                    }else{

                        Bundle args = new Bundle();
                        args.putSerializable("modelCategoryCatalog", modelCategoryFiltered);
                        // Page position 2 gives parentPosition 1, which is the second child with
                        // books in modelCategoryFiltered.
                        args.putInt("parentPosition", position-1);
                        fragment = FragmentCatalog.newInstance();
                        fragment.setArguments(args);
                    }
                }
            }

            return fragment;
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Asks the runtime to collect garbage after the fragment is destroyed; the call is only a
        // request.
        System.gc();
    }
}
