package buqu.radyalabs.buqucore;

import buqu.radyalabs.buqucore.dataservice.BaseApi;

import org.robolectric.shadows.ShadowLooper;

import server.BookService;

/** Shared by the tests: the stand-in book service and running a request to its end. */
public final class TestSupport {

	private static BookService server;
	private static int finished;

	/** The stand-in book service, started once; its url is in System property buqu.server.url. */
	public static synchronized BookService server() {
		if (server == null) {
			try {
				server = BookService.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("buqu.server.url", server.getUrl());
		}
		return server;
	}

	/** To be called by the test's onFinishRequest. */
	public static void finished() {
		finished++;
	}

	/** Executes the request and runs the main Looper until its onFinishRequest called finished() (10 s at most). */
	public static <T extends BaseApi> T call(T request) {
		int before = finished;
		request.executeAjax();
		long end = System.currentTimeMillis() + 10000;
		while (finished == before) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(request.getRequestCode() + " did not finish within 10 s");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return request;
	}
}
