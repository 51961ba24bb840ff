/*
 * Shows a full-screen, untitled dialog where the user types a name for a new bookshelf. Tapping
 * the add button hides the keyboard and rejects, with a toast, a name that is empty or already
 * used in the given shelf list. Otherwise it saves a new shelf, appends it to the main activity's
 * shelf list and closes. The done button closes without adding anything, and the caller must call
 * show() itself.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

import java.util.List;

public class DialogAddShelf extends Dialog {

    public DialogAddShelf(final Context context, List<ModelBookShelf> bookShelf) {
        super(context);
        // Must be requested before setContentView below, since a window's features are fixed once
        // its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_add_shelf);


        // Taps outside the dialog do not close it; the done and add buttons do.
        setCanceledOnTouchOutside(false);

        final EditText addName = (EditText) findViewById(R.id.addName);

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, so it is gone whether the dialog closes or
                // stays open to show a toast.
                imm.hideSoftInputFromWindow(addName.getWindowToken(), 0);
                if (addName.getText().toString().length()>0){
                    if (isBookShelfNameValid(addName.getText().toString(), bookShelf)){
                        ModelBookShelf shelf = new ModelBookShelf();
                        shelf.BookShelfName = addName.getText().toString();
                        // Using the current time as the position makes a new shelf sort after
                        // shelves added earlier, since the other shelf dialogs order shelves by
                        // ascending position.
                        shelf.BookShelfPosition = System.currentTimeMillis();
                        shelf.save();

                        // Appends to the list shared through ActivityMain, which the other shelf
                        // dialogs read when they are built.
                        ActivityMain.getListShelf().add(shelf);
                        dismiss();
                    }else{
                        //bookshelf name already exist
                        SpannableString messageToast = new SpannableString(getContext().getString(R.string.language_set_notif_bookshelf_exist));
                        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                    }
                }else{
                    //not valid name
                    SpannableString messageToast = new SpannableString(getContext().getString(R.string.language_set_notif_not_valid_name));
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns true when no shelf in the list has exactly this name, and the match is
     * case-sensitive, so 'Comics' and 'comics' both pass. The loop stops at the first match: for
     * shelves 'Read' and 'Later' and the name 'Later', it matches at index 1 and returns false,
     * while an empty list returns true.
     */
    public boolean isBookShelfNameValid(String name, List<ModelBookShelf> bookShelf){
        boolean result = false;

        int i = 0;
        while (!result && i < bookShelf.size()){
            if (bookShelf.get(i).BookShelfName.equals(name)){
                result = true;
            }
            i++;
        }

        return !result;
    }
}
