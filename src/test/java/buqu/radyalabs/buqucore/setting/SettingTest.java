/*
 * Drives the profile, password, language, information, wipe and log-out flows from ActivityMain's
 * drawer under Robolectric, each test signing up its own account through TestSupport and reading
 * the service's side back through TestSupport.server(). A test opens a screen with
 * TestSupport.open, takes the newest dialog from ShadowDialog, fills fields and clicks, then
 * either asserts a toast at once, for checks made before any request, or polls with until for the
 * toast or dialog a request produces. The private helpers at the end wrap the repeated steps:
 * reading a dialog's WebView HTML, filling the password form, answering an alert, finding a
 * TextView and reading the latest toast.
 */
package buqu.radyalabs.buqucore.setting;

import static android.os.Looper.getMainLooper;
import static buqu.radyalabs.buqucore.TestSupport.launch;
import static buqu.radyalabs.buqucore.TestSupport.next;
import static buqu.radyalabs.buqucore.TestSupport.open;
import static buqu.radyalabs.buqucore.TestSupport.signUp;
import static buqu.radyalabs.buqucore.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.controller.profile.DialogChangePassword;
import buqu.radyalabs.buqucore.controller.profile.DialogProfile;
import buqu.radyalabs.buqucore.controller.register_login.ActivityLogin;
import buqu.radyalabs.buqucore.controller.setting.DialogAboutSignOwner;
import buqu.radyalabs.buqucore.controller.setting.DialogAboutThisApp;
import buqu.radyalabs.buqucore.controller.setting.DialogContact;
import buqu.radyalabs.buqucore.controller.setting.DialogHelp;
import buqu.radyalabs.buqucore.controller.setting.DialogHelpItem;
import buqu.radyalabs.buqucore.controller.setting.DialogTermsAndCondition;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserRegistrationNew;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.Map;

