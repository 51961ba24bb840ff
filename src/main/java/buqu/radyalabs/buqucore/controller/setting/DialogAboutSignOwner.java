/*
 * Builds a full-screen dialog that shows an HTML page fetched from the server, titled with the
 * ABOUT string followed by the bookstore name kept in shared preferences. The constructor does not
 * show the dialog. It starts an ApiReqAppInfo request, and only the success callback loads the
 * chosen section into the WebView and then shows the dialog. The caller's ProgressDialog is
 * dismissed in both outcomes; on failure a toast appears and the dialog is never shown. The locale
 * argument picks which document of the returned collection is used.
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
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import com.radyalabs.irfan.util.AppUtility;

public class DialogAboutSignOwner extends Dialog {
    BuquTextView title;

    String ServiceID;
    String AppVersion;
    String SignOwner;

    public DialogAboutSignOwner(final Context context, final ProgressDialog progressDialog, final String locale) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_about_sign_owner);
        final WebView webView = (WebView) findViewById(R.id.aboutSignOwner);
        title = (BuquTextView) findViewById(R.id.title);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The bookstore name is read from shared preferences each time a dialog is built, so a
        // name stored later shows up in the next dialog.
        title.setText(context.getResources().getString(R.string.language_set_ABOUT) +
                " " + SharedPreferenceManager.getString(context, Constant.BOOKSTORENAME));

        setCanceledOnTouchOutside(false);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss(), so any cancel listener the caller set also
                // runs.
                cancel();
            }
        });

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(context);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        final String AppRegID = Constant.getCurrentUser().AppRegID;
        final String AppInfoVersion = "0";

        ApiReqAppInfo appInfo = new ApiReqAppInfo(context, ServiceID, AppVersion, SignOwner, AppRegID, AppInfoVersion){
            @Override
            protected void onFinishRequest() {
                // This log reads document 1, section 2 whatever the locale, so the response must
                // hold at least two documents, with three sections in the second, or this line
                // throws before anything is shown.
                AppUtility.logD("DOC COLLECTION NAME", "ENGLISH SECTION 1  : " + documentCollection
                        .Documents.get(1).Sections.get(2).Name);
                webView.getSettings().setJavaScriptEnabled(true);
                String answer;
                // A case-insensitive match on "in" picks document index 1, and any other locale
                // picks index 0; section index 2 holds this page in both. The editable markers are
                // then removed longest form first: for contentEditable="true" the quoted form is
                // removed whole, whereas removing the bare word first would leave ="true" behind.
                if(locale.equalsIgnoreCase("in")){
                    answer = documentCollection.Documents.get(1).Sections.get(2).CDataValue;
                } else {
                    answer = documentCollection.Documents.get(0).Sections.get(2).CDataValue;
                }

                // strip editable markers from the server-provided HTML
                answer = answer.replace("contentEditable=true", "")
                        .replace("contentEditable=\"true\"", "")
                        .replace("contentEditable", "");
                // The page is read whole, so a '#' or '%' in it (a CSS colour) stays part of it.
                webView.loadDataWithBaseURL(null, answer, "text/html", "UTF-8", null);

                // The dialog is shown only after the content is loaded, so the user never sees an
                // empty page. The spinner is dismissed once the dialog is up.
                DialogAboutSignOwner.this.show();
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                // The spinner is dismissed first so it does not stay on screen. On this path the
                // dialog is never shown, and the response text is not displayed.
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(
                        DialogAboutSignOwner.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_load_help_info));
                messageToast.setSpan(new TypefaceSpan(DialogAboutSignOwner.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(DialogAboutSignOwner.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
            }
        };
        appInfo.executeAjax();
    }
}
