/*
 * Walks the launcher through login, registration, PIN activation, the device limit and password
 * reset, against the local BookService. Before each test the current user is cleared, so launch()
 * behaves as on a fresh install. Within a test, newDevice also deletes the stored User row to act
 * as another device on the same account. Tests read the server's accounts, installs and last PIN
 * directly, to check what the screens sent and to type what a user would receive.
 */
package buqu.radyalabs.buqucore.login;

import static buqu.radyalabs.buqucore.TestSupport.launch;
import static buqu.radyalabs.buqucore.TestSupport.next;
import static buqu.radyalabs.buqucore.TestSupport.signUp;
import static buqu.radyalabs.buqucore.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.controller.register_login.ActivityLogin;
import buqu.radyalabs.buqucore.controller.register_login.ActivityRegister;
import buqu.radyalabs.buqucore.controller.register_login.DialogPickAppRegIDToDeactivate;
import buqu.radyalabs.buqucore.controller.register_login.DialogResetPassword;
import buqu.radyalabs.buqucore.controller.register_login.DialogResetPasswordUsingPIN;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BookService;

/** The launcher and the login, registration, activation, device and password-reset screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void newInstall() {
		Constant.setCurrentUser(null);
	}

	@Test
	public void firstRunRegistersTheInstallAndLandsOnLogin() {
		Activity screen = launch();
		assertTrue(screen instanceof ActivityLogin);
		// Launching registers the install: the AppRegID saved with the current user is a key in
		// the server's installs, and the catalogue's bookstore name is saved to shared
		// preferences.
		assertTrue(TestSupport.server().installs.containsKey(ModelUser.getCurrentUser().AppRegID));
		assertEquals(TestSupport.server().catalogue.getAttribute("BookstoreName"),
				SharedPreferenceManager.getString(screen, Constant.BOOKSTORENAME));
	}

	@Test
	public void loginRefusesBadInputAndSendsAnUnknownEmailToRegistration() {
		Activity login = launch();
		// The e-mail is checked first, and "ann@" fails. Next "12345" is refused as a password,
		// while "secret1" is accepted; an e-mail the server does not know then brings up the
		// register alert.
		logIn(login, "ann@", "secret1");
		assertEquals(login.getString(R.string.language_set_notif_not_valid_email), toast());
		logIn(login, "login-new@buqu.example", "12345");
		assertEquals(login.getString(R.string.language_set_notif_not_valid_password), toast());
		logIn(login, "login-new@buqu.example", "secret1");
		yesToRegister();
		// Answering yes opens registration and finishes the login screen.
		assertTrue(next() instanceof ActivityRegister);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerThenActivateWithThePinLogsIn() {
		ActivityMain main = signUp("login-reg@buqu.example");
		BookService.Account account = TestSupport.server().accountByEmail("login-reg@buqu.example");
		// signUp leaves the server account active, LOGIN_STATE saved as true, and the current
		// user's UserRegID equal to the account's.
		assertTrue(account.active);
		assertTrue(SharedPreferenceManager.getBoolean(main, Constant.LOGIN_STATE));
		assertEquals(account.userRegId, ModelUser.getCurrentUser().UserRegID);
		assertEquals("Ann", ModelUser.getCurrentUser().UserName);
		assertNotNull(main.findViewById(R.id.drawer_layout));
		assertEquals(Long.valueOf(1), ActivityMain.getListShelf().get(0).getId()); // the default shelf
	}

	@Test
	public void activatedAccountLogsInAndStaysLoggedIn() {
		ActivityMain main = signUp("login-in@buqu.example");
		SharedPreferenceManager.saveBoolean(main, Constant.LOGIN_STATE, false); // as the settings' logout does
		Activity login = launch();
		assertTrue(login instanceof ActivityLogin);
		assertFalse(login.findViewById(R.id.email).isEnabled()); // the saved user's e-mail
		// The wrong password is answered later with the language_set_notif_user_email_found
		// string, so the test waits for that toast.
		logIn(login, null, "wrong12");
		until("toast", () -> login.getString(R.string.language_set_notif_user_email_found).equals(toast()));
		logIn(login, null, "secret1");
		assertTrue(next() instanceof ActivityMain);
		// With LOGIN_STATE true again, a new launch goes straight to the main screen.
		assertTrue(launch() instanceof ActivityMain);
	}

	@Test
	public void aFourthDevicePicksOneToDeactivateAndLogsIn() {
		signUp("login-four@buqu.example");
		// Devices 2 to 4 each sign in as a new install. The first three are admitted, and the
		// fourth gets the picker listing the three registered devices.
		for (int device = 2; device <= 4; device++) {
			newDevice();
			logIn(launch(), "login-four@buqu.example", "secret1");
			if (device < 4) {
				assertTrue(next() instanceof ActivityMain);
			}
		}
		until("device picker", () -> ShadowDialog.getLatestDialog() instanceof DialogPickAppRegIDToDeactivate);
		RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem);
		assertEquals(3, list.getAdapter().getItemCount());
		// The RecyclerView is measured and laid out by hand so its child rows exist to read and
		// click.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		List<String> devices = TestSupport.server().accountByEmail("login-four@buqu.example").devices;
		// Row 0 matches devices.get(0): clicking that row removes exactly that device.
		String picked = devices.get(0);
		assertEquals("Android", ((TextView) list.getChildAt(0).findViewById(R.id.deviceOS)).getText().toString());
		list.getChildAt(0).performClick();
		assertTrue(next() instanceof ActivityMain);
		// The count stays 3, with the new install in place of the picked one.
		assertEquals(3, devices.size());
		assertTrue(devices.contains(ModelUser.getCurrentUser().AppRegID));
		assertFalse(devices.contains(picked));
	}

	@Test
	public void forgottenPasswordIsResetWithThePin() {
		signUp("login-reset@buqu.example");
		// The reset is started from a new device with no saved user, so the e-mail is typed into
		// the dialog.
		newDevice();
		Activity login = launch();
		login.findViewById(R.id.btn_forgotPassword).performClick();
		Dialog reset = ShadowDialog.getLatestDialog();
		assertTrue(reset instanceof DialogResetPassword);
		((TextView) reset.findViewById(R.id.email)).setText("login-reset@buqu.example");
		reset.findViewById(R.id.btnResetPassword).performClick();
		until("PIN dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogResetPasswordUsingPIN);
		Dialog pin = ShadowDialog.getLatestDialog();
		((TextView) pin.findViewById(R.id.pin)).setText(TestSupport.server().lastPin("login-reset@buqu.example"));
		((TextView) pin.findViewById(R.id.newPassword)).setText("newpass1");
		((TextView) pin.findViewById(R.id.confirmNewPassword)).setText("newpass1");
		pin.findViewById(R.id.btnChangePassword).performClick();
		until("toast", () -> login.getString(R.string.language_set_notif_password_changed).equals(toast()));
		logIn(login, "login-reset@buqu.example", "newpass1");
		assertTrue(next() instanceof ActivityMain);
	}

	/** Answers yes to the login screen's "no such user, register?" alert. */
	private static void yesToRegister() {
		// Compares the exact AlertDialog class, so a dialog that subclasses it is not taken for
		// the alert.
		until("alert", () -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Another device: no User row, not logged in. */
	private static void newDevice() {
		// Deleting the User row and clearing the current user makes the next launch act as a fresh
		// install, which registers a new AppRegID.
		ModelUser.getCurrentUser().delete();
		Constant.setCurrentUser(null);
	}

	/** Types the e-mail (unless null) and password on the login screen and taps the login button. */
	private static void logIn(Activity login, String email, String password) {
		// A null e-mail leaves the field as it is, for the case where the screen has locked in the
		// saved user's e-mail.
		if (email != null) {
			type(login, R.id.email, email);
		}
		type(login, R.id.password, password);
		login.findViewById(R.id.button_login).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null" rather than throwing, so the
		// comparisons inside until work before any toast has shown.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
