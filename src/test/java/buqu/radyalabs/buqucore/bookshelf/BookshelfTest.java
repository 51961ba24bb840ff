/*
 * Drives the bookshelf screens under Robolectric, starting each test from the user, two shelves
 * and three books that the @Before saves. Each test starts ActivityMain or
 * ActivityBookshelfDetail, taps views and dialogs, then checks the screens, the saved rows and the
 * next started intent. idle runs the main Looper after every click or start so posted work has
 * finished before anything is read. started pops the next intent from Robolectric's queue of
 * started activities, so the checks must follow the order in which activities were started. Many
 * tests call main() again to read saved state through a fresh activity instead of the one they
 * changed.
 */
package buqu.radyalabs.buqucore.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.controller.bookreader.ActivityBookReading;
import buqu.radyalabs.buqucore.controller.bookshelf.FragmentBookShelf;
import buqu.radyalabs.buqucore.controller.bookshelf.version2.ActivityBookshelfDetail;
import buqu.radyalabs.buqucore.controller.bookshelf.version2.CustomUiBookshelfItemV2;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

/** The bookshelf from ActivityMain, logged in: shelf 1 "Reading" holds A, C, B (by position), "Novels" is empty. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

	/**
	 * Database id of the empty second shelf, kept so a test can put a book on it or compare a
	 * moved book's BookShelfID with it.
	 */
	private long novels;

	@Before
	public void loggedInWithBooks() {
		// The user goes both into Constant and, through LOGIN_STATE, into shared preferences; the
		// books below carry the same AppRegID and UserRegID, which saved() also looks up by.
		ModelUser user = new ModelUser();
		user.AppRegID = "app";
		user.UserRegID = "user";
		user.save();
		Constant.setCurrentUser(user);
		SharedPreferenceManager.saveBoolean(RuntimeEnvironment.getApplication(), Constant.LOGIN_STATE, true);
		// shelf() returns the id the save assigned, which becomes each book's BookShelfID.
		long reading = shelf("Reading", 1);
		novels = shelf("Novels", 2);
		// positions as a reorder (0, 5) and a move (a time) leave them
		book("A", reading, 0);
		book("B", reading, 1700000000000L);
		book("C", reading, 5);
	}

	private static long shelf(String name, long position) {
		// Saves a shelf with the given name and position and returns its row id.
		ModelBookShelf shelf = new ModelBookShelf();
		shelf.BookShelfName = name;
		shelf.BookShelfPosition = position;
		shelf.save();
		return shelf.getId();
	}

	/** A book saved as the store saves it. */
	private static void book(String id, long shelf, long position) {
		ModelBook book = new ModelBook();
		book.AppRegID = "app";
		book.UserRegID = "user";
		book.PublisherID = "pub";
		book.BookID = id;
		book.BookTitle = id;
		book.BookShelfID = shelf;
		book.BookShelfPos = position;
		// The cover is served by TestSupport.server(), and the first test waits for it to load
		// into a slot's ImageView.
		book.CoverImageURL = TestSupport.server().coverUrl("blue.png");
		book.save();
	}

	private static ModelBook saved(String id) {
		// Reads the book back by user, publisher and book id; the delete test shows it returns
		// null once the book is gone.
		return ModelBook.getBookById("user", "pub", id);
	}

	private static void idle() {
		// Runs the tasks queued on the main Looper, so views and dialogs posted by a click are in
		// place before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View view) {
		view.performClick();
		idle();
	}

	private static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() takes the activity through create, start and resume; the idle that follows lets
		// its posted work finish.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	private static ActivityMain main() {
		return start(ActivityMain.class, null);
	}

	/** The detail of the main list's first shelf, opened by its "more". */
	private static ActivityBookshelfDetail detail() {
		// Clicking "more" only records the intent under Robolectric, so the detail is built here
		// from the intent that was recorded.
		click(row(main(), 0).findViewById(R.id.more));
		return start(ActivityBookshelfDetail.class, started(ActivityBookshelfDetail.class));
	}

	private static Intent started(Class<?> activity) {
		// Fails unless the next recorded start targets the given class, which also consumes that
		// intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void restarted(Class<?> activity) {
		// The screen is expected to start ActivityMain again with its task cleared.
		assertTrue((started(activity).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	private static String opened() {
		// The reader gets the tapped book as a serializable extra, and only its BookID is
		// compared.
		return ((ModelBook) started(ActivityBookReading.class).getSerializableExtra("prefix_model_book")).BookID;
	}

	private static String reopenedShelf() {
		// After a delete or a move, the detail starts itself again with its shelf as the "shelf"
		// extra.
		return ((ModelBookShelf) started(ActivityBookshelfDetail.class).getSerializableExtra("shelf")).BookShelfName;
	}

	private static ViewGroup row(ActivityMain main, int position) {
		// The children are the rows laid out on screen, so an index is an adapter position only
		// while the list sits at its top; past the last row it gives null, which ends the loop in
		// shelves().
		return (ViewGroup) ((RecyclerView) main.findViewById(android.R.id.list)).getChildAt(position);
	}

	private static ViewGroup slots(ActivityMain main, int row) {
		// The row's own view group of book slots, read by books().
		return (ViewGroup) row(main, row).findViewById(R.id.list_book);
	}

	private static RecyclerView grid(ActivityBookshelfDetail detail) {
		return (RecyclerView) detail.findViewById(android.R.id.list);
	}

	/** A row of the latest dialog's list. */
	private static View dialogRow(int list, int position) {
		return ((RecyclerView) dialog().findViewById(list)).getChildAt(position);
	}

	/** The books shown, in order: a main-list row's slots or the detail grid. */
	private static List<String> books(ViewGroup parent) {
		// Only VISIBLE children count, which is why the first shelf's row yields A and C while the
		// detail grid yields all three books.
		List<String> books = new ArrayList<String>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).getVisibility() == View.VISIBLE) {
				books.add(((CustomUiBookshelfItemV2) parent.getChildAt(i)).getBook().BookID);
			}
		}
		return books;
	}

	/** The shelves of a newly started ActivityMain. */
	private static List<String> shelves() {
		// Each call starts a new ActivityMain, so the names come from what is saved, not from an
		// activity a test changed.
		List<String> names = new ArrayList<String>();
		ActivityMain main = main();
		for (int i = 0; row(main, i) != null; i++) {
			names.add(((TextView) row(main, i).findViewById(R.id.category)).getText().toString());
		}
		return names;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private static Dialog dialog() {
		// The most recently shown dialog, so each helper that opens one must run before a lookup
		// in it.
		return ShadowDialog.getLatestDialog();
	}

	private static String confirm() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void yes() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Drags a row of the latest dialog's list by its iconDrag to another row's place and drops it; the rows are bound
	 * again when the Looper next runs.
	 */
	private static void drag(int list, int from, int to) {
		View row = dialogRow(list, from);
		View handle = row.findViewById(R.id.iconDrag);
		RecyclerView recycler = (RecyclerView) row.getParent();
		// The press lands on the middle of the drag handle, left to right, and on the middle of
		// the row, top to bottom.
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		// The finger travels 1.2 row heights per row moved; with rows 100 tall, dragging from 1 to
		// 0 ends 120 above the start, past the target row's middle.
		float end = y + (to - from) * row.getHeight() * 1.2f;
		long down = SystemClock.uptimeMillis();
		recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves, 10 ms apart, each covering a twentieth of the way.
		for (int i = 1; i <= 20; i++) {
			recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 20, 0));
			// lays the rows out after each swap (idling would run the drag's scrolling without end)
			recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
			recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
		}
		// The finger lifts at the end point 300 ms after it went down.
		recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, end, 0));
	}

	/** Opens the shelves' settings, then their manage dialog. */
	private static void manageShelves() {
		// actionSetting opens the settings dialog, whose edit opens the manage dialog that the
		// tests then query through dialog().
		click(main().findViewById(R.id.actionSetting));
		click(dialog().findViewById(R.id.edit));
	}

	/** Long-taps a book and picks an entry of its menu. */
	private static void manageBook(View book, int entry) {
		// The long tap's menu dialog exists only after the Looper runs, so idle comes before the
		// entry is looked up.
		book.performLongClick();
		idle();
		click(dialog().findViewById(entry));
	}

	@Test
	public void shelvesShowTheirBooksCoversAndMoreOpensTheDetail() {
		// Shelves appear in position order, Reading before Novels.
		assertEquals(Arrays.asList("Reading", "Novels"), shelves());
		ActivityMain main = main();
		// Reading's row shows its books by position, A at 0 and C at 5, while B, with the largest
		// position, is not among the visible slots.
		assertEquals(Arrays.asList("A", "C"), books(slots(main, 0)));
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.more).getVisibility());
		// Novels has no books and its "more" is hidden.
		assertEquals(View.GONE, row(main, 1).findViewById(R.id.more).getVisibility());
		ImageView cover = (ImageView) slots(main, 0).getChildAt(0).findViewById(R.id.image);
		// TestSupport.until polls until the cover drawable is set by the image load.
		TestSupport.until("cover", () -> cover.getDrawable() != null);

		click(row(main, 0).findViewById(R.id.more));
		ActivityBookshelfDetail detail = start(ActivityBookshelfDetail.class, started(ActivityBookshelfDetail.class));
		assertEquals("Reading", detail.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("A", "C", "B"), books(grid(detail)));
		// Leaving the detail by Up starts ActivityMain again with its task cleared.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		restarted(ActivityMain.class);
	}

	@Test
	public void aBookOpensInTheReaderFromTheListAndTheDetail() {
		// Slot 1 of the first row is C, the second book by position.
		click(slots(main(), 0).getChildAt(1));
		assertEquals("C", opened());
		// Grid child 2 is B, the last of the three by position.
		click(grid(detail()).getChildAt(2));
		assertEquals("B", opened());
	}

	@Test
	public void addShelfRefusesEmptyAndExistingNames() {
		click(main().findViewById(R.id.actionSetting));
		click(dialog().findViewById(R.id.add));
		Dialog add = dialog();
		// The add dialog stays open after each refusal, so the same view is reused for the next
		// attempt.
		click(add.findViewById(R.id.btnAdd));
		assertEquals(text(R.string.language_set_notif_not_valid_name), toast());
		((EditText) add.findViewById(R.id.addName)).setText("Novels");
		click(add.findViewById(R.id.btnAdd));
		assertEquals(text(R.string.language_set_notif_bookshelf_exist), toast());
		((EditText) add.findViewById(R.id.addName)).setText("Comics");
		click(add.findViewById(R.id.btnAdd));
		restarted(ActivityMain.class);
		// The new shelf is listed after the two existing ones.
		assertEquals(Arrays.asList("Reading", "Novels", "Comics"), shelves());
	}

	@Test
	public void renameShelf() {
		manageShelves();
		// Tapping a shelf's name opens a rename dialog filled in with the current name.
		click(dialogRow(R.id.listItem, 1).findViewById(R.id.shelfName));
		EditText name = (EditText) dialog().findViewById(R.id.newName);
		assertEquals("Novels", name.getText().toString());
		name.setText("Poetry");
		click(dialog().findViewById(R.id.btnChange));
		restarted(ActivityMain.class);
		assertEquals(Arrays.asList("Reading", "Poetry"), shelves());
	}

	@Test
	public void deleteShelfMovesItsBooksToShelfOne() {
		// Gives Novels a book so the delete has one to move.
		book("D", novels, 0);
		manageShelves();
		// Shelf one's delete is INVISIBLE, so only the second row can be deleted.
		assertEquals(View.INVISIBLE, dialogRow(R.id.listItem, 0).findViewById(R.id.delete).getVisibility());
		click(dialogRow(R.id.listItem, 1).findViewById(R.id.delete));
		assertEquals(text(R.string.language_set_are_you_sure_want_to_delete) + " Novels?", confirm());
		yes();
		restarted(ActivityMain.class);
		// The moved book's BookShelfID becomes 1, the first shelf's id.
		assertEquals(1, saved("D").BookShelfID);
		assertEquals(Arrays.asList("Reading"), shelves());
	}

	/**
	 * The bookshelf's classes are instrumented, so they read Robolectric's clock, which stands still while a save runs:
	 * the save takes less than a millisecond, as a fast one does on a device.
	 */
	@Test
	@Config(instrumentedPackages = "buqu.radyalabs.buqucore.controller.bookshelf")
	public void reorderShelvesStaysAfterRestart() {
		manageShelves();
		drag(R.id.listItem, 1, 0);
		// a row tapped after the drop, before the rows are bound again, is the shelf it shows
		click(dialogRow(R.id.listItem, 0).findViewById(R.id.shelfName));
		assertEquals("Novels", ((EditText) dialog().findViewById(R.id.newName)).getText().toString());
		click(dialog().findViewById(R.id.doneBtn));
		click(dialog().findViewById(R.id.save));
		restarted(ActivityMain.class);
		// A fresh ActivityMain lists the dragged order, so the new positions were saved.
		assertEquals(Arrays.asList("Novels", "Reading"), shelves());
	}

	/**
	 * The first version of the bookshelf, which nothing in the app opens, shown where ActivityMain shows its sections;
	 * its clock as in reorderShelvesStaysAfterRestart.
	 */
	@Test
	@Config(instrumentedPackages = "buqu.radyalabs.buqucore.controller.bookshelf")
	public void firstVersionSortsBooksByPositionAndKeepsAShelfReorder() {
		ActivityMain main = main();
		// Puts FragmentBookShelf into content_frame, where ActivityMain shows its sections, since
		// nothing in the app opens it.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, FragmentBookShelf.newInstance()).commit();
		idle();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.list_book);
		click(grid.getChildAt(0));
		assertEquals("A", opened());
		manageBook(grid.getChildAt(0), R.id.reorderBook);
		List<String> order = new ArrayList<String>();
		// Reads the reorder dialog's rows until getChildAt returns null.
		for (int i = 0; dialogRow(R.id.listBook, i) != null; i++) {
			order.add(((TextView) dialogRow(R.id.listBook, i).findViewById(R.id.bookName)).getText().toString());
		}
		// The first version lists the books in position order too: A at 0, C at 5, B last.
		assertEquals(Arrays.asList("A", "C", "B"), order);
		click(dialog().findViewById(R.id.doneBtn));

		click(main.findViewById(R.id.actionSetting));
		click(dialog().findViewById(R.id.edit));
		drag(R.id.listItem, 1, 0);
		click(dialog().findViewById(R.id.save));
		// No restart is checked here; shelves() reads the order back through a new ActivityMain.
		assertEquals(Arrays.asList("Novels", "Reading"), shelves());
	}

	@Test
	public void deleteBookFromTheListAndTheDetail() {
		// The detail's first grid item is A, the first by position.
		manageBook(grid(detail()).getChildAt(0), R.id.deleteBook);
		assertEquals(text(R.string.language_set_delete_label) + " A " + text(R.string.language_set_from_bookshelf), confirm());
		yes();
		assertNull(saved("A"));
		// After the delete the detail starts again on the same shelf.
		assertEquals("Reading", reopenedShelf());

		ActivityMain main = main();
		// In the same ActivityMain, without a restart, slot 0 is now C, since A is gone.
		manageBook(slots(main, 0).getChildAt(0), R.id.deleteBook);
		yes();
		assertNull(saved("C"));
		// The row drops C at once, leaving B.
		assertEquals(Arrays.asList("B"), books(slots(main, 0)));
	}

	@Test
	public void reorderBooksFromTheListAndTheDetail() {
		manageBook(slots(main(), 0).getChildAt(0), R.id.reorderBook);
		// Dragging B from the third place to the first gives B, A, C; the row then shows the first
		// two.
		drag(R.id.listBook, 2, 0);
		click(dialog().findViewById(R.id.save));
		restarted(ActivityMain.class);
		assertEquals(Arrays.asList("B", "A"), books(slots(main(), 0)));

		manageBook(grid(detail()).getChildAt(0), R.id.reorderBook);
		// Dragging B from the first place back to the last gives A, C, B.
		drag(R.id.listBook, 0, 2);
		click(dialog().findViewById(R.id.save));
		// Saving from the detail starts the detail again, and that start is consumed here.
		ActivityBookshelfDetail detail = start(ActivityBookshelfDetail.class, started(ActivityBookshelfDetail.class));
		assertEquals(Arrays.asList("A", "C", "B"), books(grid(detail)));
		// The saved order is written as positions 0, 1 and 2, replacing the earlier 0, 5 and the
		// large value.
		assertEquals(Arrays.asList(0L, 1L, 2L), Arrays.asList(saved("A").BookShelfPos, saved("C").BookShelfPos, saved("B").BookShelfPos));
	}

	@Test
	public void moveBookFromTheListAndTheDetail() {
		ActivityBookshelfDetail detail = detail();
		// the shared list in another order than by position, as a rename leaves it
		Collections.reverse(ActivityMain.getListShelf());
		manageBook(grid(detail).getChildAt(1), R.id.moveBook);
		// The test checks that the picker's second row is Novels although the shared list was
		// reversed.
		click(dialogRow(R.id.listItem, 1));
		assertEquals(text(R.string.language_set_notif_book_moved_to) + " Novels", toast());
		assertEquals(novels, saved("C").BookShelfID);
		assertEquals("Reading", reopenedShelf());

		// Slot 0 of the fresh main list is A, Reading's first book once C has moved.
		manageBook(slots(main(), 0).getChildAt(0), R.id.moveBook);
		click(dialogRow(R.id.listItem, 1));
		restarted(ActivityMain.class);
		assertEquals(Arrays.asList("B"), books(slots(main(), 0)));
		// Novels shows C, moved first, before A.
		assertEquals(Arrays.asList("C", "A"), books(slots(main(), 1)));
	}
}
