/*
 * Drives the store and purchase requests against the local test service, registering a fresh
 * account for each scenario and asserting on the fields each request parses from its reply. setUp
 * reads the service ID, app version and sign owner from ModelDataApp before every test, and every
 * helper passes them as the three arguments after the Context. Each request is an anonymous
 * subclass whose onFinishRequest reports to TestSupport.finished, and TestSupport.call hands the
 * request back so its fields can be read. Within a test, later checks depend on earlier calls,
 * because ratings, deposits and purchases stay recorded on the server for that account.
 */
package buqu.radyalabs.buqucore.dataservice;

import static buqu.radyalabs.buqucore.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's and buying's requests against the stand-in, built as the store screens and the reader build them. */
@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {

	/**
	 * Filled in setUp before each test. S, V and O hold getServiceID, getAppVersion and
	 * getSignOwner, and are passed unchanged to every request constructor.
	 */
	private Context c;
	private String S, V, O;

	@Before
	public void setUp() {
		TestSupport.server();
		c = RuntimeEnvironment.getApplication();
		// Reading the identifiers once here keeps them identical across every request in the test.
		ModelDataApp app = ModelDataApp.getSingleton(c);
		S = app.getServiceID();
		V = app.getAppVersion();
		O = app.getSignOwner();
	}

	@Test
	public void categoryTreeAndFrontStore() {
		ApiReqBookStoreCategories catalog = call(new ApiReqBookStoreCategories(c, S, V, O, "Catalog", null, user("cat@buqu.example")) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", catalog.Status);
		// category.get(0) is a root whose childs are the top-level categories, and Fiction's own
		// childs are its sub-categories. BookCount arrives as a string.
		ModelCategory fiction = catalog.category.get(0).childs.get(0);
		assertEquals("Fiction", fiction.CategoryCaption);
		assertEquals("4", fiction.BookCount);
		assertEquals("Novel", fiction.childs.get(0).CategoryCaptionLocal);
		assertEquals("3", fiction.childs.get(0).BookCount);
		assertEquals("0", fiction.childs.get(2).BookCount); // Poetry holds none
		assertEquals("0", catalog.category.get(0).childs.get(3).BookCount); // nor Comics

		ApiReqBookStoreFrontstore front = call(new ApiReqBookStoreFrontstore(c, S, V, O, null, user("front@buqu.example"), "FrontStore", "") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		// The front store reports a numeric responseStatus, where the category request reports the
		// string Status.
		assertEquals(1, front.responseStatus);
		// Each front-store row is a child category that carries its own books list. Row 1 holds
		// the free books, so their price parses to 0.
		List<ModelCategory> rows = front.category.get(0).childs;
		assertEquals("Free books", rows.get(1).CategoryCaption);
		assertEquals("2", rows.get(1).BookCount);
		assertEquals(0f, rows.get(1).books.get(0).getPriceFloat(), 0);
		assertEquals("0", rows.get(3).BookCount);
		ModelBook senja = rows.get(2).books.get(0);
		assertEquals(10, rows.get(2).books.size());
		assertEquals("Senja di Pelabuhan", senja.BookTitle);
		assertEquals("Pustaka Nusantara", senja.PublisherName);
		assertEquals("45.000", senja.PublisherPrice);
		// PublisherPrice uses a dot as the thousands separator. getPriceFloat returns the
		// discounted price: 45000 less the 10 percent from getDiscountPercentageFloat gives 40500.
		assertEquals(40500f, senja.getPriceFloat(), 0);
		assertEquals(10f, senja.getDiscountPercentageFloat(), 0);
		assertEquals("notyet", senja.PurchaseStatus);
		// Cover URLs are built on the test server's base URL.
		assertTrue(senja.CoverImageURL.startsWith(TestSupport.server().getBaseUrl()));
	}

	@Test
	public void pagesSearchSynopsisAndRelatedBooks() {
		String u = user("pages@buqu.example");
		// underCategory asks for 3 books per page, sorted "asc". Category 110 holds 4 books, so
		// page 1 gives 3, page 2 the last 1 and page 3 none.
		assertEquals("Fables for Little Readers", underCategory(u, "110", "1").get(0).BookTitle); // "asc": by title
		assertEquals(3, underCategory(u, "110", "1").size());
		assertEquals(1, underCategory(u, "110", "2").size());
		assertEquals(0, underCategory(u, "110", "3").size()); // past the end
		// An empty category ID still passes the Status 1 check in underCategory, but it returns no
		// books.
		assertEquals(0, underCategory(u, "", "1").size());

		// Matching ignores case: "java SANTOSO" still narrows to B105. A phrase that matches
		// nothing returns an empty list with Status 1 rather than a failed status.
		assertEquals(3, search(u, "wulandari").size());
		assertEquals("B105", search(u, "java SANTOSO").get(0).BookID);
		assertEquals(3, search(u, "978-602-2002").size());
		assertEquals(3, search(u, "cahaya").size());
		assertEquals(0, search(u, "no such book").size());

		// The two flags go as the strings "false", like every other argument. The synopsis comes
		// back as an HTML document in content.
		ApiReqBookStoreBookSynopsis synopsis = call(new ApiReqBookStoreBookSynopsis(c, S, V, O, null, u, "P1", "B101", "false", "false") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", synopsis.Status);
		assertTrue(synopsis.content.startsWith("<html><body><p>Every evening Laras walks to the harbour"));

		ApiReqAuthorOfThisBookAlsoWrote author = call(new ApiReqAuthorOfThisBookAlsoWrote(c, S, V, O, null, u, "P2", "B103", "") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		// The author's other books are B104 and B105, in that order, and B103 itself is not among
		// them.
		assertEquals("B104", author.books.get(0).BookID);
		assertEquals("B105", author.books.get(1).BookID);
		assertEquals(2, author.books.size());
	}

	@Test
	public void ratingInfoAfterTwoUsersRated() {
		String ann = user("rater1@buqu.example"), bob = user("rater2@buqu.example");
		assertEquals("1", rate(ann, "5", "Lovely").Status);
		assertEquals("1", rate(ann, "4", "Lovely, but short").Status); // replaces the first
		// Ann's second rating replaced her first, so after Bob's 2 the average is (4 + 2) / 2 =
		// 3.0, not (5 + 4 + 2) / 3.
		ApiReqBookReadingSetRating second = rate(bob, "2", "");
		assertEquals("3.0", second.rating.Rating);
		// A 9 is refused with Status 0. The info below still shows 2 raters and 3.0, so the
		// refused rating changed nothing.
		assertEquals("0", rate(bob, "9", "").Status);

		// The per-star counts reflect only the surviving ratings: Rating4 is Ann's 4 and Rating2
		// is Bob's 2. Rating5 is 0 because her 5 was replaced.
		ApiReqBookstoreBookRatingInfo info = call(new ApiReqBookstoreBookRatingInfo(c, S, V, O, null, ann, "P1", "B102", "10", "1") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", info.Status);
		assertEquals("2", info.TotalRaters);
		assertEquals("3.0", info.rating.Rating);
		assertEquals("0", info.rating.Rating5);
		assertEquals("1", info.rating.Rating4);
		assertEquals("1", info.rating.Rating2);
		assertEquals(2, info.comments.size());
		// Both raters' comments come back, Bob's empty one included. Their order is not fixed,
		// hence the either-or check.
		assertTrue(info.comments.get(0).Comment.equals("Lovely, but short") || info.comments.get(1).Comment.equals("Lovely, but short"));
		// The same average appears on the book in search results.
		assertEquals("3.0", search(ann, "Rumah di Ujung").get(0).Rating);
	}

	@Test
	public void purchaseRefusedForShortDepositThenBoughtAfterCredit() {
		String u = user("buyer@buqu.example");
		// A new account has no deposit, so buying chapter "1" for 13.500 is refused with a notice
		// about the shortfall, and the deposit stays 0.
		ApiReqBookstoreConfirmBuyBook refused = buy(u, "1", "13.500");
		assertEquals("0", refused.Status);
		assertTrue(refused.Notification.contains("short"));
		assertEquals("0", purchaseStatus(u).CurrentDeposit);

		// credit adds 100000 to the account directly on the server, outside the API.
		TestSupport.server().credit("buyer@buqu.example", 100000);
		// The chapter now goes through: 100.000 - 13.500 = 86.500 is reported as the ending
		// deposit and then as the current deposit.
		ApiReqBookstoreConfirmBuyBook chapter = buy(u, "1", "13.500");
		assertEquals("1", chapter.Status);
		assertEquals("1", chapter.PartID);
		assertEquals("100.000", chapter.PreviousDeposit);
		assertEquals("86.500", chapter.EndingDeposit);
		ApiReqBookPurchaseStatus status = purchaseStatus(u);
		assertEquals("86.500", status.CurrentDeposit);
		assertEquals("2", status.FreePages);
		// partList begins with the Complete part, followed by the chapters. Only the chapter
		// bought, at index 1, is marked 1.
		assertEquals("Complete", status.partList.get(0).PartID);
		assertEquals("0", status.partList.get(0).PurchaseStatus);
		assertEquals("1", status.partList.get(1).PurchaseStatus);
		assertEquals("0", status.partList.get(2).PurchaseStatus);
		// A book with only some parts bought reads "partial" in search.
		assertEquals("partial", search(u, "Senja").get(0).PurchaseStatus);
		assertEquals("0", buy(u, "1", "13.500").Status); // owned already

		// The whole book costs its full 40.500 even with a chapter already owned: 86.500 - 40.500
		// = 46.000.
		ApiReqBookstoreConfirmBuyBook whole = buy(u, "Complete", "40.500");
		assertEquals("Complete", whole.PartID);
		assertEquals("46.000", whole.EndingDeposit);
		// After the Complete purchase, the first four parts, Complete included, all read as
		// bought.
		for (int i = 0; i < 4; i++) {
			assertEquals("1", purchaseStatus(u).partList.get(i).PurchaseStatus);
		}
		assertEquals("purchased", search(u, "Senja").get(0).PurchaseStatus);
		// The server's ledger keeps the amount as signed plain digits, unlike the dotted form the
		// API returns.
		assertEquals("-40500", TestSupport.server().account(u).transactions.get(2).get("Amount"));
	}

	@Test
	public void freeBookTakenPricedOneRefused() {
		String u = user("taker@buqu.example");
		// Picking the free B107 registers it to the collection, so search reports "picked". The
		// pick of B108 is refused and that book stays "notyet".
		assertEquals("1", pick(u, "P1", "B107").Status);
		assertEquals("picked", search(u, "Catatan Perjalanan").get(0).PurchaseStatus);
		assertEquals("0", pick(u, "P2", "B108").Status);
		assertEquals("notyet", search(u, "Fables").get(0).PurchaseStatus);
	}

	/** A new account (the store needs only its UserRegID). */
	private String user(String email) {
		// The registration needs full profile fields; the user name is the first four characters
		// of the e-mail. Only the returned UserRegID is used afterwards, and each test passes a
		// distinct e-mail.
		ApiReqUserRegistrationNew reg = call(new ApiReqUserRegistrationNew(c, S, V, O, null, email, "x", email.substring(0, 4), "0812", "Jl. Merdeka 1",
				"male", "1990-01-31", "Indonesia", "Jakarta") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		return reg.UserRegID;
	}

	private ArrayList<ModelBook> underCategory(String u, String categoryId, String page) {
		// Sends page size "3" and sort "asc". Status 1 is asserted for every page, including one
		// past the end, which returns an empty list.
		ApiReqBookStoreBookListUnderCategory list = call(new ApiReqBookStoreBookListUnderCategory(c, S, V, O, null, u, categoryId, "3", page, "asc", "") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", list.Status);
		return list.books;
	}

	private ArrayList<ModelBook> search(String u, String keywords) {
		// Searches by "Keywords", asking for up to 20 results from page 1, sorted "asc".
		ApiReqBookStoreBookListSearchResult list = call(new ApiReqBookStoreBookListSearchResult(c, S, V, O, null, u, "Keywords", keywords, "", "", "", "20", "1", "asc", "") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", list.Status);
		return list.books;
	}

	private ApiReqBookReadingSetRating rate(String u, String stars, String comment) {
		// Every rating goes to P1/B102, so the raters in a test all share one book.
		return call(new ApiReqBookReadingSetRating(c, S, V, O, null, u, "P1", "B102", stars, comment) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}

	private ApiReqBookstoreConfirmBuyBook buy(String u, String partId, String price) {
		// A part ID of "Complete" is sent with type "Complete", and any other ID as a "Chapter".
		// The currency is always IDR and the price is the dotted display string.
		return call(new ApiReqBookstoreConfirmBuyBook(c, S, V, O, null, u, "P1", "B101", partId.equals("Complete") ? "Complete" : "Chapter", partId, "IDR", price) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}

	private ApiReqBookPurchaseStatus purchaseStatus(String u) {
		// Reads the user's current deposit and per-part ownership of P1/B101, failing the test
		// unless Status is 1.
		ApiReqBookPurchaseStatus status = call(new ApiReqBookPurchaseStatus(c, S, V, O, null, u, "P1", "B101") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", status.Status);
		return status;
	}

	private ApiReqBookStorePickBookRegisterToCollection pick(String u, String publisherId, String bookId) {
		return call(new ApiReqBookStorePickBookRegisterToCollection(c, S, V, O, null, u, publisherId, bookId) {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}
}
