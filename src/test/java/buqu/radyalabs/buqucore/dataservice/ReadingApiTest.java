/*
 * Registers a fresh user for each test and requests book pages, a table of contents and a text
 * index for books P1/B101 and P2/B103. Page requests show which pages may be read: free pages
 * always, a chapter's pages only after that chapter is bought, and others are refused with Status
 * "0". The UserRegID from setUp's registration goes into every request, and each request runs
 * through TestSupport.call.
 */
package buqu.radyalabs.buqucore.dataservice;

import static buqu.radyalabs.buqucore.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelReadingPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's requests against the stand-in, built as BookDownloadManager, FragmentTOC and FragmentSearchText build them. */
@RunWith(RobolectricTestRunner.class)
public class ReadingApiTest {

	private Context c;
	/**
	 * Values copied from ModelDataApp in setUp, with u holding the UserRegID the registration
	 * returns.
	 */
	private String S, V, O, u;

	@Before
	public void setUp() {
		TestSupport.server();
		c = RuntimeEnvironment.getApplication();
		ModelDataApp app = ModelDataApp.getSingleton(c);
		S = app.getServiceID();
		V = app.getAppVersion();
		O = app.getSignOwner();
		// System.nanoTime keeps the e-mail new on every run, so the registration is not refused as
		// an address in use.
		u = call(new ApiReqUserRegistrationNew(c, S, V, O, null, "reader" + System.nanoTime() + "@buqu.example", "x", "Rea", "0812",
				"Jl. Merdeka 1", "male", "1990-01-31", "Indonesia", "Jakarta") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		}).UserRegID;
	}

	@Test
	public void freePagesAndPagesBought() {
		ModelReadingPage free = page("P1", "B101", 2).readingPages.get(0); // FreePages "2"
		assertEquals("2", free.BookPageID);
		// A page body is a full HTML page that starts with a fixed viewport width.
		assertTrue(free.CDataValue.startsWith("<html><head><meta name=\"viewport\" content=\"width=600\"/>"));
		assertTrue(free.CDataValue.contains("counts the lanterns") && free.ThumbImage.length() > 0);
		// Page 3 is refused before anything is bought.
		assertEquals("0", page("P1", "B101", 3).Status);
		assertEquals("0", page("P1", "B101", 7).Status); // past the end

		// Credits the user with enough balance for the chapter purchase that follows.
		TestSupport.server().credit(u, 20000);
		assertEquals("1", call(new ApiReqBookstoreConfirmBuyBook(c, S, V, O, null, u, "P1", "B101", "Chapter", "2", "IDR", "13.500") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		}).Status);
		assertEquals("1", page("P1", "B101", 3).Status); // chapter 2: pages 3-4
		// Page 5 lies outside the chapter bought and stays refused.
		assertEquals("0", page("P1", "B101", 5).Status);

		for (int p = 1; p <= 4; p++) { // FreePages "2-3"
			// Labels the failure with its page so a wrong page is named.
			assertEquals("page " + p, p == 2 || p == 3 ? "1" : "0", page("P2", "B103", p).Status);
		}
	}

	@Test
	public void tableOfContentsAndTextIndex() {
		ApiReqBookReadingBookTOC toc = call(new ApiReqBookReadingBookTOC(c, S, V, O, null, u, "P1", "B101", "false") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", toc.Status);
		assertTrue(toc.TOCString.startsWith("<TOC"));
		// The table of contents is XML with group chapter and chapter entries, each linking to a
		// page.
		assertTrue(toc.TOCString.contains("GroupChapterTitle=\"Angin Barat\" GroupChapterIndex=\"2\" LinkToPage=\"3\""));
		assertTrue(toc.TOCString.contains("ChapterTitle=\"Pasang sore\" ChapterIndex=\"2\" UseRelativeTOCPageIndex=\"0\" LinkToPage=\"6\"/>"));

		ApiReqBookReadingBookFullTextIndex index = call(new ApiReqBookReadingBookFullTextIndex(c, S, V, O, null, u, "P1", "B101", "false") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", index.Status);
		// The text index is XML listing each token with its total and the pages it occurs on.
		assertTrue(index.content.startsWith("<Semantic>"));
		assertTrue(index.content.contains("<BkTkn Tkn=\"lanterns\" Total=\"2\" OnPage=\"2:1|6:1\"/>"));
	}

	private ApiReqBookReadingBookPage3 page(String publisherId, String bookId, int page) {
		// The page number goes in as a string built from the int.
		return call(new ApiReqBookReadingBookPage3(c, S, V, O, null, u, publisherId, bookId, "" + page, "", "", "", "", "device", "false") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
	}
}
