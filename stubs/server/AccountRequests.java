// Stands in for the book service's install and account requests (the app's register_login and
// profile screens): install registration, sign-up with an activation PIN, login with a cap of
// three devices per account, device deactivation, password reset by PIN, profile and password
// changes. Passwords are kept as the app sends them (already hashed).
package server;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BookService.Account;

class AccountRequests {

	private static final String[] PROFILE = { "UserEmail", "UserName", "Phone", "Address", "Gender", "BirthDate", "Country", "City" };
	private static final String[] DEVICE = { "AppVersion", "DeviceBrand", "DeviceType", "OSType", "OSVersion" };

	private final BookService s;

	AccountRequests(BookService service) {
		s = service;
		s.on("reqAppRegistration", this::appRegistration);
		s.on("reqUserRegistrationNew", this::registrationNew);
		s.on("reqUserRegistrationExist2", this::registrationExist);
		s.on("reqUserLogin", this::login);
		s.on("reqAppResendActivationPIN", this::resendPin);
		s.on("reqAppActivation", this::activateWithPin);
		s.on("reqAppActivation2", this::activateInPlaceOf);
		s.on("reqUserResetPasswordPin", this::resetPasswordPin);
		s.on("reqUserResetPasswordUsePIN", this::resetPasswordUsePin);
		s.on("reqUpdateUserProfile", this::updateProfile);
		s.on("reqUserUpdatePassword", this::updatePassword);
	}

	private void appRegistration(Map<String, String> r, Answer a) {
		Map<String, String> install = new LinkedHashMap<String, String>();
		install.put("AppRegID", s.newId("A"));
		for (String name : DEVICE) {
			install.put(name, r.get(name));
		}
		s.installs.put(install.get("AppRegID"), install);
		a.attr("AppRegID", install.get("AppRegID")).attr("BookstoreName", s.catalogue.getAttribute("BookstoreName"));
	}

	private void registrationNew(Map<String, String> r, Answer a) {
		if (r.get("UserEmail") == null || s.accountByEmail(r.get("UserEmail")) != null) {
			a.fail("The e-mail " + r.get("UserEmail") + " is already registered");
			return;
		}
		Account account = new Account(s.newId("U"));
		for (String name : PROFILE) {
			account.profile.put(name, r.get(name));
		}
		account.password = r.get("UserPassword");
		account.activationPin = s.sendPin(r.get("UserEmail"), "Activation");
		s.accounts.put(account.userRegId, account);
		a.ok("Registered; the activation PIN was sent to " + r.get("UserEmail"))
				.attr("AppRegID", r.get("AppRegID")).attr("UserRegID", account.userRegId)
				.attr("Country", r.get("Country")).attr("City", r.get("City")).attr("Active", "0");
	}

	private void registrationExist(Map<String, String> r, Answer a) {
		Account account = s.accountByEmail(r.get("UserEmail"));
		if (account == null) {
			a.fail("No user with the e-mail " + r.get("UserEmail"));
			return;
		}
		if (!account.password.equals(r.get("UserPassword"))) {
			a.fail("User email is found, but the password does not match");
			return;
		}
		a.attr("Active", account.active ? "1" : "0").attr("AppRegID", r.get("AppRegID"))
				.attr("UserRegID", account.userRegId).attrs(account.profile);
		for (String device : account.devices) {
			if (!device.equals(r.get("AppRegID"))) {
				a.empty("AppRegID", s.installs.get(device));
			}
		}
	}

	private void login(Map<String, String> r, Answer a) {
		Account account = s.accounts.get(r.get("UserRegID"));
		if (account == null || !account.password.equals(r.get("UserPassword"))) {
			a.fail("Wrong e-mail or password");
		} else if (!account.active) {
			a.fail("The account is not activated yet");
		} else {
			addDevice(account, r.get("AppRegID"), null, a);
		}
	}

	private void resendPin(Map<String, String> r, Answer a) {
		Account account = s.accounts.get(r.get("UserRegID"));
		if (account == null || account.active) {
			a.fail(account == null ? "No such user" : "The account is already activated");
			return;
		}
		account.activationPin = s.sendPin(account.profile.get("UserEmail"), "Activation");
		a.ok("A new activation PIN was sent to " + account.profile.get("UserEmail"))
				.attr("AppRegID", r.get("AppRegID")).attr("UserRegID", account.userRegId);
	}

