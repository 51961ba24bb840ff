package buqu.radyalabs.buqucore.controller.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import buqu.radyalabs.buqucore.R;

/**
 * Shows the HTML of one help section and stands in for the parent dialog while it is open.
 */
public class DialogHelpItem extends Dialog {
    Dialog parent;

    public DialogHelpItem(Context context, String html, Dialog parent) {
        super(context);

        this.parent = parent;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_help_item);
        WebView webView = (WebView) findViewById(R.id.helpItem);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every contentEditable marker is stripped so the page cannot be edited in place; the two
        // specific forms go first so no "=true" is left behind.
        // The page is read whole, so a '#' or '%' in it (a CSS colour) stays part of it.
        webView.loadDataWithBaseURL(null, html.replace("contentEditable=true", "").replace("contentEditable=\"true\"", "").replace("contentEditable", ""), "text/html", "UTF-8", null);

        // The parent is hidden, not dismissed, so it can come back with its list intact.
        parent.hide();
        show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes this dialog and brings the parent back.
        parent.show();
    }
}
