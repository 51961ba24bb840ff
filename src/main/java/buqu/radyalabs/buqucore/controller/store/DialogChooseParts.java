/*
 * Shows a full-screen list of a book's parts, with a buy button on each row, and runs the purchase
 * flow for the row picked. Parts come from local storage when a stored book is passed, and from
 * the given list otherwise. A buy click hides this dialog and asks for confirmation, then sends
 * the confirm-buy request. If the server accepts, a purchase-status request follows: it updates
 * the stored parts, or for a book not yet stored it saves the server's parts, registers the book
 * to the collection and opens the shelf chooser. Each failure dismisses the progress dialog and
 * toasts a message; most failure paths bring this dialog back.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and shows itself in the constructor and has no other methods, so all of its behaviour
 * lives in the listeners set up there.
 */
public class DialogChooseParts extends Dialog {

    LinearLayout listParts;
    View part, separatorLine;
    /**
     * Both request fields are reassigned on every row of the loop. The callbacks read these fields
     * when they run, so they use the requests built last, which carry the same book-level IDs as
     * every other iteration.
     */
    ApiReqBookStorePickBookRegisterToCollection apiRegisterToCollection;
    ApiReqBookPurchaseStatus apiReqBookPurchaseStatus;
    /**
     * Holds one display label per part, at the same index as partStatusList; the buy listener
     * reuses it for the confirmation text.
     */
    String[] itemPicked;
    TextView itemName;
    BuquTextView itemPrice, buyBtn, currentDeposit;
    ProgressDialog progressDialog;
    /**
     * Alias of this, used by the nested callbacks to hide, show or dismiss this dialog.
     */
    DialogChooseParts dialogChooseParts;
    List<ModelPartStatus> partStatusList;

