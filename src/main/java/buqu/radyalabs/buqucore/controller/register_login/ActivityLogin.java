/*
 * Runs the login screen: it checks the typed email and password, encrypts the password and asks
 * the server whether this user is registered, then decides what to do from the answer. onCreate
 * sizes the logo and footer from the screen width and sends both the login button and the keyboard
 * Go key to login(). login() chains requests: the registration check copies the user's profile
 * into Constant.getCurrentUser(), then Status and Active decide whether to offer registration,
 * show a device picker, start activation or send the real login. The progress dialog and the
 * encrypted password in userPassword are shared by every nested callback and by the dialogs that
 * continue the flow.
 */
package buqu.radyalabs.buqucore.controller.register_login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppResendActivationPIN;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserLogin;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserRegistrationExist2;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import com.radyalabs.irfan.util.AppUtility;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class ActivityLogin extends BaseActivity implements View.OnClickListener {

    RelativeLayout initialBackground;
    EditText email;
    EditText password;
    BuquTextView buttonLogin;
    ImageView app_logo;
    ImageView footerImg;

    /**
     * ServiceID, AppVersion and SignOwner are copied from the ModelDataApp singleton in onCreate
     * and passed into every request, so onCreate must run before login() or
     * manualActivationRequest().
     */
    String ServiceID;
    String AppVersion;
    String SignOwner;

    /**
     * Built once in onCreate and shared across the whole flow, including DialogActivate. Callbacks
     * dismiss it when they end with a message or when a follow-up dialog is dismissed.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the encrypted password from the latest login attempt. The nested callbacks, the device
     * picker and the activation dialog read it after login() has returned.
     */
    String userPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initialBackground = (RelativeLayout) findViewById(R.id.initialBackground);
        initialBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_first_activity));

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(this);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();
        //noinspection deprecation
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString progressMessage = new SpannableString(getResources().getString(R.string.language_set_please_wait));
        // Sets Roboto-Light on the whole message, from index 0 to its length. Every toast and
        // dialog message below is styled the same way.
        progressMessage.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf") , 0 , progressMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        // The dialog cannot be cancelled, so the back key cannot close it while a request runs.
        // Only the code paths that dismiss it can close it.
        progressDialog.setCancelable(false);

        getSupportActionBar().hide();

        email = (EditText) findViewById(R.id.email);
        email.setTypeface(FontTypeLocal.getInstance(this).getFontType());
        password = (EditText) findViewById(R.id.password);
        password.setTypeface(FontTypeLocal.getInstance(this).getFontType());
        buttonLogin = (BuquTextView) findViewById(R.id.button_login);
        buttonLogin.setTypeface(FontTypeLocal.getInstance(this).getFontType(), Typeface.BOLD);
        app_logo = (ImageView) findViewById(R.id.app_logo);


        //get app icon
        if (getResources().getInteger(R.integer.icon_percentage) > 0) {

            app_logo.setImageDrawable(getResources().getDrawable(R.drawable.app_logo));

            int screenWidthDip = AppUtility.getScreenSize(ActivityLogin.this).x;
            int widthFactor = getResources().getInteger(R.integer.icon_percentage);
            final double factor = ((double) widthFactor) / 100;
            // Example: a screen width of 1080 and a percentage of 30 give a factor of 0.3 and a
            // widthPoint of 324.
            final double widthPoint = screenWidthDip * factor;

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) app_logo.getLayoutParams();
            // Above 20 percent the top margin is one fifth of the logo size. Otherwise it equals
            // the logo size. With 30 percent on 1080: 324 / 5 = 64.8, which rounds to 65. With 15
            // percent: widthPoint 162, so the margin is 162.
            if (widthFactor > 20) {
                params.topMargin = (int) Math.round(widthPoint / 5);
            } else {
                params.topMargin = (int) Math.round(widthPoint);
            }

            // Width and height both get widthPoint, so the logo is always square, for example 324
            // by 324.
            app_logo.getLayoutParams().width = (int) Math.round(widthPoint);
            app_logo.getLayoutParams().height = (int) Math.round(widthPoint);
        } else {
            app_logo.setVisibility(View.GONE);
        }
        //get footer image
        if(getResources().getBoolean(R.bool.footerImg)) {
            footerImg = (ImageView) findViewById(R.id.footerImg);
            footerImg.setImageDrawable(getResources().getDrawable(R.drawable.powered_by));
            // The aspect ratio comes from the drawable's bitmap, so powered_by must be a bitmap
            // resource or this cast fails.
            BitmapDrawable bd = (BitmapDrawable) getSelfActivity().getResources().getDrawable(R.drawable.powered_by);
            int height = bd.getBitmap().getHeight();
            int width = bd.getBitmap().getWidth();
            double hRatio = (double) height / width;
            int screenWidthDip = AppUtility.getScreenSize(this).x;
            int widthFactor = 40;
            final double factor = ((double) widthFactor) / 100;
            final double widthPoint = screenWidthDip * factor;
            // Example: a 400 by 100 bitmap gives hRatio 0.25. On a width of 1080 the footer
            // becomes 432 by 108.
            final double heightPoint = widthPoint * hRatio;
            footerImg.getLayoutParams().width = (int) Math.round(widthPoint);
            footerImg.getLayoutParams().height = (int) Math.round(heightPoint);
        }
        buttonLogin.setOnClickListener(this);
        // Prefills the email of the current user. When that email is non-empty the field is
        // disabled, so login can only use the stored account.
        email.setText(Constant.getCurrentUser().UserEmail);
        if (Constant.getCurrentUser().UserEmail != null && !Constant.getCurrentUser().UserEmail.isEmpty())
            email.setEnabled(false);

        password.setImeOptions(EditorInfo.IME_ACTION_GO);
        password.setImeActionLabel(getResources().getString(R.string.language_set_LOGIN), EditorInfo.IME_ACTION_GO);
        // The keyboard's Go action hides the keyboard and runs the same login() as the button. Any
        // other action returns false, so the system handles it normally.
        password.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                            login();
                            handled = true;
                        }
                        return handled;
                    }
                });

        BuquTextView textView = (BuquTextView) findViewById(R.id.btn_forgotPassword);
        SpannableString content = new SpannableString(
                getStringRes(R.string.language_set_forgot_password));
        textView.setText(content);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogResetPassword(getSelfActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the login button is registered with this listener in onCreate.
        if (v.getId() == R.id.button_login) {
            login();
        }
    }

    /**
     * Validates the email first, then the password, and shows a short toast for the first check
     * that fails. Only when both pass does it show the progress dialog, encrypt the password and
     * start the registration check, whose callbacks drive the rest of the flow.
     */
    private void login() {
        if (isEmailValid(email.getText().toString())) {
            if (isPasswordValid(password.getText().toString())) {
                progressDialog.show();
                String AppRegID = Constant.getCurrentUser().AppRegID;
                String userEmail = email.getText().toString();
                // Reset on each attempt. If encryption throws, the exception is printed and
                // userPassword stays an empty string.
                userPassword = "";
                try {
                    userPassword = new RijndaelCrypt().passwordEncrypt(password.getText().toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // This anonymous subclass reads the fields that the request class fills from the
                // response: Status, Notification, Active, appRegIDs and the profile fields.
                ApiReqUserRegistrationExist2 apiRegExist2 = new ApiReqUserRegistrationExist2(
                        getSelfActivity(),
                        ServiceID, AppVersion, SignOwner, AppRegID, userEmail, userPassword) {
                    @Override
                    protected void onFinishRequest() {
                        // The profile is copied into the shared current-user object before any
                        // branching, for every status. This is why the later login request can
                        // read UserRegID from Constant.getCurrentUser().
                        Constant.getCurrentUser().UserRegID = UserRegID;
                        Constant.getCurrentUser().UserName = UserName;
                        Constant.getCurrentUser().UserEmail = UserEmail;
                        Constant.getCurrentUser().Gender = Gender;
                        Constant.getCurrentUser().BirthDate = BirthDate;
                        Constant.getCurrentUser().Country = Country;
                        Constant.getCurrentUser().City = City;
                        Constant.getCurrentUser().Address = Address;
                        Constant.getCurrentUser().Phone = Phone;

                        // Status "0" branches on the prefix of Notification. "No user" offers
                        // registration. "User email is found" shows a message from the app's
                        // resources. Any other notification shows the server's own text.
                        if (Status.equals("0")) {
                            if (Notification.startsWith("No user")) {
                                ActivityLogin.this.progressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(getSelfActivity());

                                // The dialog is created first, and its message and buttons are
                                // then set on the AlertDialog itself rather than on the builder.
                                final AlertDialog alert = builder.create();
                                SpannableString alertMessage = new SpannableString(
                                        getSelfActivity().getResources().getString(R.string.language_set_notif_no_user_email_found_navigate_register));
                                alertMessage.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0 ,
                                        alertMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                alert.setMessage(alertMessage);
                                alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.language_set_btn_yes)
                                        , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Yes opens the registration screen and finishes this
                                        // activity, so back does not return to login.
                                        Intent i = new Intent(getSelfActivity(), ActivityRegister.class);
                                        getSelfActivity().startActivity(i);
                                        getSelfActivity().finish();
                                    }
                                });
                                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.language_set_btn_no)
                                        , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // Button fonts are set in onShow, because the dialog's buttons
                                // only exist once it is shown.
                                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                        btnPositive.setTypeface(FontTypeLocal.getInstance(getSelfActivity()).getFontType());

                                        Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                                        btnNegative.setTypeface(FontTypeLocal.getInstance(getSelfActivity()).getFontType());
                                    }
                                });
                                alert.show();
                            } else if (Notification.startsWith("User email is found")) {
                                ActivityLogin.this.progressDialog.dismiss();
                                SpannableString messageToast = new SpannableString(
                                        getSelfActivity().getResources().getString(R.string.language_set_notif_user_email_found));
                                messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                                        messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_LONG).show();
                            } else {
                                ActivityLogin.this.progressDialog.dismiss();
                                SpannableString messageToast = new SpannableString(Notification);
                                messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                                        messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_LONG).show();
                            }
                        } else if (Status.equals("1")) {
                            // Active is parsed as a number. A null or non-numeric value leaves 0,
                            // which is handled as inactive and leads to activation. Example: "2"
                            // goes to the active branch, "abc" goes to activation.
                            int activeItem = 0;
                            try {
                                activeItem = Integer.parseInt(Active);
                            } catch (Exception e1) {

                            }
                            if (activeItem > 0) {
                                // More than two registered app IDs opens the picker to deactivate
                                // one, and the progress dialog stays up until the picker is
                                // dismissed. Example: three IDs open the picker, two go straight
                                // to login.
                                if (appRegIDs.size() > 2) {
                                    DialogPickAppRegIDToDeactivate dialogPickAppRegIDToDeactivate
                                            = new DialogPickAppRegIDToDeactivate(getSelfActivity(), ActivityLogin.this.userPassword, appRegIDs);
                                    dialogPickAppRegIDToDeactivate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            ActivityLogin.this.progressDialog.dismiss();
                                        }
                                    });

                                } else {
                                    // The login request uses the UserRegID just stored from the
                                    // registration response, together with the same encrypted
                                    // password.
                                    new ApiReqUserLogin(context, ActivityLogin.this.ServiceID, ActivityLogin.this.AppVersion,
                                            ActivityLogin.this.SignOwner,
                                            Constant.getCurrentUser().AppRegID,
                                            Constant.getCurrentUser().UserRegID,
                                            ActivityLogin.this.userPassword) {

                                        @Override
                                        protected void onFinishRequest() {
                                            // On success the user is saved, LOGIN_STATE is set to
                                            // true, and ActivityMain starts with CLEAR_TASK. This
                                            // clears the back stack, so this screen and its
                                            // progress dialog go with it.
                                            if (Status.equalsIgnoreCase("1")) {
                                                //save constant user
                                                Constant.getCurrentUser().save();

                                                //save sharedPreference login state
                                                SharedPreferenceManager.saveBoolean(getSelfActivity(), Constant.LOGIN_STATE, true);

                                                Intent intent = new Intent(getSelfActivity(), ActivityMain.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            } else {
                                                ActivityLogin.this.progressDialog.dismiss();
                                                SpannableString messageToast = new SpannableString(Notification);
                                                messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                                                        messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        protected void onFailedRequest(String response) {
                                            ActivityLogin.this.progressDialog.dismiss();
                                            SpannableString messageToast = new SpannableString(
                                                    getSelfActivity().getResources().getString(R.string.language_set_notif_failed_to_login));
                                            messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                                                    messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_LONG).show();
                                        }
                                    }.executeAjax();
                                }
                            } else {
                                // An inactive account hands the encrypted password and the shared
                                // progress dialog to DialogActivate. The progress dialog is
                                // dismissed when that dialog is dismissed.
                                DialogActivate activate = new DialogActivate(context, ActivityLogin.this.userPassword,
                                        ActivityLogin.this.progressDialog);
                                activate.manualActivation(context);
                                activate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ActivityLogin.this.progressDialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            // Any status other than "0" or "1" shows the server's notification as
                            // a short toast and ends the attempt.
                            SpannableString messageToast = new SpannableString(Notification);
                            messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                                    messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_SHORT).show();
                            ActivityLogin.this.progressDialog.dismiss();
                        }
                    }

                    @Override
                    protected void onFailedRequest(String response) {
                        // Used when the registration check itself fails. It shows the generic
                        // failed-to-login message, not the server's text.
                        ActivityLogin.this.progressDialog.dismiss();
                        SpannableString messageToast = new SpannableString(
                                getSelfActivity().getResources().getString(R.string.language_set_notif_failed_to_login));
                        messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                                messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_LONG).show();
                    }

                };
                // login() returns right after starting this request. Every later step happens in
                // the callbacks above.
                apiRegExist2.executeAjax();
            } else {
                progressDialog.dismiss();
                SpannableString messageToast = new SpannableString(
                        getSelfActivity().getResources().getString(R.string.language_set_notif_not_valid_password));
                messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                        messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_SHORT).show();
            }
        } else {
            progressDialog.dismiss();
            SpannableString messageToast = new SpannableString(
                    getSelfActivity().getResources().getString(R.string.language_set_notif_not_valid_email));
            messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                    messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses Android's built-in email pattern, and the whole string must match. An empty field
     * fails.
     */
    private boolean isEmailValid(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * At least six characters are required: "12345" is rejected and "123456" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }

    /**
     * Asks the server to resend the activation PIN, using the ServiceID, AppVersion and SignOwner
     * set in onCreate and the AppRegID and UserRegID of the current user. The caller's progress
     * dialog is shown first and is dismissed on both success and failure.
     */
    public void manualActivationRequest(final Context context, final ProgressDialog progressDialog) {

        progressDialog.show();

        String AppRegID = Constant.getCurrentUser().AppRegID;
        String UserRegID = Constant.getCurrentUser().UserRegID;

        ApiReqAppResendActivationPIN apiResendPIN = new ApiReqAppResendActivationPIN(context, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID) {

            @Override
            protected void onFinishRequest() {
                // On success the server's Notification text is shown as the toast.
                SpannableString messageToast = new SpannableString(Notification);
                messageToast.setSpan(new TypefaceSpan(this.context, "Roboto-Light.ttf"), 0,
                        messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(this.context, messageToast, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                SpannableString messageToast = new SpannableString("Failed");
                messageToast.setSpan(new TypefaceSpan(this.context, "Roboto-Light.ttf"), 0,
                        messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(this.context, messageToast, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                // After its own toast and dismiss, the failure path also runs the parent class's
                // failure handling.
                super.onFailedRequest(response);
            }
        };
        apiResendPIN.executeAjax();
    }
}
