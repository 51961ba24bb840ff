/*
 * Shows a full-screen list of the user's registered app IDs and, when one is tapped, activates the
 * current registration while passing the chosen ID to deactivate, then logs in with the stored
 * password. The constructor copies the caller's list into AdapterPickAppRegID, builds its own
 * non-cancelable ProgressDialog and shows itself. activate() sends ApiReqAppActivation with an
 * empty PIN and, from inside its success callback, sends ApiReqUserLogin. Once either request's
 * callback runs, both this dialog and the progress dialog close, whatever the outcome. On success,
 * login state is saved and ActivityMain starts as a fresh task.
 */
package buqu.radyalabs.buqucore.controller.register_login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppActivation;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserLogin;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelAppRegID;

import java.util.ArrayList;

public class DialogPickAppRegIDToDeactivate extends Dialog {

    /**
     * Request parameters read once from the ModelDataApp singleton in the constructor.
     */
    String ServiceID, AppVersion, SignOwner;
    AdapterPickAppRegID adapterPickAppRegID;
    LinearLayoutManager linearLayoutManager;
    RecyclerView listviewAppRegIDs;
    /**
     * Created and owned by this dialog, unlike DialogActivate where the caller supplies it;
     * activate() shows it and each callback dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * appRegIDs is used twice: its items are copied into the adapter, and it is indexed again on
     * click, so it must not be changed while the dialog is open.
     */
    public DialogPickAppRegIDToDeactivate(final Context context, final String userPassword, final ArrayList<ModelAppRegID> appRegIDs) {
        super(context);

        ModelDataApp model = ModelDataApp.getSingleton(context);
        ServiceID = model.getServiceID();
        AppVersion = model.getAppVersion();
        SignOwner = model.getSignOwner();

        // full-screen dialog without title and with a transparent background
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.custom_dialog_pick_appregid_to_deactivate);

        setCanceledOnTouchOutside(false);

        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString messageSpn = new SpannableString((context.getString(R.string.language_set_please_wait)));
        messageSpn.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageSpn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(messageSpn);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss the wait indicator while a request is
        // pending; only the callbacks close it.
        progressDialog.setCancelable(false);

        listviewAppRegIDs = (RecyclerView) findViewById(R.id.listItem);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        listviewAppRegIDs.setLayoutManager(linearLayoutManager);
        adapterPickAppRegID = new AdapterPickAppRegID();
        // The adapter's list is filled with the same items in the same order as appRegIDs, which
        // is what lets the click handler below map a position back to an ID.
        adapterPickAppRegID.getListModelAppRegIDs().addAll(appRegIDs);
        adapterPickAppRegID.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i is looked up in the constructor's appRegIDs rather than in the
                // adapter's list, so the two must keep the same order.
                activate(context, userPassword, appRegIDs.get(i).AppRegID);
            }
        });
        listviewAppRegIDs.setAdapter(adapterPickAppRegID);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        // Building the dialog also shows it, after the list and buttons are wired.
        show();
    }

    /**
     * Every outcome ends with this dialog dismissed: activation failure, activation rejected,
     * login rejected, login failure, and success before the next activity starts.
     */
    public void activate(final Context context, final String userPassword, String AppRegIDToDeactivate) {

        progressDialog.show();

        String AppRegID = Constant.getCurrentUser().AppRegID;
        String UserRegID = Constant.getCurrentUser().UserRegID;
        // No PIN is sent on this path; the only user input is the registration chosen for
        // deactivation.
        String pinActivation = "";
        ApiReqAppActivation apiReqAppActivation2 = new ApiReqAppActivation(context, ServiceID, AppVersion, SignOwner,
                AppRegID, UserRegID, pinActivation, AppRegIDToDeactivate) {
            @Override
            protected void onFinishRequest() {

                // Exact match on "1" here, while the login check below uses equalsIgnoreCase; for
                // the string "1" both behave the same.
                if (Status.equals("1")) { // activated, now log the user in
                    ApiReqUserLogin reqAppLogin = new ApiReqUserLogin(context, DialogPickAppRegIDToDeactivate.this.ServiceID, DialogPickAppRegIDToDeactivate.this.AppVersion, DialogPickAppRegIDToDeactivate.this.SignOwner, Constant.getCurrentUser().AppRegID,
                            Constant.getCurrentUser().UserRegID, userPassword) {
                        @Override
                        protected void onFinishRequest() {

                            if (Status.equalsIgnoreCase("1")) {

                                // The current user is saved only when activation and login both
                                // succeed.
                                Constant.getCurrentUser().save();

                                // Save data to shared preferences to make login state.
                                SharedPreferenceManager.saveBoolean(context, Constant.LOGIN_STATE, true);
                                Intent intent = new Intent(context, ActivityMain.class);
                                // NEW_TASK allows starting the activity from a non-Activity
                                // Context, and CLEAR_TASK drops the register/login stack so Back
                                // does not return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_succeed_register));
                                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
                                DialogPickAppRegIDToDeactivate.this.dismiss();
                                context.startActivity(intent);

                            } else {

                                SpannableString messageToast = new SpannableString(Notification);
                                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();

                                DialogPickAppRegIDToDeactivate.this.dismiss();
                            }
                            // Runs after both branches of the login result, so the wait indicator
                            // closes on success as well as on rejection.
                            DialogPickAppRegIDToDeactivate.this.progressDialog.dismiss();
                        }

                        @Override
                        protected void onFailedRequest(String resultNya) {

                            SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_failed_to_login));
                            messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();

                            DialogPickAppRegIDToDeactivate.this.dismiss();
                            DialogPickAppRegIDToDeactivate.this.progressDialog.dismiss();
                        }
                    };

                    // Send request login API
                    reqAppLogin.executeAjax();
                } else {

                    SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_failed_register));
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();

                    DialogPickAppRegIDToDeactivate.this.dismiss();
                    DialogPickAppRegIDToDeactivate.this.progressDialog.dismiss();
                }
            }

            @Override
            protected void onFailedRequest(String resultNya) {
                DialogPickAppRegIDToDeactivate.this.progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_failed_to_activate));
                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();

                DialogPickAppRegIDToDeactivate.this.dismiss();
            }
        };
        apiReqAppActivation2.executeAjax();
    }
}
