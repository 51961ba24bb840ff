/*
 * Shows the current user's purchased books as an endlessly scrolling list and lets the user file
 * one onto a shelf for download. onCreateView reads the service credentials, loads page 1 and
 * installs a scroll listener that fetches further pages up to the server's page count. A download
 * click runs three requests in sequence, book detail, synopsis, then purchase status, each started
 * from the previous one's success callback, filling bookToDownload along the way before opening
 * the shelf dialog. Closing that dialog detaches and reattaches this fragment, rebuilding the
 * list. One progress dialog covers each chain and is dismissed on each path that ends it.
 */
package buqu.radyalabs.buqucore.controller.asset;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookPurchaseStatus;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookReadingAsset;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookReadingBookDetailInfo;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreBookSynopsis;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.EndlessScrollListener;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentAsset#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentAsset extends Fragment implements CustomUiAssetItem.OnDownloadClickListener {

    ListView listAsset;
    AdapterAsset adapterAsset;
    BuquTextView notFoundLabel;
    String AppVersion;
    String ServiceID;
    String SignOwner;
    /**
     * Read from the current user when the fragment object is constructed, not on each view
     * rebuild.
     */
    String AppRegID = Constant.getCurrentUser().AppRegID;
    String UserRegID = Constant.getCurrentUser().UserRegID;
    /**
     * Page size and page number are sent as strings; CurrentPage feeds only the first request,
     * later pages come from the scroll listener.
     */
    String BookPerPage = "20";
    int CurrentPage = 1;
    String OrderingMethod = "";
    /**
     * Page count reported by the first load; it bounds further page requests.
     */
    int TotalPage = 0;

    protected ProgressDialog progressDialog;

    /**
     * Book being prepared for download; replaced by the detail response partway through the chain.
     */
    private ModelBook bookToDownload;

    protected ArrayList<ModelPartStatus> partStatusBookToDownload;

    public static FragmentAsset newInstance() {
        FragmentAsset fragment = new FragmentAsset();
        return fragment;
    }

    public FragmentAsset() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Credentials are reread from the app data singleton each time the view is built,
        // including after refreshView.
        ModelDataApp modelDataApp = ModelDataApp.getSingleton(getActivity());
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        // Built once per view and not cancelable, so the user waits until a request callback
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString progressMessage = new SpannableString(getActivity().getResources().getString(R.string.language_set_please_wait));
        progressMessage.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, progressMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_asset, container, false);

        listAsset = (ListView) view.findViewById(R.id.list_book_asset);
        notFoundLabel = (BuquTextView) view.findViewById(R.id.notFoundLabel);

        adapterAsset = new AdapterAsset(getActivity(), this);

        listAsset.setAdapter(adapterAsset);

        ApiReqBookReadingAsset apiReqBookReadingAsset = new ApiReqBookReadingAsset(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, BookPerPage, CurrentPage + "", OrderingMethod) {
            @Override
            protected void onFinishRequest() {
                // Page count from the server, used below to stop asking for pages past the end.
                TotalPage = Integer.parseInt(AvailablePages);

                if (modelBooks.size() != 0) {
                    adapterAsset.addAll(modelBooks);
                    // Installed only when the first page has books, so an empty library never asks
                    // for more.
                    listAsset.setOnScrollListener(new EndlessScrollListener() {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {

                            // Pages past the server's count are skipped; with TotalPage 3,
                            // onLoadMore(4, ...) requests nothing.
                            if (page <= TotalPage) {
                                addMoreResult(page + "");
                            }
                        }
                    });
                } else {
                    // Empty first page: the list is hidden and the not-found label shown instead.
                    listAsset.setVisibility(View.GONE);
                    notFoundLabel.setVisibility(View.VISIBLE);
                }


                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_asset));
                messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
            }
        };
        // Shown before the request starts so it covers the whole first load.
        progressDialog.show();
        apiReqBookReadingAsset.executeAjax();

        return view;
    }

    @Override
    public void onDownloadClick(ModelBook b) {
        // Dismissed by whichever request ends the chain, on success or failure.
        progressDialog.show();
        bookToDownload = b;

        String PublisherID = bookToDownload.PublisherID;
        String BookID = bookToDownload.BookID;
        // Fixed options for the detail and synopsis requests below.
        String OSStore = "";
        String HTMLBodyInnerOnly = "false";
        String IsEncryptCompressed = "false";

        // Declared first but run last; the synopsis request starts it after a successful response.
        final ApiReqBookPurchaseStatus apiReqBookPurchaseStatus = new ApiReqBookPurchaseStatus(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID) {
            @Override
            protected void onFinishRequest() {
                // A responseStatus of 1 is success; any other value goes to the default failure
                // handling with the server's notification.
                if (responseStatus == 1) {
                    // The parts are handed to the dialog, which links each one to this book and
                    // saves it when a shelf is picked.
                    partStatusBookToDownload = partList;
                    bookToDownload.FreePages = FreePages;

                    progressDialog.dismiss();
                    DialogChooseShelfFromAsset dialogChooseShelfFromAsset = new DialogChooseShelfFromAsset(getActivity(), bookToDownload, partStatusBookToDownload);
                    // Closing the dialog by shelf tap or Done rebuilds the list; after a shelf tap
                    // the saved book shows no download button.
                    dialogChooseShelfFromAsset.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshView();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    this.defaultFailureApiRespond(this.responseNotification);
                }
            }

            @Override
            protected void onFailedRequest(String response) {
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_book_info));
                messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
            }
        };

        // Runs second; on success it stores the synopsis and starts the purchase status request.
        final ApiReqBookStoreBookSynopsis apiReqBookStoreBookSynopsis = new ApiReqBookStoreBookSynopsis(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID, HTMLBodyInnerOnly, IsEncryptCompressed) {
            @Override
            protected void onFinishRequest() {
                if (responseStatus == 1) {
                    bookToDownload.synopsis = content;
                    apiReqBookPurchaseStatus.executeAjax();
                } else {
                    progressDialog.dismiss();
                    this.defaultFailureApiRespond(this.responseNotification);
                }
            }

            @Override
            protected void onFailedRequest(String response) {
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_book_info));
                messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
            }
        };

        // Runs first and has no status check; any finished response moves on to the synopsis
        // request.
        ApiReqBookReadingBookDetailInfo apiBookInfo = new ApiReqBookReadingBookDetailInfo(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID, OSStore) {
            @Override
            protected void onFinishRequest() {
                // Replaces the clicked list item with the detail response's book, so later fields
                // and the save land on that object, not on the adapter's item.
                bookToDownload = book;
                bookToDownload.AppRegID = Constant.getCurrentUser().AppRegID;
                bookToDownload.UserRegID = Constant.getCurrentUser().UserRegID;
                apiReqBookStoreBookSynopsis.executeAjax();
            }

            @Override
            protected void onFailedRequest(String response) {
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_book_info));
                messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
            }
        };

        // The only direct call; the other two requests run from callbacks in the order detail,
        // synopsis, purchase status.
        apiBookInfo.executeAjax();
    }

    /**
     * Expects this fragment to have been added under the tag ASSET. Detaching and reattaching it
     * reruns onCreateView, which builds a fresh adapter and reloads page 1.
     */
    public void refreshView() {
        Fragment currentFragment = getFragmentManager().findFragmentByTag("ASSET");
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.detach(currentFragment);
        fragTransaction.attach(currentFragment);
        fragTransaction.commit();
    }

    /**
     * Fetches one more page, passed as a string that shadows the CurrentPage field, and appends
     * its books. No progress dialog is shown, and an empty page adds nothing.
     */
    public void addMoreResult(String CurrentPage) {
        ApiReqBookReadingAsset apiReqBookReadingAsset = new ApiReqBookReadingAsset(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, BookPerPage, CurrentPage, OrderingMethod) {
            @Override
            protected void onFinishRequest() {

                if (modelBooks.size() != 0) {
                    adapterAsset.addAll(modelBooks);
                    adapterAsset.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailedRequest(String response) {
                // A failed extra page only shows a toast; the scroll listener is left in place.
                SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_more_asset));
                messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
            }
        };
        apiReqBookReadingAsset.executeAjax();
    }


}