/** The profile and settings screens, from ActivityMain's drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void newInstall() {
		// Resets the current user held by Constant before every test, as a new install would have
		// none.
		Constant.setCurrentUser(null);
	}

	@Test
	public void profileIsEditedAndAnEmptyFieldRefused() {
		ActivityMain main = signUp("set-profile@buqu.example");
		open(main, R.string.language_set_profile);
		Dialog profile = ShadowDialog.getLatestDialog();
		assertTrue(profile instanceof DialogProfile);
		// The name field starts out with the value registered by signUp.
		assertEquals("Ann", view(profile, R.id.profileName).getText().toString());
		view(profile, R.id.profileCity).setText("");
		profile.findViewById(R.id.btn_save).performClick();
		// An empty city is refused before any request, so the invalid-data toast is asserted
		// without waiting.
		assertEquals(main.getString(R.string.language_set_notif_profile_data_invalid), toast());
		view(profile, R.id.profileName).setText("Budi");
		view(profile, R.id.profileEmail).setText("set-budi@buqu.example");
		view(profile, R.id.profilePhone).setText("0812345");
		view(profile, R.id.profileCity).setText("Bandung");
		profile.findViewById(R.id.profileMale).performClick();
		profile.findViewById(R.id.btn_save).performClick();
		// A valid save goes to the service, so the test polls until the success toast arrives.
		until("saved", () -> "The profile is saved".equals(toast()));
		Map<String, String> saved = TestSupport.server().accountByEmail("set-budi@buqu.example").profile;
		// The three values are joined into one string so a single assertion reports them all at
		// once.
		assertEquals("Budi Bandung male", saved.get("UserName") + " " + saved.get("City") + " " + saved.get("Gender"));
		assertEquals("Jl. Melati 5 Malaysia", saved.get("Address") + " " + saved.get("Country")); // as given at registration
		ModelUser user = ModelUser.getCurrentUser(); // read again from the database
		assertEquals("Budi 0812345 male", user.UserName + " " + user.Phone + " " + user.Gender);

		ModelDataApp app = ModelDataApp.getSingleton(main);
		// Registers a second account straight through the request class so its e-mail is taken;
		// the overridden onFinishRequest reports completion through TestSupport.finished(), which
		// pairs with TestSupport.call.
		TestSupport.call(new ApiReqUserRegistrationNew(main, app.getServiceID(), app.getAppVersion(), app.getSignOwner(), user.AppRegID,
				"set-taken@buqu.example", "secret1", "Cici", "", "", "", "", "", "") {
			@Override
			protected void onFinishRequest() {
				TestSupport.finished();
			}
		});
		view(profile, R.id.profileEmail).setText("set-taken@buqu.example"); // another account's
		view(profile, R.id.profileCity).setText("Medan");
		profile.findViewById(R.id.btn_save).performClick();
		until("refusal", () -> "The e-mail set-taken@buqu.example is already registered".equals(toast()));
		// Read again after the refusal: neither the taken e-mail nor the new city was stored
		// locally; both keep the values of the last accepted save.
		user = ModelUser.getCurrentUser();
		assertEquals("set-budi@buqu.example Bandung", user.UserEmail + " " + user.City); // kept as the service has it
	}

	@Test
	public void passwordIsChangedAfterItsChecks() throws Exception {
		ActivityMain main = signUp("set-password@buqu.example");
		open(main, R.string.language_set_profile);
		Dialog profile = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.btnEditPassword).performClick();
		Dialog change = ShadowDialog.getLatestDialog();
		assertTrue(change instanceof DialogChangePassword);
		// Opening the password dialog hides the profile dialog instead of dismissing it, so it can
		// be shown again afterwards.
		assertFalse(profile.isShowing());
		// These three attempts are refused before any request, as their toasts are asserted
		// without waiting: an old password the local check rejects, a new password the check
		// rejects, and a confirmation that differs from the new password.
		changePassword(change, "12345", "newpass1", "newpass1");
		assertEquals(main.getString(R.string.language_set_notif_not_valid_old_password), toast());
		changePassword(change, "secret1", "new", "new");
		assertEquals(main.getString(R.string.language_set_notif_not_valid_new_password), toast());
		changePassword(change, "secret1", "newpass1", "newpass2");
		assertEquals(main.getString(R.string.language_set_notif_new_password_mismatch), toast());
		// This old password passes the local checks but is refused by the service, so the refusal
		// arrives later as a toast.
		changePassword(change, "wrong12", "newpass1", "newpass1");
		until("refusal", () -> "The old password is wrong".equals(toast()));
		assertTrue(profile.isShowing()); // the password dialog closed and gave the profile back
		profile.findViewById(R.id.btnEditPassword).performClick();
		// The refusal closed the password dialog, so it is opened again and the newest dialog is
		// the new instance.
		changePassword(ShadowDialog.getLatestDialog(), "secret1", "newpass1", "newpass1");
		until("change", () -> main.getString(R.string.language_set_notif_password_changed).equals(toast()));
		// The service keeps the password encrypted with RijndaelCrypt, so the expectation is that
		// same encryption of the new password.
		assertEquals(new RijndaelCrypt().passwordEncrypt("newpass1"),
				TestSupport.server().accountByEmail("set-password@buqu.example").password);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void languageSwitchRestartsInIndonesianAndStays() {
		ActivityMain main = signUp("set-language@buqu.example");
		open(main, R.string.language_set_setting);
		main.findViewById(R.id.indonesianContainer).performClick();
		assertTrue(main.isFinishing());
		// Choosing Indonesian finishes this activity and starts a new ActivityMain, picked up with
		// next().
		ActivityMain restarted = (ActivityMain) next();
		assertEquals("Pengaturan", restarted.getSupportActionBar().getTitle()); // back on settings, in Indonesian
		assertEquals("Syarat dan ketentuan", view(restarted, R.id.terms).getText().toString());
		assertTrue(((RadioButton) restarted.findViewById(R.id.radioBtnIndonesian)).isChecked());
		restarted.findViewById(R.id.terms).performClick();
		// The terms page of the restarted activity carries the Indonesian title.
		assertTrue(page(DialogTermsAndCondition.class, R.id.terms).contains("Syarat dan ketentuan"));
		// launch() starts the app afresh, and its drawer still lists the Indonesian profile entry,
		// so the language choice was stored and not only applied to one activity.
		ListView drawer = (ListView) launch().findViewById(R.id.left_drawer); // the app started again
		assertTrue(((ArrayAdapter<String>) drawer.getAdapter()).getPosition("Profil") >= 0);
	}

	@Test
	public void infoPagesAndHelpShowTheServiceDocuments() {
		ActivityMain main = signUp("set-info@buqu.example");
		open(main, R.string.language_set_setting);
		main.findViewById(R.id.terms).performClick();
		// The loaded HTML is checked whole, including the inline style just before the heading.
		assertTrue(page(DialogTermsAndCondition.class, R.id.terms).contains("color:#212121\"><h3>Terms and conditions"));
		main.findViewById(R.id.aboutThisApp).performClick();
		assertTrue(page(DialogAboutThisApp.class, R.id.aboutThisApp).contains("About Buqu"));
		assertEquals("ABOUT Buqu Book Store", view(main, R.id.aboutBookstore).getText().toString());
		main.findViewById(R.id.aboutBookstore).performClick();
		assertTrue(page(DialogAboutSignOwner.class, R.id.aboutSignOwner).contains("Buqu Book Store"));
		// The sign owner's dialog has the same caption as the settings entry that opened it.
		assertEquals("ABOUT Buqu Book Store", view(ShadowDialog.getLatestDialog(), R.id.title).getText().toString());
		main.findViewById(R.id.contact).performClick();
		assertTrue(page(DialogContact.class, R.id.contact).contains("support@buqu.example"));

		main.findViewById(R.id.help).performClick();
		// The help topics come from a request, so the test waits for the dialog to be both the
		// newest and showing.
		until("help", () -> ShadowDialog.getLatestDialog() instanceof DialogHelp && ShadowDialog.getLatestDialog().isShowing());
		Dialog help = ShadowDialog.getLatestDialog();
		LinearLayout topics = (LinearLayout) help.findViewById(R.id.listHelp);
		// A separator sits between each pair of topics, so n topics give 2n - 1 children: 3 topics
		// give 5.
		assertEquals(5, topics.getChildCount()); // three topics, two separators
		assertEquals("Buying a book", ((TextView) topics.getChildAt(0)).getText().toString());
		topics.getChildAt(0).performClick();
		assertTrue(page(DialogHelpItem.class, R.id.helpItem).contains("tap Buy"));
		// Opening a topic hides the help list; pressing back on the topic dialog shows the list
		// again.
		assertFalse(help.isShowing());
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(help.isShowing());
	}

	@Test
	public void wipeRemovesFilesDatabaseAndPreferencesThenEndsTheProcess() throws Exception {
		ActivityMain main = signUp("set-wipe@buqu.example");
		// A file in the files directory and the existing database give the wipe something to
		// remove, so its effect can be seen afterwards.
		assertTrue(new File(main.getFilesDir(), "page").createNewFile());
		assertTrue(main.getDatabasePath(main.getString(R.string.app_db_name)).exists());
		open(main, R.string.language_set_setting);
		main.findViewById(R.id.wipeDataContainer).performClick();
		// The manager lets every permission through but turns System.exit into an exception
		// carrying the status, so the wipe's exit ends only this block and not the test run.
		System.setSecurityManager(new SecurityManager() { // traps System.exit
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			yes();
			// Reached only if the wipe returned without calling System.exit.
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so that later tests run without the trap.
			System.setSecurityManager(null);
		}
		// With the exit trapped, the wipe has already emptied the files directory, deleted the
		// database file and cleared the default preferences.
		assertEquals(0, main.getFilesDir().list().length);
		assertFalse(main.getDatabasePath(main.getString(R.string.app_db_name)).exists());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
	}

	@Test
	public void logOutGoesToLoginAndLoggingInAgainWorks() {
		ActivityMain main = signUp("set-logout@buqu.example");
		open(main, R.string.language_set_setting);
		main.findViewById(R.id.logOut).performClick();
		yes();
		Activity login = next();
		// Confirming log-out starts the login screen and finishes main; a fresh launch also opens
		// at login, so the logged-out state was stored.
		assertTrue(login instanceof ActivityLogin);
		assertTrue(main.isFinishing());
		assertTrue(launch() instanceof ActivityLogin); // logged out for good
		// Only the password is typed, so the login form must already hold the account's e-mail.
		view(login, R.id.password).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		assertTrue(next() instanceof ActivityMain);
	}

	/** Waits for the dialog of that type to show and returns the HTML its WebView loaded (whole, "#" and all). */
	private static String page(Class<? extends Dialog> type, int webView) {
		// type.isInstance checks the newest dialog before anything is cast; until polls until a
		// dialog of that type is both newest and showing, then the data of the WebView's last
		// loadDataWithBaseURL call is returned.
		until(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Fills the three fields and clicks change without waiting, so callers assert local refusals
	 * at once and use until for replies from the service.
	 */
	private static void changePassword(Dialog dialog, String old, String password, String confirm) {
		view(dialog, R.id.oldPassword).setText(old);
		view(dialog, R.id.newPassword).setText(password);
		view(dialog, R.id.confirmNewPassword).setText(confirm);
		dialog.findViewById(R.id.btnChangePassword).performClick();
	}

	/** Answers yes to the latest alert. */
	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending tasks so work posted by the button's handler is done
		// before the caller checks its results.
		shadowOf(getMainLooper()).idle();
	}

	/** The TextView of that id on an activity or a dialog. */
	private static TextView view(Object screen, int id) {
		// Dialog and Activity share no findViewById supertype, so the screen is cast by its kind;
		// any other object fails the Activity cast.
		return (TextView) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id));
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text "null", so comparing with equals
		// never throws.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
