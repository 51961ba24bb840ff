/*
 * Shows a full-screen rename dialog for one bookshelf as soon as it is constructed, so callers
 * never call show themselves. The change button hides the keyboard, then checks the typed name
 * against every shelf in the passed list before checking that it is not empty. An accepted name is
 * saved on the shelf, the shelf is taken out of ActivityMain's shared list and appended again, and
 * ActivityMain is restarted in a cleared task so its screens rebuild from that list.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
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

public class DialogRenameShelf extends Dialog {

    public DialogRenameShelf(final Context context, final List<ModelBookShelf> listbookShelf, final ModelBookShelf bookShelf) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_rename_shelf);
        final EditText newName = (EditText) findViewById(R.id.newName);
        newName.setText(bookShelf.BookShelfName);
        // Fetched once from the passed context so the change handler can close the keyboard before
        // it shows a toast or restarts the activity.
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);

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

                // The duplicate test runs first, so an empty name is reported as too short only
                // when no shelf is already named with an empty string. The list still holds this
                // shelf, so keeping the current name matches itself and gives the "exists" toast.
                if (isBookShelfNameValid(name,listbookShelf)) {
                    if (name.length()>0) {
                        ActivityMain.getListShelf().remove(bookShelf);
                        bookShelf.BookShelfName = newName.getText().toString();
                        bookShelf.save();
                        ActivityMain.getListShelf().add(bookShelf);
                        Intent intent = new Intent(context,ActivityMain.class);
                        // Clearing the task ends the current activity stack and this dialog's
                        // window with it, which is why this branch never calls dismiss.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);

                    }else{
                        SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_not_valid_name));
                        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                    }
                }else{
                    SpannableString messageToast = new SpannableString(getContext().getString(R.string.language_set_notif_bookshelf_exist));
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }
            }
        });
        show();
    }

    /**
     * Returns true only when no entry has exactly this name, using a case-sensitive equals. The
     * scan stops at the first match; for example, names "A", "B", "C" and input "B" stop after
     * index 1 and return false. An empty list returns true.
     */
    public boolean isBookShelfNameValid(String name, List<ModelBookShelf> bookShelf) {

        boolean result = false;
        int i = 0;
        while (!result && i < bookShelf.size()){
            if (bookShelf.get(i).BookShelfName.equals(name)) result = true;
            i++;
        }
        return !result;
    }
}
