/*
 * Exercises the Deposit section of ActivityMain against the local BookService: the balance, the
 * pending top-ups, the latest transactions and their detail dialog, bank and phone-credit top-up
 * requests, and the case with no top-up channel. Each test signs in with a fresh e-mail, acts on
 * views and dialogs, and waits with TestSupport.until wherever the screen loads data later. Server
 * state is set or read directly: credit and payIn change an account, account(...).topUps lists the
 * top-ups requested, and catalogue holds the channels. The helpers are meant to run in order:
 * deposit, choose, the Request button, then instructions.
 */
package buqu.radyalabs.buqucore.deposit;

import static buqu.radyalabs.buqucore.TestSupport.open;
import static buqu.radyalabs.buqucore.TestSupport.server;
import static buqu.radyalabs.buqucore.TestSupport.signIn;
import static buqu.radyalabs.buqucore.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.controller.deposit.DialogInputPhoneNumber;
import buqu.radyalabs.buqucore.controller.deposit.DialogLatestTransactionDetail;
import buqu.radyalabs.buqucore.controller.deposit.DialogTopUpResponse;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookstoreConfirmBuyBook;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import server.BookService;

/** The Deposit section of ActivityMain against the stand-in: balance, top-ups, transactions. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

	@Test
	public void balanceEmptyPendingTabAndLatestTransactionsWithTheirDetail() {
		ActivityMain main = signIn("deposit-view@buqu.example");
		server().credit("deposit-view@buqu.example", 100000);
		ModelDataApp app = ModelDataApp.getSingleton(main);
		ModelUser user = ModelUser.getCurrentUser();
		// The purchase is made through the API to put one debit in the history: 100.000 credited
		// minus 40.500 leaves 59.500.
		TestSupport.call(new ApiReqBookstoreConfirmBuyBook(main, app.getServiceID(), app.getAppVersion(), app.getSignOwner(),
				user.AppRegID, user.UserRegID, "P1", "B101", "Complete", "Complete", "IDR", "40.500") {
			@Override
			protected void onFinishRequest() {
				TestSupport.finished();
			}
		});
		deposit(main);
		assertEquals("IDR, 59.500", text(main, R.id.balanceValue));
		assertEquals(View.VISIBLE, main.findViewById(R.id.notFoundLabel).getVisibility()); // no pending top-up

		// Two rows are expected, the credit and the purchase.
		ListView list = latest(main, 2);
		assertTrue(main.findViewById(R.id.latestTab).isSelected());
		// List rows show the amount as "Rp." with dot thousands and comma cents.
		assertEquals("Rp. 40.500,00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.caption2)).getText().toString());
		list.performItemClick(null, 0, 0); // the newest: the purchase
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof DialogLatestTransactionDetail);
		// The detail shows each value after ": ", with the balance before and after: 100.000 -
		// 40.500 = 59.500.
		assertEquals(": Senja di Pelabuhan", text(detail, R.id.bookTitle));
		assertEquals(": Rp. 40.500,00", text(detail, R.id.bookPrice));
		assertEquals(": Rp. 100.000,00", text(detail, R.id.bookPrevAmount));
		assertEquals(": Rp. 59.500,00", text(detail, R.id.bookEndAmount));
	}

	@Test
	public void bankTopUpIsConfirmedListedAndShowsWhenPaidIn() {
		ActivityMain main = signIn("deposit-bank@buqu.example");
		deposit(main);
		choose(main, 0, 1); // Bank Transfer, Rp. 100.000
		// The request first asks for confirmation, naming the channel and its code.
		main.findViewById(R.id.btnRequest).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith(" Bank Transfer (BANK)?"));
		// Confirming sends the top-up. instructions() then waits for the response dialog and
		// returns the server's record.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> topUp = instructions().get(0);
		// The server stores the amount as plain digits, 100000.
		assertEquals("100000", topUp.get("Value"));
		assertEquals(topUp.get("Instructions"), html()); // the whole page, from its colour "#212121" on

		ShadowDialog.getLatestDialog().dismiss(); // the fragment reloads
		// After the dismiss, the pending list fills later, so the test waits for its single row
		// before reading it.
		until("the pending top-up", () -> ((ListView) main.findViewById(R.id.listTransaction)).getAdapter().getCount() == 1);
		ListView list = (ListView) main.findViewById(R.id.listTransaction);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Tapping the pending top-up shows its instructions again, carrying the same payment code.
		list.performItemClick(null, 0, 0);
		assertTrue(html().contains(topUp.get("PaymentCode")));

		// payIn settles the top-up on the server. Reopening Deposit reloads the balance, now
		// 100.000, and the top-up shows under Latest.
		server().payIn(topUp.get("PaymentCode"));
		deposit(main);
		assertEquals("IDR, 100.000", text(main, R.id.balanceValue));
		ListView latest = latest(main, 1);
		assertEquals("Top-up by Bank Transfer", ((TextView) latest.getAdapter().getView(0, null, latest).findViewById(R.id.caption1)).getText().toString());
	}

	@Test
	public void mobileTopUpRefusesAnEmptyNumberAndSendsTheNumberTyped() {
		ActivityMain main = signIn("deposit-mobile@buqu.example");
		deposit(main);
		choose(main, 2, 0); // Phone Credit, Rp. 10.000
		// Phone credit asks for a number in a dialog whose text states the currency and amount.
		main.findViewById(R.id.btnRequest).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		assertTrue(phone instanceof DialogInputPhoneNumber);
		assertTrue(((TextView) phone.findViewById(R.id.textInfo)).getText().toString().contains(" IDR Rp. 10.000,00 "));
		// An empty number is caught on the device with a toast, and the dialog stays open.
		// topUps.get(0) below is the typed number, so nothing was recorded for the empty one.
		phone.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Empty Phone Number", ShadowToast.getTextOfLatestToast().toString());
		assertTrue(phone.isShowing());
		((TextView) phone.findViewById(R.id.phoneNumber)).setText("081234567890");
		phone.findViewById(R.id.btnSubmit).performClick();
		assertEquals("081234567890", instructions().get(0).get("MSISDN"));
		assertTrue(html().contains("081234567890"));

		ShadowDialog.getLatestDialog().dismiss();
		deposit(main);
		choose(main, 2, 0);
		main.findViewById(R.id.btnRequest).performClick();
		// The second round begins by cancelling with the done button.
		ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn).performClick(); // cancelled: nothing sent
		// Lets the dismissal finish on the main thread before Request is tapped again.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.btnRequest).performClick();
		phone = ShadowDialog.getLatestDialog();
		((TextView) phone.findViewById(R.id.phoneNumber)).setText(" "); // the service refuses a blank number
		phone.findViewById(R.id.btnSubmit).performClick();
		// The service's refusal arrives later, as the failure toast.
		until("the refusal", () -> main.getString(R.string.language_set_notif_failed_to_top_up).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no "please wait" left up
		main.findViewById(R.id.btnRequest).performClick();
		phone = ShadowDialog.getLatestDialog();
		((TextView) phone.findViewById(R.id.phoneNumber)).setText("089876543210");
		phone.findViewById(R.id.btnSubmit).performClick();
		// Only the two accepted numbers are recorded, in order. The cancelled and the refused
		// attempts added nothing.
		List<Map<String, String>> topUps = instructions();
		assertEquals(2, topUps.size());
		assertEquals("089876543210", topUps.get(1).get("MSISDN"));
	}

	@Test
	public void noTopUpChannelHidesTheRequestButton() {
		// Removes every channel under TopUp from the shared catalogue, keeping the nodes so
		// finally can restore them for later tests on the same server.
		Element channels = BookService.child(server().catalogue, "TopUp");
		List<Node> methods = new ArrayList<>();
		synchronized (server()) { // the service answers under this lock
			while (channels.hasChildNodes()) {
				methods.add(channels.removeChild(channels.getFirstChild()));
			}
		}
		try {
			ActivityMain main = signIn("deposit-none@buqu.example");
			deposit(main);
			assertEquals(View.GONE, main.findViewById(R.id.btnRequest).getVisibility());
		} finally {
			// The nodes are re-appended in their original order, under the same lock.
			synchronized (server()) {
				for (Node method : methods) {
					channels.appendChild(method);
				}
			}
		}
	}

	/** Taps Latest until the list holds that many rows: the transactions may load after a tap. */
	private static ListView latest(ActivityMain main, int rows) {
		// The condition taps again on each check, so rows that load after an earlier tap are still
		// waited for.
		until("the latest transactions", () -> {
			main.findViewById(R.id.latestTab).performClick();
			return ((ListView) main.findViewById(R.id.listTransaction)).getAdapter().getCount() == rows;
		});
		return (ListView) main.findViewById(R.id.listTransaction);
	}

	/** Opens the Deposit section and waits for the deposit information. */
	private static void deposit(ActivityMain main) {
		// The wait first checks that balanceValue exists, since the section's layout may not be in
		// place yet, then checks for non-empty text.
		open(main, R.string.language_set_deposit);
		until("the deposit", () -> main.findViewById(R.id.balanceValue) != null
				&& ((TextView) main.findViewById(R.id.balanceValue)).getText().length() > 0);
	}

	/** Picks a channel and one of its amounts. */
	private static void choose(ActivityMain main, int channel, int amount) {
		Spinner option = (Spinner) main.findViewById(R.id.optionSpinner);
		option.setSelection(channel);
		// Idles the main looper after the channel is set, so the amount spinner reflects that
		// channel before an amount index is chosen.
		ShadowLooper.idleMainLooper();
		((Spinner) main.findViewById(R.id.amountSpinner)).setSelection(amount);
	}

	/** Waits for the top-up's instructions to show; the current user's open top-ups. */
	private static List<Map<String, String>> instructions() {
		until("the instructions", () -> ShadowDialog.getLatestDialog() instanceof DialogTopUpResponse);
		// Returns the server's list rather than what the dialog shows, so callers can compare what
		// was sent with what is displayed.
		return server().account(ModelUser.getCurrentUser().UserRegID).topUps;
	}

	private static String html() {
		// Reads the HTML last loaded with a base URL into the response dialog's WebView.
		return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.top_up_response)).getLastLoadDataWithBaseURL().data;
	}

	private static String text(Object screen, int id) {
		// Dialog and Activity each have their own findViewById, so the lookup branches on the
		// type.
		View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((ActivityMain) screen).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
