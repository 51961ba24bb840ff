/*
 * Builds a full-screen dialog that lists the purchasable parts of one book, each row with a label,
 * a price and a buy button, and shows it only once a request for the user's current deposit
 * finishes. Buying a part runs a chain: a confirmation alert, then the buy request, then a
 * purchase-status request that saves each part's new status locally, then a request that adds the
 * book to the user's collection and restarts the main activity in a fresh task. One progress
 * dialog stays up across the whole chain and is dismissed by whichever step ends it. The parts
 * dialog is hidden from the buy tap onward. It comes back when the user says no, or when the buy
 * request or the status request fails.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookPurchaseStatus;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStorePickBookRegisterToCollection;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookstoreConfirmBuyBook;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.util.List;

public class DialogBookReadingChooseParts extends Dialog{

    LinearLayout listParts;
    DialogBookReadingChooseParts dialogBookReadingChooseParts;
    ProgressDialog progressDialog;
    List<ModelPartStatus> partStatusList;
    /**
     * Row labels, one per entry of partStatusList at the same index; the buy handler uses them to
     * word its confirmation.
     */
    String[] itemPicked;
    BuquTextView currentDeposit;

    String ServiceID;
    String AppVersion;
    String SignOwner;
    /**
     * These row views are reassigned on every loop pass, so after construction they point at the
     * last row only; the click handler reads its own button from the clicked view instead.
     */
    View part;
    TextView itemName;
    BuquTextView itemPrice;
    BuquTextView buyBtn;
    /**
     * Both request objects are rebuilt on every loop pass. The click handlers read these fields
     * when they run, so every row uses the last-built instances, and all of them are built with
     * the same book arguments.
     */
    ApiReqBookStorePickBookRegisterToCollection apiRegisterToCollection;
    ApiReqBookPurchaseStatus apiReqBookPurchaseStatus;
    View separatorLine;

    /**
     * Does not need an outside show call: the deposit request at the end shows the dialog when it
     * finishes.
     */
    public DialogBookReadingChooseParts(Context context,final ModelBook modelBookLoad){
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_manage_buy_parts);
        this.setCanceledOnTouchOutside(false);
        // Cancels only this dialog and starts no request.
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogBookReadingChooseParts.this.cancel();
            }
        });

        // The second argument is the Holo light theme; the dialog itself is shown around each
        // network request.
        progressDialog = new ProgressDialog(this.getContext(), ProgressDialog.THEME_HOLO_LIGHT);
        // The span applies the Roboto-Light font over the whole message, from index 0 to its
        // length; the toasts below style their text the same way.
        SpannableString progressMessage = new SpannableString(DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_please_wait));
        progressMessage.setSpan(new TypefaceSpan(DialogBookReadingChooseParts.this.getContext(), "Roboto-Light.ttf"), 0, progressMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        // The progress dialog cannot be cancelled, so it stays up until one of the request
        // callbacks dismisses it.
        progressDialog.setCancelable(false);

        // Kept so the anonymous listeners and request callbacks can hide, show or dismiss this
        // dialog.
        dialogBookReadingChooseParts = this;

        listParts = (LinearLayout)findViewById(R.id.listParts);
        currentDeposit = (BuquTextView)findViewById(R.id.currentDeposit);

        // One density-independent pixel converted to whole pixels, used as the separator height:
        // at density 2.0 this gives 2, and at 1.5 the int cast truncates 1.5 to 1.
        int DP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(context);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        // User IDs are read once here and captured by every request built in the loop and by the
        // deposit request.
        final String AppRegID = Constant.getCurrentUser().AppRegID;
        final String UserRegID = Constant.getCurrentUser().UserRegID;
        final String PublisherID = modelBookLoad.PublisherID;
        final String BookID = modelBookLoad.BookID;
        final String Currency = modelBookLoad.SellingCurrency;

        // The order of this list sets the row order and must match the order of the server's part
        // list, because the status refresh copies statuses by index.
        partStatusList = ModelPartStatus.getPart(modelBookLoad.BookID);

        itemPicked = new String[partStatusList.size()];
        for (int i = 0; i < partStatusList.size(); i++) {
            // A final copy of the loop index so the click handler can reach this row's entry in
            // partStatusList and itemPicked.
            final int index = i;

            // Inflated with listParts as parent for layout params but not attached; the row is
            // added explicitly after it is filled in.
            part = getLayoutInflater().inflate(R.layout.custom_ui_buy_parts_item,listParts,false);

            itemName = (TextView)part.findViewById(R.id.itemName);
            itemName.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);
            itemPrice = (BuquTextView)part.findViewById(R.id.itemPrice);
            buyBtn = (BuquTextView)part.findViewById(R.id.btn_buy);
            buyBtn.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);

            // A part whose type is "complete" in any letter case is labelled by its type alone.
            if(partStatusList.get(i).PartType.equalsIgnoreCase("complete")){
                itemPicked[i] = partStatusList.get(i).PartType;
                itemName.setText(itemPicked[i]);
            }else{
                // Other parts get type, ID and info, e.g. type "Chapter", ID "3" and info "Intro"
                // give "Chapter 3 (Intro)".
                itemPicked[i] = partStatusList.get(i).PartType + " " + partStatusList.get(i).PartID + " (" + partStatusList.get(i).PartInfo + ")";
                itemName.setText(itemPicked[i]);
            }
            // The currency string and the price are joined with no separator.
            itemPrice.setText(context.getResources().getString(R.string.language_set_rp) + partStatusList.get(i).BookstorePrice);
            // Only a stored status of exactly "1" greys the button and relabels it with the
            // purchased string; the click handler later reads that label to ignore taps.
            if(partStatusList.get(i).PurchaseStatus.equals("1")){
                buyBtn.setBackgroundColor(this.getContext().getResources().getColor(R.color.gray));
                buyBtn.setText(this.getContext().getResources().getString(R.string.language_set_purchased));
            }

            listParts.addView(part);

            // On success the task is cleared and the main activity is started afresh; CLEAR_TASK
            // only works together with NEW_TASK.
            apiRegisterToCollection = new ApiReqBookStorePickBookRegisterToCollection(this.getContext(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID) {
                @Override
                protected void onFinishRequest() {
                    progressDialog.dismiss();
                    Intent i = new Intent(DialogBookReadingChooseParts.this.getContext(), ActivityMain.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    DialogBookReadingChooseParts.this.getContext().startActivity(i);

                }

                // A failure is shown and not resent. The parts dialog stays closed, as the part is
                // bought by now.
                @Override
                protected void onFailedRequest(String response) {
                    progressDialog.dismiss();
                    SpannableString message = new SpannableString(DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_buy_book));
                    message.setSpan(new TypefaceSpan(DialogBookReadingChooseParts.this.getContext(), "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(DialogBookReadingChooseParts.this.getContext(), message, Toast.LENGTH_LONG).show();
                }
            };

            // Runs after a successful buy, refreshes the stored part statuses, and then chains
            // into the collection request.
            apiReqBookPurchaseStatus = new ApiReqBookPurchaseStatus(this.getContext(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID){
                @Override
                protected void onFinishRequest() {
                    if (responseStatus == 1) {
                        for(int i=0;i< partStatusList.size();i++){
                            ModelPartStatus partStatusLoad = partStatusList.get(i);
                            // Copies by position, so this assumes the server's partList has at
                            // least as many entries as the local list, in the same order.
                            partStatusLoad.PurchaseStatus = partList.get(i).PurchaseStatus;
                            partStatusLoad.save();
                        }
                        // The progress dialog stays up here; the collection request's callbacks
                        // dismiss it.
                        apiRegisterToCollection.executeAjax();
                        dialogBookReadingChooseParts.dismiss();
                    } else {
                        // A status other than 1 is a failure too.
                        onFailedRequest(Notification);
                    }
                }

                // A failure is shown and not resent; the parts dialog, only hidden so far, comes
                // back, so the user can try again or close it.
                @Override
                protected void onFailedRequest(String response) {
                    // Restores the parts dialog hidden at the buy tap, with its rows as they were
                    // built.
                    progressDialog.dismiss();
                    SpannableString message = new SpannableString(DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_load_book_info));
                    message.setSpan(new TypefaceSpan(DialogBookReadingChooseParts.this.getContext(), "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(DialogBookReadingChooseParts.this.getContext(), message, Toast.LENGTH_LONG).show();
                    dialogBookReadingChooseParts.show();
                }
            };

            // Each row gets its own listener that captures index, and the button is taken from the
            // clicked view.
            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BuquTextView btn = (BuquTextView)view;
                    // The check goes by the button's label, compared ignoring case, not by the
                    // stored status, so a part bought in this session but not yet relabelled still
                    // passes.
                    if(!btn.getText().toString().equalsIgnoreCase(DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_purchased))){
                        String buyNotif = DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_btn_BUY) + " " + itemPicked[index];
                        // Only a button whose label matches the buy string opens the confirmation;
                        // any other label does nothing.
                        if(btn.getText().toString().equalsIgnoreCase(DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_btn_BUY))) {
                            // Hidden rather than dismissed, so the same dialog and its rows can be
                            // shown again after a "no" or a failure.
                            dialogBookReadingChooseParts.hide();
                            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DialogBookReadingChooseParts.this.getContext());
                            // The alert is created at once and its buttons and message are set on
                            // it directly, not on the builder.
                            final android.app.AlertDialog alert = builder.create();
                            SpannableString messageAlert = new SpannableString(buyNotif);
                            messageAlert.setSpan(new TypefaceSpan(DialogBookReadingChooseParts.this.getContext(), "Roboto-Light.ttf"), 0, messageAlert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            alert.setMessage(messageAlert);
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Shown before the buy request starts and kept up through the
                                    // status and collection requests that may follow.
                                    progressDialog.show();

                                    String PartType = partStatusList.get(index).PartType;
                                    String PartID = partStatusList.get(index).PartID;
                                    String BookStorePrice = partStatusList.get(index).BookstorePrice;
                                    ModelDataApp modelDataApp = ModelDataApp.getSingleton(DialogBookReadingChooseParts.this.getContext());
                                    // These fields are refreshed for the buy request only; the
                                    // request objects built earlier already received their values
                                    // as arguments and keep them.
                                    ServiceID = modelDataApp.getServiceID();
                                    AppVersion = modelDataApp.getAppVersion();
                                    SignOwner = modelDataApp.getSignOwner();

                                    final String AppRegID = Constant.getCurrentUser().AppRegID;
                                    final String UserRegID = Constant.getCurrentUser().UserRegID;

                                    // Currency and the IDs of the book and publisher come from the
                                    // finals captured in the constructor; part type, ID and price
                                    // come from this row's entry.
                                    ApiReqBookstoreConfirmBuyBook apiConfirmBuyBook = new ApiReqBookstoreConfirmBuyBook(DialogBookReadingChooseParts.this.getContext(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID, PartType, PartID, Currency, BookStorePrice) {
                                        @Override
                                        protected void onFinishRequest() {
                                            // Unlike the other requests, success here is the
                                            // string "1", not an int status.
                                            if (this.Status.equals("1")) {

                                                // The book becomes "Purchased" only when the
                                                // request's PartID equals "complete" ignoring case,
                                                // and otherwise "Partial".
                                                if(this.PartID.equalsIgnoreCase("complete")){
                                                    modelBookLoad.PurchaseStatus = "Purchased";
                                                    modelBookLoad.save();
                                                }else{
                                                    modelBookLoad.PurchaseStatus = "Partial";
                                                    modelBookLoad.save();
                                                }
                                                // The status refresh runs only after a confirmed
                                                // buy; it ends with the collection request or a
                                                // failure toast.
                                                apiReqBookPurchaseStatus.executeAjax();

                                            }else{
                                                progressDialog.dismiss();
                                                // A rejected buy closes the parts dialog for good
                                                // and shows the server's notification text.
                                                dialogBookReadingChooseParts.dismiss();
                                                SpannableString message = new SpannableString(Notification);
                                                message.setSpan(new TypefaceSpan(DialogBookReadingChooseParts.this.getContext(), "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                Toast.makeText(DialogBookReadingChooseParts.this.getContext(), message, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        protected void onFailedRequest(String response) {
                                            progressDialog.dismiss();
                                            SpannableString message = new SpannableString(DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_buy_book));
                                            message.setSpan(new TypefaceSpan(DialogBookReadingChooseParts.this.getContext(), "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(DialogBookReadingChooseParts.this.getContext(), message, Toast.LENGTH_LONG).show();
                                            // A failed buy request brings the hidden parts dialog
                                            // back so the user can retry or close it.
                                            dialogBookReadingChooseParts.show();
                                        }
                                    };

                                    apiConfirmBuyBook.executeAjax();
                                }
                            });
                            // Saying no only brings back the parts dialog; no request is made.
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, DialogBookReadingChooseParts.this.getContext().getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alert.dismiss();
                                    dialogBookReadingChooseParts.show();
                                }
                            });
                            // The alert's buttons are only available once it is shown, so their
                            // font is set in the show listener.
                            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Button positiveButton = alert.getButton(alert.BUTTON_POSITIVE);
                                    positiveButton.setTypeface(FontTypeLocal.getInstance(DialogBookReadingChooseParts.this.getContext()).getFontType());
                                    Button negativeButton = alert.getButton(alert.BUTTON_NEGATIVE);
                                    negativeButton.setTypeface(FontTypeLocal.getInstance(DialogBookReadingChooseParts.this.getContext()).getFontType());
                                }
                            });


                            alert.show();
                        }
                    }
                }
            });
            // A separator goes after every row but the last, so n parts get n - 1 lines.
            if(i!=partStatusList.size()-1){
                separatorLine = new View(context);
                separatorLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DP));
                separatorLine.setBackgroundColor(context.getResources().getColor(R.color.gray));
                listParts.addView(separatorLine);
            }

        }

        // A separate status request, used here only to read the user's deposit.
        ApiReqBookPurchaseStatus loadCurrentDeposit = new ApiReqBookPurchaseStatus(this.getContext(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID){
            @Override
            protected void onFinishRequest() {
                // Runs on any finish, so the dialog appears even when the status is not 1; the
                // deposit line is filled in only when it is 1.
                DialogBookReadingChooseParts.this.show();
                progressDialog.dismiss();
                if (responseStatus == 1) {
                    currentDeposit.setText(this.context.getResources().getString(R.string.language_set_current_deposit) + " " +  this.context.getResources().getString(R.string.language_set_rp) + CurrentDeposit);
                }
            }

            @Override
            protected void onFailedRequest(String response) {
                // On failure the progress dialog is dismissed but this dialog is never shown.
                SpannableString message = new SpannableString(this.context.getResources().getString(R.string.language_set_notif_failed_to_load_deposit_info));
                message.setSpan(new TypefaceSpan(this.context, "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        };

        // The progress dialog covers the screen until the deposit request reports back.
        progressDialog.show();
        loadCurrentDeposit.executeAjax();

    }
}
