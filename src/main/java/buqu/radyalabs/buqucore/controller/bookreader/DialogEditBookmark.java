/*
 * Reads all bookmarks of the book once, fills the text field with the given bookmark's name, and
 * checks the typed name when the change button is tapped. A non-empty name that no bookmark in
 * that list already has, compared exactly, is saved onto the given bookmark and the dialog closes.
 * Otherwise a toast says why and the dialog stays open.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

/**
 * Renames the given bookmark of a book. The dialog shows itself from the constructor.
 */
public class DialogEditBookmark extends Dialog {
    List<ModelBookMark> listBookMark;
    ModelBookMark currentBookMark;
    TextView btnChange;

    public DialogEditBookmark(final Context context, ModelBook modelBook, ModelBookMark bookMark){
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_edit_bookmark);

        // The empty list is replaced by the lookup on the next line. The duplicate check compares
        // against the names stored when the dialog opened.
        listBookMark = new ArrayList<>();
        listBookMark = ModelBookMark.getBookMarkByBookID(modelBook.BookID);
        currentBookMark = bookMark;

        // Only the done button or a successful change closes the dialog.
        this.setCanceledOnTouchOutside(false);

        final EditText addName = (EditText)findViewById(R.id.addName);
        addName.setText(currentBookMark.BookMarkName);
        addName.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        btnChange = (TextView)findViewById(R.id.btnChange);
        btnChange.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogEditBookmark.this.cancel();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, whatever the outcome.
                imm.hideSoftInputFromWindow(addName.getWindowToken(), 0);
                // Only emptiness is checked, so a single space, with length 1, passes.
                if(addName.getText().toString().length()>0){
                    // If the given bookmark is in the list, keeping its current name unchanged
                    // counts as a duplicate and is rejected.
                    if(isBookmarkNameValid(addName.getText().toString(), listBookMark)){
                        currentBookMark.BookMarkName = addName.getText().toString();
                        currentBookMark.save();
                        DialogEditBookmark.this.dismiss();
                    }else{
                        SpannableString message = new SpannableString(DialogEditBookmark.this.getContext().getResources().getString(R.string.language_set_notif_bookmark_exist));
                        message.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }else{
                    SpannableString message = new SpannableString(DialogEditBookmark.this.getContext().getResources().getString(R.string.language_set_notif_not_valid_name));
                    message.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        this.show();
    }

    /**
     * Returns true when no bookmark's name equals the given one, and false otherwise. The match is
     * exact and case-sensitive, so "Intro" and "intro" count as different. The loop stops at the
     * first match, and an empty list gives true.
     */
    public boolean isBookmarkNameValid(String name,List<ModelBookMark> bookmark){
        boolean result = false;
        int i = 0;
        while(!result && i<bookmark.size()){
            if(bookmark.get(i).BookMarkName.equals(name)){
                result = true;
            }
            i++;
        }
        return(!result);
    }
}
