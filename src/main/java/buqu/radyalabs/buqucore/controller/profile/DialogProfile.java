/*
 * A full-screen profile editor that is prefilled from Constant.getCurrentUser() and shows itself
 * when constructed. Saving sends the form values, plus address, birth date and country from the
 * stored user, through ApiReqUpdateUserProfile. When responseStatus is 1 it writes the edited
 * fields back into the stored user and saves them. The edit-password button hides this dialog
 * while DialogChangePassword is open and shows it again when that dialog is dismissed. The two
 * gender radio buttons are kept exclusive by their own click listeners.
 */
package buqu.radyalabs.buqucore.controller.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqUpdateUserProfile;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

public class DialogProfile extends Dialog {

    protected EditText profileName;
    protected EditText profileEmail;
    protected EditText profilePhone;
    protected EditText profileCity;

    protected RadioButton profileFemale;
    protected RadioButton profileMale;

    protected BuquTextView btnEditPassword;

    protected TextView btn_save;

    /**
     * Set by each save tap: "male" unless the female button is checked.
     */
    String Gender;

    String ServiceID;
    String AppVersion;
    String SignOwner;

    public DialogProfile(final Context context) {
        super(context);

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(context);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        // Features must be requested before setContentView, so this call stays ahead of the layout
        // call below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_profile);

        profileName = (EditText) findViewById(R.id.profileName);
        profileName.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        profileEmail = (EditText) findViewById(R.id.profileEmail);
        profileEmail.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        profilePhone = (EditText) findViewById(R.id.profilePhone);
        profilePhone.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        profileCity = (EditText) findViewById(R.id.profileCity);
        profileCity.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        profileFemale = (RadioButton) findViewById(R.id.profileFemale);
        profileFemale.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        profileMale = (RadioButton) findViewById(R.id.profileMale);
        profileMale.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        btnEditPassword = (BuquTextView) findViewById(R.id.btnEditPassword);
        btnEditPassword.setTypeface(FontTypeLocal.getInstance(context).getFontType(),Typeface.BOLD);

        btn_save  = (TextView) findViewById(R.id.btn_save);
        btn_save.setTypeface(FontTypeLocal.getInstance(context).getFontType(),Typeface.BOLD);

        // Taken from the constructor's context and shared by the save listener.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Tapping outside the window does not close it. doneBtn calls cancel(), which closes it
        // without sending anything, so unsaved edits are dropped.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // The form starts from the stored user, so an untouched save sends the current values
        // back.
        profileName.setText(Constant.getCurrentUser().UserName);
        profileEmail.setText(Constant.getCurrentUser().UserEmail);
        profilePhone.setText(Constant.getCurrentUser().Phone);
        profileCity.setText(Constant.getCurrentUser().City);

        // The comparison ignores case, so "Male" or "MALE" checks the male button. Every other
        // value, including an unexpected string, checks the female button.
        if(Constant.getCurrentUser().Gender.equalsIgnoreCase("male"))
        {
            profileMale.setChecked(true);
        }
        else
        {
            profileFemale.setChecked(true);
        }

        // Clicking one button sets the other to the opposite state, and the male listener below
        // mirrors this, so exactly one gender stays selected.
        profileFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(profileFemale.isChecked())
                {
                    profileMale.setChecked(false);
                }
                else
                {
                    profileMale.setChecked(true);
                }
            }
        });

        profileMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(profileMale.isChecked())
                {
                    profileFemale.setChecked(false);
                }
                else
                {
                    profileFemale.setChecked(true);
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is closed for each field before anything else happens on save.
                imm.hideSoftInputFromWindow(profileEmail.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(profileName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(profilePhone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(profileCity.getWindowToken(), 0);

                //params
                final String AppRegID = Constant.getCurrentUser().AppRegID;
                final String UserRegID = Constant.getCurrentUser().UserRegID;
                final String UserEmail = profileEmail.getText().toString();
                final String UserName = profileName.getText().toString();
                final String Phone = profilePhone.getText().toString();
                // Address and Country are not on the form: they are sent back unchanged from the
                // stored user, like the birth date.
                final String Address = Constant.getCurrentUser().Address;
                // Gender is a field; the success callback stores the value its own request sent.
                Gender = "male";
                if (profileFemale.isChecked()) {
                    Gender = "female";
                }
                final String BirthDate = Constant.getCurrentUser().BirthDate;
                final String Country = Constant.getCurrentUser().Country;
                final String City = profileCity.getText().toString();

                // Only email, name and city must be non-empty. Phone may be blank, and the email
                // format is not checked, so "x" passes. Any empty required field shows the
                // profile-data-invalid toast and nothing is sent.
                if(profileEmail.length() > 0 && profileName.length() > 0 && profileCity.length() > 0)
                {
                    // A new request is built on each tap, carrying the values captured just above.
                    ApiReqUpdateUserProfile apiUpdateProfile = new ApiReqUpdateUserProfile(context,ServiceID,AppVersion,SignOwner
                            ,AppRegID,UserRegID,UserEmail,UserName,Address,Gender,BirthDate,Country,City) {

                        @Override
                        protected void onFinishRequest() {

                            // Unlike the password dialog, success here is the integer
                            // responseStatus 1. Only then are the local user's fields overwritten
                            // with what this tap sent and persisted through save(). The server's
                            // Notification is toasted in every case, and the dialog stays open.
                            if (responseStatus == 1) {
                                Constant.getCurrentUser().UserName = UserName;
                                Constant.getCurrentUser().UserEmail = UserEmail;
                                Constant.getCurrentUser().Phone = Phone;
                                Constant.getCurrentUser().City = City;
                                Constant.getCurrentUser().Gender = apiParam.get("Gender");

                                Constant.getCurrentUser().save();
                            }

                            SpannableString messageToast = new SpannableString(Notification);
                            messageToast.setSpan(new TypefaceSpan(this.context, "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(this.context, messageToast, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onFailedRequest(String errorResponse) {
                            // A failed request shows a fixed localized message and leaves both the
                            // stored user and the form unchanged.
                            SpannableString messageToast = new SpannableString(DialogProfile.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_update_profile));
                            messageToast.setSpan(new TypefaceSpan(DialogProfile.this.getContext(), "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(DialogProfile.this.getContext(), messageToast, Toast.LENGTH_LONG).show();
                        }
                    };
                    apiUpdateProfile.executeAjax();
                }
                else
                {
                    SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_profile_data_invalid));
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0,messageToast.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }

            }
        });

        btnEditPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DialogChangePassword shows itself in its own constructor, so it is already on
                // screen when this dialog hides.
                final DialogChangePassword changePassword = new DialogChangePassword(context);

                // hide() rather than dismiss() keeps this dialog and its unsaved edits alive. The
                // dismiss listener set next calls show() to bring it back, whether the password
                // dialog closes by cancel, by a server answer or by success.
                hide();

                // bring the profile dialog back once the password dialog closes
                changePassword.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show();
                    }
                });
            }
        });

        // The dialog shows itself at the end of construction, after every listener is attached.
        show();
    }
}
