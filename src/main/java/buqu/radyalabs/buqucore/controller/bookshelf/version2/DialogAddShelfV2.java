/*
 * A full-screen dialog that creates a bookshelf from a typed name. Names that are empty or that
 * exactly match an existing shelf name in ActivityMain's shared list are rejected with a toast. A
 * valid name becomes a new ModelBookShelf with a timestamp position, which is saved and added to
 * that shared list. The dialog then closes and ActivityMain restarts in a cleared task, so every
 * screen is rebuilt with the new shelf. "Done" only closes the dialog.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class DialogAddShelfV2 extends Dialog {
    //Declare List Shelf
    List<ModelBookShelf> bookShelf;

    public DialogAddShelfV2(final Context context) {
        super(context);
        //Buat activity menjadi dialog tanpa title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background and MATCH_PARENT size let the layout itself draw the
        // full-screen dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        //Set Content View
        setContentView(R.layout.custom_dialog_add_shelf);

        //Initialize Shelf List
        bookShelf = ActivityMain.getListShelf();

        //Set Dialog cannot be canceled by touching outside
        setCanceledOnTouchOutside(false);

        //Kasih binding layout ke Variable
        final EditText addName = (EditText) findViewById(R.id.addName);

        // Used to hide the keyboard before the name is validated.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        //Done Button

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Done button handler
                DialogAddShelfV2.this.dismiss();//close dialog
            }

        });
        //Add Button
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Add button handler
                imm.hideSoftInputFromWindow(addName.getWindowToken(), 0);

                // Only an empty field fails this check. A name of spaces passes and is then
                // checked for duplicates.
                if(addName.getText().toString().length() > 0)
                {
                    // The duplicate check runs against the list loaded when the dialog was built.
                    if(isBookShelfNameValid(addName.getText().toString(), bookShelf))
                    {
                        ModelBookShelf shelf = new ModelBookShelf();
                        shelf.BookShelfName = addName.getText().toString();
                        // A current timestamp is larger than older timestamp positions, so under
                        // the ascending BookShelfPosition sort the new shelf lands after shelves
                        // positioned that way.
                        shelf.BookShelfPosition = System.currentTimeMillis();
                        shelf.save();

                        // Adds the shelf to the shared list right away. Screens that still hold
                        // that list see it before the restart.
                        ActivityMain.getListShelf().add(shelf);
                        DialogAddShelfV2.this.dismiss();
                        Intent intent = new Intent(context, ActivityMain.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so the back
                        // stack starts fresh from ActivityMain.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                    else
                    {
                        // Both toasts use the same Roboto-Light span over the whole message and
                        // differ only in the string resource.
                        SpannableString messageToast = new SpannableString(DialogAddShelfV2.this.getContext().getString(R.string.language_set_notif_bookshelf_exist));
                        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    SpannableString messageToast = new SpannableString(DialogAddShelfV2.this.getContext().getString(R.string.language_set_notif_not_valid_name));
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns true when no shelf has exactly this name. The check is case-sensitive, so "Novel"
     * and "novel" count as different, and an empty list always returns true.
     */
    public boolean isBookShelfNameValid(String name, List<ModelBookShelf> bookShelf)
    {
        int i =0;
        boolean isFound = false;
        // Stops at the first match.
        while(!isFound && i < bookShelf.size())
        {
            if(bookShelf.get(i).BookShelfName.equals(name))
            {
                isFound = true;
            }
            i++;
        }
        return !isFound;
    }
}
