/*
 * Requests the info document collection and the help document in each language, then checks the
 * languages, section counts, section names and HTML bodies returned. Each request runs through
 * TestSupport.call, with onFinishRequest calling TestSupport.finished(), and uses the service id,
 * version and sign owner from ModelDataApp.
 */
package buqu.radyalabs.buqucore.dataservice;

import static buqu.radyalabs.buqucore.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import buqu.radyalabs.buqucore.TestSupport;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The information and help documents of the setting screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoApiTest {

	private Context c;
	private ModelDataApp app;

	@Before
	public void setUp() {
		// Calls TestSupport.server() before any request is built.
		TestSupport.server();
		c = RuntimeEnvironment.getApplication();
		app = ModelDataApp.getSingleton(c);
	}

	@Test
	public void infoDocumentsInEnglishAndIndonesian() {
		// A single info request returns both languages, English first, each with four sections
		// whose fourth is an HTML page.
		ApiReqAppInfo info = call(new ApiReqAppInfo(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(), null, "0") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", info.Status);
		assertEquals(2, info.documentCollection.Documents.size());
		assertEquals("English", info.documentCollection.Documents.get(0).Language);
		assertEquals("Indonesia", info.documentCollection.Documents.get(1).Language);
		for (ModelDocument document : info.documentCollection.Documents) {
			assertEquals(4, document.Sections.size());
			assertTrue(document.Sections.get(3).CDataValue.startsWith("<html>"));
		}
		assertEquals("Terms and conditions", info.documentCollection.Documents.get(0).Sections.get(0).Name);
		assertEquals("Kontak", info.documentCollection.Documents.get(1).Sections.get(3).Name);
	}

	@Test
	public void helpInEnglishAndIndonesian() {
		// Each help() call sends its own request, so this test sends four.
		assertEquals("Buying a book", help("English").Sections.get(0).Name);
		assertEquals("Membeli buku", help("Indonesia").Sections.get(0).Name);
		assertEquals(3, help("Indonesia").Sections.size());
		assertTrue(help("English").Sections.get(2).CDataValue.contains("bookshelf"));
	}

	private ModelDocument help(String language) {
		// One help request per language; the returned document must report the language it was
		// asked for.
		ApiReqAppHelp help = call(new ApiReqAppHelp(c, app.getServiceID(), app.getAppVersion(), app.getSignOwner(), null, language, "0") {
			@Override protected void onFinishRequest() { TestSupport.finished(); }
		});
		assertEquals("1", help.Status);
		assertEquals(language, help.document.Language);
		return help.document;
	}
}
