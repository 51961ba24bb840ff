/*
 * Builds and deletes the per-user, per-book storage directory under the app's internal files dir.
 * The path is the files dir, then the current user's UserRegID from Constant, then the book ID,
 * each followed by a separator. deleteBook removes that tree, calls delete on the book model, and
 * drops the book's "LP" key from the BookReadingPreferences store.
 */
package buqu.radyalabs.buqucore.helper;

import android.content.Context;
import android.content.SharedPreferences;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import java.io.File;

public class BookManager {
	
	public static String getBookDir(Context context, String bookID){
		return context.getFilesDir() +File.separator+
				Constant.getCurrentUser().UserRegID+File.separator+
				bookID+File.separator;
	}
	
	public static void deleteBook(Context context, ModelBook book){
		// Same path that getBookDir builds, so it removes the folder where PageDownloader stored
		// this book's pages.
		String bookDirectory = context.getFilesDir() +File.separator+
				Constant.getCurrentUser().UserRegID+File.separator+
				book.BookID+File.separator;
		File fileToBeDeleted = new File(bookDirectory);
		DeleteRecursive(fileToBeDeleted);
		
		book.delete();
		SharedPreferences prefs = context.getSharedPreferences(
			      "BookReadingPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("LP"+book.BookID);
		editor.apply();
	}
	
	/**
	 * Deletes depth-first: children go before their directory, because File.delete does not remove
	 * a directory that still has entries.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}

}
