/*
 * Collects the registration fields, checks the email and password, encrypts the password and sends
 * everything in one request. A success stores the new user's fields on the in-memory current user
 * and hands the encrypted password and the same progress dialog to DialogActivate. A refusal
 * toasts the server's notification or a generic message. The progress dialog is shown before
 * encryption and dismissed when the request finishes.
 */
package buqu.radyalabs.buqucore.controller.register_login;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserRegistrationNew;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Registration form, opened by ActivityLogin for an unknown email. A new account is sent with
 * reqUserRegistrationNew; on success DialogActivate takes the PIN the server sent and logs in with
 * the password given here.
 */
public class ActivityRegister extends BaseActivity {

    EditText email, password, name, phone, address, birthDate, country, city;
    RadioButton genderMale;
    BuquTextView buttonRegister;

    /**
     * Request credentials from the ModelDataApp singleton, read once in onCreate and sent with the
     * registration.
     */
    String ServiceID;
    String AppVersion;
    String SignOwner;

    ProgressDialog progressDialog;
    /**
     * The encrypted password; it is a field so it outlives register() for the activation dialog.
     */
    String userPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(this);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();
        //noinspection deprecation
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString progressMessage = new SpannableString(getResources().getString(R.string.language_set_please_wait));
        progressMessage.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0, progressMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the form cannot be touched while the request runs.
        progressDialog.setCancelable(false);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        name = (EditText) findViewById(R.id.registerName);
        phone = (EditText) findViewById(R.id.registerPhone);
        address = (EditText) findViewById(R.id.registerAddress);
        birthDate = (EditText) findViewById(R.id.registerBirthDate);
        country = (EditText) findViewById(R.id.registerCountry);
        city = (EditText) findViewById(R.id.registerCity);
        // Every text field gets the app's local font.
        for (EditText field : new EditText[]{email, password, name, phone, address, birthDate, country, city}) {
            field.setTypeface(FontTypeLocal.getInstance(this).getFontType());
        }
        genderMale = (RadioButton) findViewById(R.id.registerMale);
        buttonRegister = (BuquTextView) findViewById(R.id.button_register);
        // The register button uses the same font in bold.
        buttonRegister.setTypeface(FontTypeLocal.getInstance(this).getFontType(), Typeface.BOLD);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * The same checks as login (email, then password), only the first failure is toasted.
     */
    private void register() {
        // Email is checked first; a bad email stops here, so the password message never shows with
        // it.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            toast(getStringRes(R.string.language_set_notif_not_valid_email));
            return;
        }
        // Fewer than six characters is refused: "abcde" (5) fails, "abcdef" (6) passes.
        if (password.getText().length() <= 5) {
            toast(getStringRes(R.string.language_set_notif_not_valid_password));
            return;
        }
        // Shown before encryption starts and dismissed in onFinishRequest.
        progressDialog.show();
        // If encryption throws either checked exception, only a stack trace is printed and the
        // request goes on with this empty value.
        userPassword = "";
        try {
            userPassword = new RijndaelCrypt().passwordEncrypt(password.getText().toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Read into finals now, so the callback stores what was sent, not what the fields hold
        // when the answer arrives.
        final String userEmail = email.getText().toString();
        final String userName = name.getText().toString();
        final String userPhone = phone.getText().toString();
        final String userAddress = address.getText().toString();
        // Only two values: an unchecked male button counts as "female".
        final String gender = genderMale.isChecked() ? "male" : "female";
        final String userBirthDate = birthDate.getText().toString();
        final String userCountry = country.getText().toString();
        final String userCity = city.getText().toString();
        // Besides the form values, the request carries the app's registration id held on the
        // current user.
        new ApiReqUserRegistrationNew(getSelfActivity(), ServiceID, AppVersion, SignOwner,
                Constant.getCurrentUser().AppRegID, userEmail, userPassword, userName, userPhone, userAddress,
                gender, userBirthDate, userCountry, userCity) {
            @Override
            protected void onFinishRequest() {
                // Dismissed first, so the dialog closes on either outcome before DialogActivate
                // receives it.
                progressDialog.dismiss();
                // Any status other than 1 is a refusal; the server's notification is preferred
                // over the local message.
                if (responseStatus != 1) {
                    toast(Notification != null ? Notification : getStringRes(R.string.language_set_notif_failed_register));
                    return;
                }
                // Kept in memory only; the login after activation saves the user.
                Constant.getCurrentUser().UserRegID = UserRegID;
                // UserRegID above comes from the response; these remaining fields are the values
                // captured before the request.
                Constant.getCurrentUser().UserEmail = userEmail;
                Constant.getCurrentUser().UserName = userName;
                Constant.getCurrentUser().Phone = userPhone;
                Constant.getCurrentUser().Address = userAddress;
                Constant.getCurrentUser().Gender = gender;
                Constant.getCurrentUser().BirthDate = userBirthDate;
                Constant.getCurrentUser().Country = userCountry;
                Constant.getCurrentUser().City = userCity;
                // The server sent the PIN with the registration.
                new DialogActivate(getSelfActivity(), userPassword, progressDialog).makeSentNotif(getSelfActivity());
            }
        }.executeAjax();
    }

    /**
     * Short toast with Roboto-Light spanned over the whole message.
     */
    private void toast(String message) {
        SpannableString messageToast = new SpannableString(message);
        messageToast.setSpan(new TypefaceSpan(getSelfActivity(), "Roboto-Light.ttf"), 0,
                messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(getSelfActivity(), messageToast, Toast.LENGTH_SHORT).show();
    }
}
