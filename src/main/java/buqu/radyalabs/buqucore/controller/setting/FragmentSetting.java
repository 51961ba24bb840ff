/*
 * Settings screen that wires its rows to one click handler and acts by view id. Language rows
 * store "in" or an empty locale, update the Resources configuration captured in onCreate, and
 * restart ActivityMain so the text reloads. The terms, about, contact and help rows show one
 * shared progress dialog and hand it to a dialog that fetches its content. Wipe and logout ask for
 * confirmation first. Wipe deletes the app's files, database and default preferences and ends the
 * process; logout clears login state and reading preferences and returns to the login screen.
 */
package buqu.radyalabs.buqucore.controller.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.register_login.ActivityLogin;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.io.File;
import java.util.Locale;

public class FragmentSetting extends Fragment implements View.OnClickListener {
    RelativeLayout wipeDataContainer;

    CheckBox notifCheckBox;

    RadioButton englishRadioBtn, indonesianRadioBtn;

    BuquTextView aboutBookstore;

    BuquTextView removeLocalData;

    /**
     * Captured once in onCreate and reused when switching language, so the locale change lands on
     * this Resources object.
     */
    Configuration conf;
    Resources res;

    DisplayMetrics dm;

    /**
     * One progress dialog for the whole screen; each info row shows it before creating its dialog,
     * and the help and terms dialogs dismiss it when their request ends.
     */
    ProgressDialog progressDialog;

    /**
     * Factory with no arguments; the fragment reads everything it needs from preferences and
     * resources.
     */
    public static FragmentSetting newInstance() {
        FragmentSetting fragment = new FragmentSetting();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an attached host, so it sits in onCreate rather than in the field initialisers.
        res = getResources();
        dm = res.getDisplayMetrics();
        conf = res.getConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // THEME_HOLO_LIGHT styles the spinner; the message built once here is reused for every
        // info dialog.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString progressMessage = new SpannableString(getActivity().getResources().getString(R.string.language_set_please_wait));
        progressMessage.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, progressMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so it stays until the dialog it was passed to dismisses it.
        progressDialog.setCancelable(false);

        wipeDataContainer = (RelativeLayout) view.findViewById(R.id.wipeDataContainer);
        wipeDataContainer.setOnClickListener(this);

        notifCheckBox = (CheckBox) view.findViewById(R.id.notificationCheckBox);

        englishRadioBtn = (RadioButton) view.findViewById(R.id.radioBtnEnglish);
        indonesianRadioBtn = (RadioButton) view.findViewById(R.id.radioBtnIndonesian);

        view.findViewById(R.id.notificationContainer).setOnClickListener(this);
        view.findViewById(R.id.indonesianContainer).setOnClickListener(this);
        view.findViewById(R.id.englishContainer).setOnClickListener(this);
        view.findViewById(R.id.terms).setOnClickListener(this);
        view.findViewById(R.id.aboutThisApp).setOnClickListener(this);
        aboutBookstore = (BuquTextView) view.findViewById(R.id.aboutBookstore);
        removeLocalData = (BuquTextView) view.findViewById(R.id.removeLocalData);
        // Sentence around the stored bookstore name: description1, a space, the name, a space,
        // description2.
        removeLocalData.setText(getActivity().getResources().getString(R.string.language_set_wipe_data_description1) + " " + SharedPreferenceManager.getString(getActivity(), Constant.BOOKSTORENAME) +
                " " + getActivity().getResources().getString(R.string.language_set_wipe_data_description2));
        aboutBookstore.setText(getActivity().getResources().getString(R.string.language_set_ABOUT) + " " + SharedPreferenceManager.getString(getActivity(), Constant.BOOKSTORENAME));
        aboutBookstore.setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.logOut).setOnClickListener(this);

