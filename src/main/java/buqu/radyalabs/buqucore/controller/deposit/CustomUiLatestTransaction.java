/*
 * Builds one list row for a transaction. init inflates an item layout into this RelativeLayout and
 * widens its caption block to three quarters of the screen. setContent then writes the info text,
 * the formatted amount and the time into three captions. formatRupiah turns a comma-decimal amount
 * string into an Indonesian-locale currency string that carries the app's own currency label.
 */
package buqu.radyalabs.buqucore.controller.deposit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.model.apiresponse.ModelTransaction;

import java.text.NumberFormat;
import java.util.Locale;

public class CustomUiLatestTransaction extends RelativeLayout
{
    Context context;

    LinearLayout containerCaption;
    TextView caption1, caption2, caption3;


    public CustomUiLatestTransaction ( Context context )
    {
        super(context);

        // Every constructor stores context, and setContent reads it for the currency label.
        this.context = context;
        init(null, 0);
    }

    public CustomUiLatestTransaction ( Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        init(attrs, 0);
    }

    public CustomUiLatestTransaction ( Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;
        init(attrs, defStyle);
    }

    private void init ( AttributeSet attrs, int defStyle )
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then attached by addView, so the layout's own root layout
        // attributes are not applied.
        View view = inflater.inflate(R.layout.custom_ui_other_deposit_item, null);

        containerCaption    =       (LinearLayout) view.findViewById(R.id.containerCaption);

        caption1            =       (TextView) view.findViewById(R.id.caption1);
        caption2            =       (TextView) view.findViewById(R.id.caption2);
        caption3            =       (TextView) view.findViewById(R.id.caption3);

        //set width caption
        int halfScreenWidth = ( getResources().getDisplayMetrics().widthPixels) / 2;
        // For a 1080-pixel-wide screen, half is 540, and 540 + 270 gives 810, three quarters of
        // the width; integer division rounds each step down.
        int captionWidth = halfScreenWidth + (halfScreenWidth / 2);
        // The cast needs containerCaption's parent in the layout to be a RelativeLayout, or init
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerCaption.getLayoutParams();
        layoutParams.width = captionWidth;
        containerCaption.setLayoutParams(layoutParams);

        addView(view);
    }

    public void setContent( ModelTransaction trans )
    {
        caption1.setText(trans.TRInfo);
        // The minus sign and any ",00" are stripped first, so "-15000,00" becomes "15000" and
        // shows as a positive amount with two decimals.
        caption2.setText(formatRupiah(trans.Amount.replace("-", "").replace(",00", ""), context));
        caption3.setText(trans.TRTime);
    }

    public static String formatRupiah ( String asal, Context context )
    {
        // Commas become dots before parsing, so "12,5" reads as 12.5; text that is not a number
        // throws NumberFormatException.
        double value    =   Double.parseDouble(asal.replace(",", "."));
        Locale locale   =   new Locale("id", "ID");

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
        // Always two decimals, so a fraction shows as ",50" and a whole amount as ",00".
        currencyFormatter.setMinimumFractionDigits(2);
        currencyFormatter.setMaximumFractionDigits(2);
        String hasil = currencyFormatter.format(value);

        return(hasil.replace("Rp", context.getResources().getString(R.string.language_set_rp) + " "));
    }

}
