/*
 * Checks the byte and XML handling of the BaseApi requests without a server: the body wrapping and
 * its reverse, the per-device encryption of stored reading pages, the test activity's string
 * helpers, and how reply XML is parsed. The reply helper wraps a UTF-16LE string the same way a
 * request body is wrapped, then hands it to the request's responseHandler as a 200 answer, so each
 * test sees exactly what parsing makes of a given text. onFinishRequest is overridden empty, since
 * no request here is sent.
 */
package buqu.radyalabs.buqucore.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import buqu.radyalabs.buqucore.controller.test.ActivityTestApi;
import buqu.radyalabs.buqucore.model.apiresponse.ModelReadingPage;

@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {

	@Test
	public void requestBodyComesBackThroughUnWrapString() throws Exception {
		BaseApi api = new ApiReqAppRegistration(RuntimeEnvironment.getApplication(), "S", "1", "O", "b", "t", "Android", "15", "1", "2") {
			@Override
			protected void onFinishRequest() {
			}
		};
		String xml = "<Request ReqCode=\"reqAppInfo\" Name=\"Ünïcode ☺\"/>";
		// wrapString works on UTF-16LE bytes and alters them, so the body no longer reads as plain
		// text. unWrapString restores the same String, non-ASCII characters included.
		byte[] body = api.wrapString(xml.getBytes("UTF-16LE"));
		assertNotEquals(xml, new String(body, "UTF-16LE"));
		assertEquals(xml, api.unWrapString(body));
	}

	@Test
	public void storedPageReadsBackOnlyWithItsDeviceAndBook() throws Exception {
		ModelReadingPage page = new ModelReadingPage("1", "1", "", "1", "", "<p>width=600 Halaman satu</p>");
		// This constructor re-encodes CDataValue with the device and book IDs, so the stored copy
		// differs from the plain text.
		ModelReadingPage stored = new ModelReadingPage(page, "device-1", "book-1");
		assertNotEquals(page.CDataValue, stored.CDataValue);

		ModelReadingPage reader = new ModelReadingPage(page, "x", "y");
		// The reader page was built with other IDs, yet decrypting with device-1 and book-1
		// restores the text. Only the IDs passed to decryptPage decide the result.
		assertEquals(page.CDataValue, reader.decryptPage(stored, "device-1", "book-1").CDataValue);
		// With the wrong device ID, the call either throws or yields different text; both outcomes
		// pass.
		try {
			String other = reader.decryptPage(stored, "device-2", "book-1").CDataValue;
			assertNotEquals(page.CDataValue, other);
		} catch (Exception expected) {
			// a wrong key fails to decrypt or to decompress
		}
	}

	@Test
	public void testActivityRoundTripsItsSample() throws Exception {
		ActivityTestApi activity = Robolectric.buildActivity(ActivityTestApi.class).setup().get();
		String sample = "<div>Kode <strong>0195</strong></div>";
		// Each pair of helpers must return the sample unchanged: wrap, encrypt and compress, each
		// followed by its reverse.
		assertEquals(sample, activity.unWrapString(activity.wrapString(sample)));
		assertEquals(sample, activity.decryptString(activity.encryptString(sample)));
		assertEquals(sample, activity.decompressString(activity.compressString(sample)));
	}

	@Test
	public void aReplyBrokenOffAfterItsStatusIsAFailure() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Each reply opens with Status 1, yet responseStatus comes out 0, so the root status alone
		// does not make these a success. The third reply even ends in the middle of a tag.
		assertEquals(0, reply(new ApiReqUserProfileInfo(c, "S", "1", "O", "a", "u") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\" UserName=\"Ann\"><Address>Jl. Melati 5</Address></Response>").responseStatus);
		assertEquals(0, reply(new ApiReqBookReadingBookDetailInfo(c, "S", "1", "O", "a", "u", "P1", "B101", "Android") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\" BookID=\"B101\"><Synopsis/></Response>").responseStatus);
		assertEquals(0, reply(new ApiReqBookReadingAsset(c, "S", "1", "O", "a", "u", "20", "1", "asc") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\" AvailableBooks=\"2\"><Book BookID=\"B101\"/><Book BookID=\"B1").responseStatus);
	}

	@Test
	public void anIndentedReplyAndEmptyElementsReadWhole() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Whitespace between indented elements is not counted as extra pages. A self-closing Page
		// still counts as a page, and the CDATA inside surrounding whitespace becomes CDataValue
		// without that whitespace.
		ApiReqBookReadingBookPage3 pages = reply(new ApiReqBookReadingBookPage3(c, "S", "1", "O", "a", "u", "P1", "B101", "1", "2", "", "", "", "d", "false") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\">\n  <Page BookPageID=\"1\"/>\n  <Page BookPageID=\"2\">\n    <![CDATA[<p>two</p>]]>\n  </Page>\n</Response>");
		assertEquals(1, pages.responseStatus);
		assertEquals(2, pages.readingPages.size());
		assertEquals("<p>two</p>", pages.readingPages.get(1).CDataValue);

		// The same holds one level deeper, inside PendingTopUpList.
		ApiReqDepositInfo deposit = reply(new ApiReqDepositInfo(c, "S", "1", "O", "a", "u") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\">\n  <PendingTopUpList>\n    <PendingTopUp PaymentCode=\"111\"/>\n    <PendingTopUp PaymentCode=\"222\">\n"
				+ "      <![CDATA[<p>Pay 222</p>]]>\n    </PendingTopUp>\n  </PendingTopUpList>\n</Response>");
		assertEquals(2, deposit.pendingTopUpMethodList.size());
		assertEquals("<p>Pay 222</p>", deposit.pendingTopUpMethodList.get(1).CDataValue);

		// A CDATA section directly under the root becomes the top-up code's CDataValue.
		ApiReqDepositTopUpCode code = reply(new ApiReqDepositTopUpCode(c, "S", "1", "O", "a", "u", "1", "Bank", "BCA", "html", "IDR", "100000", "") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\" PaymentCode=\"333\">\n  <![CDATA[<p>Pay 333</p>]]>\n</Response>");
		assertEquals("<p>Pay 333</p>", code.CDataValue);

		// The same sections text is used for help and for info. Help has its Document directly
		// under Response, while info nests it in a DocumentCollection; both yield two Sections,
		// the first carrying the CDATA.
		String sections = "\n    <Section Name=\"Buying\">\n      <![CDATA[<p>Tap Buy</p>]]>\n    </Section>\n    <Section Name=\"Reading\"/>\n";
		ApiReqAppHelp help = reply(new ApiReqAppHelp(c, "S", "1", "O", "a", "English", "0") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\">\n  <Document Name=\"Help\">" + sections + "  </Document>\n</Response>");
		assertEquals(2, help.document.Sections.size());
		assertEquals("<p>Tap Buy</p>", help.document.Sections.get(0).CDataValue);
		ApiReqAppInfo info = reply(new ApiReqAppInfo(c, "S", "1", "O", "a", "0") {
			@Override protected void onFinishRequest() { }
		}, "<Response Status=\"1\"><DocumentCollection><Document Name=\"Info\">" + sections + "</Document></DocumentCollection></Response>");
		assertEquals(2, info.documentCollection.Documents.get(0).Sections.size());
		assertEquals("<p>Tap Buy</p>", info.documentCollection.Documents.get(0).Sections.get(0).CDataValue);
	}

	/** Hands the request a reply the way the HTTP client hands it the service's answer. */
	private static <T extends BaseApi> T reply(T request, String xml) throws Exception {
		// Passes status 200 with no headers. The handler parses during onSuccess, so the request's
		// fields are already set when this returns.
		request.responseHandler.onSuccess(200, null, request.wrapString(xml.getBytes("UTF-16LE")));
		return request;
	}
}
