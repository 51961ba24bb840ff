/*
 * Shows the user's deposit balance and lets them request a top-up through one of the channels the
 * service returns. onCreateView loads deposit info, which fills the parallel channel, amount and
 * fee lists behind the two spinners and the pending list. It separately loads recent transactions
 * for the second tab. The request button reads the selected channel and amount, builds a top-up
 * request, and runs it after a confirmation alert for BANK or RETAIL channels, or after the
 * phone-number dialog for MOBILE channels, which hands the number back through getPhoneNumber. A
 * successful top-up opens the response dialog, and closing that dialog rebuilds the view by
 * detaching and re-attaching the fragment.
 */
package buqu.radyalabs.buqucore.controller.deposit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReq10LatestTransaction;
import buqu.radyalabs.buqucore.dataservice.ApiReqDepositInfo;
import buqu.radyalabs.buqucore.dataservice.ApiReqDepositTopUpCode;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelTopUpMethod;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentDeposit extends Fragment implements DialogInputPhoneNumber.PhoneNumber{
    protected List<SpannableString> listOption;
    /**
     * Both lists are indexed like listOption: listAmount.get(i) holds the formatted amounts of
     * channel i and listFee.get(i) holds its fees. The fee at each position belongs to the amount
     * at the same position, which is how the MOBILE branch reads them.
     */
    protected List<List<SpannableString>> listAmount, listFee;
    protected Spinner optionSpinner;
    protected Spinner amountSpinner;
    protected ArrayAdapter<SpannableString> dataAdapterOption;
    protected ArrayAdapter<SpannableString> dataAdapterAmount;
    protected ListView listTransaction;
    /**
     * Raw methods from the last deposit-info response. The selected position of optionSpinner
     * indexes this list as well as listOption, listAmount and listFee.
     */
    protected ArrayList<ModelTopUpMethod> currenttopUpMethodList;
    protected TextView pendingTab;
    protected TextView latestTab;
    protected TextView btnRequest;
    protected TextView notFoundLabel;
    protected ProgressDialog progressDialog;
    protected BuquTextView balanceValue;
    AdapterPendingTopUp adapterPendingTopUp;
    AdapterLatestTransaction adapterLatestTransaction;
    View view;

    /**
     * Phone number for a MOBILE top-up. An empty value means no number was entered. It is cleared
     * before the phone dialog opens and is set by getPhoneNumber.
     */
    String MSISDN = "";
    DialogInputPhoneNumber.PhoneNumber listenerInputPhoneNum;

    /**
     * Holds the request built on the latest button press, so the alert and phone-dialog callbacks
     * run that request rather than building their own.
     */
    ApiReqDepositTopUpCode apiTopUpCode;

    String ServiceID,  AppVersion, SignOwner;

    protected String currentCurrency;

    public FragmentDeposit(){}

    public static FragmentDeposit newInstance(){
        FragmentDeposit fragment = new FragmentDeposit();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are created once per fragment instance, not per view, so they outlive the detach
        // and re-attach in refreshView. The deposit-info callback clears and refills them on every
        // load.
        currenttopUpMethodList=new ArrayList<>();

        listOption=new ArrayList<>();
        listAmount=new ArrayList<>();
        listFee=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_deposit, container, false);

        listenerInputPhoneNum=this;

        balanceValue = (BuquTextView) view.findViewById(R.id.balanceValue);

        listTransaction = (ListView) view.findViewById(R.id.listTransaction);
        adapterPendingTopUp = new AdapterPendingTopUp(getActivity());
        adapterLatestTransaction = new AdapterLatestTransaction(getActivity());
        // The pending tab starts selected, so its adapter is attached first and the item-click
        // handler treats taps as pending top-ups.
        listTransaction.setAdapter(adapterPendingTopUp);

        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString progressMessage = new SpannableString(getActivity().getResources().getString(R.string.language_set_please_wait));
        progressMessage.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, progressMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        btnRequest = (TextView) view.findViewById(R.id.btnRequest);
        pendingTab = (TextView) view.findViewById(R.id.pendingTab);
        latestTab = (TextView) view.findViewById(R.id.latestTab);
        pendingTab.setTextColor(getResources().getColorStateList(R.color.custom_deposit_text_style));
        latestTab.setTextColor(getResources().getColorStateList(R.color.custom_deposit_text_style));

        notFoundLabel = (TextView) view.findViewById(R.id.notFoundLabel);

        btnRequest.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
        pendingTab.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
        latestTab.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
        notFoundLabel.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);

        pendingTab.setSelected(true);
        pendingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingTab.setSelected(true);
                latestTab.setSelected(false);

                // Switching to an empty tab only hides the list. The other tab's adapter stays
                // attached but invisible, and the item-click handler decides what to open from the
                // type of the attached adapter.
                if(adapterPendingTopUp.isEmpty()) {
                    listTransaction.setVisibility(View.GONE);
                    notFoundLabel.setVisibility(View.VISIBLE);
                } else {
                    listTransaction.setAdapter(adapterPendingTopUp);
                    listTransaction.setVisibility(View.VISIBLE);
                    notFoundLabel.setVisibility(View.GONE);
                }
            }
        });

        latestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                latestTab.setSelected(true);
                pendingTab.setSelected(false);

                if(adapterLatestTransaction.isEmpty()) {
                    listTransaction.setVisibility(View.GONE);
                    notFoundLabel.setVisibility(View.VISIBLE);
                } else {
                    listTransaction.setAdapter(adapterLatestTransaction);
                    listTransaction.setVisibility(View.VISIBLE);
                    notFoundLabel.setVisibility(View.GONE);
                }
            }
        });


        //PROSES DEPOSIT
        //INITIALIZATION KEY
        ModelDataApp modelDataApp = ModelDataApp.getSingleton(getActivity());
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        String AppRegID = Constant.getCurrentUser().AppRegID;
        String UserRegID = Constant.getCurrentUser().UserRegID;

        String IncludePurchase = "1";

        // Placeholder single "-" entry shown in the amount spinner until a channel is selected.
        // The amount adapter keeps this list as its own backing store, so its clear() and addAll()
        // change this list and never the lists inside listAmount.
        List<SpannableString> dummy = new ArrayList<>();
        dummy.add(new SpannableString("-"));

        // The option adapter wraps listOption itself, so refilling that list and calling
        // notifyDataSetChanged in the deposit-info callback is enough to update the spinner.
        dataAdapterOption = new ArrayAdapter<>(getActivity(),
                R.layout.custom_ui_spinner_bookshelf_layout, listOption);
        dataAdapterOption.setDropDownViewResource (R.layout.custom_ui_spinner_bookshelf_layout);
        optionSpinner = (Spinner)view.findViewById(R.id.optionSpinner);
        optionSpinner.setAdapter(dataAdapterOption);

        dataAdapterAmount = new ArrayAdapter<>(getActivity(),
                R.layout.custom_ui_spinner_bookshelf_layout, dummy);
        dataAdapterAmount.setDropDownViewResource (R.layout.custom_ui_spinner_bookshelf_layout);
        amountSpinner = (Spinner)view.findViewById(R.id.amountSpinner);
        amountSpinner.setAdapter(dataAdapterAmount);


        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen channel's amounts into the amount adapter. Resetting the
                // selection to 0 keeps the amount position within that channel's list, because the
                // MOBILE branch uses that position to index both listAmount and listFee.
                dataAdapterAmount.clear();
                dataAdapterAmount.addAll(listAmount.get(position));
                dataAdapterAmount.notifyDataSetChanged();
                amountSpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //REQUEST DEPOSIT INFORMATION
        ApiReqDepositInfo apiReqDepositInfo = new ApiReqDepositInfo(getActivity(),
                ServiceID, AppVersion, SignOwner, AppRegID, UserRegID) {
            @Override
            protected void onFinishRequest() {
                // The response fields are kept so the button handler can read the selected method
                // and currency later.
                currenttopUpMethodList = topUpMethodList;
                currentCurrency = Currency;

                listOption.clear();
                listAmount.clear();
                listFee.clear();
                // Each method adds one channel entry and one amount list and fee list, which keeps
                // all three lists aligned by index. AmountList and TransferCharge are
                // semicolon-separated: for example "50000;100000" yields two formatted entries for
                // that channel.
                for (ModelTopUpMethod topUpMethod : currenttopUpMethodList) {
                    SpannableString tempMethodSpan = new SpannableString(topUpMethod.Channel);
                    tempMethodSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, tempMethodSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listOption.add(tempMethodSpan);

                    List<SpannableString> listAmountChannel = new ArrayList<>();
                    List<SpannableString> listFeeChannel = new ArrayList<>();

                    String[] splitString = topUpMethod.AmountList.split(";");
                    String[] splitStringFee = topUpMethod.TransferCharge.split(";");

                    int i;
                    for (i = 0; i < splitString.length; i++) {
                        SpannableString tempAmountSpan = new SpannableString(formatRupiah(splitString[i], getActivity()));
                        tempAmountSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, tempAmountSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        listAmountChannel.add(tempAmountSpan);
                    }

                    for(i = 0; i < splitStringFee.length; i++){
                        SpannableString tempFeeSpan = new SpannableString(formatRupiah(splitStringFee[i], getActivity()));
                        tempFeeSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, tempFeeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        listFeeChannel.add(tempFeeSpan);
                    }

                    listAmount.add(listAmountChannel);
                    listFee.add(listFeeChannel);
                }
                dataAdapterOption.notifyDataSetChanged();
                // With no top-up methods there is nothing to index into, so the request button is
                // hidden as when deposit info fails to load.
                if(currenttopUpMethodList.isEmpty())
                    btnRequest.setVisibility(View.GONE);

                // The balance prefix is chosen by comparing the SERVICE_ID resource string,
                // ignoring case. Any other value gives "IDR".
                if(context.getResources().getString(R.string.SERVICE_ID).equalsIgnoreCase("SoftTech"))
                    balanceValue.setText("XAF, "+RecentDeposit);
                else
                    balanceValue.setText("IDR, "+RecentDeposit);


                // With no pending top-ups, the not-found label replaces the list, matching what
                // the pending tab shows when it is clicked with an empty adapter.
                if(pendingTopUpMethodList.size() == 0) {
                    listTransaction.setVisibility(View.GONE);
                    notFoundLabel.setVisibility(View.VISIBLE);
                } else {
                    adapterPendingTopUp.addAll(pendingTopUpMethodList);
                }

                // The progress dialog shown before the request is dismissed on both the success
                // and failure paths.
                progressDialog.dismiss();
            }

            @Override
            protected void onFailedRequest(String response) {
                progressDialog.dismiss();

                SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_deposit_info));
                messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                btnRequest.setVisibility(View.GONE);
            }
        };
        progressDialog.show();
        // The dialog is shown before the request starts and is not cancelable, which blocks input
        // until one of the callbacks dismisses it.
        apiReqDepositInfo.executeAjax();


        // Fills the second tab's adapter. A failure is ignored, so the latest tab then shows only
        // the not-found label.
        new ApiReq10LatestTransaction(getActivity(), ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, IncludePurchase) {
            @Override
            protected void onFailedRequest(String response) {}

            @Override
            protected void onFinishRequest() {
                adapterLatestTransaction.addAll(transactions);
            }
        }.executeAjax();

        listTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The attached adapter decides the dialog: a latest transaction opens its detail
                // view, and a pending top-up reopens the response dialog with its CDataValue and
                // the shared progress dialog.
                if(listTransaction.getAdapter() instanceof AdapterLatestTransaction)
                    new DialogLatestTransactionDetail(getActivity(), adapterLatestTransaction.getItem(position));
                else if(listTransaction.getAdapter() instanceof AdapterPendingTopUp){
                    new DialogTopUpResponse(getActivity(), progressDialog, adapterPendingTopUp.getItem(position).CDataValue);
                }
            }
        });


        //REQUEST DEPOSIT TO GET DATA
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String AppRegID = Constant.getCurrentUser().AppRegID;
                String UserRegID = Constant.getCurrentUser().UserRegID;
                // Each method field is read from the same spinner position, so the channel, gate,
                // file format and method type all belong to one entry of currenttopUpMethodList.
                String ImplementationID = currenttopUpMethodList.get(optionSpinner.getSelectedItemPosition()).ImplementationID;
                String PaymentGate = currenttopUpMethodList.get(optionSpinner.getSelectedItemPosition()).PaymentGate;
                String Channel = optionSpinner.getSelectedItem().toString();
                String FormatFile = currenttopUpMethodList.get(optionSpinner.getSelectedItemPosition()).FormatFile;
                String Currency = currentCurrency;
                // Turns the formatted amount back into plain digits: for example "Rp. 50.000,00"
                // becomes 50000, which is sent as "50000".
                String Amount = "" + formatRupiahBalik(amountSpinner.getSelectedItem().toString());
                String MethodType = currenttopUpMethodList.get(optionSpinner.getSelectedItemPosition()).MethodType;

                // This request object is built now but runs only after the user confirms, either
                // in the alert or in the phone-number dialog. The MSISDN value is read when it runs.
                apiTopUpCode = new ApiReqDepositTopUpCode(getActivity(),
                        ServiceID, AppVersion, SignOwner, AppRegID, UserRegID,
                        ImplementationID, PaymentGate, Channel, FormatFile, Currency,
                        Amount, MSISDN) {
                    @Override
                    public void executeAjax() {
                        // MSISDN is put into the parameters when the request runs rather than when
                        // it is built, so the number entered in the phone dialog after
                        // construction is the one sent.
                        apiParam.put("MSISDN", MSISDN);
                        super.executeAjax();
                    }

                    @Override
                    protected void onFinishRequest() {
                        // A top-up the service refuses has no page to show; it is reported as failed.
                        if(responseStatus != 1) {
                            onFailedRequest(responseNotification);
                            return;
                        }
                        // The progress dialog is shown here and handed to the response dialog
                        // together with CDataValue from the reply.
                        progressDialog.show();
                        DialogTopUpResponse topUpResponse = new DialogTopUpResponse(getActivity(), progressDialog, CDataValue);
                        topUpResponse.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Rebuilding the view re-runs onCreateView, which reloads the
                                // balance, the channels and both transaction lists after the
                                // top-up.
                                refreshView();
                            }
                        });
                    }

                    @Override
                    protected void onFailedRequest(String response) {
                        SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_top_up));
                        messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
                    }
                };

                // The method type is compared ignoring case. Both BANK and RETAIL ask only for
                // confirmation before sending.
                if((MethodType.equalsIgnoreCase("BANK"))||(MethodType.equalsIgnoreCase("RETAIL"))){
                    int amount = formatRupiahBalik(amountSpinner.getSelectedItem().toString());
                    String methodProvider = optionSpinner.getSelectedItem().toString();
                    String methodType = currenttopUpMethodList.get(optionSpinner.getSelectedItemPosition()).MethodType;

                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    // The message combines two localized fragments, the re-formatted amount, the
                    // channel name and the method type in parentheses.
                    SpannableString alertMessage = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_request_top_up1)+" "+formatRupiah(""+amount, getActivity())+" "+getActivity().getResources().getString(R.string.language_set_notif_request_top_up2)+" "+methodProvider+" ("+methodType+")?");
                    alertMessage.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, alertMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    alert.setMessage(alertMessage);
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            apiTopUpCode.executeAjax();
                        }
                    });
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog's buttons exist only after it is shown, so their typeface is set
                    // in onShow instead of before show().
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            btnPositive.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());

                            Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                            btnNegative.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                        }
                    });
                    alert.show();
                } else if(MethodType.equalsIgnoreCase("MOBILE")){
                    // The MOBILE branch reads the amount and fee at the same positions. For
                    // example, an amount of "Rp. 50.000,00" and a fee of "Rp. 2.500,00" give 50000
                    // + 2500 = 52500 as the total passed to the phone dialog.
                    int actual = formatRupiahBalik(listAmount.get(optionSpinner.getSelectedItemPosition()).get(amountSpinner.getSelectedItemPosition()).toString());
                    int fee = formatRupiahBalik(listFee.get(optionSpinner.getSelectedItemPosition()).get(amountSpinner.getSelectedItemPosition()).toString());
                    int total = actual + fee;

                    // Cleared so that a number left over from an earlier top-up cannot trigger the
                    // request when this dialog is closed without a new entry.
                    MSISDN = "";
                    DialogInputPhoneNumber dialogInputPhoneNumber = new DialogInputPhoneNumber(getActivity(), total, actual, fee, listenerInputPhoneNum);
                    dialogInputPhoneNumber.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The request is sent only if getPhoneNumber delivered a non-empty
                            // number before the dialog was dismissed. Otherwise closing the dialog
                            // cancels the top-up.
                            if(!MSISDN.equals("")){
                                apiTopUpCode.executeAjax();
                            }
                        }
                    });
                } else{
                    // Any other method type sends nothing and gives the user no feedback.
                    System.out.println("ReqDepositTopUpCode METHOD TYPE NOT RECOGNIZE");
                }

            }
        });

        return view;
    }

    /**
     * Detaching and re-attaching in one transaction destroys and recreates this fragment's view.
     * The fragment must have been added with the tag "DEPOSIT" for the lookup to find it.
     */
    public void refreshView(){
        Fragment currentFragment = getFragmentManager().findFragmentByTag("DEPOSIT");
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.detach(currentFragment);
        fragTransaction.attach(currentFragment);
        fragTransaction.commit();
    }

    /**
     * Called by DialogInputPhoneNumber through listenerInputPhoneNum. The number is only stored
     * here, and the phone dialog's dismiss listener decides whether to send.
     */
    @Override
    public void getPhoneNumber(String phoneNumber) {
        this.MSISDN = phoneNumber;
    }


    /**
     * Formats a raw amount string from the service for display. Its output feeds both the spinners
     * and the confirmation message.
     */
    public static String formatRupiah(String asal, Context context){
        // A comma is treated as the decimal separator, so "1500,5" parses as 1500.5. A string that
        // is not numeric throws NumberFormatException.
        double amount = Double.parseDouble(asal.replace(",", "."));
        Locale locale = new Locale("id", "ID");
        // The Indonesian currency format groups thousands with dots and starts the result with
        // "Rp". It gives no fraction digits here, so the amount is whole.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
        // With no fraction digits the amount is rounded. DecimalFormat rounds half-even by
        // default, so 10.5 becomes 10 and 11.5 becomes 12.
        currencyFormatter.setMaximumFractionDigits(0);
        String hasil = currencyFormatter.format(amount);
        // The ",00" suffix is always appended to the whole amount. formatRupiahBalik expects this
        // suffix and removes it again.
        hasil = hasil + ",00";

        // The currency symbol is swapped for the localized resource text followed by a space.
        return hasil.replace("Rp", context.getResources().getString(R.string.language_set_rp)+" ");
    }

    /**
     * Reverses the display format by removing the literal "Rp. " prefix, the ",00" suffix and
     * every dot: "Rp. 1.250.000,00" gives 1250000. Text outside this shape, or a value above
     * Integer.MAX_VALUE, throws NumberFormatException.
     */
    public static int formatRupiahBalik(String rp){
        int hasil = Integer.parseInt(rp.replace("Rp. ", "").replace(",00", "").replace(".", ""));
        return hasil;
    }

}
