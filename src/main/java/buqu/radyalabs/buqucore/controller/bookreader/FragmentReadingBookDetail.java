/*
 * Builds the book detail panel for the reader. It takes the book from the hosting activity and
 * prefers the stored copy for the current user when one exists, fills the labels, and picks which
 * price rows and buttons to show from that copy's purchase status. While the view is built, three
 * tasks start: a cover download that resizes the cover placeholder when the bitmap arrives, a
 * rating request that reveals the average rating on success, and a background thread that polls
 * the activity's download manager to drive the progress bar. The host activity must implement both
 * BookSource and ProgressValue, because onCreateView casts getActivity() to each.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookstoreBookRatingInfo;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class FragmentReadingBookDetail extends Fragment {
	private static final String TAG = "FragmentBookDetail";
	
	public static FragmentReadingBookDetail newInstance() {
	    FragmentReadingBookDetail f = new FragmentReadingBookDetail();
        return f;
    }
	
	/**
	 * Label views filled once in onCreateView; avgRateUser stays hidden until the rating request
	 * succeeds.
	 */
	BuquTextView title,writer,author,publisher,published,isbn,language,totalPages,freePages, reader, printedPrice, discount, price, avgRateUser;
	TextView rateBtn, buyBtn;
	
	/**
	 * Last value the polling thread read from the download manager; that thread is the only
	 * writer.
	 */
	private int progressDownload = 0;
	protected ProgressBar progressBar;
	protected ArrayList<ModelPartStatus> partToBuyList;
	/**
	 * Stored copy of the book when one exists for the current user, else the activity's book. The
	 * synopsis, purchase status, rating request and both dialogs use this, while the detail labels
	 * use the activity's book.
	 */
	protected ModelBook modelBookLoad;
	/**
	 * Set true in onCreateView only when a stored copy is found.
	 */
	protected boolean isDownloaded = false;
	protected View rootView;
	
	/**
	 * Implemented by the host activity to hand over the book being shown; a host without it fails
	 * with ClassCastException at the cast in onCreateView.
	 */
	public interface BookSource{
		public ModelBook getBookSource();
	}
	
	/**
	 * Implemented by the host so the progress thread can read its download manager.
	 */
	public interface ProgressValue {
		public BookDownloadManager getDownloadManager();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		BookSource bookSource = (BookSource) getActivity();
		ModelBook modelBook = bookSource.getBookSource();
		// Looks the book up by current user, publisher and book id; a null result means there is
		// no stored copy and the activity's book is used instead.
		modelBookLoad = ModelBook.getBookById(Constant.getCurrentUser().UserRegID,modelBook.PublisherID, modelBook.BookID);
		// Taken from the activity's book and rounded to a whole percent for display, so 12.6 shows
		// as "13%".
		float discountBook = modelBook.getDiscountPercentageFloat();
		if(modelBookLoad!=null){
			AppUtility.logD(TAG, "save id load"+modelBookLoad.getId());
			isDownloaded = true;
		} else {
			modelBookLoad = modelBook;
		}
		
		rootView = inflater.inflate(R.layout.fragment_reading_book_detail, container, false);
		
		title 		= (BuquTextView) rootView.findViewById(R.id.title);
		writer 		= (BuquTextView) rootView.findViewById(R.id.writer);
		author		= (BuquTextView) rootView.findViewById(R.id.author);
		publisher	= (BuquTextView) rootView.findViewById(R.id.publisher);
		published   = (BuquTextView) rootView.findViewById(R.id.published);
		isbn		= (BuquTextView) rootView.findViewById(R.id.isbn);
		language	= (BuquTextView) rootView.findViewById(R.id.language);
		totalPages	= (BuquTextView) rootView.findViewById(R.id.totalPage);
		freePages	= (BuquTextView) rootView.findViewById(R.id.freePages);
		reader		= (BuquTextView) rootView.findViewById(R.id.reader);
		printedPrice= (BuquTextView) rootView.findViewById(R.id.printedPrice);
		discount	= (BuquTextView) rootView.findViewById(R.id.discount);
		price		= (BuquTextView) rootView.findViewById(R.id.price);
		avgRateUser = (BuquTextView) rootView.findViewById(R.id.avgRateUser);
		
		rateBtn		= (TextView)rootView.findViewById(R.id.rateBtn);
		buyBtn		= (TextView)rootView.findViewById(R.id.buy);
		
		rateBtn.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
		buyBtn.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
		
		BuquTextView synopsisContent= (BuquTextView) rootView.findViewById(R.id.synopsis_content);
		final ImageView defaultCover = (ImageView) rootView.findViewById(R.id.defaultCover);
		final ImageView cover		= (ImageView) rootView.findViewById(R.id.cover);
		progressBar					= (ProgressBar)rootView.findViewById(R.id.progressBar);
		
		// Hidden until onFinishRequest sets a rating, so only the finished text is ever shown.
		avgRateUser.setVisibility(View.GONE);
		
		title.setText(modelBook.BookTitle);
		
		// AuthorList holds names separated by ";". Parts that are empty or a single space are
		// dropped before the names are joined.
		String[] splitAuthor = modelBook.AuthorList.split(";");
		String authorStr= "";
		for(int i = 0; i< splitAuthor.length; i++){
			if(!splitAuthor[i].equalsIgnoreCase("") && !splitAuthor[i].equalsIgnoreCase(" ")){
				// The separator goes before every author but the first kept, so "A;B; " gives "A, B".
				if(authorStr.length() > 0)
					authorStr+= ", ";
				
				authorStr+= splitAuthor[i];
			}
		}
		
		writer.setText(authorStr);
		// Detail rows put " : " after their layout labels, while the writer line under the title
		// shows the bare list.
		author.setText(" : "+authorStr);
		publisher.setText(" : "+modelBook.PublisherID);
		published.setText(" : "+modelBook.PublishedYear);
		isbn.setText(" : "+modelBook.ISBN);
		language.setText(" : "+modelBook.Language);
		totalPages.setText(" : "+modelBook.getTotalPage());
		freePages.setText(" : "+modelBook.FreePages);
		reader.setText(" : "+modelBook.Readership);
		printedPrice.setText(" : "+modelBook.SellingCurrency+" "+modelBook.PublisherPrice);
		discount.setText(" : "+(Math.round(discountBook))+"%");
		price.setText(" : "+modelBook.SellingCurrency+" "+modelBook.BookstorePrice);
		// Placeholder text until the rating request replaces it with the average and the rater
		// count.
		avgRateUser.setText(modelBook.Rating);
		
		// The download runs asynchronously; the callback fills the cover and sizes defaultCover to
		// the bitmap's aspect ratio.
		ImageDownloader downloader = new ImageDownloader(modelBook.CoverImageURL, getActivity(), new ImageDownloader.OnImageFinishDownload() {
			@Override
			public void onFinish(Bitmap returnBitmap, int returnCode) {
				if (returnBitmap != null) {
					cover.setImageBitmap(returnBitmap);
					// Screens up to 1080 px wide size the cover from three quarters of the width;
					// wider ones from half of it. The view's own context is used, as the user may
					// have left the reader by now.
					if(AppUtility.getScreenSize(cover.getContext()).x <= 1080){
						int halfScreen = cover.getResources().getDisplayMetrics().widthPixels/2;
						int threeQuarterScreen=  halfScreen + (halfScreen/2);
				    	RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)cover.getLayoutParams();
				    	// Evaluated left to right in integers. On a 1080 px screen: half 540,
				    	// three quarters 810, a third of that 270; a 400x600 bitmap gives
				    	// 270*600/400 = 405.
				    	int coverHeight = (threeQuarterScreen/3)*returnBitmap.getHeight()/returnBitmap.getWidth();
				    	layout.height = coverHeight;
				    	// The LayoutParams object whose height was just set belongs to cover, and
				    	// it is now shared with defaultCover as well.
				    	defaultCover.setLayoutParams(layout);
				    }else if(AppUtility.getScreenSize(cover.getContext()).x > 1080){
				    	int halfScreen = cover.getResources().getDisplayMetrics().widthPixels/2;
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)cover.getLayoutParams();
				    	// On a 1440 px screen: half 720, a third 240; a 400x600 bitmap gives
				    	// 240*600/400 = 360.
				    	int coverHeight = (halfScreen/3)*returnBitmap.getHeight()/returnBitmap.getWidth();
				    	layout.height = coverHeight;
				    	defaultCover.setLayoutParams(layout);
				    }					
				}
			}
		});
		// Requests an image sized from twice the screen width.
		int optionParameter = AppUtility.getScreenSize(getActivity()).x* 2;
		downloader.setSizeOption(optionParameter,true);
		downloader.execute();
		// The synopsis holds HTML markup, which Html.fromHtml turns into styled text.
		synopsisContent.setText(Html.fromHtml(modelBookLoad.synopsis));
		
		// "purchased" hides every price row and buy; "picked" hides buy and rate; "notyet" hides
		// buy and shows rate for a free book, and otherwise hides rate. Any other status keeps the
		// layout's defaults.
		if(modelBookLoad.PurchaseStatus.equalsIgnoreCase("purchased")){
			rootView.findViewById(R.id.printedPriceLabel).setVisibility(View.GONE);
			rootView.findViewById(R.id.discountLabel).setVisibility(View.GONE);
			rootView.findViewById(R.id.priceLabel).setVisibility(View.GONE);
			printedPrice.setVisibility(View.GONE);
			discount.setVisibility(View.GONE);
			price.setVisibility(View.GONE);
			buyBtn.setVisibility(View.GONE);
		} else if(modelBookLoad.PurchaseStatus.equalsIgnoreCase("picked")){
			buyBtn.setVisibility(View.GONE);
			rateBtn.setVisibility(View.GONE);
		} else if(modelBookLoad.PurchaseStatus.equalsIgnoreCase("notyet")){
			if(modelBookLoad.getPriceFloat() == 0){
				buyBtn.setVisibility(View.GONE);
				rateBtn.setVisibility(View.VISIBLE);
			} else {
				rateBtn.setVisibility(View.GONE);
			}
		}
		
		// Both dialogs get modelBookLoad, so they work on the stored copy whenever there is one.
		rateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DialogRateBook(getActivity(),modelBookLoad);
			}
		});
		
		buyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DialogBookReadingChooseParts(getActivity(),modelBookLoad);
			}
		});
		
		ModelDataApp modelDataApp = ModelDataApp.getSingleton(getActivity());
		String ServiceID = modelDataApp.getServiceID();
		String AppVersion = modelDataApp.getAppVersion();
		String SignOwner = modelDataApp.getSignOwner();
		String AppRegID = Constant.getCurrentUser().AppRegID;
		String UserRegID = Constant.getCurrentUser().UserRegID;		
		String PublisherID = modelBookLoad.PublisherID;
		String BookID = modelBookLoad.BookID;
		// One comment on page one is requested; only the rating and the rater count are used here.
		String CommentPerPage = "1";
		String CurrentPage = "1";
		
		ApiReqBookstoreBookRatingInfo request = new ApiReqBookstoreBookRatingInfo(getActivity(),
				ServiceID, AppVersion, SignOwner,AppRegID, UserRegID, PublisherID, BookID,CommentPerPage,CurrentPage) {
			
			@Override
			protected void onFinishRequest() {
				// The rating may use a comma as decimal separator, so it is normalised to a dot
				// before display. The request's context is used, as the user may have left the
				// reader by now.
				avgRateUser.setText(rating.Rating.replace(",", ".")+" ("+TotalRaters+" "+context.getResources().getString(R.string.language_set_user_label)+")");
				avgRateUser.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected void onFailedRequest(String errorMessage) {
				avgRateUser.setText("");
			}
			
		};
		// Runs asynchronously; avgRateUser changes only in the callbacks above.
		request.executeAjax();
		
		// Polls the download manager and mirrors its progress on the bar
		new Thread(new Runnable() {
			// Runs off the UI thread, looking every 200 ms, until the manager reports the page count
			// as reached or the panel is gone.
			public void run() {

				// The host is read once when the thread starts, so the thread keeps polling that
				// activity's manager.
				ProgressValue progressValue= (ProgressValue) getActivity();
				BookDownloadManager downloadManager= progressValue.getDownloadManager();
				
				// The maximum is set before the first read so the loop compares against the page
				// count.
				progressBar.setMax(downloadManager.getMaxPage());
				
				progressDownload = downloadManager.getProgressDownload();
				
				// Progress below the maximum (pages not bought never download) ends with the panel.
				while (progressDownload < progressBar.getMax() && isAdded()) {
					
					progressBar.setProgress(progressDownload);
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						// An interrupt ends polling without a final update.
						return;
					}
					progressDownload = downloadManager.getProgressDownload();
					
				}
				
				// Only an exact match fills the bar; leaving the loop on detach, or with a value
				// above the maximum, leaves it as last set.
				if(progressDownload == progressBar.getMax()){
					
					progressBar.setProgress(progressDownload);
					
				}
				
			}
		}).start();
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the VM for a garbage collection after teardown; the VM may ignore the request.
		System.gc();
	}

}
