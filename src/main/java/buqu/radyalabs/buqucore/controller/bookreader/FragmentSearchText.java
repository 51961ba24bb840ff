/*
 * Lets the reader search the current book for a word and jump to a page where it occurs. When
 * search is tapped, the keyword is compared, ignoring case and as a whole token, with the book's
 * full-text index. That index is parsed from XML held on the book, or, when the book holds none
 * yet, downloaded, parsed and saved on the book first. The page list of each matching token is
 * split into ModelWord entries shown in a grid, and tapping one moves the host's ViewPager to that
 * page and closes the right drawer. The host activity must implement BookSource and
 * NavigateAction.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookReadingBookFullTextIndex;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBkTkn;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelSemantic;
import buqu.radyalabs.buqucore.model.apiresponse.ModelWord;
import buqu.radyalabs.buqucore.view.custom.GridViewMaxHeight;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentSearchText extends Fragment {
	
	/**
	 * Read from ModelDataApp in onCreateView and passed on to the index request.
	 */
	String ServiceID, AppVersion, SignOwner;
	InputMethodManager imm;
	GridViewMaxHeight gridSearchTextResult;
	/**
	 * Kept in step with manyWords: both are cleared and then filled from the same list, so a grid
	 * position also indexes manyWords in the item click handler.
	 */
	AdapterSearchTextResult adapterSearchTextResult;
	
	EditText keyword;
	TextView keywordLabel;
	TextView btn_search;
	ModelBook modelBook;
	/**
	 * Last index parsed. It keeps its earlier value when a later parse fails.
	 */
	ModelSemantic semantic;
	ArrayList<ModelWord> manyWords;
	/**
	 * Captured when search is tapped; the download callback reads it later, when the request
	 * finishes.
	 */
	String keywordValue;
	
	public static FragmentSearchText newInstance() {
	    FragmentSearchText f = new FragmentSearchText();
        return f;
    }
	
	/**
	 * A different interface from FragmentReadingBookDetail.BookSource, so the host must implement
	 * this one as well.
	 */
	public interface BookSource{
		public ModelBook getBookSource();
	}
	
	/**
	 * Gives the pager and drawer that a result tap navigates with.
	 */
	public interface NavigateAction{
		public ViewPager getViewpager();
		
		public DrawerLayout getDrawerLayout();
	}
	
	ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ModelDataApp modelDataApp = ModelDataApp.getSingleton(getActivity());
		ServiceID = modelDataApp.getServiceID();
		AppVersion = modelDataApp.getAppVersion();
		SignOwner = modelDataApp.getSignOwner();
		
		// One dialog is reused for every search. It cannot be cancelled, so it stays up until a
		// branch below dismisses it.
		progressDialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
    	SpannableString messageAlert;
    	
    	messageAlert = new SpannableString(getActivity().getResources().getString(R.string.language_set_please_wait));
    	// The Roboto-Light span covers the whole message.
    	messageAlert.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageAlert.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	progressDialog.setMessage(messageAlert);
    	
    	progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        
        View rootView = inflater.inflate(R.layout.fragment_search_text_index, container, false);
        
        keywordLabel = (TextView)rootView.findViewById(R.id.keywordLabel);
        keywordLabel.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
        keyword = (EditText)rootView.findViewById(R.id.keyword);
        keyword.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
        btn_search = (TextView)rootView.findViewById(R.id.btn_search);
        btn_search.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
        
        manyWords = new ArrayList<ModelWord>();
        
        final NavigateAction navigateAction = (NavigateAction)getActivity();
        
        gridSearchTextResult = (GridViewMaxHeight)rootView.findViewById(R.id.grid_search_text_result);
    	adapterSearchTextResult = new AdapterSearchTextResult(getActivity());
        gridSearchTextResult.setAdapter(adapterSearchTextResult);
        
        gridSearchTextResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewPager viewPager = navigateAction.getViewpager();
    			DrawerLayout drawer = navigateAction.getDrawerLayout();
				
				// pageLink is parsed as a page number and lowered by one for the pager's
				// zero-based items, so page 5 opens item 4. A non-numeric value throws
				// NumberFormatException.
				int i = Integer.parseInt(manyWords.get(position).pageLink);
				viewPager.setCurrentItem(i-1);
				drawer.closeDrawer(Gravity.RIGHT);
			}
		});
        
        BookSource bookSource = (BookSource) getActivity();
		modelBook = bookSource.getBookSource();
		
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keywordValue = keyword.getText().toString();
				// The keyboard is hidden on every tap, including when the keyword is empty.
				imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
				
				// Only a zero-length keyword is refused; a keyword of spaces alone is still
				// searched.
				if(keywordValue.length()!=0){
					progressDialog.show();
					
					// An empty TextIndex means no index has been stored yet, so the index is
					// downloaded first.
					if(modelBook.TextIndex.equals("")){
						
						String AppRegID = Constant.getCurrentUser().AppRegID;
						String UserRegID = Constant.getCurrentUser().UserRegID;
						String PublisherID = modelBook.PublisherID;
			    		String BookID = modelBook.BookID;
			    		
			    		ApiReqBookReadingBookFullTextIndex apiTextIndex = new ApiReqBookReadingBookFullTextIndex(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID, "false") {
			    			
			    			@Override
							protected void onFinishRequest() {
			    				
			    				// A refused index, or one that does not parse, is a failure and is not
			    				// stored, so the next search downloads it again.
			    				if (responseStatus == 1) {
			    					parseResponseSemantic(content);
			    				}
			    				if (semantic == null) {
			    					onFailedRequest(Notification);
			    					return;
			    				}
			    				
			    				// Stored so the next search takes the local branch.
			    				modelBook.TextIndex = content;
			    				modelBook.save();
			    				
			    				manyWords.clear();
			    				adapterSearchTextResult.clear();
			    				
			    				// Each token equal to the keyword, ignoring case, adds its pages.
			    				// OnPage is split on "|" into entries and each entry on ":" into
			    				// fields, so "3:12|7:4" yields two words built from {"3","12"} and
			    				// {"7","4"}.
			    				for(ModelBkTkn bkTkn:semantic.bkTkns){
			    					if(bkTkn.Tkn.equalsIgnoreCase(keywordValue)){
			    						String[] containerWords = bkTkn.OnPage.split("\\|");
			    						
			    						for(int i=0;i<containerWords.length;i++){
			    							ModelWord oneWord = new ModelWord(containerWords[i].split(":"));
			    							manyWords.add(oneWord);
			    						}
			    					}
			    				}
			    				
			    				// The whole result list is added at once after both collections
			    				// were cleared.
			    				adapterSearchTextResult.addAll(manyWords);
			    				
			    				System.out.println("Count API Txt Item : "+adapterSearchTextResult.getCount());
			    				
			    				progressDialog.dismiss();
							}
							
							@Override
							protected void onFailedRequest(String errorMessage) {
								progressDialog.dismiss();
								SpannableString messageToast;
								messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_search_text));
				        		messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        		Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
							}
			    		};
			    		
			    		apiTextIndex.executeAjax();
			    		
					}else{
						
						// If parsing fails, semantic keeps its previous value, null on the first
						// search, which is shown as a failure.
						parseResponseSemantic(modelBook.TextIndex);
						if (semantic == null) {
							progressDialog.dismiss();
							SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_search_text));
							messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
							return;
						}
	    				
	    				manyWords.clear();
	    				adapterSearchTextResult.clear();
	    				
	    				// Same matching as in the download branch, applied to the stored index.
	    				for(ModelBkTkn bkTkn:semantic.bkTkns){
	    					if(bkTkn.Tkn.equalsIgnoreCase(keywordValue)){
	    						String[] containerWords = bkTkn.OnPage.split("\\|");
	    						
	    						for(int i=0;i<containerWords.length;i++){
	    							ModelWord oneWord = new ModelWord(containerWords[i].split(":"));
	    							manyWords.add(oneWord);
	    						}
	    					}
	    				}
	    				
	    				adapterSearchTextResult.addAll(manyWords);
	    				
	    				progressDialog.dismiss();
						
					}
					
				}else{
					SpannableString messageToast;
					// Fixed English text, unlike the other messages, which come from string
					// resources.
					messageToast = new SpannableString("Keyword cannot be Empty!");
					messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Toast.makeText(getActivity(), messageToast, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
        return rootView;
	}
	
	/**
	 * Turns the index XML into semantic. On XmlPullParserException or IOException the stack trace
	 * is printed and semantic is left unchanged; the stream is closed in every case. getBytes uses
	 * the platform's default charset.
	 */
	protected void parseResponseSemantic(String response) {

		XmlPullParser parser = Xml.newPullParser();
		InputStream stream = new ByteArrayInputStream(response.getBytes());
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			// Moves to the root start tag, which readResponseSemantic requires to be named
			// Semantic.
			parser.nextTag();
			semantic = this.readResponseSemantic(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the children of the Semantic root up to its end tag: each BkTkn becomes a ModelBkTkn,
	 * and any other element is skipped along with its whole subtree. A root with another name
	 * makes require throw, and the whole parse fails.
	 */
	protected ModelSemantic readResponseSemantic(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		ModelSemantic tempSemantic = new ModelSemantic();
		
		parser.require(XmlPullParser.START_TAG, null, "Semantic");
		
		// Stops at the first end tag met at this level, which is Semantic's own, because readBkTkn
		// and skip consume each child element through its end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("BkTkn")) {
				
				ModelBkTkn tempBkTkn = this.readBkTkn(parser);
				tempSemantic.bkTkns.add(tempBkTkn);
				
			} else {
				this.skip(parser);
			}
		}

		return tempSemantic;
	}
	
	protected ModelBkTkn readBkTkn(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, null, "BkTkn");
		
		// ModelBkTkn reads its values from the parser at this start tag. After that, the next tag
		// must be the closing BkTkn, or require throws and the whole parse fails.
		ModelBkTkn bkTkn = new ModelBkTkn(parser);
		
		parser.nextTag();
		
		parser.require(XmlPullParser.END_TAG, null, "BkTkn");
		
		return bkTkn;
		
	}

	/**
	 * Skips the current element and everything nested in it. depth counts open tags: for
	 * <a><b/></a>, start a gives 1, start b 2, end b 1, end a 0. The parser is left on the
	 * element's end tag, which the caller's loop passes with next(). It must be called on a
	 * START_TAG, or it throws IllegalStateException.
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		
		int depth = 1;
		
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
		
	}

}