        // Only the stored value "in" selects Indonesian; an empty or any other value checks
        // English.
        if (SharedPreferenceManager.getString(getActivity(), Constant.LOCALE).equalsIgnoreCase("in")) {
            indonesianRadioBtn.setChecked(true);
        } else {
            englishRadioBtn.setChecked(true);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // One handler for every clickable row; the branch is chosen by the clicked view's id.
        int id = v.getId();
        if (id == R.id.wipeDataContainer) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Created from the builder so buttons and the show listener can be set on the dialog
            // itself.
            final AlertDialog alert = builder.create();
            SpannableString alertMessage = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_are_you_sure_want_to_wipe_data));
            alertMessage.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, alertMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            alert.setMessage(alertMessage);
            // Yes runs clearData, which ends the process; no just closes the prompt.
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clearData();
                }
            });

            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Buttons exist only once the dialog is shown (getButton returns null before), so
            // their typeface is set here.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());

                    Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                }
            });

            alert.show();
        } else if (id == R.id.notificationContainer) {
            // Tapping the row flips the checkbox; nothing is stored by this handler.
            if (notifCheckBox.isChecked()) {
                notifCheckBox.setChecked(false);
            } else {
                notifCheckBox.setChecked(true);
            }
        } else if (id == R.id.indonesianContainer) {
            // Acts only when switching from English; tapping the already selected language just
            // keeps it checked.
            if (englishRadioBtn.isChecked()) {
                englishRadioBtn.setChecked(false);
                indonesianRadioBtn.setChecked(true);

                // "in" is the code Java's Locale uses for Indonesian.
                conf.locale = new Locale("in");
                SharedPreferenceManager.saveString(getActivity(), Constant.LOCALE, "in");
                // Applies the locale to the captured Resources before the activity is restarted.
                res.updateConfiguration(conf, dm);

                // A fresh ActivityMain, with toSetting set to true, replaces this one so its views
                // inflate again under the new locale.
                Intent intent = new Intent(getActivity(), ActivityMain.class);
                intent.putExtra("toSetting", true);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                indonesianRadioBtn.setChecked(true);
            }
        } else if (id == R.id.englishContainer) {
            if (indonesianRadioBtn.isChecked()) {
                indonesianRadioBtn.setChecked(false);
                englishRadioBtn.setChecked(true);

                // An empty locale code is stored and applied for English, matching the check in
                // onCreateView that treats anything but "in" as English.
                conf.locale = new Locale("");
                SharedPreferenceManager.saveString(getActivity(), Constant.LOCALE, "");
                res.updateConfiguration(conf, dm);

                Intent intent = new Intent(getActivity(), ActivityMain.class);
                intent.putExtra("toSetting", true);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                englishRadioBtn.setChecked(true);
            }
        } else if (id == R.id.terms) {
            // The terms dialog shows itself only after its request returns, so the spinner covers
            // the wait.
            progressDialog.show();
            new DialogTermsAndCondition(getActivity(), progressDialog, SharedPreferenceManager.getString(getActivity(), Constant.LOCALE));
        } else if (id == R.id.aboutThisApp) {
            progressDialog.show();
            new DialogAboutThisApp(getActivity(), progressDialog, SharedPreferenceManager.getString(getActivity(), Constant.LOCALE));
        } else if (id == R.id.aboutBookstore) {
            progressDialog.show();
            new DialogAboutSignOwner(getActivity(), progressDialog, SharedPreferenceManager.getString(getActivity(), Constant.LOCALE));
        } else if (id == R.id.contact) {
            progressDialog.show();
            new DialogContact(getActivity(), progressDialog, SharedPreferenceManager.getString(getActivity(), Constant.LOCALE));
        } else if (id == R.id.help) {
            progressDialog.show();
            // Passes the stored locale; the help dialog requests Indonesian text only for "in".
            new DialogHelp(getActivity(), progressDialog, SharedPreferenceManager.getString(getActivity(), Constant.LOCALE));
        } else if (id == R.id.logOut) {
            AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(getActivity());
            final AlertDialog logoutAlert = logoutBuilder.create();
            SpannableString logoutAlertMessage = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_are_you_sure_want_to_logout));
            logoutAlertMessage.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, logoutAlertMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            logoutAlert.setMessage(logoutAlertMessage);
            logoutAlert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Logout confirmed: clears the login flag, then the reading preferences file.
                    SharedPreferenceManager.saveBoolean(getActivity(), Constant.LOGIN_STATE, false);
                    SharedPreferences sharedPreferencesBookReading = getActivity().getSharedPreferences("BookReadingPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferencesBookReading.edit();
                    editor.clear();
                    // apply writes in the background, which is enough here since the process keeps
                    // running.
                    editor.apply();

                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    // Clearing the task removes every activity under the login screen, so back
                    // cannot return to the logged-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            logoutAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Same deferred typeface setup as the wipe prompt.
            logoutAlert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnPositive = logoutAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());

                    Button btnNegative = logoutAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                }
            });

            logoutAlert.show();
        }
    }

    /**
     * Detaching and reattaching the fragment tagged "SETTING" in one transaction rebuilds its view
     * through onCreateView again; the fragment must have been added with that tag.
     */
    public void refreshView() {
        Fragment currentFragment = getFragmentManager().findFragmentByTag("SETTING");
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.detach(currentFragment);
        fragTransaction.attach(currentFragment);
        fragTransaction.commit();
    }

    public interface ActionBarChanged {
        void changeActivityTitle(String title);
    }

    public void clearData() {
        // Deletes everything under the files directory, including the directory itself, then the
        // database named by app_db_name.
        DeleteRecursive(getActivity().getFilesDir());
        getActivity().deleteDatabase(getActivity().getResources().getString(R.string.app_db_name));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit().clear();
        // commit writes synchronously, so the cleared preferences reach disk before System.exit
        // ends the process; apply might not finish in time.
        editor.commit();

        // Ends the process at once; nothing after this runs.
        System.exit(0);
    }

    /**
     * Depth-first delete: children go before their directory because File.delete fails on a
     * non-empty directory. Example: dir/a/b.txt deletes b.txt, then a, then dir.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        // Runs for plain files and, after the loop, for the now-empty directory.
        fileOrDirectory.delete();
    }
}
