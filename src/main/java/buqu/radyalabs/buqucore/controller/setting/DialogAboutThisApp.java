/*
 * Fetches the app info document collection and shows its second section as HTML in a full-screen
 * dialog. The constructor sets up the window and the done button, then starts an ApiReqAppInfo
 * request instead of showing the dialog. The success callback chooses the document by the locale
 * argument, loads the cleaned HTML into the WebView, shows the dialog and dismisses the caller's
 * ProgressDialog. The failure callback only dismisses the ProgressDialog and toasts a fixed
 * message, so the dialog stays hidden.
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

public class DialogAboutThisApp extends Dialog {
    public DialogAboutThisApp(final Context context, final ProgressDialog progressDialog, final String locale) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_about_this_app);
        final WebView webView = (WebView) findViewById(R.id.aboutThisApp);
        webView.setBackgroundColor(Color.TRANSPARENT);

        setCanceledOnTouchOutside(false);

        // Uses cancel(), so a cancel listener set by the caller also runs.
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // These values are read into locals only for the request and are not kept on the dialog.
        ModelDataApp mda = ModelDataApp.getSingleton(context);
        String serviceID = mda.getServiceID();
        String appVersion = mda.getAppVersion();
        String signOwner = mda.getSignOwner();

        final String AppRegID = Constant.getCurrentUser().AppRegID;
        final String AppInfoVersion = "0";

        ApiReqAppInfo appInfo = new ApiReqAppInfo (context, serviceID, appVersion, signOwner, AppRegID, AppInfoVersion){
            @Override
            protected void onFinishRequest() {
                // Both log lines read section 1 of documents 0 and 1 regardless of locale, so the
                // response must hold two documents with at least two sections each, or the
                // callback throws before the page loads.
                AppUtility.logD("DOC COLLECTION NAME", "ENGLISH SECTION 1  : " + documentCollection
                        .Documents.get(0).Sections.get(1).Name);
                AppUtility.logD("DOC COLLECTION NAME","INDONESIAN SECTION 1  : " + documentCollection
                        .Documents.get(1).Sections.get(1).Name);
                webView.getSettings().setJavaScriptEnabled(true);
                String answer;
                // "in" in any letter case selects document 1 and everything else selects document
                // 0; section index 1 is this page in both. With the removal order below,
                // contentEditable=true is removed whole before the bare word is removed, so no
                // stray =true is left in a tag.
                if(locale.equalsIgnoreCase("in")) {
                    answer = documentCollection.Documents.get(1).Sections.get(1).CDataValue;
                } else {
                    answer = documentCollection.Documents.get(0).Sections.get(1).CDataValue;
                }

                // strip editable markers from the server-provided HTML
                answer = answer.replace("contentEditable=true", "")
                        .replace("contentEditable=\"true\"", "")
                        .replace("contentEditable", "");
                // The page is read whole, so a '#' or '%' in it (a CSS colour) stays part of it.
                webView.loadDataWithBaseURL(null, answer, "text/html", "UTF-8", null);

                // The dialog appears only once its content is in place, and the spinner is closed
                // after that.
                DialogAboutThisApp.this.show();
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                // The spinner is closed and a toast explains the failure; the dialog itself is
                // never shown.
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(
                        DialogAboutThisApp.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_load_help_info));
                messageToast.setSpan(new TypefaceSpan(DialogAboutThisApp.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(DialogAboutThisApp.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
            }
        };
        appInfo.executeAjax();
    }
}
