/*
 * Shows a full-screen dialog that asks for the user's email and requests a password-reset PIN for
 * it. The constructor reads the request parameters from ModelDataApp, captures the current user's
 * AppRegID, and shows itself. The reset button validates the text with the platform email pattern
 * before sending ApiReqUserResetPasswordPin. On Status "1" it hands off to
 * DialogResetPasswordUsingPIN and closes; on any other status or a failed request, it stays open
 * with a Toast.
 */
package buqu.radyalabs.buqucore.controller.register_login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserResetPasswordPin;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;

import java.util.regex.Pattern;

public class DialogResetPassword extends Dialog {

    TextView btnResetPassword;
    EditText email;
    /**
     * Copied from ModelDataApp in the constructor and reused for the reset request.
     */
    String ServiceID, AppVersion, SignOwner;

    public DialogResetPassword(final Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.custom_dialog_reset_password);

        email = (EditText) findViewById(R.id.email);
        email.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        btnResetPassword = (TextView) findViewById(R.id.btnResetPassword);
        btnResetPassword.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);

        setCanceledOnTouchOutside(false);

        ModelDataApp model = ModelDataApp.getSingleton(context);
        ServiceID = model.getServiceID();
        AppVersion = model.getAppVersion();
        SignOwner = model.getSignOwner();
        // Captured once when the dialog is built; if the current user's AppRegID changes later,
        // the reset request still uses this value.
        final String AppRegID = Constant.getCurrentUser().AppRegID;

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismissing so it does not remain on screen over
                // the window underneath.
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
                dismiss();
            }
        });

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's text is sent as the member name, so the email entered is the account
                // identifier for the reset.
                String memberName = email.getText().toString();
                if (isEmailValid(memberName)) {
                    ApiReqUserResetPasswordPin apiReqUserResetPasswordPin = new ApiReqUserResetPasswordPin(getContext(), ServiceID, AppVersion, SignOwner,
                            AppRegID, memberName) {
                        @Override
                        protected void onFinishRequest() {
                            if (Status.equals("1")) {
                                SpannableString messageToast = new SpannableString(DialogResetPassword.this.getContext().getResources().getString(R.string.language_set_PIN_has_been_sent));
                                messageToast.setSpan(new TypefaceSpan(DialogResetPassword.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(DialogResetPassword.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                                // UserRegID here resolves to the request object's own inherited
                                // field, filled from the response, not the current user's. This
                                // dialog closes only after the next dialog has been created.
                                new DialogResetPasswordUsingPIN(DialogResetPassword.this.getContext(), UserRegID);
                                DialogResetPassword.this.dismiss();
                            } else {
                                // On a non-"1" status the dialog stays open with the server's
                                // Notification shown, so the user can edit the email and retry.
                                imm.hideSoftInputFromWindow(DialogResetPassword.this.email.getWindowToken(), 0);
                                SpannableString messageToast = new SpannableString(Notification);
                                messageToast.setSpan(new TypefaceSpan(DialogResetPassword.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(DialogResetPassword.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        protected void onFailedRequest(String resultNya) {
                            SpannableString messageToast = new SpannableString(DialogResetPassword.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_req_reset_password_pin));
                            messageToast.setSpan(new TypefaceSpan(DialogResetPassword.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(DialogResetPassword.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                        }
                    };
                    apiReqUserResetPasswordPin.executeAjax();
                } else {
                    imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
                    SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_not_valid_email));
                    messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        show();
    }

    /**
     * matches() requires the entire string to fit Patterns.EMAIL_ADDRESS, so text with a leading
     * or trailing space fails, as does an empty field.
     */
    private boolean isEmailValid(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }
}
