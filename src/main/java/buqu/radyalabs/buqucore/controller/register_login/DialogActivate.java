/*
 * Shows a full-screen PIN dialog that activates the current user's app registration and, once
 * activated, logs the user in with the password given to the constructor. The constructor reads
 * ServiceID, AppVersion and SignOwner from the ModelDataApp singleton, shows itself and wires the
 * buttons. The keyboard action and the activate button both lead to activate(), which checks the
 * PIN length, sends ApiReqAppActivation2 and, from inside its callback, sends ApiReqUserLogin. The
 * caller owns the ProgressDialog that activate() and resendActivationProcess() share. Results come
 * back through onFinishRequest/onFailedRequest overrides, which read the request's inherited
 * Status and Notification fields.
 */
package buqu.radyalabs.buqucore.controller.register_login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppActivation2;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppResendActivationPIN;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserLogin;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;

public class DialogActivate extends Dialog {

    /**
     * Input field for the activation PIN; activate() reads its text and uses its window token to
     * hide the keyboard.
     */
    EditText pin;
    /**
     * Request parameters copied from ModelDataApp when the dialog is built and reused for every
     * request this dialog sends.
     */
    String ServiceID, AppVersion, SignOwner;
    /**
     * Set in the constructor after show(); activate() dereferences it, so activate() must not run
     * before the constructor finishes.
     */
    InputMethodManager imm;

    /**
     * userPassword is kept only for the login that follows a successful activation. progressDialog
     * must be non-null, because every request path shows or dismisses it.
     */
    public DialogActivate(final Context context, final String userPassword, final ProgressDialog progressDialog) {
        super(context);

        ModelDataApp model = ModelDataApp.getSingleton(context);
        ServiceID = model.getServiceID();
        AppVersion = model.getAppVersion();
        SignOwner = model.getSignOwner();

        // full-screen dialog without title and with a transparent background
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.custom_dialog_activation_pin);

        setCanceledOnTouchOutside(false);

        pin = (EditText) findViewById(R.id.pin);

        pin.setImeOptions(EditorInfo.IME_ACTION_GO);
        pin.setImeActionLabel("Activate", EditorInfo.IME_ACTION_GO);

