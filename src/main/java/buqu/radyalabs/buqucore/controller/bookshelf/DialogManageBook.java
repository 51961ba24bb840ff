/*
 * Offers delete, reorder and move actions for one book on the shelf at currentPosShelf, in a
 * full-screen dialog that shows itself at the end of the constructor. Delete asks for confirmation
 * in an AlertDialog, then removes the book through BookManager and closes both dialogs. Reorder
 * and move each build the next dialog, give it the activity's long-tap dismiss listener so the
 * activity hears when that step ends, and then close this dialog. The move option is hidden when
 * there is at most one shelf.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.BookManager;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import java.util.List;

public class DialogManageBook extends Dialog {
    /**
     * Lets the nested alert listeners name this dialog explicitly, since inside them this refers
     * to the listener.
     */
    DialogManageBook parent = this;
    public DialogManageBook(final ActivityMain activityMain, final int currentPosShelf, final ModelBook modelBook, final List<ModelBookShelf> listShelf) {
        super(activityMain);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.custom_dialog_manage_book);

        TextView deleteBook = (TextView) findViewById(R.id.deleteBook);
        deleteBook.setTypeface(FontTypeLocal.getInstance(activityMain).getFontType());
        TextView reorderBook = (TextView) findViewById(R.id.reorderBook);
        reorderBook.setTypeface(FontTypeLocal.getInstance(activityMain).getFontType());
        TextView moveBook = (TextView) findViewById(R.id.moveBook);
        moveBook.setTypeface(FontTypeLocal.getInstance(activityMain).getFontType());

        // With zero or one shelf there is no other shelf to move the book to.
        if (listShelf.size()<=1){
            moveBook.setVisibility(View.GONE);
        }


        this.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activityMain);
                // create() builds the alert without showing it, so the message and buttons can
                // still be set before show() below.
                final AlertDialog alert = builder.create();
                SpannableString alertMessage = new SpannableString(getContext().getResources().getString(R.string.language_set_delete_label) + " " + modelBook.BookTitle + " " + getContext().getResources().getString(R.string.language_set_from_bookshelf));
                alertMessage.setSpan(new TypefaceSpan(activityMain, "Roboto-Light.ttf"), 0, alertMessage.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alert.setMessage(alertMessage);

                alert.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the alert and then this dialog returns the user straight to the
                        // activity once the book is deleted.
                        BookManager.deleteBook(getContext(), modelBook);
                        dialog.dismiss();
                        parent.dismiss();
                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The alert's buttons exist only once it is shown, as getButton returns null
                // before then, so their typeface is set here rather than right after setButton.
                alert.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnPositive.setTypeface(FontTypeLocal.getInstance(activityMain).getFontType());
                        Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnNegative.setTypeface(FontTypeLocal.getInstance(activityMain).getFontType());
                    }
                });
                alert.show();

            }
        });

        reorderBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPosShelf is passed on unchanged, so the reorder dialog works on the same
                // shelf this dialog was opened for; the activity's long-tap listener is both
                // handed to it and set as its dismiss listener.
                DialogInterface.OnDismissListener dismissListenerLongTap = activityMain.getDismissListenerLongTap();
                DialogReorderBook dialogReorderBook = new DialogReorderBook(activityMain, currentPosShelf, dismissListenerLongTap);
                dialogReorderBook.setOnDismissListener(dismissListenerLongTap);
                dismiss();
            }
        });

        moveBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogMoveBook shows itself in its constructor, so it is already on screen when
                // this dialog is dismissed below; setting its listener afterwards still takes
                // effect, as the listener only runs on dismissal.
                DialogMoveBook dialogMoveBook = new DialogMoveBook(activityMain, modelBook);
                DialogInterface.OnDismissListener dismissListenerLongTap = activityMain.getDismissListenerLongTap();
                dialogMoveBook.setOnDismissListener(dismissListenerLongTap);
                dismiss();
            }
        });

        // Creating the dialog is enough to display it, so callers need not call show().
        show();
    }
}
