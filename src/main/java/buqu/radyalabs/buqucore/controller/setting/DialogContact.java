/*
 * Shows the contact page, section index 3 of the server's app info collection, as HTML in a
 * full-screen dialog. The constructor prepares the window and the done button, then starts an
 * ApiReqAppInfo request and returns without showing anything. The success callback picks the
 * document by locale, removes editable markers, loads the page, shows the dialog and closes the
 * caller's ProgressDialog. The failure callback closes the ProgressDialog and toasts a fixed
 * message instead.
 */
package buqu.radyalabs.buqucore.controller.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppInfo;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;

import com.radyalabs.irfan.util.AppUtility;

public class DialogContact extends Dialog {
    public DialogContact(final Context context, final ProgressDialog progressDialog, final String locale) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_contact);
        final WebView webView = (WebView) findViewById(R.id.contact);
        webView.setBackgroundColor(Color.TRANSPARENT);

        setCanceledOnTouchOutside(false);

        // cancel() also runs any cancel listener the caller set, then closes the dialog.
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        ModelDataApp mda = ModelDataApp.getSingleton(context);
        String serviceID = mda.getServiceID();
        String appVersion = mda.getAppVersion();
        String signOwner = mda.getSignOwner();

        // Read at construction, so a current user must exist when the dialog is created.
        final String AppRegID = Constant.getCurrentUser().AppRegID;
        final String AppInfoVersion = "0";

        ApiReqAppInfo appInfo = new ApiReqAppInfo(context, serviceID, appVersion, signOwner, AppRegID, AppInfoVersion){
            @Override
            protected void onFinishRequest() {
                // This log reads document 1, section 3 whatever the locale, so the response needs
                // at least two documents, with four sections in the second.
                AppUtility.logD("DOC COLLECTION NAME", "ENGLISH SECTION 1  : " + documentCollection
                        .Documents.get(1).Sections.get(3).Name);
                webView.getSettings().setJavaScriptEnabled(true);
                String answer;
                // A locale of "in" or "IN" selects document 1, and any other value selects
                // document 0. For example, with "en" the page comes from
                // Documents.get(0).Sections.get(3).
                if(locale.equalsIgnoreCase("in")) {
                    answer = documentCollection.Documents.get(1).Sections.get(3).CDataValue;
                } else {
                    answer = documentCollection.Documents.get(0).Sections.get(3).CDataValue;
                }

                // strip editable markers from the server-provided HTML
                answer = answer.replace("contentEditable=true", "")
                        .replace("contentEditable=\"true\"", "")
                        .replace("contentEditable", "");
                // The page is read whole, so a '#' or '%' in it (a CSS colour) stays part of it.
                webView.loadDataWithBaseURL(null, answer, "text/html", "UTF-8", null);

                // The dialog is shown only after the page is loaded into the WebView, and the
                // spinner is dismissed after it.
                DialogContact.this.show();
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                // The spinner goes away, but the dialog is never shown on this path.
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(
                        DialogContact.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_load_help_info));
                messageToast.setSpan(new TypefaceSpan(DialogContact.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(DialogContact.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
            }
        };
        appInfo.executeAjax();
    }
}
