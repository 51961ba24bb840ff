/*
 * Shows a full-screen dialog that states the total, the deposit and the admin fee, asks for a
 * phone number and hands it to the caller's listener. The constructor builds the views, wires both
 * buttons and calls show itself, so creating the object is enough to display it. Submitting a
 * non-empty number calls the listener and then closes the dialog. An empty one keeps the dialog
 * open and shows a toast.
 */
package buqu.radyalabs.buqucore.controller.deposit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;

import java.text.NumberFormat;
import java.util.Locale;

public class DialogInputPhoneNumber extends Dialog
{
	/**
	 * Callback that receives the typed phone number exactly as entered, when submit is pressed
	 * with a non-empty field.
	 */
	public interface PhoneNumber{
		public void getPhoneNumber(String PhoneId);
	}

	EditText    phoneNumber;
	TextView    btnSubmit, textInfo;


	public DialogInputPhoneNumber ( final Context context, int total, int actualDeposit, int adminFee, final PhoneNumber listenerInputPhoneNumber )
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.custom_dialog_input_phone_num);
		setCanceledOnTouchOutside(false);

		phoneNumber   =	   (EditText) findViewById(R.id.phoneNumber);
		textInfo      =	   (TextView) findViewById(R.id.textInfo);

		// The SERVICE_ID string resource is compared, ignoring case, with one fixed service name;
		// a match labels the three amounts XAF, and any other value labels them IDR.
		if(context.getResources().getString(R.string.SERVICE_ID).equalsIgnoreCase("SoftTech"))
		textInfo.setText(context.getResources().getString(R.string.language_set_notif_mobile_pay1) + " XAF " + formatRupiah("" + total, context) + " " +
				 context.getResources().getString(R.string.language_set_notif_mobile_pay2) + " XAF " + formatRupiah("" + actualDeposit, context) + " " +
                 context.getResources().getString(R.string.language_set_notif_mobile_pay3) + " XAF " + formatRupiah("" + adminFee, context) + " " + context.getResources().getString(R.string.language_set_notif_mobile_pay4));
		else
		textInfo.setText(context.getResources().getString(R.string.language_set_notif_mobile_pay1) + " IDR " + formatRupiah("" + total, context) + " " +
				context.getResources().getString(R.string.language_set_notif_mobile_pay2) + " IDR " + formatRupiah("" + actualDeposit, context) + " " +
				context.getResources().getString(R.string.language_set_notif_mobile_pay3) + " IDR " + formatRupiah("" + adminFee, context) + " " + context.getResources().getString(R.string.language_set_notif_mobile_pay4));

		btnSubmit   =	   (TextView) findViewById(R.id.btnSubmit);

		phoneNumber.setTypeface(FontTypeLocal.getInstance(context).getFontType());
		textInfo.setTypeface(FontTypeLocal.getInstance(context).getFontType());
		btnSubmit.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);

		findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling the phone-number listener; cancel also fires any cancel
				// listener set on the dialog.
				cancel();
			}
		});

		final int onePixel = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneNumber.getText().toString();

				// Only an exact empty string is refused; a field of spaces passes through to the
				// listener.
				if(!phone.equals("")) {
					listenerInputPhoneNumber.getPhoneNumber(phone);
					dismiss();
				}
				else {
					SpannableString messageToast = new SpannableString("Empty Phone Number");
					messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
				}
			}
		});

		show();
	}

	/**
	 * Whole-unit version: the fraction is rounded away and ",00" is appended, so 1500.6 rounds to
	 * 1501 and the text ends in ",00". Callers here pass int values, so the comma-to-dot step has
	 * nothing to change.
	 */
	public static String formatRupiah ( String asal, Context context )
	{
		double value    =   Double.parseDouble(asal.replace(",", "."));
		Locale locale   =   new Locale("id", "ID");

		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
		currencyFormatter.setMaximumFractionDigits(0);
		String hasil = currencyFormatter.format(value);

		hasil += ",00";

		// The locale's "Rp" symbol is swapped for the string resource plus a space, in addition to
		// the XAF or IDR prefix the caller adds.
		return(hasil.replace("Rp", context.getResources().getString(R.string.language_set_rp) + " "));
	}

}
