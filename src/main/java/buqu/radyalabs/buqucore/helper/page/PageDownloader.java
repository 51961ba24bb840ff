/*
 * Tracks one page of a book and stores it in the directory from BookManager.getBookDir. The page
 * goes in a file named by the page ID, with a companion file that has "thumbnail" appended to the
 * name. The constructor sets the status to FINISH_DOWNLOAD if the page file exists and EMPTY
 * otherwise, and BookDownloadManager changes it after that. Saving and loading run as AsyncTasks:
 * the save writes the Base64 thumbnail string and a ModelReadingPage built with the device and
 * book IDs. The loads read these back, run decryptPage with the same IDs, and pass the result to a
 * holder on the main thread.
 */
package buqu.radyalabs.buqucore.helper.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import buqu.radyalabs.buqucore.helper.BookManager;
import buqu.radyalabs.buqucore.model.apiresponse.ModelReadingPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PageDownloader {

	/**
	 * The constructor only ever sets EMPTY or FINISH_DOWNLOAD; NOT_AVAILABLE and ON_DOWNLOAD are
	 * set from outside through setStatus.
	 */
	public enum PageStatus {
		EMPTY, ON_DOWNLOAD, FINISH_DOWNLOAD, NOT_AVAILABLE
	}
	
	String bookID; // bookID
	String pageID; // pageID
	PageStatus status;
	File filePage;
	File fileThumbnail;
	File fileDir;
	String stringDirectory;
	String deviceID;
	
	public PageDownloader(Context context, String bookID, String pageID, String deviceID) {
		this.deviceID = deviceID;
		this.bookID = bookID;
		this.pageID = pageID;
		this.stringDirectory = BookManager.getBookDir(context, bookID);
		fileDir = new File(stringDirectory);
		// Creates the book directory on demand so that later writes have a parent directory.
		if(!fileDir.exists() || !fileDir.isDirectory())
		{
		   fileDir.mkdirs();
		}
		filePage = new File(fileDir, pageID);
		fileThumbnail = new File(fileDir, pageID+"thumbnail");
		// Only the page file decides the status; a thumbnail file on its own does not count as
		// downloaded.
		if (filePage.exists()) {
			status = PageStatus.FINISH_DOWNLOAD;
		} else {
			status = PageStatus.EMPTY;
		}
	}
	
	public boolean isExist() {
		return filePage.exists();
	}

	public String getBookID() {
		return bookID;
	}

	/**
	 * Changing the ID does not move the files, which were resolved in the constructor.
	 */
	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getPageID() {
		return pageID;
	}

	public void setPageID(String pageID) {
		this.pageID = pageID;
	}

	public PageStatus getStatus() {
		return status;
	}

	public void setStatus(PageStatus status) {
		this.status = status;
	}

	/**
	 * Returns at once; the write finishes later on a background thread.
	 */
	public void saveToFile(ModelReadingPage data) {
		PageSave pageSave = new PageSave(data);
		pageSave.execute();
	}
	
	public void loadFromFile(BookDownloadManager.PageHolder pageHolder) {
		PageLoad pageLoad = new PageLoad(pageHolder);
		pageLoad.execute();
	}
	
	public void loadThumbnailFromFile(BookDownloadManager.ThumbnailHolder thumbnailHolder) {
		PageThumbnailLoad pageThumbnailLoad = new PageThumbnailLoad(thumbnailHolder);
		pageThumbnailLoad.execute();
	}
	

	/**
	 * Closes a file stream that an error may have left open; closing one twice does no harm.
	 */
	private static void close(java.io.Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the thumbnail first and the page file last. Because the page file's existence marks a
	 * page as downloaded, a thumbnail without a page file is not taken as done.
	 */
	class PageSave extends AsyncTask<Void, Void, Void> {

		ModelReadingPage modelReadingPage;

		PageSave(ModelReadingPage model) {
			modelReadingPage = model;
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream fosThumbnail = null;
			FileOutputStream fos = null;
			try {
				// First Save The Thumbnail Image
				fosThumbnail = new FileOutputStream(
						fileThumbnail);
				ObjectOutputStream osThumbnail = new ObjectOutputStream(
						fosThumbnail);
				osThumbnail.writeObject(modelReadingPage.ThumbImage);
				osThumbnail.close();
				fosThumbnail.close();

				// The stored object is built from the response together with the device and book
				// IDs, which PageLoad passes back to decryptPage.
				ModelReadingPage encModelReadingPage = new ModelReadingPage(modelReadingPage,
							deviceID,
							bookID);

				fos = new FileOutputStream(filePage);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(encModelReadingPage);
				os.close();
				fos.close();

			} catch (IOException e) {
				if (modelReadingPage == null) {
				}
				e.printStackTrace();
				// A part-written page file would count as downloaded, so it goes and the page is
				// fetched again.
				filePage.delete();
			} finally {
				close(fosThumbnail);
				close(fos);
			}
			return null;
		}

	}
	
	/**
	 * Reads the page object in the background and delivers it in onPostExecute on the main thread.
	 * Any failure, such as a missing file or a class mismatch, leaves result null, and the holder
	 * is then not called.
	 */
	class PageLoad extends AsyncTask<Void, Void, Void> {
		
		BookDownloadManager.PageHolder pageHolder;
		ModelReadingPage result;
		
		PageLoad(BookDownloadManager.PageHolder pageHolder) {
			this.pageHolder = pageHolder;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filePage);
				ObjectInputStream is = new ObjectInputStream(fis);
				ModelReadingPage tempResult = (ModelReadingPage) is.readObject();

				result = tempResult.decryptPage(tempResult, deviceID, bookID);

				is.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(fis);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (this.result != null) {
				this.pageHolder.loadPage(this.result);
			}
		}
	}
	
	/**
	 * Reads the Base64 thumbnail string and decodes it to a Bitmap in the background. The holder
	 * is called only when decoding produced a bitmap, so a missing file or undecodable data leaves
	 * the view unchanged.
	 */
	class PageThumbnailLoad extends AsyncTask<Void, Void, Void> {

		BookDownloadManager.ThumbnailHolder thumbnailHolder;
		Bitmap bitmap;

		PageThumbnailLoad(BookDownloadManager.ThumbnailHolder thumbnailHolder) {
			this.thumbnailHolder = thumbnailHolder;
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileThumbnail);
				ObjectInputStream is = new ObjectInputStream(fis);
				String result = (String) is.readObject();
				is.close();
				fis.close();

				byte[] byteArray = Base64.decode(result, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(fis);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (bitmap != null) {
				thumbnailHolder.loadThumbnail(bitmap);
			}
		}
	}
}
