/*
 * Drives the store screens under Robolectric: a signed-in account opens the Store section, and the
 * tests browse the front store and catalog tabs, open a category, search, view a book's detail,
 * take a free book and buy priced ones, checking both the screens and the account state that
 * TestSupport.server() exposes. Requests run asynchronously, so each check on loaded data waits
 * with until, and settle adds a fixed pause where the check is that nothing more arrives. Failure
 * cases replace the system properties so that, from a chosen request on, the app's server URL
 * names a closed port; online() puts the saved properties back, both inside failFrom and after
 * each test.
 */
package buqu.radyalabs.buqucore.store;

import static buqu.radyalabs.buqucore.TestSupport.next;
import static buqu.radyalabs.buqucore.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.controller.store.ActivityCategory;
import buqu.radyalabs.buqucore.controller.store.ActivitySearch;
import buqu.radyalabs.buqucore.controller.store.ActivityStoreBookDetail;
import buqu.radyalabs.buqucore.controller.store.AdapterBookCategoryItemRecycler;
import buqu.radyalabs.buqucore.controller.store.DialogChooseParts;
import buqu.radyalabs.buqucore.controller.store.DialogChooseShelf;
import buqu.radyalabs.buqucore.controller.store.DialogShowRate;
import buqu.radyalabs.buqucore.controller.store.FragmentCatalog;
import buqu.radyalabs.buqucore.controller.store.FragmentFrontStore;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookReadingSetRating;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStorePickBookRegisterToCollection;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import java.io.IOException;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BookService;

