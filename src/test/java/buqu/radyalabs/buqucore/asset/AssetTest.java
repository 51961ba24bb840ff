/*
 * Tests the My books section of ActivityMain against the local BookService, signing a fresh
 * account in for each test through TestSupport.signIn. Each test writes books straight into that
 * account's collection map on the server, reopens the section so the list reloads, and waits with
 * until, because answers arrive on the main Looper. One test covers paging across 21 books, the
 * rows' text and a refused purchase status. The other puts a book that is not on the device onto
 * the default shelf and checks that its download button is gone after the reload.
 */
package buqu.radyalabs.buqucore.asset;

import static buqu.radyalabs.buqucore.TestSupport.open;
import static buqu.radyalabs.buqucore.TestSupport.server;
import static buqu.radyalabs.buqucore.TestSupport.signIn;
import static buqu.radyalabs.buqucore.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.asset.DialogChooseShelfFromAsset;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BookService;

/** The My books section of ActivityMain against the stand-in: the user's collection, and a book put onto a shelf. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

	@Test
	public void theCollectionComesInPagesOfTwenty() {
		// Each test signs up its own e-mail, because the server is started once and kept for every
		// test in the sandbox.
		ActivityMain main = signIn("asset-pages@buqu.example");
		myBooks(main);
		// The label shows only once the first, empty answer has been handled, so the collection is
		// not changed while a load is still running.
		until("the empty collection", () -> main.findViewById(R.id.notFoundLabel).getVisibility() == View.VISIBLE);

		Map<String, String> collection = server().account("asset-pages@buqu.example").collection;
		// B101 through B121 make 21 books, one more than the first page holds, so a second page
		// has to be asked for.
		for (int book = 101; book <= 121; book++) { // as the store's purchases and picks fill it
			collection.put("B" + book, BookService.now());
		}
		// Opening the section again makes it ask the server for the filled collection.
		ListView list = myBooks(main);
		until("the first page", () -> list.getAdapter().getCount() == 20);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Senja di Pelabuhan", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(collection.get("B101"), ((TextView) first.findViewById(R.id.purchaseDate)).getText().toString());
		// Index 4 counts from B101, so it is B105.
		View twoAuthors = list.getAdapter().getView(4, null, list);
		assertEquals("B105", ((ModelBook) list.getAdapter().getItem(4)).BookID);
		assertEquals("Budi Santoso, Rina Hartono", ((TextView) twoAuthors.findViewById(R.id.author)).getText().toString());
		// Selecting row 19, the last of the first page, makes the list ask for the next page; its
		// single book brings the count to 21.
		list.setSelection(19);
		until("the second page", () -> list.getAdapter().getCount() == 21);
		assertEquals("Ande-Ande Lumut", ((ModelBook) list.getAdapter().getItem(20)).BookTitle);

		// the service no longer knows the account, so it refuses the book's purchase status: the wait ends
		server().accounts.remove(server().account("asset-pages@buqu.example").userRegId);
		// Download first asks for the book's purchase status and shows a progress dialog until the
		// answer; with the account removed the answer is a refusal, and the dialog closing shows
		// that it was handled.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_download).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		until("the refusal", () -> !progress.isShowing());
	}

	@Test
	public void aBookNotOnTheDeviceIsPutOntoAShelf() {
		ActivityMain main = signIn("asset-shelf@buqu.example");
		// Only B104 is in the collection, so the list has exactly one row.
		server().account("asset-shelf@buqu.example").collection.put("B104", BookService.now());
		ListView list = myBooks(main);
		until("the book", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The book is not on the device yet, so its download button shows.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download).getVisibility());
		row.findViewById(R.id.btn_download).performClick();

		until("the shelves", () -> ShadowDialog.getLatestDialog() instanceof DialogChooseShelfFromAsset);
		Dialog shelves = ShadowDialog.getLatestDialog();
		RecyclerView shelfList = (RecyclerView) shelves.findViewById(R.id.listItem);
		// A RecyclerView has no child views until it is measured and laid out, so this is done by
		// hand before getChildAt is used.
		shelfList.measure(0, 0);
		shelfList.layout(0, 0, 480, 800);
		assertEquals(main.getString(R.string.language_set_default_shelf),
				((TextView) shelfList.getChildAt(0).findViewById(R.id.shelfName)).getText().toString());
		// The first row is the default shelf, as the assertion above checks.
		shelfList.getChildAt(0).performClick();

		ModelBook saved = ModelBook.getBookById(ModelUser.getCurrentUser().UserRegID, "P2", "B104");
		// The saved book carries the id of the shelf that was chosen.
		assertEquals(ActivityMain.getListShelf().get(0).getId(), Long.valueOf(saved.BookShelfID));
		// The synopsis is stored with its HTML markup.
		assertTrue(saved.synopsis.contains("<p>"));
		// A ListView other than the old one shows that the section was rebuilt; waiting only on
		// the count could pass on the stale list.
		until("the list reloaded", () -> main.findViewById(R.id.list_book_asset) != list
				&& ((ListView) main.findViewById(R.id.list_book_asset)).getAdapter().getCount() == 1);
		ListView again = (ListView) main.findViewById(R.id.list_book_asset);
		// Now that the book is on the device, its row hides the download button.
		assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.btn_download).getVisibility());
	}

	/** Opens the My books section. */
	private static ListView myBooks(ActivityMain main) {
		// open clicks the drawer row whose text matches the string and idles the main Looper, so
		// the section's list exists when it is looked up.
		open(main, R.string.language_set_my_books);
		return (ListView) main.findViewById(R.id.list_book_asset);
	}
}
