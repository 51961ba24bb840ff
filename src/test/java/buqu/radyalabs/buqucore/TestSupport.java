package buqu.radyalabs.buqucore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.controller.register_login.DialogActivate;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserRegistrationNew;
import buqu.radyalabs.buqucore.dataservice.BaseApi;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import server.BookService;

/** Shared by the tests: the stand-in book service and running a request to its end. */
public final class TestSupport {

	/**
	 * One instance for each Robolectric sandbox, since each sandbox loads its own copy of this
	 * class; started lazily by server().
	 */
	private static BookService server;
	/**
	 * Only ever grows. call() waits for it to move past the value it saw, so it never needs
	 * resetting between requests or tests.
	 */
	private static int finished;

	/**
	 * The stand-in book service, started once in each Robolectric sandbox (a test with its own @Config has its own);
	 * each call puts its url in System property buqu.server.url, which the sandboxes share.
	 */
	public static synchronized BookService server() {
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port, so sandboxes running side by side each
				// get their own.
				server = BookService.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// Set on every call, not only at start: the property is JVM-wide, so another sandbox or a
		// test may have pointed it elsewhere.
		System.setProperty("buqu.server.url", server.getUrl());
		return server;
	}

	/** Whether a progress dialog is showing. */
	public static boolean progressShowing() {
		// The shown list also keeps dialogs that were later dismissed, hence the isShowing check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** The address of a port nothing listens on: requests to it fail at once. */
	public static String closedPort() throws IOException {
		// Binding to port 0 gets a free port; once closed, nothing listens there. Connections are
		// refused at once instead of waiting for a timeout.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/service";
	}

	/** To be called by the test's onFinishRequest. */
	public static void finished() {
		finished++;
	}

	/** Executes the request and runs the main Looper until its onFinishRequest called finished() (10 s at most). */
	public static <T extends BaseApi> T call(T request) {
		// Taken before executing, so a completion counted earlier is not mistaken for this
		// request's.
		int before = finished;
		request.executeAjax();
		long end = System.currentTimeMillis() + 10000;
		while (finished == before) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(request.getRequestCode() + " did not finish within 10 s");
			}
			// The answer is delivered on the main Looper, which only runs when idled here. Without
			// this the loop would never see finished().
			ShadowLooper.idleMainLooper();
			try {
				// Gives the request's background thread time to progress between turns of the
				// Looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return request;
	}

	/** Runs the main Looper until the condition holds (the stand-in's answers arrive there), 10 s at most. */
	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no " + what + " within 10 s");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the launcher, ActivityMain, with the stand-in running, and returns the screen it lands on: itself when
	 * logged in, else the activity it starts (ActivityLogin). A new install also needs Constant.setCurrentUser(null).
	 */
	public static Activity launch() {
		server();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The launcher either builds its drawer (logged in) or finishes after starting another
		// screen; either one ends the wait.
		until("first screen", () -> main.isFinishing() || main.findViewById(R.id.drawer_layout) != null);
		return main.isFinishing() ? next() : main;
	}

	/** Waits for the next activity the app starts and creates it up to onResume. */
	public static Activity next() {
		final Intent[] next = { null };
		// getNextStartedActivity removes the intent it returns, so each call takes a new one. The
		// array lets the lambda hand it out.
		until("started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			// asSubclass throws ClassCastException if the started component is not an Activity.
			Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new install, a new account (e-mail) signed up on it and logged in: ActivityMain with its drawer. */
	public static ActivityMain signIn(String email) {
		// With no current user, launch sees a new install and lands on the login screen.
		Constant.setCurrentUser(null);
		Activity login = launch();
		// Read after launch; its AppRegID goes with the registration below.
		ModelUser user = ModelUser.getCurrentUser();
		ModelDataApp app = ModelDataApp.getSingleton(login);
		call(new ApiReqUserRegistrationNew(login, app.getServiceID(), app.getAppVersion(), app.getSignOwner(), user.AppRegID,
				email, "secret1", "Ann", "", "", "", "", "", "") {
			@Override
			protected void onFinishRequest() {
				finished();
			}
		});
		// The registration's answer is not read here; the UserRegID comes from the service's
		// record for the e-mail.
		user.UserRegID = server().account(email).userRegId;
		user.save();
		Constant.setCurrentUser(user);
		// Together with the current user set above, this makes the second launch stay on
		// ActivityMain. The cast below fails if it lands anywhere else.
		SharedPreferenceManager.saveBoolean(login, Constant.LOGIN_STATE, true);
		return (ActivityMain) launch();
	}

	/**
	 * From a new install, through the screens: the unknown e-mail goes to registration (password secret1, name Ann,
	 * city Jakarta), the PIN from the stand-in activates the account and logs in: ActivityMain.
	 */
	public static ActivityMain signUp(String email) {
		Activity login = launch();
		type(login, R.id.email, email);
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.button_login).performClick();
		// An unknown e-mail brings up an AlertDialog offering registration; its positive button
		// starts the registration screen.
		until("alert", () -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity register = next();
		type(register, R.id.email, email);
		type(register, R.id.password, "secret1");
		type(register, R.id.registerName, "Ann");
		type(register, R.id.registerAddress, "Jl. Melati 5");
		type(register, R.id.registerCountry, "Malaysia");
		type(register, R.id.registerCity, "Jakarta");
		register.findViewById(R.id.button_register).performClick();
		until("activation dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogActivate);
		assertEquals(register.getString(R.string.language_set_PIN_has_been_sent), String.valueOf(ShadowToast.getTextOfLatestToast()));
		Dialog activate = ShadowDialog.getLatestDialog();
		((TextView) activate.findViewById(R.id.pin)).setText(server().lastPin(email));
		activate.findViewById(R.id.activatePIN).performClick();
		return (ActivityMain) next();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Opens the drawer's section by its name (a string id). */
	public static void open(ActivityMain main, int section) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			// Compared with the text of the string id; every row that matches is clicked, with
			// position and id both i.
			if (drawer.getItemAtPosition(i).equals(main.getString(section))) {
				drawer.performItemClick(null, i, i);
			}
		}
		// Runs the section change the click posted, so the caller finds the section's views.
		ShadowLooper.idleMainLooper();
	}
}