        // Building the dialog also displays it, so callers only construct it. The listeners below
        // are attached after it is already on screen.
        show();

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // activate() runs for any editor action, not only IME_ACTION_GO, because actionId is not
        // checked.
        pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                activate(context, userPassword, progressDialog);

                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // for it still runs.
                return false;
            }
        });

        findViewById(R.id.activatePIN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activate(context, userPassword, progressDialog);
            }
        });

        // Closes only this dialog; it does not touch the caller's progressDialog.
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resendActivationProcess(context, progressDialog);
            }
        });
    }

    /**
     * Checks only that the text is exactly 7 characters long, not what they are: "1234567" and
     * "abc defg" pass, while "123456" or an empty field fail.
     */
    private boolean isPinValid(String pin) {

        return  pin.length() == 7;
    }

    /**
     * Sends the typed PIN for activation and, on status "1", chains a login with the stored
     * password. Each path ends by dismissing progressDialog. On success the Toast shows and this
     * dialog closes before ActivityMain starts and the task is cleared.
     */
    public void activate(final Context context, final String userPassword, final ProgressDialog progressDialog) {

        // Hides the keyboard first so the Toast and progress dialog that follow are not covered by
        // it.
        imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
        // Registration IDs come from the current user at the moment of the tap, so they must
        // already be set before the dialog is used.
        String AppRegID = Constant.getCurrentUser().AppRegID;
        String UserRegID = Constant.getCurrentUser().UserRegID;
        String pinActivation = pin.getText().toString();
        // Passed as an empty string here; DialogPickAppRegIDToDeactivate is the path that supplies
        // a real ID to deactivate.
        String AppRegIDToDeactivate = "";

        if (isPinValid(pinActivation)) {
            ApiReqAppActivation2 apiReqAppActivation2 = new ApiReqAppActivation2(context, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, pinActivation, AppRegIDToDeactivate) {
                @Override
                protected void onFinishRequest() {

                    // The activation check uses exact equals("1"), while the login check below
                    // uses equalsIgnoreCase; with the string "1" the two give the same result.
                    if (Status.equals("1")) { // activated, now log the user in
                        // The IDs are read from Constant.getCurrentUser() again inside the
                        // callback, not taken from the locals captured above.
                        ApiReqUserLogin reqAppLogin = new ApiReqUserLogin(context, DialogActivate.this.ServiceID, DialogActivate.this.AppVersion, DialogActivate.this.SignOwner, Constant.getCurrentUser().AppRegID,
                                Constant.getCurrentUser().UserRegID, userPassword) {
                            @Override
                            protected void onFinishRequest() {

                                progressDialog.dismiss();

                                if (Status.equalsIgnoreCase("1")) {

                                    // The user is persisted only after both activation and login
                                    // succeed; if login is rejected, nothing is saved and the
                                    // login-state flag is not set.
                                    Constant.getCurrentUser().save();

                                    // Save data to shared preferences to make login state.
                                    SharedPreferenceManager.saveBoolean(context, Constant.LOGIN_STATE, true);
                                    Intent intent = new Intent(context, ActivityMain.class);
                                    // NEW_TASK is required to start an activity from a plain
                                    // Context, and CLEAR_TASK removes the register/login screens
                                    // from the back stack so Back does not return to them.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_succeed_register));
                                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
                                    // The dialog closes before startActivity so it does not remain
                                    // attached to a window that the cleared task removes.
                                    DialogActivate.this.dismiss();
                                    context.startActivity(intent);

                                } else {

                                    // On a login rejection the server's Notification text is
                                    // shown, and this dialog stays open so the user can try again.
                                    SpannableString messageToast = new SpannableString(Notification);
                                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            protected void onFailedRequest(String resultNya) {
                                progressDialog.dismiss();

                                SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_failed_to_login));
                                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                            }
                        };

                        // Send request login API
                        reqAppLogin.executeAjax();
                    } else {
                        // Activation was answered but not with "1"; the dialog stays open so the
                        // user can correct the PIN.
                        progressDialog.dismiss();

                        SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_failed_register));
                        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onFailedRequest(String resultNya) {

                    progressDialog.dismiss();
                    SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_failed_to_activate));
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }
            };
            // The progress dialog is shown only after the request object is built and only for a
            // valid PIN. The invalid-PIN branch below still dismisses it, in case the caller left
            // it showing.
            progressDialog.show();
            apiReqAppActivation2.executeAjax();
        } else {
            SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_not_valid_pin));
            messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Asks the server to send a new activation PIN, blocking the UI with the shared progressDialog
     * until either callback dismisses it.
     */
    private void resendActivationProcess(final Context context, final ProgressDialog progressDialog) {

        progressDialog.show();
        String AppRegID = Constant.getCurrentUser().AppRegID; //get AppRegID
        String UserRegID = Constant.getCurrentUser().UserRegID;//get UserRegID

        // hit resendPIN service
        ApiReqAppResendActivationPIN reqAppResendActivationPIN = new ApiReqAppResendActivationPIN(context, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID) {
            @Override
            protected void onFinishRequest() {

                // Success only means a response arrived; the server's Notification is shown as it
                // stands, without checking Status.
                SpannableString messageToast = new SpannableString(Notification);
                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String resultNya) {
                SpannableString messageToast = new SpannableString("Failed");
                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

                // The parent's failure handling runs after this dialog's own Toast and dismissal.
                super.onFailedRequest(resultNya);
            }
        };
        reqAppResendActivationPIN.executeAjax();
    }

    /**
     * Same resend request as resendActivationProcess but without a progress dialog, and with a
     * fixed "PIN has been sent" message on success instead of the server's Notification.
     */
    public void manualActivation(final Context context) {
        String AppRegID = Constant.getCurrentUser().AppRegID;
        String UserRegID = Constant.getCurrentUser().UserRegID;

        // hit resendPIN service
        ApiReqAppResendActivationPIN reqAppResendActivationPIN = new ApiReqAppResendActivationPIN(context, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID) {
            @Override
            protected void onFinishRequest() {

                SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_PIN_has_been_sent));
                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailedRequest(String resultNya) {
                SpannableString messageToast = new SpannableString("Failed to send activation PIN");
                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();

                super.onFailedRequest(resultNya);
            }
        };

        reqAppResendActivationPIN.executeAjax();
    }

    /**
     * Shows the same "PIN has been sent" Toast without sending anything.
     */
    public void makeSentNotif(Context context) {
        SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_PIN_has_been_sent));
        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
    }
}
