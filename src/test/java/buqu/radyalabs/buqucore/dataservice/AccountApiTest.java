/*
 * Runs the account request classes under Robolectric, each built with the service id, app version
 * and sign owner from ModelDataApp and passed to TestSupport.call, with onFinishRequest calling
 * TestSupport.finished(). Constant's current user carries state from one request to the next:
 * newInstall sets a new user with a fresh AppRegID, exist copies the returned UserRegID and
 * BirthDate onto that user, and later requests read both from there. The order of calls therefore
 * matters: register, exist, activate with the PIN from TestSupport.server().lastPin, then login.
 * Status "1" is an accepted request and "0" a refused one.
 */
package buqu.radyalabs.buqucore.dataservice;

import static buqu.radyalabs.buqucore.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account requests of the login, activation, reset and profile screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

	/**
	 * The application context every request is built with.
	 */
	private Context c;
	private ModelDataApp app;

	@Before
	public void setUp() {
		// Calls TestSupport.server() before any request is built.
		TestSupport.server();
		c = RuntimeEnvironment.getApplication();
		app = ModelDataApp.getSingleton(c);
		// Gives every test a registered install and a current user before its first request.
		newInstall();
	}

	@Test
	public void registerActivateWithPinAndLogIn() {
		ApiReqUserRegistrationNew reg = register("ann@buqu.example", "secret1");
		assertEquals("1", reg.Status);
		// exist also stores the returned UserRegID, which activate and login then send.
		assertEquals("0", exist("ann@buqu.example", "secret1").Active);
		assertEquals("0", login("secret1").Status); // not activated yet
		// The PIN is the latest one sent to that e-mail address.
		assertEquals("1", activate(TestSupport.server().lastPin("ann@buqu.example")).Status);
		ApiReqUserRegistrationExist2 exist = exist("ann@buqu.example", "secret1");
		assertEquals("1", exist.Active);
		// The account keeps the UserRegID that registration returned, and the name "Ann" that
		// register() sends.
		assertEquals(reg.UserRegID, exist.UserRegID);
		assertEquals("Ann", exist.UserName);
		assertEquals("1", login("secret1").Status);
	}

	@Test
	public void refusals() {
		ApiReqUserRegistrationExist2 unknown = exist("nobody@buqu.example", "secret1");
		assertEquals("0", unknown.Status);
		assertTrue(unknown.Notification.startsWith("No user"));
		register("bob@buqu.example", "secret1");
		assertEquals("0", register("bob@buqu.example", "other1").Status); // e-mail in use
		ApiReqUserRegistrationExist2 wrong = exist("bob@buqu.example", "wrong1");
		assertEquals("0", wrong.Status);
		assertTrue(wrong.Notification.startsWith("User email is found"));
		// The right password stores Bob's UserRegID for the activation requests that follow.
		exist("bob@buqu.example", "secret1");
		String pin = TestSupport.server().lastPin("bob@buqu.example");
		assertEquals("0", activate(other(pin)).Status);
		ApiReqAppResendActivationPIN resend = call(new ApiReqAppResendActivationPIN(c, app.getServiceID(), app.getAppVersion(),
				app.getSignOwner(), Constant.getCurrentUser().AppRegID, Constant.getCurrentUser().UserRegID) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		// The resend's notification names the account's e-mail address.
		assertTrue(resend.Notification.contains("bob@buqu.example"));
		// The newest PIN, read after the resend, activates the account.
		assertEquals("1", activate(TestSupport.server().lastPin("bob@buqu.example")).Status);
	}

	@Test
	public void fourthDeviceRefusedUntilOneIsDeactivated() {
		// The first install signs up; the loop adds a second and a third, each logged in.
		signUp("cid@buqu.example", "secret1");
		for (int i = 0; i < 2; i++) {
			newInstall();
			exist("cid@buqu.example", "secret1");
			assertEquals("1", login("secret1").Status);
		}
		String fourth = newInstall();
		ApiReqUserRegistrationExist2 exist = exist("cid@buqu.example", "secret1");
		// The fourth install is refused at login, and exist lists the three active installs.
		assertEquals(3, exist.appRegIDs.size()); // ActivityLogin opens the device picker
		assertEquals("0", login("secret1").Status);
		String deactivated = exist.appRegIDs.get(0).AppRegID;
		// Activates the fourth install in place of the first listed one.
		ApiReqAppActivation swap = call(new ApiReqAppActivation(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				fourth, Constant.getCurrentUser().UserRegID, "", deactivated) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", swap.Status);
		assertEquals("1", login("secret1").Status);
		ApiReqUserRegistrationExist2 after = exist("cid@buqu.example", "secret1");
		assertEquals(2, after.appRegIDs.size());
		// Two installs are listed afterwards and neither is the deactivated one.
		assertFalse(after.appRegIDs.get(0).AppRegID.equals(deactivated) || after.appRegIDs.get(1).AppRegID.equals(deactivated));
	}

	@Test
	public void passwordResetWithPin() {
		signUp("dee@buqu.example", "secret1");
		// The reset request is made by e-mail and returns the UserRegID that the PIN reset needs.
		ApiReqUserResetPasswordPin pin = call(new ApiReqUserResetPasswordPin(c, app.getServiceID(), app.getAppVersion(),
				app.getSignOwner(), Constant.getCurrentUser().AppRegID, "dee@buqu.example") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", pin.Status);
		String sent = TestSupport.server().lastPin("dee@buqu.example");
		// A PIN off by its first digit is refused and leaves the password unchanged.
		assertEquals("0", resetWithPin(pin.UserRegID, other(sent), "newpass1").Status);
		assertEquals("1", resetWithPin(pin.UserRegID, sent, "newpass1").Status);
		// After the reset only the new password is accepted.
		assertEquals("0", exist("dee@buqu.example", "secret1").Status);
		assertEquals("1", exist("dee@buqu.example", "newpass1").Status);
	}

	@Test
	public void profileUpdateAndPasswordChange() {
		signUp("eve@buqu.example", "secret1");
		ModelUser user = Constant.getCurrentUser();
		// Updates the profile with the user's own UserRegID and the BirthDate that exist stored.
		ApiReqUpdateUserProfile profile = call(new ApiReqUpdateUserProfile(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				user.AppRegID, user.UserRegID, "eve@buqu.example", "Eve Adams", "test", "female", user.BirthDate, "Indonesia", "Bandung") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", profile.Status);
		ApiReqUserRegistrationExist2 exist = exist("eve@buqu.example", "secret1");
		assertEquals("Eve Adams", exist.UserName);
		assertEquals("Bandung", exist.City);
		assertEquals("female", exist.Gender);
		// A password change is refused unless the old password matches.
		assertEquals("0", changePassword("wrong1", "newpass1").Status);
		assertEquals("1", changePassword("secret1", "newpass1").Status);
		assertEquals("1", exist("eve@buqu.example", "newpass1").Status);
	}

	/** Registers a new install as the launcher does and makes it the current user's. */
	private String newInstall() {
		ApiReqAppRegistration reg = call(new ApiReqAppRegistration(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				"Google", "Pixel", "Android", "15", "1080", "1920") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		// The registration response also names the bookstore.
		assertEquals("Buqu Book Store", reg.BookstoreName);
		ModelUser user = new ModelUser();
		user.AppRegID = reg.AppRegID;
		Constant.setCurrentUser(user);
		return reg.AppRegID;
	}

	private void signUp(String email, String password) {
		// The full path to an active, logged-in account: register, exist, activate with the sent
		// PIN, then login.
		register(email, password);
		exist(email, password);
		activate(TestSupport.server().lastPin(email));
		assertEquals("1", login(password).Status);
	}

	private ApiReqUserRegistrationNew register(String email, String password) {
		// Every registration uses the same profile values apart from e-mail and password.
		return call(new ApiReqUserRegistrationNew(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				Constant.getCurrentUser().AppRegID, email, hash(password), "Ann", "0812345678", "Jl. Merdeka 1", "female",
				"1990-01-31", "Indonesia", "Jakarta") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}

	/** The login screen's first request; like ActivityLogin, keeps the UserRegID it returns. */
	private ApiReqUserRegistrationExist2 exist(String email, String password) {
		ApiReqUserRegistrationExist2 exist = call(new ApiReqUserRegistrationExist2(c, app.getServiceID(), app.getAppVersion(),
				app.getSignOwner(), Constant.getCurrentUser().AppRegID, email, hash(password)) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		// Like ActivityLogin, later requests need the user's UserRegID, and the profile update
		// needs the BirthDate.
		Constant.getCurrentUser().UserRegID = exist.UserRegID;
		Constant.getCurrentUser().BirthDate = exist.BirthDate;
		return exist;
	}

	/** DialogActivate's request: the class ApiReqAppActivation2, with the PIN typed. */
	private ApiReqAppActivation2 activate(String pin) {
		return call(new ApiReqAppActivation2(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				Constant.getCurrentUser().AppRegID, Constant.getCurrentUser().UserRegID, pin, "") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}

	private ApiReqUserLogin login(String password) {
		return call(new ApiReqUserLogin(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				Constant.getCurrentUser().AppRegID, Constant.getCurrentUser().UserRegID, hash(password)) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}

	private ApiReqUserResetPasswordUsePIN resetWithPin(String userRegId, String pin, String password) {
		return call(new ApiReqUserResetPasswordUsePIN(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				Constant.getCurrentUser().AppRegID, userRegId, pin, hash(password)) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}

	private ApiReqUserUpdatePassword changePassword(String oldPassword, String newPassword) {
		return call(new ApiReqUserUpdatePassword(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				Constant.getCurrentUser().AppRegID, Constant.getCurrentUser().UserRegID, hash(oldPassword), hash(newPassword)) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}

	/** A wrong PIN: the PIN with its first digit changed. */
	private static String other(String pin) {
		// Flips the first digit between 0 and 1 and otherwise changes it to 0: "4821" becomes
		// "0821", and "0821" becomes "1821".
		return (pin.charAt(0) == '0' ? "1" : "0") + pin.substring(1);
	}

	private static String hash(String password) {
		// Passwords are sent through RijndaelCrypt.passwordEncrypt, and a checked exception
		// becomes an IllegalStateException so the helpers need not declare it.
		try {
			return new RijndaelCrypt().passwordEncrypt(password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
