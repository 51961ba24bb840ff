/*
 * Downloads a book's pages in the background through at most three request slots and passes the
 * results to page and thumbnail views. The constructor first creates one PageDownloader per page,
 * each marked NOT_AVAILABLE. It then replaces the pages that the purchase status allows with fresh
 * downloaders, which are FINISH_DOWNLOAD when the file exists and EMPTY otherwise. startDownload
 * fills the idle slots. Each slot fetches the nearest EMPTY page, searching from the reader's
 * position, and when its request finishes it chains to the next page until none remain or
 * pauseDownload is called. Views register through loadPageHolder and loadThumbnailHolder and are
 * filled either from the file or when their page arrives.
 */
package buqu.radyalabs.buqucore.helper.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookReadingBookPage3;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.Utils;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;
import buqu.radyalabs.buqucore.model.apiresponse.ModelReadingPage;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class BookDownloadManager {

	 private static final String TAG = "BookDownloadManager";
	 /**
	  * Number of slots in downloading; each slot runs one page request at a time and starts its
	  * own next request when that one finishes.
	  */
	 private final static int MAX_DOWNLOADER = 3;
	 
	 /**
	  * indexStart and indexEnd hold the 1-based range the constructor enabled last: the free
	  * range, or for a partial purchase the last part with status "1".
	  */
	 public int indexStart;
	 public int indexEnd;
	 /**
	  * Indexed by zero-based page position (page number minus one), and its size equals totalPage.
	  */
	 private ArrayList<PageDownloader> listPageDownloader;
	 /**
	  * A null slot is idle, and startDownload only starts slots that are null.
	  */
	 private PageDownloader[] downloading;
	 /**
	  * Counts the pages on file: those already downloaded when they were enabled, plus one for
	  * each successful download.
	  */
	 private int progressDownload;
	 private PageReading pageReading;
	 private DownloadProgress downloadProgress;
	 /**
	  * Views waiting for a page that is still downloading, indexed by page position; an entry is
	  * cleared once its page arrives.
	  */
	 private PageHolder[] containerPageHolder;
	 private ThumbnailHolder[] containerThumbnailHolder;
	 /**
	  * Cleared by pauseDownload or when no EMPTY page is left. Requests already running still
	  * finish, but their slots then go idle instead of chaining.
	  */
	 private boolean isDownloading;
	 /**
	  * Overwritten with ANDROID_ID in the constructor before any downloader is created.
	  */
	 private String DeviceID = "12345";
	 
	 // Books's parameter
	 private final String IsEncryptCompressed = "false"; // Always false
	 private Context context;
	 private String ServiceID;
	 private String AppVersion;
	 private String SignOwner;
	 private String AppRegID;
	 private String UserRegID;
	 private String PublisherID;
	 private String BookID;
	 private int totalPage;
	 /**
	  * Keeps the offline toast to at most one showing per manager.
	  */
	 private boolean printNotifOnce = true;
	 private ModelBook modelBook;
	 
	 public int getProgressDownload() {
		 return progressDownload;
	 }
	 
	 public int getMaxPage(){
		 return totalPage;
	 }

	 public void setProgressDownload(int progressDownload) {
		 this.progressDownload = progressDownload;
	 }

	 public int getSize() {
		 return listPageDownloader.size();
	 }
	 
	 public BookDownloadManager(Context input, ModelBook modelBook, PageReading pageReading) {
		context = input;
		this.pageReading = pageReading;
		this.modelBook = modelBook;
		listPageDownloader = new ArrayList<>();
		downloading = new PageDownloader[MAX_DOWNLOADER];
		progressDownload = 0;
		ModelDataApp modelDataApp = ModelDataApp.getSingleton(context);
	    ServiceID = modelDataApp.getServiceID();
	    AppVersion = modelDataApp.getAppVersion();
	    SignOwner = modelDataApp.getSignOwner();
		AppRegID = Constant.getCurrentUser().AppRegID;
		UserRegID = Constant.getCurrentUser().UserRegID;
		PublisherID = modelBook.PublisherID;
		BookID = modelBook.BookID;
		DeviceID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
	    // TotalPages must be a numeric string, otherwise NumberFormatException is thrown here.
	    totalPage = Integer.parseInt(modelBook.TotalPages);
	    
		// create pageDownloader
		for (int i = 1; i <= totalPage; i++) {
			PageDownloader pageDownloader = new PageDownloader(context, modelBook.BookID, "" + i, DeviceID);
			pageDownloader.setStatus(PageDownloader.PageStatus.NOT_AVAILABLE);
			listPageDownloader.add(pageDownloader);
		}
		
		containerPageHolder = new PageHolder[listPageDownloader.size()];
		containerThumbnailHolder = new ThumbnailHolder[listPageDownloader.size()];

		// PurchaseStatus must be non-null. A value other than the three handled here leaves every
		// page NOT_AVAILABLE.
		if (modelBook.PurchaseStatus.equalsIgnoreCase("picked") || modelBook.PurchaseStatus.equalsIgnoreCase("purchased")) { // full purchase
			indexEnd = totalPage;
			indexStart = 1;
			for (int i = indexStart; i <= indexEnd; i++) {
				setPageDownloader(i);
			}
		} else if (modelBook.PurchaseStatus.equalsIgnoreCase("notyet")) { // free pages
		    // Free pages run from the first free page for count pages: "4" is 1..4, "3-7" is 3..7.
		    indexStart = firstFreePage(modelBook);
		    indexEnd = indexStart + countFreePages(modelBook) - 1;
		    for (int i = indexStart; i <= indexEnd; i++) {
	    		setPageDownloader(i);
	    	}
		} else if (modelBook.PurchaseStatus.equalsIgnoreCase("partial")) { // partial purchase
			// first of all, count the free pages
		    indexStart = firstFreePage(modelBook);
		    indexEnd = indexStart + countFreePages(modelBook) - 1;
		    for (int i = indexStart; i <= indexEnd; i++) {
	    		setPageDownloader(i);
	    	}
		    // now count the purchased parts
		    List<ModelPartStatus> part = ModelPartStatus.getPart(modelBook.BookID);
			// Each part with PurchaseStatus "1" also enables its StartPage..EndPage range. For
			// example, free pages "1-3" plus a part 10-20 enable pages 1-3 and 10-20, with the
			// other pages staying NOT_AVAILABLE.
			if (part.size()!=0){
				for (int x = 0; x < part.size(); x++) {
					ModelPartStatus status = part.get(x);
					if (status.PurchaseStatus.equalsIgnoreCase("1")) {
						indexEnd = Integer.parseInt(status.EndPage);
						indexStart = Integer.parseInt(status.StartPage);
						for (int i = indexStart; i <= indexEnd; i++) {
							setPageDownloader(i);
						}
					}
				}
		    }
		}
	 }
	 
	 /**
	  * Replaces page i (1-based) with a fresh downloader whose status comes from whether the file
	  * exists, and counts it toward progress if it is already downloaded. i must be in
	  * 1..totalPage, because set(i - 1) throws otherwise.
	  */
	 private void setPageDownloader(int i){
		 PageDownloader pageDownloader = new PageDownloader(context, modelBook.BookID, "" + i, DeviceID);
		 if (pageDownloader.getStatus() == PageDownloader.PageStatus.FINISH_DOWNLOAD) {
			progressDownload++;
		 }
		 listPageDownloader.set(i - 1, pageDownloader);
	 }
	 
	 /**
	  * "3-7" gives 5 pages, read from firstFreePage as 3 to 7, and "4" gives 4 pages, read as pages
	  * 1 to 4. An empty or unparsable value throws NumberFormatException; more than two parts gives 0.
	  */
	 private int countFreePages(ModelBook book){
		 int result = 0;
		 int startPage;
		 int endPage;
		 String[] range = book.FreePages.split("-");
		 if (range != null) {
		    if (range.length == 2) {
		    	startPage= Integer.parseInt(range[0]);
		    	endPage = Integer.parseInt(range[1]);
		    	result = endPage - startPage + 1;
		    }
		    if (range.length == 1) {
		    	startPage= Integer.parseInt(range[0]);
		    	result = startPage;
		    }
		  }
		 return result;
	 }

	 /**
	  * The first free page: S of "S-E", 1 for a plain count "N".
	  */
	 private int firstFreePage(ModelBook book){
		 String[] range = book.FreePages.split("-");
		 return range.length == 2 ? Integer.parseInt(range[0]) : 1;
	 }

	 /**
	  * Here page is zero-based, unlike in setPageDownloader. The request runs asynchronously, and
	  * onFinishRequest either saves the page or resets it, then hands the slot to
	  * onFinishDownload.
	  */
	 private void downloadPage(final int positionDownloader, final int page) {
		 final PageDownloader pageDownloader = listPageDownloader.get(page);
		 downloading[positionDownloader] = pageDownloader;
		 AppUtility.logD(TAG, "download page " + page);
		 // ON_DOWNLOAD keeps the other slots from choosing this page, because they search only for
		 // EMPTY.
		 pageDownloader.setStatus(PageDownloader.PageStatus.ON_DOWNLOAD);
		 ApiReqBookReadingBookPage3 apiReqBookReadingBookPage3 = new ApiReqBookReadingBookPage3(
				 context, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID,
				 pageDownloader.getPageID(), "", "", "", "", DeviceID, IsEncryptCompressed) {
			
			 @Override
			 protected void onFinishRequest() {
			 	// Success needs status 1 and at least one page. Anything else sets the page back
			 	// to EMPTY so that a later search can pick it up again.
			 	if (responseStatus == 1 && readingPages.size() > 0) {
			 		ModelReadingPage currentDownloadPage = readingPages.get(0);
			 		pageDownloader.saveToFile(currentDownloadPage);
			 		pageDownloader.setStatus(PageDownloader.PageStatus.FINISH_DOWNLOAD);
			 		progressDownload++;
			 		if (downloadProgress!=null){
			 			downloadProgress.onSuccessDownload(progressDownload);
			 		}
			 		
			 		// A registered page view is filled straight from the response, but only while
			 		// it reports itself active.
			 		if (containerPageHolder[page]!=null){
			 			if (containerPageHolder[page].isPageActive()){
			 				containerPageHolder[page].loadPage(currentDownloadPage);
			 			}
			 		}
			 		if (containerThumbnailHolder[page]!=null){
			 			// The thumbnail view may have been rebound to another page, so it is
			 			// filled only when its position still equals this page.
			 			if (containerThumbnailHolder[page].getPagePosition()==page){
							// ThumbImage is Base64 text; it is decoded here for the view, and
							// saveToFile stores the same string in the thumbnail file.
							byte[] byteArray = Base64.decode(currentDownloadPage.ThumbImage, Base64.DEFAULT);
							final Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
							containerThumbnailHolder[page].loadThumbnail(bitmap);
			 			}			 			
			 		}
			 		// Waiting views are dropped once the page arrives, because later registrations
			 		// see FINISH_DOWNLOAD and read from the file.
			 		containerPageHolder[page] = null;
			 		containerThumbnailHolder[page] = null;
			 	} else {
			 		pageDownloader.setStatus(PageDownloader.PageStatus.EMPTY);
			 	}	
			 	onFinishDownload(positionDownloader, page);
			 }
		 };
		 apiReqBookReadingBookPage3.executeAjax();
	 }
	 
	 /**
	  * Keeps this slot busy while downloading is on. A failed page is retried only when a
	  * connection exists; otherwise the slot is freed for the next startDownload and the offline
	  * notice is shown once per manager.
	  */
	 private void onFinishDownload(int positionDownloader, int page) {
		 if (isDownloading) {
			 PageDownloader pageDownloader = listPageDownloader.get(page);
			 if (pageDownloader.getStatus() == PageDownloader.PageStatus.FINISH_DOWNLOAD) {
				 downloadNextPage(positionDownloader);	
			 } else {
				 // The failed page is already EMPTY again, so with a connection the next search
				 // can pick that same page straight away.
				 if (Utils.CheckConnection(context)) {
					 downloadNextPage(positionDownloader);	
				 } else {
					 downloading[positionDownloader] = null;
					 if (printNotifOnce) {
						 Toast.makeText(context, context.getResources().getString(R.string.language_set_notif_failed_to_load_page), Toast.LENGTH_LONG).show();
						 printNotifOnce = false;
					 }
				 }
			 }		 
		 } else {
			 // When paused, the slot goes idle so that a later startDownload can reuse it.
			 downloading[positionDownloader] = null;
		 }
	 }
	 
	 /**
	  * Starts only idle slots, so calling it while downloads are running does not give any slot a
	  * second request.
	  */
	 public void startDownload() {
		 isDownloading = true;
		 for (int i = 0; i < MAX_DOWNLOADER; i++) {
			 if (downloading[i] == null) {
				 downloadNextPage(i);
			 }
		 }
	 }
	 
	 public void pauseDownload() {
		 isDownloading = false;
	 }
	 
	 /**
	  * Searches forward from the reader's position, then backward toward the first page. For
	  * example, with getPageRead 5 of 10 pages it tries indexes 5..9, then 4..0, and takes the
	  * first EMPTY one. The value of getPageRead is used directly as a zero-based index.
	  */
	 private void downloadNextPage(int positionDownloader) {
		 int pageRead = pageReading.getPageRead();
		 for (int i = pageRead; i < listPageDownloader.size(); i++) {
			 if (listPageDownloader.get(i).getStatus() == PageDownloader.PageStatus.EMPTY) {
				 	downloadPage(positionDownloader, i);
				 return;
			 }
		 }
		 for (int i = pageRead - 1; i >= 0; i--) {
			 if (listPageDownloader.get(i).getStatus() == PageDownloader.PageStatus.EMPTY) {
				 	downloadPage(positionDownloader, i);
				 return;
			 }
		 }
		 // No EMPTY page is left, so this slot idles and the other slots also go idle when their
		 // running requests end.
		 downloading[positionDownloader] = null;
		 isDownloading = false;
	 }
	 
	 /**
	  * Page position is zero-based. A downloaded page is read from its file in the background,
	  * while an EMPTY or ON_DOWNLOAD page registers the holder to be filled on success. For a
	  * NOT_AVAILABLE page this method does nothing.
	  */
	 public void loadPageHolder(PageHolder pageHolder) {
		 PageDownloader pageDownloader = listPageDownloader.get(pageHolder.getPagePosition());
		 AppUtility.logD(TAG, "set page " + pageHolder.getPagePosition());
		 if (pageDownloader.getStatus() == PageDownloader.PageStatus.FINISH_DOWNLOAD) {
			 pageDownloader.loadFromFile(pageHolder);
			 containerPageHolder[pageHolder.getPagePosition()] = null;
			 AppUtility.logD(TAG, "set page from existing " + pageHolder.getPagePosition());
		 } else if (pageDownloader.getStatus() == PageDownloader.PageStatus.EMPTY ||
				 pageDownloader.getStatus() == PageDownloader.PageStatus.ON_DOWNLOAD) {
			 containerPageHolder[pageHolder.getPagePosition()] = pageHolder;
			 AppUtility.logD(TAG, "set page register download " + pageHolder.getPagePosition());
		 }
	 }
	 
	 /**
	  * Works like loadPageHolder but for thumbnails. A registered holder is filled only if its
	  * position still matches when the page arrives.
	  */
	 public void loadThumbnailHolder(ThumbnailHolder thumbnailHolder) {
		 PageDownloader pageDownloader = listPageDownloader.get(thumbnailHolder.getPagePosition());
		 AppUtility.logD(TAG, "set thumbnail " + thumbnailHolder.getPagePosition());
		 if (pageDownloader.getStatus() == PageDownloader.PageStatus.FINISH_DOWNLOAD) {
			 pageDownloader.loadThumbnailFromFile(thumbnailHolder);
			 containerThumbnailHolder[thumbnailHolder.getPagePosition()] = null;
			 AppUtility.logD(TAG, "set thumbnail from existing " + thumbnailHolder.getPagePosition());
		 } else if (pageDownloader.getStatus() == PageDownloader.PageStatus.EMPTY ||
				 pageDownloader.getStatus() == PageDownloader.PageStatus.ON_DOWNLOAD) {
			 containerThumbnailHolder[thumbnailHolder.getPagePosition()] = thumbnailHolder;
			 AppUtility.logD(TAG, "set thumbnail register download " + thumbnailHolder.getPagePosition());
		 }
	 }
	 
	 /**
	  * Supplies the index from which downloadNextPage starts its forward search.
	  */
	 public interface PageReading {
		 public int getPageRead();
	 }
	 
	 /**
	  * Called after each successful download with the running count of pages on file.
	  */
	 public interface DownloadProgress {
		 public void onSuccessDownload(int progress);
	 }
	 
	 /**
	  * isPageActive controls only filling from a live download; loading from file ignores it.
	  */
	 public interface PageHolder {
		 public int getPagePosition();
		 public boolean isPageActive();
		 public void loadPage(ModelReadingPage result);
	 }
	 
	 public interface ThumbnailHolder {
		 public int getPagePosition();
		 public void loadThumbnail(Bitmap result);
	 }
}
