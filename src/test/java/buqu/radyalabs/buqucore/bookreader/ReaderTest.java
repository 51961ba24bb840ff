/*
 * Tests ActivityBookReading against the local book service. setUp registers a new account and
 * makes it the current user; save finds a book through the store search and stores it with its
 * part statuses, and open builds the reader from the stored book, as the shelves do. The tests
 * drive pages, thumbnails, go-to, bookmarks, contents, search, the detail panel, buying and
 * rating, and wait with until or stepUntil for answers handled on the main Looper. The field
 * reader keeps the controller of the last reader opened, so a test can pause, resume or destroy
 * it. Failures are made by pointing buqu.server.url at a closed port and restoring it in a finally
 * block.
 */
package buqu.radyalabs.buqucore.bookreader;

import static buqu.radyalabs.buqucore.TestSupport.call;
import static buqu.radyalabs.buqucore.TestSupport.closedPort;
import static buqu.radyalabs.buqucore.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.controller.bookreader.ActivityBookReading;
import buqu.radyalabs.buqucore.controller.bookreader.DialogBookReadingChooseParts;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookPurchaseStatus;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreBookListSearchResult;
import buqu.radyalabs.buqucore.dataservice.ApiReqUserRegistrationNew;
import buqu.radyalabs.buqucore.helper.BookManager;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.model.ModelBookMark;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The reader, opened as the shelves open it (a book saved from the store, with its parts), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	private Context c;
	private ModelDataApp app;
	/**
	 * The account each test acts as: setUp fills in its UserRegID from the registration answer and
	 * saves it.
	 */
	private ModelUser user = new ModelUser();
	/**
	 * Controller of the reader last built by open; each call to open replaces it.
	 */
	private ActivityController<ActivityBookReading> reader;

	@Before
	public void setUp() {
		// Starts the server if needed and sets buqu.server.url before any request is made.
		TestSupport.server();
		c = RuntimeEnvironment.getApplication();
		app = ModelDataApp.getSingleton(c);
		user.AppRegID = "A-reader";
		// System.nanoTime() in the e-mail gives each test a new account on the server that
		// outlives the test.
		call(new ApiReqUserRegistrationNew(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(), null,
				"reader" + System.nanoTime() + "@buqu.example", "x", "Rea", "0812", "Jl. Merdeka 1", "male", "1990-01-31", "Indonesia", "Jakarta") {
			// UserRegID on the right is the registration request's own field, filled from the
			// server's answer.
			@Override protected void onFinishRequest() { user.UserRegID = UserRegID; TestSupport.finished(); }
		});
		user.save();
		// Making the account current lets the reader and the models act for it.
		Constant.setCurrentUser(user);
	}

	@Test
	public void freePagesDownloadShowStayAndGoTo() {
		ModelBook book = save("The Spice Route Kitchen"); // not bought, FreePages "2-3"
		ActivityBookReading a = open(book);
		// Pager positions start at 0, so position 1 is page 2, inside the free pages; it is
		// downloaded and loaded into its WebView.
		until("page 2", () -> shown(a, 1).contains("Soto from Madura"));
		assertTrue(shown(a, 1).contains("<h3 style=\"color:#8d4b12\">Soups</h3>"));
		// Page 1 is not free, so its view shows text and shown falls back to that text.
		assertEquals("Not Available", shown(a, 0));
		RecyclerView strip = (RecyclerView) a.findViewById(R.id.thumbnail);
		// Only a downloaded page gets a thumbnail image; page 1 keeps none.
		until("thumbnail 2", () -> thumbnail(strip, 1).getDrawable() != null);
		assertEquals(null, thumbnail(strip, 0).getDrawable());
		strip.findViewHolderForAdapterPosition(1).itemView.performClick();
		// Tapping the second thumbnail moves to page 2 of the book's six.
		assertEquals("2 / 6", text(a.getWindow().getDecorView(), R.id.pageInfo));

		a.findViewById(R.id.pageInfo).performClick();
		Dialog goTo = ShadowDialog.getLatestDialog();
		((EditText) goTo.findViewById(R.id.page)).setText("7");
		// 7 is past the last page of six, so the dialog refuses it with a toast and the pager
		// stays where it is.
		goTo.findViewById(R.id.btnGoTo).performClick();
		assertEquals("Page number is not valid", ShadowToast.getTextOfLatestToast());
		((EditText) goTo.findViewById(R.id.page)).setText("3");
		goTo.findViewById(R.id.btnGoTo).performClick();
		// Page 3 is valid and lands on position 2.
		assertEquals(2, pager(a).getCurrentItem());
		until("page 3", () -> shown(a, 2).contains("Sayur asem"));
		// Page 4 lies outside the free pages 2-3.
		assertEquals("Not Available", shown(a, 3));

		// Each downloaded page is written into the book's directory as a file named by its number;
		// waiting for "3" means the reopen below finds it on the device.
		until("page 3 saved", () -> new File(BookManager.getBookDir(c, "B103"), "3").exists());
		// Destroying the first reader keeps it from handling anything while the second one is
		// opened.
		reader.pause().stop().destroy();
		ActivityBookReading again = open(book); // on page 3 again, read from the device
		until("page 3 again", () -> shown(again, 2).contains("Sayur asem"));
	}

	@Test
	public void downloadsGoOnWhenTheConnectionComesBack() throws Exception {
		ModelBook book = save("Belajar Pemrograman Java"); // not bought, FreePages "3": a page for each of the three downloads
		// The shadow lets the test remove the active network and put it back.
		ShadowConnectivityManager connection = shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The network in use is kept so the finally block can restore it.
		NetworkInfo network = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		String up = TestSupport.server().getUrl();
		// With no active network and the url on a closed port, every page download fails.
		connection.setActiveNetworkInfo(null);
		System.setProperty("buqu.server.url", closedPort());
		ActivityBookReading a;
		try {
			a = open(book);
			until("offline notice", () -> a.getString(R.string.language_set_notif_failed_to_load_page).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			Thread.sleep(500); // the other two fail as fast on the closed port
			// Handles those failures on the main Looper while still offline.
			ShadowLooper.idleMainLooper();
		} finally {
			System.setProperty("buqu.server.url", up);
			// Both are restored even when a wait fails, so the tests that follow run online.
			connection.setActiveNetworkInfo(network);
		}
		// The test expects pausing and resuming the reader to start the failed downloads again;
		// page 1 then loads.
		reader.pause().resume(); // back in the reader, online
		until("page 1", () -> shown(a, 0).contains("Program pertama kita"));
	}

	@Test
	public void bookmarkAddListRenameDeleteAndJump() {
		ModelBook book = save("Senja di Pelabuhan");
		// A bookmark on page 1 saved before opening, so the reader starts with the button
		// selected.
		new ModelBookMark("B101", "Start", "1", "1-1-2020").save();
		ActivityBookReading a = open(book);
		View mark = a.findViewById(R.id.bookmarkBtn);
		assertTrue(mark.isSelected()); // the first page is bookmarked: a tap removes it
		mark.performClick();
		assertFalse(mark.isSelected());
		// Removing the bookmark in the reader deletes it from storage too.
		assertEquals(0, ModelBookMark.getBookMarkByBookID("B101").size());
		addBookmark(mark, "Harbour");
		assertTrue(mark.isSelected());
		// The second bookmark goes on page 2.
		pager(a).setCurrentItem(1);
		addBookmark(mark, "Lanterns");

		menu(a, R.id.action_bookmark);
		ViewGroup list = (ViewGroup) a.findViewById(R.id.listBookmark);
		assertEquals(2, list.getChildCount());
		// Rows follow the order the bookmarks were added, so row 1 is the one on page 2.
		assertEquals("Page 2", text(list.getChildAt(1), R.id.pageLink));
		View first = list.getChildAt(0);
		View detail = first.findViewById(R.id.containerDetail);
		// Down at x 250 and up at x 20 is a 230 pixel move to the left, which the row takes as a
		// swipe that shows its buttons.
		detail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 20, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 25, 0)); // swiped to the left
		assertEquals(View.VISIBLE, first.findViewById(R.id.containerButton).getVisibility());
		// Deleting Harbour leaves Lanterns as row 0.
		first.findViewById(R.id.deleteBtn).performClick();
		View row = list.getChildAt(0);
		assertEquals("Lanterns", text(row, R.id.bookmarkName));
		row.findViewById(R.id.editBtn).performClick(); // after a delete: renames this one
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.addName)).setText("Evening lanterns");
		edit.findViewById(R.id.btnChange).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Evening lanterns", text(row, R.id.bookmarkName));
		// The new name is saved as well as shown.
		assertEquals("Evening lanterns", ModelBookMark.getBookMarkByBookID("B101").get(0).BookMarkName);
		// Moving to page 5 first shows that tapping the bookmark's image really jumps back, to
		// position 1.
		pager(a).setCurrentItem(4);
		row.findViewById(R.id.image).performClick();
		assertEquals(1, pager(a).getCurrentItem());
	}

	@Test
	public void tableOfContentsAndSearch() {
		ActivityBookReading a = open(save("Senja di Pelabuhan"));
		menu(a, R.id.action_toc);
		ViewGroup toc = (ViewGroup) a.findViewById(R.id.listGroupTOC);
		// The contents arrive from the server, so the list is empty at first.
		until("contents", () -> toc.getChildCount() > 0);
		View chapter = toc.getChildAt(toc.getChildCount() - 1); // the last chapter
		assertEquals("Pasang sore", text(chapter, R.id.groupName));
		// The last chapter starts on page 6, which is pager position 5.
		assertEquals("6", text(chapter, R.id.pageLink));
		chapter.performClick();
		assertEquals(5, pager(a).getCurrentItem());
		// The loaded contents are also stored in the saved book.
		assertTrue(ModelBook.getBookById(user.UserRegID, "P1", "B101").TOC.contains("Angin Barat"));

		menu(a, R.id.action_search);
		View panel = a.findViewById(R.id.right_fragment);
		GridView grid = (GridView) panel.findViewById(R.id.grid_search_text_result);
		search(panel, "Lanterns");
		// The test expects two results in the grid; the first is on page 2 with one match.
		until("search result", () -> grid.getAdapter().getCount() == 2);
		View found = grid.getAdapter().getView(0, null, grid);
		assertEquals("Page 2", text(found, R.id.onPage));
		assertEquals("Found: 1", text(found, R.id.occurance));
		// Tapping a result moves the pager to that result's page.
		grid.performItemClick(found, 0, 0);
		assertEquals(1, pager(a).getCurrentItem());
		search(panel, "zebra");
		// A word with no match empties the grid once the Looper has run.
		ShadowLooper.idleMainLooper();
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void storedContentsAndIndexThatDoNotParseShowAFailure() {
		ModelBook book = save("Senja di Pelabuhan");
		book.TOC = "<TOC StartingTOCPageIndex=\"1\"><GroupChapter"; // contents and index cut short
		book.TextIndex = "<Semantic><BkTkn";
		// Saved because open reads the book back from storage, so the reader gets the cut-short
		// text.
		book.save();
		ActivityBookReading a = open(book);
		menu(a, R.id.action_toc);
		// Contents that don't parse give a toast and an empty list.
		assertEquals(a.getString(R.string.language_set_notif_failed_to_load_toc), String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.listGroupTOC)).getChildCount());

		menu(a, R.id.action_search);
		search(a.findViewById(R.id.right_fragment), "Lanterns");
		assertEquals(a.getString(R.string.language_set_notif_failed_to_search_text), String.valueOf(ShadowToast.getTextOfLatestToast()));
		// A failed search leaves no progress dialog behind.
		assertFalse(TestSupport.progressShowing());
	}

	@Test
	public void leavingTheReaderWhilePanelsLoad() {
		ModelBook book = save("Senja di Pelabuhan");
		open(book);
		// panel runs only the fragment transaction, so the requests for rating and cover are still
		// waiting when the reader is destroyed.
		View detail = panel(reader.get(), R.id.action_book_detail); // rating and cover asked for
		reader.pause().stop().destroy();
		// The answers still reach the detached panel's views after the reader is gone.
		until("rating", () -> detail.findViewById(R.id.avgRateUser).getVisibility() == View.VISIBLE);
		until("cover", () -> ((ImageView) detail.findViewById(R.id.cover)).getDrawable() != null);

		open(book);
		panel(reader.get(), R.id.action_toc); // contents asked for
		reader.pause().stop().destroy();
		// The contents answer is still stored in the saved book after the reader is gone.
		until("contents saved", () -> ModelBook.getBookById(user.UserRegID, "P1", "B101").TOC.contains("Angin Barat"));
	}

	@Test
	public void detailBuyPartsThenReadThemAndRate() {
		ModelBook book = save("Senja di Pelabuhan");
		ActivityBookReading a = open(book); // not bought, FreePages "2"
		menu(a, R.id.action_book_detail);
		View detail = a.findViewById(R.id.right_fragment);
		assertEquals("Senja di Pelabuhan", text(detail, R.id.title));
		// The price exactly as the panel formats it.
		assertEquals(" : IDR 40.500", text(detail, R.id.price));
		until("rating", () -> text(detail, R.id.avgRateUser).equals("0 (0 users)"));
		// The rate button stays hidden until a part is bought; after the buy below it is tapped.
		assertEquals(View.GONE, detail.findViewById(R.id.rateBtn).getVisibility());

		// With a deposit of 0 the server refuses the buy, and the toast quotes the short deposit.
		assertEquals("Current deposit: Rp.0", buyChapter(detail, 2));
		until("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("deposit (Rp0) is short"));

		// Adds 20000 to the account on the server, shown next time as Rp.20.000.
		TestSupport.server().credit(user.UserRegID, 20000);
		assertEquals("Current deposit: Rp.20.000", buyChapter(detail, 2));
		// A successful buy starts ActivityMain; peek waits without taking the intent, so the next
		// line can still read it.
		until("restart", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ActivityMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Partial", ModelBook.getBookById(user.UserRegID, "P1", "B101").PurchaseStatus);
		// Part index 2 is marked bought with "1", and the book becomes Partial.
		assertEquals("1", ModelPartStatus.getPart("B101").get(2).PurchaseStatus);

		reader.pause().stop().destroy();
		ActivityBookReading again = open(book); // chapter 2 bought: pages 3-4
		// Position 3 is page 4, bought with chapter 2; position 4, page 5, still is not.
		pager(again).setCurrentItem(3);
		until("bought page 4", () -> shown(again, 3).contains("mends nets"));
		pager(again).setCurrentItem(4);
		assertEquals("Not Available", shown(again, 4));

		menu(again, R.id.action_book_detail);
		again.findViewById(R.id.rateBtn).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) rate.findViewById(R.id.commentField)).setText("Calm and sad");
		rate.findViewById(R.id.btn_rate).performClick();
		until("rated", () -> "4 stars given".equals(ShadowToast.getTextOfLatestToast()));
		// The server stored the rating's comment for the book.
		assertEquals("Calm and sad", TestSupport.server().account(user.UserRegID).ratings.get("B101").get("Comment"));
	}

	@Test
	public void aFailedBuyShowsThePartsAgain() throws IOException {
		ActivityBookReading a = open(save("Senja di Pelabuhan"));
		// Credits the account so the buys below are not refused for lack of deposit.
		TestSupport.server().credit(user.UserRegID, 40000);
		menu(a, R.id.action_book_detail);
		View detail = a.findViewById(R.id.right_fragment);
		Dialog parts = parts(detail);
		String up = TestSupport.server().getUrl();
		String down = closedPort();
		try {
			buy(parts, 1, down); // the buy itself fails: the parts come back
			failed(parts, R.string.language_set_notif_failed_to_buy_book, true);
			buy(parts, 1, up); // bought, then registering it in the collection fails: the parts stay closed
			// Stops right after the task that stores Partial, so the request that follows is sent
			// only once the url below points at the closed port.
			stepUntil("purchase status asked", () -> "Partial".equals(ModelBook.getBookById(user.UserRegID, "P1", "B101").PurchaseStatus));
			System.setProperty("buqu.server.url", down);
			failed(parts, R.string.language_set_notif_failed_to_buy_book, false);
			System.setProperty("buqu.server.url", up);
			// The parts dialog stayed closed after that failure, so it is opened again.
			parts = parts(detail);
			// The buy goes to the live server, then the url is switched so the purchase status
			// request that follows fails.
			buy(parts, 2, up); // bought, then asking for the purchase status fails: the parts come back
			System.setProperty("buqu.server.url", down);
			failed(parts, R.string.language_set_notif_failed_to_load_book_info, true);
		} finally {
			System.setProperty("buqu.server.url", up);
		}
		// The server recorded both chapters as bought, even though the app reported failures.
		assertEquals("[1, 2]", TestSupport.server().account(user.UserRegID).parts.get("B101").toString());
	}

	/** Takes the book from the store and saves it with its parts, as the shelves do. */
	private ModelBook save(String title) {
		// An array so the anonymous request's onFinishRequest can set the book.
		ModelBook[] book = new ModelBook[1];
		// The store search is by title and onFinishRequest takes its first result, so the title
		// must put the wanted book first.
		call(new ApiReqBookStoreBookListSearchResult(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(), user.AppRegID,
				user.UserRegID, "Keywords", title, "", "", "", "20", "1", "asc", "") {
			@Override protected void onFinishRequest() { book[0] = books.get(0); TestSupport.finished(); }
		});
		// Tied to the test account before saving, so getBookById with user.UserRegID finds it.
		book[0].AppRegID = user.AppRegID;
		book[0].UserRegID = user.UserRegID;
		book[0].BookShelfPos = System.currentTimeMillis();
		book[0].save();
		// The purchase status answer lists the book's parts; each gets the book id in PartOf
		// before it is saved, which is how ModelPartStatus.getPart finds them.
		call(new ApiReqBookPurchaseStatus(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(), user.AppRegID, user.UserRegID,
				book[0].PublisherID, book[0].BookID) {
			@Override protected void onFinishRequest() {
				for (ModelPartStatus part : partList) {
					part.PartOf = book[0].BookID;
					part.save();
				}
				TestSupport.finished();
			}
		});
		return book[0];
	}

	/** Opens the reader on the book as saved, as the shelves do. */
	private ActivityBookReading open(ModelBook book) {
		// The extra carries the book read back from storage, not the object passed in, so changes
		// saved since then reach the reader.
		reader = Robolectric.buildActivity(ActivityBookReading.class, new Intent(c, ActivityBookReading.class)
				.putExtra("prefix_model_book", ModelBook.getBookById(user.UserRegID, book.PublisherID, book.BookID))).setup();
		// Runs the tasks that were posted while the reader was being set up.
		ShadowLooper.idleMainLooper();
		return reader.get();
	}

	/** Taps the action bar's item. */
	private static void menu(ActivityBookReading a, int id) {
		a.getWindow().getDecorView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static ViewPager pager(ActivityBookReading a) { return (ViewPager) a.findViewById(R.id.pager); }

	/** What the page view at this position shows: the HTML its WebView loaded, else its text. */
	private static String shown(ActivityBookReading a, int position) {
		// instantiateItem hands back the fragment for that position, whose view is then searched.
		View page = ((Fragment) pager(a).getAdapter().instantiateItem(pager(a), position)).getView();
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
		// A page whose WebView loaded nothing shows text instead, such as "Not Available".
		return data != null ? data.data : text(page, R.id.text);
	}

	private static ImageView thumbnail(RecyclerView strip, int position) {
		return (ImageView) strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
	}

	private static void addBookmark(View mark, String name) {
		// On a page without a bookmark the tap opens the dialog that names a new one.
		mark.performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.addName)).setText(name);
		add.findViewById(R.id.btnAdd).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void search(View panel, String word) {
		((EditText) panel.findViewById(R.id.keyword)).setText(word);
		// Nothing is idled here; callers wait or idle as they need.
		panel.findViewById(R.id.btn_search).performClick();
	}

	/** Buy, in the reader's detail panel, then the chapter's buy button and Yes; gives the deposit the parts dialog showed. */
	private static String buyChapter(View detail, int chapter) {
		Dialog dialog = parts(detail);
		// The deposit is read before buying, as the dialog showed it.
		String deposit = text(dialog.getWindow().getDecorView(), R.id.currentDeposit);
		buy(dialog, chapter, TestSupport.server().getUrl());
		return deposit;
	}

	/** Buy, in the reader's detail panel: the parts dialog, once it shows. */
	private static Dialog parts(View detail) {
		detail.findViewById(R.id.buy).performClick();
		// isShowing matters because after a failure the same dialog can be the latest one while
		// hidden.
		until("parts", () -> ShadowDialog.getLatestDialog() instanceof DialogBookReadingChooseParts
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The chapter's buy button in the parts dialog, then Yes: the buy is sent to the book service at url, its answer not yet taken. */
	private static void buy(Dialog parts, int chapter, String url) {
		((ViewGroup) parts.findViewById(R.id.listParts)).getChildAt(2 * chapter).findViewById(R.id.btn_buy).performClick(); // rows and lines
		// The url is set after the chapter is chosen and before Yes, so the buy and every request
		// after it go to url.
		System.setProperty("buqu.server.url", url);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// stepUntil stops as soon as the progress dialog shows, before any answer is handled, so a
		// caller can still switch the url.
		stepUntil("buy sent", TestSupport::progressShowing); // Yes is handled on the main Looper
	}

	/** Waits for the failure notice given, with no progress dialog left and the parts dialog shown again or not. */
	private static void failed(Dialog parts, int notice, boolean partsShown) {
		until("failure shown", () -> parts.getContext().getString(notice).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
				&& !TestSupport.progressShowing());
		// Shown counts only when the dialog is showing and its window's view is visible as well.
		assertEquals(partsShown, parts.isShowing() && parts.getWindow().getDecorView().getVisibility() == View.VISIBLE);
		// Clearing the toast keeps a later call from matching this notice again.
		ShadowToast.reset();
	}

	/** Runs the main Looper one task at a time until the condition holds, so nothing after that task has run. */
	private static void stepUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no " + what + " within 10 s");
				}
				// When the Looper is idle it sleeps so answers from the server can be posted;
				// otherwise it runs a single task and checks the condition after each one.
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(10);
				} else {
					shadowOf(Looper.getMainLooper()).runOneTask();
				}
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the action bar's item and makes only the panel change, so no answer has arrived yet: the panel. */
	private static View panel(ActivityBookReading a, int id) {
		a.getWindow().getDecorView().findViewById(id).performClick();
		// Running only the pending transactions shows the panel without running other Looper
		// tasks, so no answer has been handled yet.
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentById(R.id.right_fragment).getView();
	}

	private static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }
}
