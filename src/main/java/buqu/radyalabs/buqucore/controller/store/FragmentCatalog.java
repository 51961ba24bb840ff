/*
 * Shows a store catalog screen with a column of sub-categories beside a paged grid of books.
 * onCreateView reads a category tree and a parent index from the fragment arguments, builds a
 * filtered copy of the tree, and fills the category column with localized captions. It then
 * requests the first page of books for the first non-empty sub-category and wires endless
 * scrolling to fetch later pages into the same adapter list. Tapping a sub-category clears the
 * grid and requests its books again from the first page; tapping a book opens a detail screen. All
 * three request paths share CategoryID, the credential fields and the adapter's list.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreBookListUnderCategory;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.EndlessRecyclerOnScrollListener;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;
import buqu.radyalabs.buqucore.view.custom.AutoFitRecyclerView;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

/**
 * Also acts as the book grid's click handler, registered through
 * list_book_adapter.setOnItemClick(this).
 */
public class FragmentCatalog extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FragmentFrontStore";
    private LinearLayout containerListCategory, containerListBook;
    LinearLayout.LayoutParams paramListCategory, paramListBook;
    private AbsListView list_catalog;

    /**
     * The full tree passed in through the arguments; it is read once in onCreateView and never
     * modified.
     */
    private ModelCategory modelCategoryCatalog;
    /**
     * Same top-level children as the catalog, but only the child at parentPosition gets
     * sub-categories, so every other child's list stays empty.
     */
    private ModelCategory modelCategoryFiltered;
    private AutoFitRecyclerView list_book;
    private AdapterListCatalog list_catalog_adapter;
    private AdapterBookCategoryItemRecycler list_book_adapter;
    private TextView category, notifEmpty;
    private ArrayList<ModelBook> modelBook;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * One caption list per top-level child, indexed like modelCategoryFiltered.childs; only the
     * entry at parentPosition is ever shown.
     */
    ArrayList<ArrayList<String>> string_list_catalog = new ArrayList<ArrayList<String>>();
    ProgressDialog progressDialog;
    private int parentPosition = 0;

    /**
     * Request parameters that are sent as strings; CategoryID stays empty until a sub-category is
     * chosen, and the credential fields are only filled near the end of onCreateView.
     */
    String AppVersion, ServiceID, SignOwner, AppRegID, UserRegID, OSStore = "", CategoryID = "",
            BookPerPage = "20", OrderingMethod = "asc";
    /**
     * Never incremented: the initial request and every category tap ask for page 1, and later
     * pages come only from onLoadMore's current_page.
     */
    int CurrentPage = 1;

    public FragmentCatalog() {
    }

    public static FragmentCatalog newInstance() {
        FragmentCatalog fragment = new FragmentCatalog();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_catalog, container, false);

        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString mess = new SpannableString(getActivity().getResources().getString(R.string.language_set_please_wait));
        mess.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(mess);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        // newInstance sets no arguments, so callers must supply "modelCategoryCatalog" and
        // "parentPosition" through setArguments; without them getArguments returns null and this
        // line throws.
        modelCategoryCatalog = (ModelCategory) getArguments().getSerializable("modelCategoryCatalog");
        // Bundle.getInt returns 0 when the key is absent, which selects the first top-level child.
        parentPosition = getArguments().getInt("parentPosition");

        // Copy the category tree, keeping only sub-categories of the selected parent that contain books
        modelCategoryFiltered = new ModelCategory();
        modelCategoryFiltered.CategoryID = modelCategoryCatalog.CategoryID;
        modelCategoryFiltered.Type = modelCategoryCatalog.Type;
        modelCategoryFiltered.BookCount = modelCategoryCatalog.BookCount;
        modelCategoryFiltered.CategoryCaption = modelCategoryCatalog.CategoryCaption;
        modelCategoryFiltered.CategoryCaptionLocal = modelCategoryCatalog.CategoryCaptionLocal;
        modelCategoryFiltered.childs = new ArrayList<>();
        // Shallow copy of each top-level child with a fresh empty child list, so the filter below
        // can fill one list without touching the original tree.
        for (int i = 0; i < modelCategoryCatalog.childs.size(); i++) {
            ModelCategory temp = new ModelCategory();
            temp.CategoryID = modelCategoryCatalog.childs.get(i).CategoryID;
            temp.Type = modelCategoryCatalog.childs.get(i).Type;
            temp.BookCount = modelCategoryCatalog.childs.get(i).BookCount;
            temp.CategoryCaption = modelCategoryCatalog.childs.get(i).CategoryCaption;
            temp.CategoryCaptionLocal = modelCategoryCatalog.childs.get(i).CategoryCaptionLocal;
            temp.childs = new ArrayList<>();
            modelCategoryFiltered.childs.add(temp);
        }
        // Example: sub-categories with BookCount "5", "0" and "12" leave the first and third in
        // the filtered list. A non-numeric BookCount makes parseInt throw, and an out-of-range
        // parentPosition throws here too.
        for (int i = 0; i < modelCategoryCatalog.childs.get(parentPosition).childs.size(); i++) {
            if (Integer.parseInt(modelCategoryCatalog.childs.get(parentPosition).childs.get(i).BookCount) > 0) {
                modelCategoryFiltered.childs.get(parentPosition).childs.add(modelCategoryCatalog.childs.get(parentPosition).childs.get(i));
            }
        }

        // On a fresh fragment CategoryID is empty, so it takes the first sub-category that has
        // books. If none has books it stays empty, and the initial request below is still sent
        // with an empty ID.
        if (CategoryID.equals("") && modelCategoryFiltered.childs.get(parentPosition).childs.size() > 0) {
            CategoryID = modelCategoryFiltered.childs.get(parentPosition).childs.get(0).CategoryID;

        }

        // Locale "in" shows CategoryCaptionLocal, and any other value shows CategoryCaption; the
        // same rule is applied again in the tap handler and for the heading.
        for (int i = 0; i < modelCategoryFiltered.childs.size(); i++) {
            ArrayList<String> catalog = new ArrayList<String>();
            for (int j = 0; j < modelCategoryFiltered.childs.get(i).childs.size(); j++) {
                if (SharedPreferenceManager.getString(getActivity(), Constant.LOCALE).equalsIgnoreCase("in")) {
                    catalog.add(modelCategoryFiltered.childs.get(i).childs.get(j).CategoryCaptionLocal);
                } else {
                    catalog.add(modelCategoryFiltered.childs.get(i).childs.get(j).CategoryCaption);
                }
            }
            string_list_catalog.add(catalog);
        }

        // Row positions in this adapter match the indexes of
        // modelCategoryFiltered.childs.get(parentPosition).childs, which the tap handler relies on
        // to look up the tapped CategoryID.
        list_catalog_adapter = new AdapterListCatalog(getActivity(), R.id.list_category, string_list_catalog.get(parentPosition));

        containerListCategory = (LinearLayout) view.findViewById(R.id.containerListCategory);
        paramListCategory = (LinearLayout.LayoutParams) containerListCategory.getLayoutParams();
        list_catalog = (AbsListView) view.findViewById(R.id.list_category);
        list_catalog.setAdapter(list_catalog_adapter);
        list_catalog.setVerticalScrollBarEnabled(false);
        // Highlights row 0, which matches the CategoryID chosen above.
        list_catalog_adapter.setSelectedItem(0);
        list_catalog.setOnItemClickListener(new AbsListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_catalog_adapter.setSelectedItem(position);
                list_catalog_adapter.notifyDataSetChanged();

                CategoryID = modelCategoryFiltered.childs.get(parentPosition).childs.get(position).CategoryID;
                if (SharedPreferenceManager.getString(getActivity(), Constant.LOCALE).equalsIgnoreCase("in")) {
                    category.setText(modelCategoryFiltered.childs.get(parentPosition).childs.get(position).CategoryCaptionLocal);
                } else {
                    category.setText(modelCategoryFiltered.childs.get(parentPosition).childs.get(position).CategoryCaption);
                }

                // Clears the grid first so the new category's books replace the old ones; the
                // response handler only appends.
                list_book_adapter.getListBook().clear();
                list_book_adapter.notifyDataSetChanged();
                // The credential fields read here were set later in onCreateView, but taps can
                // only happen after that method has returned.
                ApiReqBookStoreBookListUnderCategory apiFrontStore = new ApiReqBookStoreBookListUnderCategory(getActivity(), ServiceID,
                        AppVersion, SignOwner, AppRegID, UserRegID, CategoryID, BookPerPage, CurrentPage + "", OrderingMethod,
                        OSStore) {
                    @Override
                    protected void onFinishRequest() {
                        progressDialog.dismiss();
                        if (responseStatus == 1) {
                            modelBook = books;
                            list_book_adapter.getListBook().addAll(modelBook);
                            list_book_adapter.notifyDataSetChanged();
                            // Resets the scroll listener's paging state once the first page of the
                            // new category has arrived, so further scrolling loads that category's
                            // later pages.
                            endlessRecyclerOnScrollListener.reset(0, true);
                            if (books.size() == 0) {
                                notifEmpty.setVisibility(View.VISIBLE);
                            } else {
                                notifEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            // Any status other than 1 goes to the request class's default failure
                            // handling and is logged; the grid stays cleared.
                            this.defaultFailureApiRespond(responseNotification);
                            AppUtility.logD(TAG, "failed : " + responseStatus);
                            AppUtility.logD(TAG, "failed : " + responseNotification);
                        }
                    }

                    @Override
                    protected void onFailedRequest(String res) {
                        progressDialog.dismiss();
                        SpannableString mess = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_catalog));
                        mess.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getActivity(), mess, Toast.LENGTH_LONG).show();
                    }
                };
                // The dialog is not cancelable, so it stays up until onFinishRequest or
                // onFailedRequest dismisses it.
                progressDialog.show();
                apiFrontStore.executeAjax();
            }
        });

        // Created after the tap listener is installed, but the listener only reads it when a row
        // is tapped, so it exists by then.
        list_book_adapter = new AdapterBookCategoryItemRecycler(getActivity());
        containerListBook = (LinearLayout) view.findViewById(R.id.containerListBook);
        paramListBook = (LinearLayout.LayoutParams) containerListBook.getLayoutParams();
        category = (TextView) view.findViewById(R.id.category);
        notifEmpty = (TextView) view.findViewById(R.id.notifEmpty);
        list_book = (AutoFitRecyclerView) view.findViewById(R.id.list_book);
        list_book.setAdapter(list_book_adapter);
        list_book.setVerticalScrollBarEnabled(false);

        // Loads the page number the listener supplies for the current CategoryID and appends it to
        // the grid. This path shows no progress dialog and leaves the empty notice as it is.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(list_book.getGridLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                ApiReqBookStoreBookListUnderCategory apiFrontStore = new ApiReqBookStoreBookListUnderCategory(getActivity(), ServiceID,
                        AppVersion, SignOwner, AppRegID, UserRegID, CategoryID, BookPerPage, current_page + "", OrderingMethod,
                        OSStore) {
                    @Override
                    protected void onFinishRequest() {
                        if (responseStatus == 1) {
                            modelBook = books;
                            list_book_adapter.getListBook().addAll(modelBook);
                            list_book_adapter.notifyDataSetChanged();
                        } else {
                            this.defaultFailureApiRespond(responseNotification);
                        }
                    }

                    @Override
                    protected void onFailedRequest(String res) {
                        SpannableString mess = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_catalog));
                        mess.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getActivity(), mess, Toast.LENGTH_LONG).show();
                    }
                };
                apiFrontStore.executeAjax();
            }
        };
        // The listener works from the grid's layout manager, so it has to be attached to this same
        // RecyclerView.
        list_book.addOnScrollListener(endlessRecyclerOnScrollListener);
        list_book_adapter.setOnItemClick(this);

        // The credentials must be set before the first request is built just below; the tap and
        // scroll handlers read the same fields later.
        ModelDataApp modelDataApp = ModelDataApp.getSingleton(getActivity());
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();
        AppRegID = Constant.getCurrentUser().AppRegID;
        UserRegID = Constant.getCurrentUser().UserRegID;
        ApiReqBookStoreBookListUnderCategory apiFrontStore = new ApiReqBookStoreBookListUnderCategory(getActivity(), ServiceID,
                AppVersion, SignOwner, AppRegID, UserRegID, CategoryID, BookPerPage, CurrentPage + "", OrderingMethod,
                OSStore) {
            @Override
            protected void onFinishRequest() {
                // The heading and empty-notice fonts are only set once the first response arrives,
                // whether it succeeds or not.
                category.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
                notifEmpty.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
                progressDialog.dismiss();
                if (responseStatus == 1) {
                    modelBook = books;
                    list_book_adapter.getListBook().addAll(modelBook);
                    list_book_adapter.notifyDataSetChanged();
                    // A successful but empty first page shows the empty notice instead of a blank
                    // grid.
                    if (books.size() == 0) {
                        notifEmpty.setVisibility(View.VISIBLE);
                    } else {
                        notifEmpty.setVisibility(View.GONE);
                    }
                } else {
                    this.defaultFailureApiRespond(responseNotification);
                    AppUtility.logD(TAG, "failed : " + responseStatus);
                    AppUtility.logD(TAG, "failed : " + responseNotification);
                }
            }

            @Override
            protected void onFailedRequest(String res) {
                progressDialog.dismiss();
                SpannableString mess = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_catalog));
                mess.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), mess, Toast.LENGTH_LONG).show();
            }
        };
        // Shows the dialog before sending the request; both callbacks dismiss it.
        progressDialog.show();
        apiFrontStore.executeAjax();

        // With sub-categories, the column takes 30% of the width and the grid 70%. Without any,
        // the column gets weight 0 and the grid takes the full width with the empty notice shown.
        // The first response can set the notice's visibility again afterwards.
        if (modelCategoryFiltered.childs.get(parentPosition).childs.size() > 0) {
            if (SharedPreferenceManager.getString(getActivity(), Constant.LOCALE).equalsIgnoreCase("in")) {
                category.setText(modelCategoryFiltered.childs.get(parentPosition).childs.get(0).CategoryCaptionLocal);
            } else {
                category.setText(modelCategoryFiltered.childs.get(parentPosition).childs.get(0).CategoryCaption);
            }
            notifEmpty.setVisibility(View.GONE);
            paramListCategory.weight = 0.3f;
            paramListBook.weight = 0.7f;
        } else {
            notifEmpty.setVisibility(View.VISIBLE);
            paramListCategory.weight = 0.0f;
            paramListBook.weight = 1.0f;
        }


        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ActivityStoreBookDetail.class);
        // The position indexes the adapter's accumulated list, which holds every loaded page for
        // the current category.
        intent.putExtra("prefix_model_book", list_book_adapter.getListBook().get(position));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime to run a garbage collection; the runtime may ignore the request.
        System.gc();
    }

}
