/*
 * Builds a full-screen help dialog whose list is filled from a help request. The constructor sets
 * up the window and done button, gathers the app and user identifiers, and starts the request.
 * Only when the request finishes is each returned section added as a tappable row, with thin
 * separators between rows, and the dialog shown. Tapping a row opens DialogHelpItem with that
 * section's HTML, which hides this dialog until it returns. The caller's progress dialog is
 * dismissed on both success and failure; on failure a toast appears instead of the dialog.
 */
package buqu.radyalabs.buqucore.controller.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppHelp;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;

public class DialogHelp extends Dialog {
    View listItem;
    View separatorLine;
    /**
     * Holds this dialog for the row listeners, where a bare this would mean the listener.
     */
    DialogHelp dialogHelp = this;
    TextView helpItemName;
    LinearLayout listHelp;

    public DialogHelp(final Context context, final ProgressDialog progressDialog, String locale) {
        super(context);
        // Must run before setContentView, or Android throws when the feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_help);

        listHelp = (LinearLayout) findViewById(R.id.listHelp);

        // Touches outside do not close it; the done button cancels it.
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
        String Language = "English";

        // Any locale other than "in" asks for English help.
        if (locale.equalsIgnoreCase("in")) {
            Language = "Indonesia";
        }

        String AppHelpVersion = "0";

        // One density-independent pixel in screen pixels, truncated: 2 on a 2.0 density screen, 1
        // on 1.5; used as the separator height.
        final int DP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        ApiReqAppHelp appHelp = new ApiReqAppHelp(context, ServiceID, AppVersion, SignOwner, AppRegID, Language, AppHelpVersion) {
            @Override
            protected void onFinishRequest() {
                for (int i = 0; i < document.Sections.size(); i++) {
                    listItem = getLayoutInflater().inflate(R.layout.custom_ui_help_item, listHelp, false);
                    helpItemName = (TextView) listItem.findViewById(R.id.helpItem);
                    helpItemName.setText(document.Sections.get(i).Name);

                    final int index = i;
                    listItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DialogHelpItem(context, document.Sections.get(index).CDataValue, dialogHelp);
                        }
                    });

                    listHelp.addView(listItem);

                    // Separators go only between rows: three sections give row, line, row, line,
                    // row.
                    if (i != document.Sections.size() - 1) {
                        separatorLine = new View(context);
                        separatorLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DP));
                        separatorLine.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
                        listHelp.addView(separatorLine);
                    }
                }

                // Shown only after the list is complete, so the user never sees it half filled.
                DialogHelp.this.show();
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                // On failure the dialog is never shown; only the progress dialog closes and a
                // toast explains.
                progressDialog.dismiss();

                SpannableString messageToast = new SpannableString(DialogHelp.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_load_help_info));
                messageToast.setSpan(new TypefaceSpan(DialogHelp.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(DialogHelp.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
            }
        };

        appHelp.executeAjax();
    }
}