/** The Store section of ActivityMain against the stand-in: browsing, a category, a book's detail, search, taking and buying. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void frontStoreRowsAndCatalogTabsWithTheirSubCategories() throws IOException {
		ActivityMain main = store("store-browse@buqu.example");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.categoryTab);
		// Frontstore, then the catalog tabs holding books: Fiction, Non-fiction, Education (Comics has none)
		assertEquals(4, tabs.getChildCount());
		// Child 0 is the front store tab, so the first catalog tab sits at index 1 while its page
		// has catalog index 0.
		assertEquals("Fiction", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertTrue(tabs.getChildAt(1).isSelected());
		View fiction = catalogPage(main, 0);
		AbsListView subCategories = (AbsListView) fiction.findViewById(R.id.list_category);
		RecyclerView books = (RecyclerView) fiction.findViewById(R.id.list_book);
		assertEquals(2, subCategories.getAdapter().getCount()); // Novels, Children's stories (Poetry has none)
		// Books come in pages: the test waits for the three of the first sub-category, then
		// settles so any request for a further page can finish, and checks that it added nothing.
		until("the novels", () -> books.getChildCount() == 3);
		settle();
		assertEquals(3, books.getAdapter().getItemCount()); // the next page, past the end, adds nothing
		// Position 1 selects the second sub-category.
		subCategories.performItemClick(null, 1, 1);
		until("the children's stories", () -> books.getAdapter().getItemCount() == 1);
		assertEquals("Children's stories", text(fiction, R.id.category));
		// a category whose books do not come leaves no old book to tap
		ShadowToast.reset();
		// failFrom(1) sends the very next request to a closed port, so loading the first
		// sub-category fails.
		failFrom(1);
		subCategories.performItemClick(null, 0, 0);
		until("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.language_set_notif_failed_to_load_catalog), ShadowToast.getTextOfLatestToast().toString());
		until("the old books gone", () -> books.getChildCount() == 0);
		// Restores the properties before leaving the section, so later requests reach the service
		// again.
		online();
		// the store's pages leave with it
		TestSupport.open(main, R.string.language_set_my_books);
		// After switching to My books, neither a front store nor a catalog fragment is left in the
		// activity's fragment manager.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			assertFalse(fragment instanceof FragmentFrontStore || fragment instanceof FragmentCatalog);
		}
	}

	@Test
	public void theStoreStaysThroughARotation() {
		store("store-rotate@buqu.example");
		// A second ActivityMain is built for the same signed-in account; recreate() destroys and
		// rebuilds it as a configuration change would.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		TestSupport.open(controller.get(), R.string.language_set_store);
		until("the store's tabs", () -> ((ViewGroup) controller.get().findViewById(R.id.categoryTab)).getChildCount() == 4);
		ActivityMain main = controller.recreate().get();
		until("the store's tabs again", () -> ((ViewGroup) main.findViewById(R.id.categoryTab)).getChildCount() == 4);
		settle();
		// After recreation the tabs load again and the title still names the store, so the chosen
		// section survived.
		assertEquals(main.getString(R.string.language_set_store), main.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void moreShowsTheWholeCategoryPagedAndABookOpensItsDetail() {
		ActivityMain main = store("store-more@buqu.example");
		// Taps More on the front store row captioned New releases, which starts ActivityCategory
		// for that category.
		row(main, "New releases").findViewById(R.id.more).performClick();
		ActivityCategory category = (ActivityCategory) next();
		assertEquals("New releases", category.getTitle().toString());
		RecyclerView books = (RecyclerView) category.findViewById(R.id.list_book);
		until("the category's books", () -> books.getAdapter().getItemCount() == 4);
		// Scrolling to the last item asks for the next page; settle lets that request finish, and
		// the count stays at four since the category holds no more.
		books.scrollToPosition(3);
		settle();
		assertEquals(4, books.getAdapter().getItemCount()); // the page past the end adds nothing
		// Tapping the first book opens its detail, whose title is then checked.
		books.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals("Belajar Pemrograman Java", text(next(), R.id.title));
	}

	@Test
	public void searchListsTheMatchesOrNone() {
		ActivityMain main = store("store-search@buqu.example");
		ActivitySearch search = search(main, "santoso");
		ListView results = (ListView) search.findViewById(R.id.list_result);
		assertEquals(3, results.getAdapter().getCount()); // the books of Budi Santoso
		for (int i = 0; i < 3; i++) { // a book's two authors are separated by a comma
			// The book is found by its ID rather than by position, and its row is built through
			// the adapter to read the author line.
			if (((ModelBook) results.getAdapter().getItem(i)).BookID.equals("B105")) {
				View row = results.getAdapter().getView(i, null, results);
				assertEquals("Budi Santoso, Rina Hartono", ((TextView) row.findViewById(R.id.author)).getText().toString());
			}
		}
		// The empty notice is hidden while there are results and becomes visible once a search
		// finds none.
		assertEquals(View.GONE, search.findViewById(R.id.notifEmpty).getVisibility());
		type(search, R.id.keywords, "zzzz");
		search.findViewById(R.id.btnSearch).performClick();
		until("no results", () -> results.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.notifEmpty).getVisibility());
	}

	@Test
	public void aFreeBookGoesOnAShelfAndItsDetailShowsRatingCommentsAndRelatedBooks() {
		ActivityMain main = store("store-free@buqu.example");
		ModelUser user = ModelUser.getCurrentUser();
		// A shelf placed far later than the default one (positions are milliseconds; the gap overflows an int)
		ModelBookShelf later = new ModelBookShelf();
		later.BookShelfName = "Later";
		// The gap of 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so narrowed to int
		// it would read as -1,294,967,296 and place this shelf before the default one.
		later.BookShelfPosition = ActivityMain.getListShelf().get(0).BookShelfPosition + 3000000000L;
		later.save();
		// Added to the activity's shelf list as well as to the database, so the shelf chooser
		// offers it.
		ActivityMain.getListShelf().add(later);
		// Both requests run to the end before any screen step: one puts B107 into this account's
		// collection, the other gives B104 a four-star rating with a comment that the detail shows
		// later.
		TestSupport.call(new ApiReqBookStorePickBookRegisterToCollection(main, app().getServiceID(), app().getAppVersion(), app().getSignOwner(),
				user.AppRegID, user.UserRegID, "P1", "B107") {
			@Override
			protected void onFinishRequest() {
				TestSupport.finished();
			}
		});
		TestSupport.call(new ApiReqBookReadingSetRating(main, app().getServiceID(), app().getAppVersion(), app().getSignOwner(),
				user.AppRegID, user.UserRegID, "P2", "B104", "4", "Handy on the street") {
			@Override
			protected void onFinishRequest() {
				TestSupport.finished();
			}
		});

		ActivityStoreBookDetail detail = book(main, "Jakarta Street Food");
		assertEquals(main.getString(R.string.language_set_free_book), text(detail, R.id.buy));
		// A free book's button reads as free, and tapping it leads to the shelf chooser.
		detail.findViewById(R.id.buy).performClick();
		until("the shelf chooser", () -> ShadowDialog.getLatestDialog() instanceof DialogChooseShelf);
		RecyclerView shelves = list(ShadowDialog.getLatestDialog(), R.id.listItem);
		// The default shelf is listed first, ahead of the later one whose position is larger.
		assertEquals(main.getString(R.string.language_set_default_shelf), text(shelves.getChildAt(0), R.id.shelfName));
		// Choosing the first shelf saves the book locally under this user, P2 and B104 with status
		// picked, stores its synopsis and one part status, and adds it to the account's collection
		// on the service.
		shelves.getChildAt(0).performClick();
		ModelBook saved = ModelBook.getBookById(user.UserRegID, "P2", "B104");
		assertEquals(ActivityMain.getListShelf().get(0).getId().longValue(), saved.BookShelfID);
		assertEquals("picked", saved.PurchaseStatus);
		assertTrue(saved.synopsis.contains("Jakarta"));
		assertEquals(1, ModelPartStatus.getPart("B104").size());
		assertTrue(TestSupport.server().account(user.UserRegID).collection.containsKey("B104"));

		detail = (ActivityStoreBookDetail) next(); // the detail starts again, the book now taken
		assertEquals(View.GONE, detail.findViewById(R.id.buy).getVisibility());
		RecyclerView authorAlsoWrote = (RecyclerView) detail.findViewById(R.id.listAuthorAlsoWrote);
		RecyclerView readerAlsoRead = (RecyclerView) detail.findViewById(R.id.listReaderAlsoRead);
		TextView rating = (TextView) detail.findViewById(R.id.avgRateUser);
		// The related lists and the rating load through separate requests, so all three are
		// awaited together.
		until("the related books and the rating", () -> authorAlsoWrote.getAdapter().getItemCount() == 2
				&& readerAlsoRead.findViewHolderForAdapterPosition(0) != null && rating.getText().length() > 0);
		assertTrue(text(detail, R.id.synopsis_content).contains("carts and stalls"));
		// The single rating given above yields an average of 4.0 from a count of 1.
		assertTrue(rating.getText().toString().startsWith("4.0 (1 "));
		rating.performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof DialogShowRate);
		// The dialog's four-star count shows one, and the first row of its comment list holds the
		// comment sent with the rating; list() lays the rows out so getChildAt finds them.
		assertEquals(" : 1", text(rate.getWindow().getDecorView(), R.id.fourStarCount));
		assertEquals("Handy on the street", text(list(rate, R.id.listComment).getChildAt(0), R.id.commentValue));
		// a related book opens its own detail
		String related = ((AdapterBookCategoryItemRecycler) readerAlsoRead.getAdapter()).getListBook().get(0).BookTitle;
		readerAlsoRead.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(related, text(next(), R.id.title));
	}

	@Test
	public void aPricedBookIsRefusedWhileTheDepositIsShortThenBoughtAndShelved() {
		ActivityMain main = store("store-buy@buqu.example");
		ModelUser user = ModelUser.getCurrentUser();
		ActivityStoreBookDetail detail = book(main, "Mindful Mornings");
		buyWhole(detail);
		until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your deposit (Rp0) is short of the price of Mindful Mornings (Rp32.000): please top up your deposit",
				ShadowToast.getTextOfLatestToast().toString());
		// After the refusal the progress indicator is gone and no local row was saved for the
		// book.
		assertFalse(TestSupport.progressShowing());
		assertNull(ModelBook.getBookById(user.UserRegID, "P1", "B110"));

		// 50,000 is credited; buying the book at 32,000 leaves 50,000 - 32,000 = 18,000, checked
		// below.
		TestSupport.server().credit(user.UserRegID, 50000);
		buyWhole(detail);
		until("the shelf chooser", () -> ShadowDialog.getLatestDialog() instanceof DialogChooseShelf);
		assertFalse(TestSupport.progressShowing());
		list(ShadowDialog.getLatestDialog(), R.id.listItem).getChildAt(0).performClick();
		assertEquals("Purchased", ModelBook.getBookById(user.UserRegID, "P1", "B110").PurchaseStatus);
		// Each part of the bought book is marked with purchase status 1.
		for (ModelPartStatus part : ModelPartStatus.getPart("B110")) {
			assertEquals("1", part.PurchaseStatus);
		}
		BookService.Account account = TestSupport.server().account(user.UserRegID);
		assertEquals(18000, account.deposit);
		// The service records the whole book as the part named Complete.
		assertTrue(account.parts.get("B110").contains("Complete"));
		assertEquals(View.GONE, next().findViewById(R.id.buy).getVisibility());
	}

	@Test
	public void aPurchaseWhoseRequestFailsShowsTheFailureAndWhatCanBeDoneNext() throws IOException {
		ActivityMain main = store("store-cut-off@buqu.example");
		ModelUser user = ModelUser.getCurrentUser();
		TestSupport.server().credit(user.UserRegID, 50000);
		ActivityStoreBookDetail detail = book(main, "Fables for Little Readers");
		detail.findViewById(R.id.buy).performClick();
		until("the parts", () -> ShadowDialog.getLatestDialog() instanceof DialogChooseParts);
		Dialog parts = ShadowDialog.getLatestDialog();
		BookService.Account account = TestSupport.server().account(user.UserRegID);

		// the purchase does not reach the service: the parts come back
		failFrom(1);
		confirm(parts, 1);
		until("the parts again", parts::isShowing);
		assertEquals(main.getString(R.string.language_set_notif_failed_to_buy_book), ShadowToast.getTextOfLatestToast().toString());
		assertFalse(TestSupport.progressShowing());
		assertNull(account.parts.get("B108"));

		// the chapter is bought but its purchase status does not come: the parts come back
		failFrom(2);
		confirm(parts, 1);
		until("the parts again", parts::isShowing);
		assertEquals(main.getString(R.string.language_set_notif_failed_to_load_book_info), ShadowToast.getTextOfLatestToast().toString());
		assertFalse(TestSupport.progressShowing());
		assertTrue(account.parts.get("B108").contains("1"));

		// the other chapter is bought but taking the book into the collection fails: the shelves stay to pick from
		failFrom(3);
		confirm(parts, 2);
		until("the shelf chooser", () -> ShadowDialog.getLatestDialog() instanceof DialogChooseShelf && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.language_set_notif_failed_to_buy_book), ShadowToast.getTextOfLatestToast().toString());
		assertFalse(TestSupport.progressShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(account.parts.get("B108").contains("2"));
	}

	/**
	 * A new install whose account is registered on the stand-in and logged in: ActivityMain with its Store section
	 * shown and the front store loaded.
	 */
	private static ActivityMain store(String email) {
		ActivityMain main = TestSupport.signIn(email);
		TestSupport.open(main, R.string.language_set_store);
		// The front store counts as loaded once its RecyclerView exists and has at least one row.
		until("the front store", () -> main.findViewById(android.R.id.list) != null
				&& ((RecyclerView) main.findViewById(android.R.id.list)).getChildCount() > 0);
		return main;
	}

	private static ModelDataApp app() {
		// The app singleton is taken from the Robolectric application, since the static helpers
		// hold no activity.
		return ModelDataApp.getSingleton(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** The front store row with this caption. */
	private static View row(ActivityMain main, String caption) {
		RecyclerView rows = (RecyclerView) main.findViewById(android.R.id.list);
		// Only children that exist in the RecyclerView are searched, so the row must be laid out;
		// otherwise the AssertionError names the missing caption.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (caption.equals(text(rows.getChildAt(i), R.id.category))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + caption);
	}

	/** The view of the catalog tab's page (FragmentCatalog) for the tab's index among the catalog tabs. */
	private static View catalogPage(ActivityMain main, int parentPosition) {
		// Catalog pages are child fragments of the fragment in content_frame, each told its index
		// through the parentPosition argument.
		for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
			if (fragment instanceof FragmentCatalog && fragment.getArguments().getInt("parentPosition") == parentPosition) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no catalog page " + parentPosition);
	}

	/** The search screen, opened from the Store's action, with the results for the keywords. */
	private static ActivitySearch search(ActivityMain main, String keywords) {
		// clickMenuItem returns false when the search item cannot be clicked, which fails the test
		// here.
		assertTrue(shadowOf(main).clickMenuItem(R.id.store_search));
		ActivitySearch search = (ActivitySearch) next();
		type(search, R.id.keywords, keywords);
		search.findViewById(R.id.btnSearch).performClick();
		ListView results = (ListView) search.findViewById(R.id.list_result);
		// Waits only for a non-empty result, so this helper fits keywords that match at least one
		// book.
		until("results", () -> results.getAdapter().getCount() > 0);
		return search;
	}

	/** The detail of the first book found by the title. */
	private static ActivityStoreBookDetail book(ActivityMain main, String title) {
		ListView results = (ListView) search(main, title).findViewById(R.id.list_result);
		// Position 0 is the first result, and its click starts the book's detail.
		results.performItemClick(null, 0, 0);
		return (ActivityStoreBookDetail) next();
	}

	/** Buy, then the whole book's BUY in the parts dialog, then Yes. */
	private static void buyWhole(ActivityStoreBookDetail detail) {
		ShadowToast.reset();
		detail.findViewById(R.id.buy).performClick();
		until("the parts", () -> ShadowDialog.getLatestDialog() instanceof DialogChooseParts);
		ViewGroup parts = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.listParts);
		// Child 0 of the parts list is the whole-book row; its BUY opens a confirmation alert
		// answered below with the positive button.
		parts.getChildAt(0).findViewById(R.id.btn_buy).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The part's (0: the whole book) BUY in the parts dialog, then Yes; the toasts shown before are forgotten. */
	private static void confirm(Dialog parts, int part) {
		ShadowToast.reset();
		ViewGroup rows = (ViewGroup) parts.findViewById(R.id.listParts);
		// Rows alternate with separators, so part p is child 2p: part 1 is child 2 and part 2 is
		// child 4.
		rows.getChildAt(2 * part).findViewById(R.id.btn_buy).performClick(); // a separator between rows
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The system properties as the tests have them, while failFrom has put others in their place. */
	private Properties online;

	/** From the app's n-th request on (1: its next one), buqu.server.url names a closed port, until online(). */
	private void failFrom(final int n) throws IOException {
		final String closed = TestSupport.closedPort();
		// Restoring first means a second failFrom call wraps the saved properties, not the wrapper
		// from an earlier call.
		online();
		online = System.getProperties();
		// The new Properties takes the old ones as its defaults, so every key other than the
		// server URL reads as before.
		System.setProperties(new Properties(online) {
			private int requests;

			@Override
			public String getProperty(String key) {
				// Only reads of the URL key are counted: with n = 2 the first read still gives the
				// configured URL, and the second and every later read give the closed port.
				return key.equals("buqu.server.url") && ++requests >= n ? closed : super.getProperty(key);
			}
		});
	}

	@After
	public void online() {
		// Does nothing when no failure is set, so it can run after every test and at the start of
		// each failFrom.
		if (online != null) {
			System.setProperties(online);
			online = null;
		}
	}

	/** A dialog's RecyclerView, laid out so its rows exist. */
	private static RecyclerView list(Dialog dialog, int id) {
		RecyclerView list = (RecyclerView) dialog.findViewById(id);
		// A dialog's RecyclerView may not have been laid out yet; measuring it and laying it out
		// at 480 by 800 creates its child rows so getChildAt finds them.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Lets the requests started by the last step run out. */
	private static void settle() {
		// A condition that depends only on the clock makes until keep polling for at least 500 ms,
		// letting requests started just before finish.
		long end = System.currentTimeMillis() + 500;
		until("a pause", () -> System.currentTimeMillis() > end);
	}

	private static String text(Activity activity, int id) {
		// Looks through the window's decor view, which holds every view the activity shows.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
