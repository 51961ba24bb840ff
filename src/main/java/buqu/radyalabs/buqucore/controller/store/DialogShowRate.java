/*
 * Shows a book's rating summary and its comments in one full-screen dialog that opens from the
 * constructor. The rating string may use a comma as its decimal separator; it is changed to a dot
 * before parsing and display. The total raters and each of the five per-star counts fall back to 0
 * when empty. The comments are copied into an AdapterShowComment that backs a vertical
 * RecyclerView.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.apiresponse.ModelComment;
import buqu.radyalabs.buqucore.model.apiresponse.ModelRating;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.util.ArrayList;

public class DialogShowRate extends Dialog {
    RatingBar ratingBar;
    TextView rateNumberValue;
    BuquTextView from_x_user_label, fiveStarCount, fourStarCount, threeStarCount, twoStarCount, oneStarCount;
    RecyclerView listComment;
    AdapterShowComment adapter;

    public DialogShowRate(final Context context, String TotalRaters, ModelRating modelRating, ArrayList<ModelComment> comments) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.custom_dialog_show_rate_comment);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        rateNumberValue = (TextView) findViewById(R.id.rateNumberValue);
        /*===================SET FONT TYPE===================*/
        rateNumberValue.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);
        from_x_user_label = (BuquTextView) findViewById(R.id.from_x_user_label);
        fiveStarCount = (BuquTextView) findViewById(R.id.fiveStarCount);
        fourStarCount = (BuquTextView) findViewById(R.id.fourStarCount);
        threeStarCount = (BuquTextView) findViewById(R.id.threeStarCount);
        twoStarCount = (BuquTextView) findViewById(R.id.twoStarCount);
        oneStarCount = (BuquTextView) findViewById(R.id.oneStarCount);

        listComment = (RecyclerView) findViewById(R.id.listComment);

        // Example: "4,5" becomes "4.5" and then 4.5f. An empty or non-numeric string makes
        // Float.valueOf throw NumberFormatException, which ends construction.
        float ratingValue = Float.valueOf(modelRating.Rating.replace(",", "."));

        ratingBar.setRating(ratingValue);
        // The text shows the normalized string, not the parsed float, so "4,50" displays as
        // "4.50".
        rateNumberValue.setText(modelRating.Rating.replace(",", "."));

        // An empty TotalRaters shows 0; any other value appears as given between the total label
        // and the user label.
        if (TotalRaters.equals("")) {
            from_x_user_label.setText(getContext().getResources().getString(R.string.language_set_total_label) + " 0 " + getContext().getResources().getString(R.string.language_set_user_label));
        } else {
            from_x_user_label.setText(getContext().getResources().getString(R.string.language_set_total_label) + " " + TotalRaters + " " + getContext().getResources().getString(R.string.language_set_user_label));
        }

        // Every star count follows the same rule: an empty string shows " : 0", and any other
        // value is shown as given after " : ".
        if (modelRating.Rating5.equals("")) {
            fiveStarCount.setText(" : 0");
        } else {
            fiveStarCount.setText(" : " + modelRating.Rating5);
        }
        if (modelRating.Rating4.equals("")) {
            fourStarCount.setText(" : 0");
        } else {
            fourStarCount.setText(" : " + modelRating.Rating4);
        }
        if (modelRating.Rating3.equals("")) {
            threeStarCount.setText(" : 0");
        } else {
            threeStarCount.setText(" : " + modelRating.Rating3);
        }
        if (modelRating.Rating2.equals("")) {
            twoStarCount.setText(" : 0");
        } else {
            twoStarCount.setText(" : " + modelRating.Rating2);
        }
        if (modelRating.Rating1.equals("")) {
            oneStarCount.setText(" : 0");
        } else {
            oneStarCount.setText(" : " + modelRating.Rating1);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listComment.setLayoutManager(linearLayoutManager);
        // The comments are added to the adapter's own list before the adapter is attached.
        adapter = new AdapterShowComment(context);
        adapter.getModelComments().addAll(comments);
        listComment.setAdapter(adapter);

        show();
    }
}
