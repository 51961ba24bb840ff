/*
 * Shows a full-screen detail dialog for one transaction. The constructor reads six text views from
 * the layout, fills each with ": " and a field of the transaction, and shows itself, and the done
 * button closes it. Amounts go through formatRupiah, which keeps two decimals.
 */
package buqu.radyalabs.buqucore.controller.deposit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.model.apiresponse.ModelTransaction;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.text.NumberFormat;
import java.util.Locale;

public class DialogLatestTransactionDetail extends Dialog
{
	public DialogLatestTransactionDetail ( Context context, ModelTransaction trans )
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.custom_dialog_latest_transaction_detail);

        BuquTextView    bookTitle       =   (BuquTextView)findViewById(R.id.bookTitle);
        BuquTextView    bookPrice       =   (BuquTextView)findViewById(R.id.bookPrice);
        BuquTextView    bookType        =   (BuquTextView)findViewById(R.id.bookType);
        BuquTextView    bookPurchaseDate=   (BuquTextView)findViewById(R.id.bookPurchaseDate);
        BuquTextView    bookPrevAmount  =   (BuquTextView)findViewById(R.id.bookPrevAmount);
        BuquTextView    bookEndAmount   =   (BuquTextView)findViewById(R.id.bookEndAmount);

        bookTitle.setText(": " + trans.TRInfo);
        // Only the transaction amount has its minus sign removed; the previous and end balances
        // below keep theirs, so a negative balance shows as negative.
        bookPrice.setText(": " + formatRupiah(trans.Amount.replace("-", "").replace(",00", ""), context));
        bookType.setText(": " + trans.TRType);
        bookPurchaseDate.setText(": " + trans.TRTime);
        // Each amount field must be non-null and numeric after ",00" is removed, or the
        // constructor throws before the dialog shows.
        bookPrevAmount.setText(": " + formatRupiah(trans.PrevAmount.replace(",00", ""), context));
        bookEndAmount.setText(": " + formatRupiah(trans.EndAmount.replace(",00", ""), context));

		setCanceledOnTouchOutside(false);

		findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				// Uses dismiss, not cancel, so a cancel listener set on the dialog does not run
				// here.
				dismiss();
			}
		});

		show();
	}

	/**
	 * Same two-decimal formatting as the transaction row: "2500" parses to 2500.0 and prints with
	 * ",00", and the "Rp" symbol is replaced by the string resource and a space.
	 */
	public static String formatRupiah ( String asal, Context context )
	{
		double value    =   Double.parseDouble(asal.replace(",", "."));
		Locale locale   =   new Locale("id", "ID");

		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
		currencyFormatter.setMinimumFractionDigits(2);
		currencyFormatter.setMaximumFractionDigits(2);
		String hasil = currencyFormatter.format(value);

		return(hasil.replace("Rp", context.getResources().getString(R.string.language_set_rp) + " "));
	}
}
