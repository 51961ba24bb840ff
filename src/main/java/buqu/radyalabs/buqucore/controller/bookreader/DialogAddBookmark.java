/*
 * A dialog that saves a named bookmark for one page of a book. The constructor builds an untitled,
 * transparent, full-screen window, loads the book's existing bookmarks once, wires the buttons and
 * shows itself. The Add button hides the keyboard, stamps the current date and checks that the
 * name is non-empty and unused. If so, it saves a ModelBookMark and dismisses; otherwise it shows
 * a toast. linkToPage is a 0-based page index, and the bookmark stores it 1-based.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelBookMark;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogAddBookmark extends Dialog {


    TextView btnAdd;
    /**
     * A snapshot of this book's bookmarks taken at construction, used for the duplicate-name
     * check.
     */
    List<ModelBookMark> listBookMark;

    public DialogAddBookmark(final Context context, final ModelBook modelBook, String linkToPage) {
        super(context);
        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_add_bookmark);

        listBookMark = new ArrayList<ModelBookMark>();
        listBookMark = ModelBookMark.getBookMarkByBookID(modelBook.BookID);

        // Touches outside do not close the dialog, so it closes only through the done button, the
        // back key or a successful save.
        setCanceledOnTouchOutside(false);
        // Integer.parseInt throws NumberFormatException unless linkToPage is an integer. For
        // example, "4" is stored as "5".
        final String bookMarkLink = "" + (Integer.parseInt(linkToPage) + 1);

        final EditText addName = (EditText) findViewById(R.id.addName);
        addName.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        btnAdd = (TextView) findViewById(R.id.btnAdd);
        btnAdd.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without saving anything.
                cancel();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it goes away on both success and
                // error.
                imm.hideSoftInputFromWindow(addName.getWindowToken(), 0);
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so March (2) becomes 3. The fields are not
                // zero-padded, so day 5 of March gives "5-3-" followed by the year.
                String dateString = c.get(Calendar.DAY_OF_MONTH) + "-"
                        + (c.get(Calendar.MONTH) + 1) + "-"
                        + c.get(Calendar.YEAR);
                // Only an empty name is rejected here. A name of spaces alone passes.
                if (addName.getText().toString().length() > 0) {

                    // Names are compared exactly and case-sensitively against the snapshot.
                    if (isBookmarkNameValid(addName.getText().toString(), listBookMark)) {
                        ModelBookMark bookMark = new ModelBookMark(modelBook.BookID, addName.getText().toString(), bookMarkLink, dateString);
                        bookMark.save();
                        dismiss();
                    } else {
                        SpannableString messageToast = new SpannableString("Bookmark name already exist");
                        // The span applies the named font file across the whole toast message.
                        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                    }

                } else {
                    SpannableString messageToast = new SpannableString("Invalid Name");
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The constructor shows the dialog itself, so callers only create it.
        show();
    }

    /**
     * Returns true when no bookmark in the list has exactly this name. The loop stops at the first
     * match, and an empty list gives true.
     */
    public boolean isBookmarkNameValid(String name, List<ModelBookMark> bookmark){
        boolean result = false;
        for(int i = 0; !result && i < bookmark.size(); i++){
            if(bookmark.get(i).BookMarkName.equals(name)){
                result = true;
            }
        }
        return !result;
    }

}
