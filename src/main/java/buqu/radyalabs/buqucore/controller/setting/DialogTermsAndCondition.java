/*
 * Shows the terms and conditions in a full-screen dialog once they are fetched. The constructor
 * prepares the window, web view and done button, then starts an app-info request with the stored
 * app and user identifiers. On success it picks the HTML of the first section of the second
 * document for locale "in", or of the first document otherwise. It then strips contentEditable
 * markers, loads the page, shows the dialog and dismisses the caller's progress dialog. On failure
 * only the progress dialog is dismissed and a toast is shown.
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppInfo;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;

import com.radyalabs.irfan.util.AppUtility;

public class DialogTermsAndCondition extends Dialog {

    public DialogTermsAndCondition(final Context context, final ProgressDialog progressDialog, final String locale) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_terms);

        final WebView webView = (WebView) findViewById(R.id.terms);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Only the done button or the back key closes it.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(context);
        String ServiceID = modelDataApp.getServiceID();
        String AppVersion = modelDataApp.getAppVersion();
        String SignOwner = modelDataApp.getSignOwner();
        String AppRegID = Constant.getCurrentUser().AppRegID;
        String AppInfoVersion = "0";

        ApiReqAppInfo appInfo = new ApiReqAppInfo(context, ServiceID, AppVersion, SignOwner, AppRegID, AppInfoVersion) {
            @Override
            protected void onFinishRequest() {
                // Debug log of the name of the second document's first section.
                AppUtility.logD("DOC COLLECTION NAME", "ENGLISH SECTION 1  : " + documentCollection.Documents.get(1).Sections.get(0).Name);
                // JavaScript is switched on just before the page loads, so scripts in the fetched
                // HTML run.
                webView.getSettings().setJavaScriptEnabled(true);
                String html = "";
                if (locale.equalsIgnoreCase("in")) {
                    html = documentCollection.Documents.get(1).Sections.get(0).CDataValue;
                } else {
                    html = documentCollection.Documents.get(0).Sections.get(0).CDataValue;
                }
                // Specific forms first: contentEditable="true" becomes empty; removing the bare
                // word first would leave ="true" behind in the tag.
                html = html.replace("contentEditable=true", "").replace("contentEditable=\"true\"", "").replace("contentEditable", "");
                // The page is read whole, so a '#' or '%' in it (a CSS colour) stays part of it.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                // Shown only after the page is loaded into the web view, then the progress dialog
                // goes away.
                DialogTermsAndCondition.this.show();
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                // The dialog stays hidden on failure; the toast reuses the help-info failure
                // string in Roboto Light.
                progressDialog.dismiss();

                SpannableString messageToast = new SpannableString(DialogTermsAndCondition.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_load_help_info));
                messageToast.setSpan(new TypefaceSpan(DialogTermsAndCondition.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(DialogTermsAndCondition.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
            }
        };

        appInfo.executeAjax();
    }
}
