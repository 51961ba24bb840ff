/*
 * A full-screen dialog for changing the signed-in user's password, which builds and shows itself
 * in its constructor. It checks the old, new and confirmation entries on the device first. It then
 * passes both passwords through RijndaelCrypt.passwordEncrypt and sends them with
 * ApiReqUserUpdatePassword. Service values from the ModelDataApp singleton and the registration
 * IDs of Constant.getCurrentUser() are read once during construction and reused by every save tap.
 * Each outcome is shown as a long toast with a Roboto-Light TypefaceSpan. Any server answer closes
 * the dialog, while local validation errors or a failed request leave it open.
 */
package buqu.radyalabs.buqucore.controller.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserUpdatePassword;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.model.ModelDataApp;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DialogChangePassword extends Dialog {

    EditText oldPassword;
    EditText newPassword;
    EditText confirmNewPassword;

    TextView btnChangePassword;

    /**
     * Copied from the ModelDataApp singleton in the constructor and passed, in this order, as the
     * first arguments of the update request.
     */
    String ServiceID;
    String AppVersion;
    String SignOwner;

    public DialogChangePassword(Context context) {
        super(context);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background and MATCH_PARENT layout drop the default dialog frame, so the
        // inflated layout covers the whole window.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.custom_dialog_change_password);

        // findViewById here searches the content set just above, so these lookups depend on the
        // order of the preceding call.
        oldPassword = (EditText) findViewById(R.id.oldPassword);
        oldPassword.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        newPassword= (EditText) findViewById(R.id.newPassword);
        newPassword.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        confirmNewPassword = (EditText) findViewById(R.id.confirmNewPassword);
        confirmNewPassword.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        btnChangePassword = (TextView)findViewById(R.id.btnChangePassword);
        btnChangePassword.setTypeface(FontTypeLocal.getInstance(context).getFontType(),Typeface.BOLD);

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(context);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        // Both IDs are captured once, when the dialog is built, and every save tap sends these
        // same values. They are final so the anonymous listener can use them.
        final String AppRegID = Constant.getCurrentUser().AppRegID;
        final String UserRegID = Constant.getCurrentUser().UserRegID;

        // One InputMethodManager is shared by both button listeners.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field's window token is passed so the soft keyboard is closed before the
                // dialog goes away.
                imm.hideSoftInputFromWindow(oldPassword.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(confirmNewPassword.getWindowToken(), 0);
                dismiss();
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imm.hideSoftInputFromWindow(oldPassword.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(confirmNewPassword.getWindowToken(), 0);

                String OldPassword = oldPassword.getText().toString();
                String NewPassword = newPassword.getText().toString();
                String ConfirmNewPassword = confirmNewPassword.getText().toString();

                // The checks run in order: old, new and confirmation must each be at least 6
                // characters (length > 5), and then new must equal confirmation. The first failing
                // check picks the toast. For example, old "abc123" (6) passes, but new "abc12" (5)
                // fails with the not-valid-new-password message, and the confirmation is never
                // examined.
                if(OldPassword.length() > 5)
                {
                    if(NewPassword.length() > 5)
                    {
                        if(ConfirmNewPassword.length() > 5)
                        {
                            // The comparison is exact and case-sensitive with no trimming.
                            // "Secret1" against "secret1", or a trailing space, takes the mismatch
                            // branch.
                            if(NewPassword.equals(ConfirmNewPassword))
                            {

                                RijndaelCrypt rc = new RijndaelCrypt();

                                // Both values start empty. If passwordEncrypt throws either
                                // checked exception, the stack trace is printed and the request
                                // below is still sent with whatever was assigned. If only the
                                // second call throws, the old password is encrypted and the new
                                // one stays "".
                                String encryptOldPassword = "";
                                String encryptNewPassword = "";
                                try {
                                    encryptOldPassword = rc.passwordEncrypt(OldPassword);
                                    encryptNewPassword = rc.passwordEncrypt(NewPassword);
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // An anonymous subclass supplies the two result callbacks. Status
                                // and Notification are members of the request class, read once it
                                // finishes.
                                ApiReqUserUpdatePassword apiUpdatePassword = new ApiReqUserUpdatePassword(getContext(),ServiceID,AppVersion,SignOwner
                                        ,AppRegID,UserRegID,encryptOldPassword,encryptNewPassword) {
                                    @Override
                                    protected void onFinishRequest() {

                                        // Only the exact string "1" counts as success. Any other
                                        // status shows the server's Notification text instead.
                                        if(Status.equals("1"))
                                        {
                                            // The calls are qualified with
                                            // DialogChangePassword.this so they reach the dialog
                                            // rather than the request object this code sits in.
                                            SpannableString messageToast = new SpannableString(DialogChangePassword.this.getContext().getResources().getString(R.string.language_set_notif_password_changed));
                                            messageToast.setSpan(new TypefaceSpan(DialogChangePassword.this.getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(DialogChangePassword.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                                            DialogChangePassword.this.dismiss();
                                        }
                                        else
                                        {
                                            // The server message is shown as given, and the dialog
                                            // still closes, so the user has to reopen it to try
                                            // again.
                                            SpannableString messageToast = new SpannableString(Notification);
                                            messageToast.setSpan(new TypefaceSpan(DialogChangePassword.this.getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(DialogChangePassword.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                                            DialogChangePassword.this.dismiss();
                                        }

                                    }

                                    @Override
                                    protected void onFailedRequest(String errorResponse) {
                                        // A transport failure shows a fixed localized message
                                        // without dismissing, so the typed passwords stay in place
                                        // for another try.
                                        SpannableString messageToast = new SpannableString(DialogChangePassword.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_change_password));
                                        messageToast.setSpan(new TypefaceSpan(DialogChangePassword.this.getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        Toast.makeText(DialogChangePassword.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                                    }
                                };
                                // Results arrive only through the two callbacks overridden above.
                                apiUpdatePassword.executeAjax();
                            }
                            else
                            {
                                // The mismatch toast leaves all three fields as typed.
                                SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_new_password_mismatch));
                                messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_not_valid_confirm_password));
                            messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_not_valid_new_password));
                        messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_not_valid_old_password));
                    messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_LONG).show();
                }

            }
        });

        // The dialog is displayed by its own constructor, so creating an instance is enough to put
        // it on screen.
        show();
    }
}
