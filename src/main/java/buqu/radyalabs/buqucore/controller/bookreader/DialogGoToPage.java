/*
 * Asks for a 1-based page number, checks it against the total given at construction, and passes
 * the 0-based index to onGoToClick, an empty hook that subclasses can override. With a total of
 * 10, entering "10" gives index 9 and is accepted, while "0" (index -1) and "11" (index 10) are
 * rejected with a toast.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;

public class DialogGoToPage extends Dialog implements View.OnClickListener {
    private TextView textTotalPage;
    private EditText page;
    private ImageButton doneButton;
    private TextView btnGoto;
    private int totalPage;

    public DialogGoToPage(Context context, int totalPage) {
        super(context);
        this.totalPage=totalPage;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_go_to_page);
        this.setCanceledOnTouchOutside(false);

        page = (EditText)findViewById(R.id.page);
        page.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        textTotalPage = (TextView)findViewById(R.id.totalPage);
        textTotalPage.setTypeface(FontTypeLocal.getInstance(context).getFontType());
        doneButton = (ImageButton)findViewById(R.id.doneBtn);
        btnGoto = (TextView)findViewById(R.id.btnGoTo);
        btnGoto.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);
        // Shown after the input field as " / 10" for a total of 10.
        textTotalPage.setText(" / " + totalPage);

        doneButton.setOnClickListener(this);
        btnGoto.setOnClickListener(this);
    }

    /**
     * Called after this dialog has been dismissed, with a 0-based index in the range 0 to
     * totalPage - 1.
     */
    protected void onGoToClick(int pageItem){}

    @Override
    public void onClick(View view) {
        if(view.equals(doneButton)){
            this.cancel();
        }else if(view.equals(btnGoto)){
            // Stays -1 when parsing fails, e.g. for empty or non-numeric text, so the range check
            // below rejects it.
            int item =-1;
            try {
                item = Integer.parseInt(page.getText().toString())-1;
            }catch (Exception e){}
            // When totalPage is zero or negative, no input passes.
            if(item>=0 && item<totalPage){
                // Dismissed before the callback, so the hook runs with this dialog already closed.
                this.dismiss();
                onGoToClick(item);
            }else{
                SpannableString message = new SpannableString("Page number is not valid");
                message.setSpan(new TypefaceSpan(this.getContext(), "Roboto-Light.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
