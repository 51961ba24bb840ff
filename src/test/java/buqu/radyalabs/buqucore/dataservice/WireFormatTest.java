package buqu.radyalabs.buqucore.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
		byte[] body = api.wrapString(xml.getBytes("UTF-16LE"));
		assertNotEquals(xml, new String(body, "UTF-16LE"));
		assertEquals(xml, api.unWrapString(body));
	}

	@Test
	public void storedPageReadsBackOnlyWithItsDeviceAndBook() throws Exception {
		ModelReadingPage page = new ModelReadingPage("1", "1", "", "1", "", "<p>width=600 Halaman satu</p>");
		ModelReadingPage stored = new ModelReadingPage(page, "device-1", "book-1");
		assertNotEquals(page.CDataValue, stored.CDataValue);

		ModelReadingPage reader = new ModelReadingPage(page, "x", "y");
		assertEquals(page.CDataValue, reader.decryptPage(stored, "device-1", "book-1").CDataValue);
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
		assertEquals(sample, activity.unWrapString(activity.wrapString(sample)));
		assertEquals(sample, activity.decryptString(activity.encryptString(sample)));
		assertEquals(sample, activity.decompressString(activity.compressString(sample)));
	}
}
