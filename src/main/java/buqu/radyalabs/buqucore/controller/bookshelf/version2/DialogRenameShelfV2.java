/*
 * Shows a full-screen dialog for renaming a bookshelf, prefilled with the shelf's current name. On
 * Change the keyboard is hidden and the entered name is checked. A name already used by a shelf in
 * the given list gives a "shelf exists" toast, and an empty name gives a "not valid" toast.
 * Otherwise the shelf is saved under the new name and re-added to the main activity's shared list,
 * and the main activity is restarted so it redraws. The dialog shows itself at the end of the
 * constructor.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

import java.util.List;

public class DialogRenameShelfV2 extends Dialog {

    public DialogRenameShelfV2(final Context context, final List<ModelBookShelf> listbookShelf, final ModelBookShelf bookShelf) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_rename_shelf);

        final EditText newName = (EditText) findViewById(R.id.newName);
        newName.setText(bookShelf.BookShelfName);

        // Keeps the keyboard service so it can be hidden before any toast or restart.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(newName.getWindowToken(), 0);

                String name = newName.getText().toString();

                // The duplicate check runs before the empty check, so an empty name is only
                // rejected as invalid when no shelf is itself named "".
                if (isBookShelfNameValid(name, listbookShelf)) {
                    if (name.length() > 0) {
                        // Removing before the rename and adding after moves the shelf to the end
                        // of the shared list.
                        ActivityMain.getListShelf().remove(bookShelf);
                        bookShelf.BookShelfName = newName.getText().toString();
                        bookShelf.save();
                        ActivityMain.getListShelf().add(bookShelf);

                        Intent intent = new Intent(context, ActivityMain.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The dialog is not dismissed here; the cleared task restart of the main
                        // activity replaces the screen.
                        context.startActivity(intent);

                    } else {
                        SpannableString messageToast = new SpannableString( context.getResources().getString(R.string.language_set_notif_not_valid_name) );
                        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                    }
                } else {
                    SpannableString messageToast = new SpannableString( getContext().getString(R.string.language_set_notif_bookshelf_exist) );
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }
            }
        });


        show();
    }

    /**
     * Returns true only when no shelf in the list has exactly this name. The comparison is a
     * case-sensitive equals, so "Fiction" and "fiction" are treated as different names. The loop
     * scans until it finds the first match, and an empty list always returns true. Because the
     * shelf being renamed is normally in the list, keeping its current name counts as a match.
     */
    public boolean isBookShelfNameValid(String name, List<ModelBookShelf> bookShelf) {
        boolean result = false;

        int i=0;
        while ( !result && i<bookShelf.size() ) {
            if ( bookShelf.get(i).BookShelfName.equals(name)) {
                result = true;
            } else {
                i++;
            }
        }

        return !result;
    }

}
