/*
 * Shows server-sent top-up HTML in a full-screen transparent WebView dialog with editing
 * attributes stripped, and then closes the caller's progress dialog.
 */
package buqu.radyalabs.buqucore.controller.deposit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import buqu.radyalabs.buqucore.R;

public class DialogTopUpResponse extends Dialog
{
	public DialogTopUpResponse ( Context context, ProgressDialog progressDialog, String CData )
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.custom_dialog_top_up_response);

        WebView topUpResponse=   (WebView)findViewById(R.id.top_up_response);

        topUpResponse.setBackgroundColor(Color.TRANSPARENT);
        // Scripts in the received page can run.
        topUpResponse.getSettings().setJavaScriptEnabled(true);

		// The two full forms go first; stripping the bare name first would leave "=true" or
		// "="true"" in the page.
		CData	=	CData.replace("contentEditable=true", "");
		CData	=	CData.replace("contentEditable=\"true\"", "");
		CData	=	CData.replace("contentEditable", "");
		// Read whole, so a '#' or '%' in the page (a CSS colour) stays part of it.
		topUpResponse.loadDataWithBaseURL(null, CData, "text/html", "UTF-8", null);

        //  show dialog
        show();

		// Closed only after show, so the caller's spinner stays up until this dialog is on screen.
		progressDialog.dismiss();
	}
}
