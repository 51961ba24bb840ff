/*
 * Builds one list row for a pending top-up. init inflates the same item layout used for
 * transactions and widens its caption block, and setContent writes the channel, the amount and the
 * validity time, each with a label taken from string resources.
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
import buqu.radyalabs.buqucore.model.apiresponse.ModelPendingTopUp;

public class CustomUiPendingTopUp extends RelativeLayout
{
    Context context;

    LinearLayout containerCaption;
    TextView caption1, caption2, caption3;


    public CustomUiPendingTopUp ( Context context )
    {
        super(context);

        // Every constructor stores context, and setContent reads it for the labels.
        this.context = context;
        init(null, 0);
    }

    public CustomUiPendingTopUp ( Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        init(attrs, 0);
    }

    public CustomUiPendingTopUp ( Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;
        init(attrs, defStyle);
    }

    private void init ( AttributeSet attrs, int defStyle )
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        // With no parent given, the inflated root's layout attributes are dropped, and addView
        // attaches it with this layout's default parameters.
        View view = inflater.inflate(R.layout.custom_ui_other_deposit_item, null);

        containerCaption    =       (LinearLayout) view.findViewById(R.id.containerCaption);

        caption1            =       (TextView) view.findViewById(R.id.caption1);
        caption2            =       (TextView) view.findViewById(R.id.caption2);
        caption3            =       (TextView) view.findViewById(R.id.caption3);

        //set width caption
        int halfScreenWidth = ( getResources().getDisplayMetrics().widthPixels) / 2;
        // Three quarters of the screen width: 720 pixels gives 360 + 180 = 540.
        int captionWidth = halfScreenWidth + (halfScreenWidth / 2);
        // Requires containerCaption to sit in a RelativeLayout in the inflated layout, or the cast
        // fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerCaption.getLayoutParams();
        layoutParams.width = captionWidth;
        containerCaption.setLayoutParams(layoutParams);

        addView(view);
    }

    public void setContent( ModelPendingTopUp pendingTopUp )
    {
        caption1.setText(pendingTopUp.Channel);
        // Unlike the transaction row, the amount is shown as received, with no number formatting,
        // after the currency label and a space.
        caption2.setText(context.getResources().getString(R.string.language_set_rp) + " " + pendingTopUp.Amount);
        caption3.setText(context.getResources().getString(R.string.language_set_valid_until) + " " + pendingTopUp.ValidUntil);
    }

}
