/*
 * Shows a full-screen rating dialog for one book and sends the chosen star count and comment to
 * the rating service. The constructor builds the window, reads service credentials once from the
 * app data singleton, wires both buttons and calls show() itself, so creating the object is enough
 * to display it. On submit it reads the current user's IDs at click time, sends the request, and
 * reports the outcome through toasts. Only a status of "1" closes the dialog.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookReadingSetRating;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

public class DialogRateBook extends Dialog
{
    RatingBar ratingBar;
    EditText commentField;

    /**
     * Read once in the constructor from ModelDataApp and reused for every submission made from
     * this dialog.
     */
    String ServiceID, AppVersion, SignOwner;

    public DialogRateBook(final Context context, final ModelBook modelBook)
    {
        super(context);
        // requestWindowFeature must come before setContentView; Android rejects the call once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_rate_book);
        setCanceledOnTouchOutside(false);

        ModelDataApp modelDataApp   = ModelDataApp.getSingleton(context);
        ServiceID       = modelDataApp.getServiceID();
        AppVersion      = modelDataApp.getAppVersion();
        SignOwner       = modelDataApp.getSignOwner();

        commentField    = (EditText) findViewById(R.id.commentField);
        commentField.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Whole-star steps with three stars preselected, so a rating sent without touching the bar
        // is 3.
        ratingBar.setStepSize(new Float(1));
        ratingBar.setRating(3);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the dialog without sending anything.
                cancel();
            }
        });

        findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String AppRegID = Constant.getCurrentUser().AppRegID;
                String UserRegID = Constant.getCurrentUser().UserRegID;
                String PublisherID = modelBook.PublisherID;
                String BookID = modelBook.BookID;
                // Rounds the float rating to a whole-number string, so 4.0 becomes "4". It is
                // final because the success toast below shows it.
                final String rate = "" + Math.round(ratingBar.getRating());
                String comment = commentField.getText().toString();

                ApiReqBookReadingSetRating apiSetRating = new ApiReqBookReadingSetRating(context, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, PublisherID, BookID, rate, comment)
                {
                    @Override
                    protected void onFinishRequest()
                    {
                        // Only status "1" counts as success. Any other value leaves the dialog
                        // open so the user can try again.
                        if(Status.equals("1"))
                        {
                            SpannableString messageToast = new SpannableString(rate + " " + DialogRateBook.this.getContext().getResources().getString(R.string.language_set_notif_star_given));
                            messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                            DialogRateBook.this.dismiss();
                        }
                        else
                        {
                            SpannableString messageToast = new SpannableString(DialogRateBook.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_rate));
                            messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Shows the connection-failure message and leaves the dialog open.
                    @Override
                    protected void onFailedRequest(String response)
                    {
                        SpannableString messageToast = new SpannableString(DialogRateBook.this.getContext().getResources().getString(R.string.language_set_notif_failed_to_rate_conn));
                        messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                    }
                };
                // Starts the request; the callbacks above report the result.
                apiSetRating.executeAjax();
            }
        });

        // The dialog is shown from the constructor, after both listeners are attached.
        show();
    }
}