    /**
     * A non-null modelBookLoad means the book is already stored locally. That choice decides where
     * the parts come from, and whether results are saved here or passed on to the shelf chooser.
     */
    public DialogChooseParts(final FragmentActivity activity, ArrayList<ModelPartStatus> modelPartStatuses, final ModelBook modelBook, final ModelBook modelBookLoad, String CurrentDeposit) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_manage_buy_parts);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogChooseParts.this.cancel();
            }
        });

        // Not cancelable, so it closes only through the dismiss calls in the request callbacks.
        progressDialog = new ProgressDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        SpannableString progressMessage = new SpannableString(getContext().getResources().getString(R.string.language_set_please_wait));
        progressMessage.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, progressMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        dialogChooseParts = this;

        listParts = (LinearLayout) findViewById(R.id.listParts);

        currentDeposit = (BuquTextView) findViewById(R.id.currentDeposit);
        // Example: a deposit of "50000" gives the deposit label, a space, then the currency label
        // with the amount joined to it directly.
        currentDeposit.setText(activity.getResources().getString(R.string.language_set_current_deposit) + " " + activity.getResources().getString(R.string.language_set_rp) + CurrentDeposit);

        // height of the separator line: 1dp in pixels
        int DP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());

        // The request credentials are read once here and captured by every request built below;
        // the confirm handler reads them again at click time.
        ModelDataApp modelDataApp = ModelDataApp.getSingleton(getContext());

        final String ServiceID = modelDataApp.getServiceID();
        final String AppVersion = modelDataApp.getAppVersion();
        final String SignOwner = modelDataApp.getSignOwner();
        final String AppRegID = Constant.getCurrentUser().AppRegID;
        final String UserRegID = Constant.getCurrentUser().UserRegID;
        final String PublisherID = modelBook.PublisherID;
        final String BookID = modelBook.BookID;
        final String Currency = modelBook.SellingCurrency;

        // A stored book reloads its parts by BookID from local storage and ignores
        // modelPartStatuses; otherwise the passed list is used as is.
        if (modelBookLoad != null) {
            partStatusList = ModelPartStatus.getPart(modelBook.BookID);
            for (ModelPartStatus modelPartStatus : partStatusList) {
            }
        } else {
            partStatusList = modelPartStatuses;
            for (ModelPartStatus modelPartStatus : partStatusList) {
            }
        }

        itemPicked = new String[partStatusList.size()];

        for (final int[] i = {0}; i[0] < partStatusList.size(); i[0]++) {
            part = getLayoutInflater().inflate(R.layout.custom_ui_buy_parts_item, listParts, false);
            itemName = (TextView) part.findViewById(R.id.itemName);

            /*===================SET FONT TYPE===================*/
            itemName.setTypeface(FontTypeLocal.getInstance(activity).getFontType(), Typeface.BOLD);

            itemPrice = (BuquTextView) part.findViewById(R.id.itemPrice);

            buyBtn = (BuquTextView) part.findViewById(R.id.btn_buy);

            /*===================SET FONT TYPE===================*/
            buyBtn.setTypeface(FontTypeLocal.getInstance(activity).getFontType(), Typeface.BOLD);

            // A "complete" part, in any case, is labelled by its type alone. Other parts show
            // type, ID and info: type "Part", ID "2" and info "Ch 3-4" give "Part 2 (Ch 3-4)".
            if (partStatusList.get(i[0]).PartType.equalsIgnoreCase("complete")) {
                itemPicked[i[0]] = partStatusList.get(i[0]).PartType;
                itemName.setText(itemPicked[i[0]]);
            } else {
                itemPicked[i[0]] = partStatusList.get(i[0]).PartType + " " + partStatusList.get(i[0]).PartID + " (" + partStatusList.get(i[0]).PartInfo + ")";
                itemName.setText(itemPicked[i[0]]);
            }

            itemPrice.setText(activity.getResources().getString(R.string.language_set_rp) + partStatusList.get(i[0]).BookstorePrice);

            // Only the exact string "1" marks a part as bought. Its button turns gray and shows
            // the purchased label, and the click handler checks that label to ignore the row.
            if (partStatusList.get(i[0]).PurchaseStatus.equals("1")) {
                buyBtn.setBackgroundColor(getContext().getResources().getColor(R.color.gray));
                buyBtn.setText(getContext().getResources().getString(R.string.language_set_purchased));
            }

            listParts.addView(part);

            // Registers the book to the user's collection; it is executed only after a successful
            // status check for a book that is not yet stored.
            apiRegisterToCollection = new ApiReqBookStorePickBookRegisterToCollection(getContext(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID) {
                @Override
                protected void onFinishRequest() {
                }

                @Override
                protected void onFailedRequest(String response) {
                    // On failure the request is not sent again; the failure is shown over the
                    // shelf chooser, which stays up.
                    progressDialog.dismiss();
                    SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_failed_to_buy_book));
                    messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                }
            };

            apiReqBookPurchaseStatus = new ApiReqBookPurchaseStatus(getContext(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID) {
                @Override
                protected void onFinishRequest() {
                    progressDialog.dismiss();
                    // On success, a stored book copies PurchaseStatus from partList by position,
                    // so the server list must have at least as many entries, in the same order. A
                    // new book instead saves every server part under its BookID.
                    if (responseStatus == 1) {
                        if (modelBookLoad != null) {
                            for (int i = 0; i < partStatusList.size(); i++) {
                                ModelPartStatus partStatusLoad = partStatusList.get(i);
                                partStatusLoad.PurchaseStatus = partList.get(i).PurchaseStatus;
                                partStatusLoad.save();
                            }
                        } else {
                            for (int i = 0; i < partList.size(); i++) {
                                ModelPartStatus partStatusServer = partList.get(i);
                                partStatusServer.PartOf = modelBook.BookID;
                                partStatusServer.save();
                            }
                            // Started before this dialog closes; only a failure of this request is
                            // reported, by toast.
                            apiRegisterToCollection.executeAjax();
                        }
                        dialogChooseParts.dismiss();
                        if (modelBookLoad == null) {
                            // The chooser shows itself from its constructor, so setCancelable
                            // applies after it is already up. Its parts argument is null because
                            // the parts were saved just above, which leaves the chooser's part
                            // loop empty.
                            DialogChooseShelf dialogChooseShelf = new DialogChooseShelf(activity, modelBook, null, false);
                            dialogChooseShelf.setCancelable(false);
                        }
                    } else {
                        // The purchase went through but its status was refused: a failure too.
                        onFailedRequest(Notification);
                    }
                }

                @Override
                protected void onFailedRequest(String response) {
                    // Not sent again: the failure is shown and this dialog comes back, to be
                    // closed or used again.
                    progressDialog.dismiss();
                    SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_failed_to_load_book_info));
                    messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                    dialogChooseParts.show();
                }
            };


            // A fixed copy of this row's position for the listener. i[0] keeps changing and ends
            // at the list size, so a listener reading it at click time would get the wrong row.
            final int index = i[0];

            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuquTextView clickedBtn = (BuquTextView) v;
                    // The row's state is read from the button text. The purchased label makes a
                    // click do nothing, and only text equal to the buy label, ignoring case, opens
                    // the confirmation.
                    if (!clickedBtn.getText().toString().equalsIgnoreCase(getContext().getResources().getString(R.string.language_set_purchased))) {
                        String buyNotif = getContext().getResources().getString(R.string.language_set_btn_BUY) + " " + itemPicked[index];
                        if (clickedBtn.getText().toString().equalsIgnoreCase(getContext().getResources().getString(R.string.language_set_btn_BUY))) {

                            // Hidden rather than dismissed, so the "No" path and the failure paths
                            // can show it again with its rows intact.
                            dialogChooseParts.hide();

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            final AlertDialog alert = builder.create();

                            SpannableString alertMessage = new SpannableString(buyNotif);
                            alertMessage.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, alertMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            alert.setMessage(alertMessage);

                            alert.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog stays up until the purchase is refused
                                    // or fails, or purchase status answers or fails.
                                    progressDialog.show();
                                    // The part's data is read from the list at click time, through
                                    // the captured row index.
                                    String PartType = partStatusList.get(index).PartType;
                                    String PartID = partStatusList.get(index).PartID;
                                    String BookStorePrice = partStatusList.get(index).BookstorePrice;

                                    ModelDataApp modelDataApp = ModelDataApp.getSingleton(getContext());

                                    String ServiceID = modelDataApp.getServiceID();
                                    String AppVersion = modelDataApp.getAppVersion();
                                    String SignOwner = modelDataApp.getSignOwner();
                                    String AppRegID = Constant.getCurrentUser().AppRegID;
                                    String UserRegID = Constant.getCurrentUser().UserRegID;

                                    ApiReqBookstoreConfirmBuyBook apiConfirmBuyBook = new ApiReqBookstoreConfirmBuyBook(getContext(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID, PartType, PartID, Currency, BookStorePrice) {
                                        @Override
                                        protected void onFinishRequest() {
                                            // Status "1" means the server accepted the purchase.
                                            if (Status.equals("1")) {

                                                // For a stored book the new status is saved now. For
                                                // a new book it is only set in memory, and is saved
                                                // when a shelf is picked in the shelf chooser.
                                                if (modelBookLoad != null) {
                                                    // this.PartID is the request object's own field.
                                                    // When it equals "complete" the book counts as
                                                    // Purchased, otherwise as Partial.
                                                    if (this.PartID.equalsIgnoreCase("complete")) {
                                                        modelBookLoad.PurchaseStatus = "Purchased";
                                                        modelBookLoad.save();
                                                    } else {
                                                        modelBookLoad.PurchaseStatus = "Partial";
                                                        modelBookLoad.save();
                                                    }
                                                } else {
                                                    if (this.PartID.equalsIgnoreCase("complete")) {
                                                        modelBook.PurchaseStatus = "Purchased";
                                                    } else {
                                                        modelBook.PurchaseStatus = "Partial";
                                                    }
                                                }

                                                // The progress dialog stays up; the status request's
                                                // callbacks dismiss it.
                                                apiReqBookPurchaseStatus.executeAjax();

                                            } else {
                                                // A refusal closes this dialog for good and shows
                                                // the server's Notification text.
                                                progressDialog.dismiss();
                                                dialogChooseParts.dismiss();
                                                SpannableString messageToast = new SpannableString(Notification);
                                                messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        protected void onFailedRequest(String response) {
                                            // On a transport failure this dialog is shown again,
                                            // so the part can be bought again or the dialog closed.
                                            progressDialog.dismiss();
                                            SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_failed_to_buy_book));
                                            messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                                            dialogChooseParts.show();
                                        }
                                    };

                                    apiConfirmBuyBook.executeAjax();
                                }

                            });
                            // Declining restores the hidden parts dialog.
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialogChooseParts.show();
                                }
                            });

                            // The alert's buttons exist only once it is shown, so their font is
                            // set here.
                            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                    btnPositive.setTypeface(FontTypeLocal.getInstance(getContext()).getFontType());
                                    Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    btnNegative.setTypeface(FontTypeLocal.getInstance(getContext()).getFontType());
                                }
                            });
                            alert.show();
                        }
                    }
                }
            });

            // Separators go only between rows: n parts give n-1 lines, and an empty list gives
            // none.
            if (i[0] != partStatusList.size() - 1) {
                separatorLine = new View(activity);
                separatorLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DP));
                separatorLine.setBackgroundColor(activity.getResources().getColor(R.color.gray));
                listParts.addView(separatorLine);
            }
        }
        // Callers get a visible dialog from construction alone.
        show();
    }
}
