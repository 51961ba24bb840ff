/*
 * Shows a full-screen dialog where the user types a PIN and a new password twice, checks the input
 * on the device, and sends a password reset request. The constructor builds the UI, wires the done
 * and change-password buttons, and calls show() itself, so creating the object is enough to
 * display it. Service, version and sign values come from the ModelDataApp singleton, and the app
 * registration ID comes from the current user, all read once at construction. The change button
 * runs four checks in order and toasts the first one that fails. When all pass, the encrypted
 * password, the PIN and the UserRegID argument go to an ApiReqUserResetPasswordUsePIN whose
 * callbacks toast the outcome and close the dialog on success.
 */
package buqu.radyalabs.buqucore.controller.register_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserResetPasswordUsePIN;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.model.ModelDataApp;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DialogResetPasswordUsingPIN extends Dialog {
    EditText pin;
    EditText newPassword;
    EditText confirmNewPassword;
    TextView btnChangePassword;

    /**
     * Request parameters copied from the ModelDataApp singleton in the constructor and passed
     * unchanged to every reset request this dialog sends.
     */
    String ServiceID;
    String AppVersion;
    String SignOwner;

    public DialogResetPasswordUsingPIN(final Context context, final String UserRegID) {
        super(context);
        // This must come before setContentView, because Android rejects window feature requests
        // once content is set. The transparent background and MATCH_PARENT size let the layout
        // itself draw the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_reset_password_using_pin);
        // Touches outside the dialog do not close it; the done button does.
        setCanceledOnTouchOutside(false);

        pin = (EditText) findViewById(R.id.pin);
        newPassword = (EditText) findViewById(R.id.newPassword);
        confirmNewPassword = (EditText) findViewById(R.id.confirmNewPassword);
        btnChangePassword = (TextView) findViewById(R.id.btnChangePassword);

        pin.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        newPassword.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        confirmNewPassword.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        btnChangePassword.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(context);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        // Read once here and captured by the click handler, so a current user must exist when the
        // dialog is built.
        final String AppRegID = Constant.getCurrentUser().AppRegID;
        final InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field's window token is passed, so the keyboard closes whichever field had
                // focus before the dialog goes away.
                imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(confirmNewPassword.getWindowToken(), 0);
                dismiss();
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(confirmNewPassword.getWindowToken(), 0);

                // Values are read at click time, so edits made after an earlier failed attempt are
                // picked up on the next click.
                final String pinValue = pin.getText().toString();
                final String newPasswordValue = newPassword.getText().toString();
                final String confirmNewPasswordValue = confirmNewPassword.getText().toString();

                // The checks are nested, so only the first failure is toasted, in the order PIN,
                // new password, confirmation, match. Each length check needs more than 5
                // characters, so "12345" is rejected and "123456" passes.
                if(pinValue.length() > 5){
                    if(newPasswordValue.length() > 5){
                        if(confirmNewPasswordValue.length() > 5){
                            // The comparison is exact and case-sensitive, so "Abc123" and "abc123"
                            // count as a mismatch.
                            if(newPasswordValue.equals(confirmNewPasswordValue)){
                                RijndaelCrypt rc = new RijndaelCrypt();
                                String encryptPassword = "";

                                try {
                                    // Only the new password is encrypted before it goes into the
                                    // request; the PIN is sent as typed.
                                    encryptPassword = rc.passwordEncrypt(newPasswordValue);
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // UserRegID comes from the constructor argument and AppRegID from
                                // the current user, so one dialog always resets the same account.
                                ApiReqUserResetPasswordUsePIN apiResetPasswordUsePIN = new ApiReqUserResetPasswordUsePIN (
                                        getContext(),
                                        ServiceID,
                                        AppVersion,
                                        SignOwner,
                                        AppRegID,
                                        UserRegID,
                                        pinValue,
                                        encryptPassword){
                                    @Override
                                    protected void onFinishRequest() {
                                        // Status and Notification are fields of the request
                                        // object. Only the string "1" counts as success; any other
                                        // value shows Notification as the message and leaves the
                                        // dialog open for another try.
                                        if(Status.equals("1")){
                                            SpannableString messageToast = new SpannableString(
                                                    DialogResetPasswordUsingPIN.this.getContext().getResources().getString(R.string.language_set_notif_password_changed));
                                            // The span runs from index 0 to the full length, so
                                            // the whole message uses Roboto-Light. Every toast in
                                            // this dialog follows the same pattern.
                                            messageToast.setSpan(new TypefaceSpan(DialogResetPasswordUsingPIN.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(DialogResetPasswordUsingPIN.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                                            DialogResetPasswordUsingPIN.this.dismiss();
                                        } else {
                                            SpannableString messageToast = new SpannableString(Notification);
                                            messageToast.setSpan(new TypefaceSpan(DialogResetPasswordUsingPIN.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(DialogResetPasswordUsingPIN.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    protected void onFailedRequest(String response) {
                                        SpannableString messageToast = new SpannableString(
                                                DialogResetPasswordUsingPIN.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_reset_password));
                                        messageToast.setSpan(new TypefaceSpan(DialogResetPasswordUsingPIN.this.getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        Toast.makeText(DialogResetPasswordUsingPIN.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                                    }
                                };
                                // The outcome is handled only in the two callbacks above, not in
                                // this click handler.
                                apiResetPasswordUsePIN.executeAjax();
                            } else {
                                // Both passwords passed the length checks but differ.
                                SpannableString messageToast = new SpannableString(
                                        getContext().getResources().getString(R.string.language_set_notif_new_password_mismatch));
                                messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            SpannableString messageToast = new SpannableString(
                                    getContext().getResources().getString(R.string.language_set_notif_not_valid_confirm_password));
                            messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        SpannableString messageToast = new SpannableString(
                                getContext().getResources().getString(R.string.language_set_notif_not_valid_new_password));
                        messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                    }
                } else {
                    SpannableString messageToast = new SpannableString(
                            getContext().getResources().getString(R.string.language_set_notif_not_valid_pin));
                    messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Shown as the last step, after all listeners are set, so callers only need to construct
        // the dialog.
        show();
    }
}