	/** reqAppActivation (class ApiReqAppActivation2): activates the account with its PIN and adds this device. */
	private void activateWithPin(Map<String, String> r, Answer a) {
		Account account = s.accounts.get(r.get("UserRegID"));
		if (account == null || account.activationPin == null || !account.activationPin.equals(r.get("Pin"))) {
			a.fail("Wrong activation PIN");
		} else if (addDevice(account, r.get("AppRegID"), null, a)) {
			account.active = true;
			account.activationPin = null;
			a.ok("The account is activated").attr("AppRegID", r.get("AppRegID")).attr("UserRegID", account.userRegId);
		}
	}

	/** reqAppActivation2 (class ApiReqAppActivation): this device takes the place of AppRegIDToDeactivate. */
	private void activateInPlaceOf(Map<String, String> r, Answer a) {
		Account account = s.accounts.get(r.get("UserRegID"));
		if (account == null || !account.active) {
			a.fail("The account is not activated");
		} else if (!account.devices.contains(r.get("AppRegIDToDeactivate"))) {
			a.fail("The device to deactivate is not one of this account's devices");
		} else if (addDevice(account, r.get("AppRegID"), r.get("AppRegIDToDeactivate"), a)) {
			a.ok("The device is activated").attr("AppRegID", r.get("AppRegID")).attr("UserRegID", account.userRegId);
		}
	}

	/**
	 * Adds a registered install to the account's devices, in place of the device replaced (may be
	 * null), and marks it verified; refuses a fourth device.
	 */
	private boolean addDevice(Account account, String appRegId, String replaced, Answer a) {
		Map<String, String> install = s.installs.get(appRegId);
		int others = account.devices.size() - (account.devices.contains(replaced) ? 1 : 0);
		if (install == null) {
			a.fail("Unknown AppRegID " + appRegId);
			return false;
		}
		if (!account.devices.contains(appRegId) && others >= BookService.MAX_DEVICES) {
			a.fail("The account is already used on " + BookService.MAX_DEVICES + " devices; deactivate one first");
			return false;
		}
		account.devices.remove(replaced);
		if (!account.devices.contains(appRegId)) {
			account.devices.add(appRegId);
		}
		install.put("LastVerified", BookService.now());
		return true;
	}

	private void resetPasswordPin(Map<String, String> r, Answer a) {
		Account account = s.accountByEmail(r.get("UserEmail"));
		if (account == null) {
			a.fail("No user with the e-mail " + r.get("UserEmail"));
			return;
		}
		account.resetPin = s.sendPin(account.profile.get("UserEmail"), "Password reset");
		a.ok("The password reset PIN was sent to " + account.profile.get("UserEmail")).attr("UserRegID", account.userRegId);
	}

	private void resetPasswordUsePin(Map<String, String> r, Answer a) {
		Account account = s.accounts.get(r.get("UserRegID"));
		if (account == null || account.resetPin == null || !account.resetPin.equals(r.get("ResetPasswordPIN"))) {
			a.fail("Wrong PIN");
			return;
		}
		account.password = r.get("NewPassword");
		account.resetPin = null;
		a.ok("The password is changed");
	}

	private void updateProfile(Map<String, String> r, Answer a) {
		Account account = s.accounts.get(r.get("UserRegID"));
		Account owner = s.accountByEmail(r.get("UserEmail"));
		if (account == null || owner != null && owner != account) {
			a.fail(account == null ? "No such user" : "The e-mail " + r.get("UserEmail") + " is already registered");
			return;
		}
		for (String name : PROFILE) {
			if (r.get(name) != null) {
				account.profile.put(name, r.get(name));
			}
		}
		a.ok("The profile is saved").attr("UserRegID", account.userRegId);
	}

	private void updatePassword(Map<String, String> r, Answer a) {
		Account account = s.accounts.get(r.get("UserRegID"));
		if (account == null || !account.password.equals(r.get("OldPassword"))) {
			a.fail("The old password is wrong");
			return;
		}
		account.password = r.get("NewPassword");
		a.ok("The password is changed");
	}
}
