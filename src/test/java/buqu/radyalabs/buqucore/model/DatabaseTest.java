/*
 * Exercises the ActiveAndroid models directly under Robolectric: each test relies on an empty
 * database at its start, saves rows through the model classes and reads them back through their
 * static finders or a plain Select. The book helper gives every book the same user, publisher and
 * book ID, so a second save tests replacement under that key rather than a duplicate row. The last
 * test checks that a transaction ended without being marked successful rolls back what was saved
 * inside it.
 */
package buqu.radyalabs.buqucore.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Every book built here collides on the key user/pub/b1, and only the title differs; callers
	 * change BookID when they need a distinct row.
	 */
	private static ModelBook book(String title) {
		ModelBook book = new ModelBook();
		book.AppRegID = "app";
		book.UserRegID = "user";
		book.PublisherID = "pub";
		book.BookID = "b1";
		book.BookTitle = title;
		return book;
	}

	@Test
	public void currentUserIsTheSavedRow() {
		// No user row exists yet, so the lookup gives null; after one save, the current user is
		// that saved row.
		assertNull(ModelUser.getCurrentUser());
		ModelUser user = new ModelUser();
		user.AppRegID = "app-1";
		user.save();
		assertEquals("app-1", ModelUser.getCurrentUser().AppRegID);
	}

	@Test
	public void bookSavedTwiceUnderOneKeyLeavesOneRow() {
		book("first").save();
		// Same user, publisher and book ID as the first save, so the row is replaced: one row
		// remains and it carries the later title.
		book("second").save();
		List<ModelBook> rows = new Select().from(ModelBook.class).execute();
		assertEquals(1, rows.size());
		assertEquals("second", ModelBook.getBookById("user", "pub", "b1").BookTitle);
		// TOC was never set on either book, yet it reads back as the empty string rather than
		// null.
		assertEquals("", rows.get(0).TOC);
		// A book ID with no row under that user and publisher gives null rather than an exception.
		assertNull(ModelBook.getBookById("user", "pub", "other"));
	}

	@Test
	public void shelfItemsPartsAndBookmarksAreFoundByTheirKeys() {
		ModelBookShelf shelf = new ModelBookShelf();
		shelf.BookShelfName = "Novels";
		shelf.save();
		ModelBook onShelf = book("on shelf");
		// The shelf's id exists only after save(), so the shelf must be saved before a book can
		// point at it.
		onShelf.BookShelfID = shelf.getId();
		onShelf.save();
		ModelBook elsewhere = book("elsewhere");
		elsewhere.BookID = "b2";
		// getId() + 1 names a shelf with no row, so this book must not appear among the shelf's
		// items.
		elsewhere.BookShelfID = shelf.getId() + 1;
		elsewhere.save();
		assertEquals(1, shelf.items().size());
		assertEquals("on shelf", shelf.items().get(0).BookTitle);

		ModelBookShelf sameName = new ModelBookShelf();
		sameName.BookShelfName = "Novels";
		sameName.save();
		// Saving a second shelf with an equal name leaves the count at one.
		assertEquals(1, new Select().from(ModelBookShelf.class).execute().size());

		ModelPartStatus part = new ModelPartStatus();
		part.PartOf = "b1";
		part.PartID = "Complete";
		part.save();
		assertEquals("Complete", ModelPartStatus.getPart("b1").get(0).PartID);
		// Parts are found by PartOf, so a book with no part rows gives an empty list, not null.
		assertTrue(ModelPartStatus.getPart("b2").isEmpty());

		new ModelBookMark("b1", "Start", "1", "2026-01-01").save();
		ModelBookMark other = new ModelBookMark("b2", "Other", "3", "2026-01-02");
		other.save();
		// Deleting the second bookmark leaves b2 with none, while b1's bookmark stays.
		other.delete();
		assertEquals("Start", ModelBookMark.getBookMarkByBookID("b1").get(0).BookMarkName);
		assertTrue(ModelBookMark.getBookMarkByBookID("b2").isEmpty());
	}

	@Test
	public void transactionNotMarkedSuccessfulLeavesNothing() {
		// The save inside the transaction is visible to reads in that same transaction, but ending
		// it without marking it successful rolls it back, so the book is gone afterwards.
		ActiveAndroid.beginTransaction();
		try {
			book("rolled back").save();
			assertNotNull(ModelBook.getBookById("user", "pub", "b1"));
		} finally {
			ActiveAndroid.endTransaction();
		}
		assertNull(ModelBook.getBookById("user", "pub", "b1"));
	}
}
