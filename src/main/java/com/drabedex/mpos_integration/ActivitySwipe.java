/*
 * Runs card payments through a PIN pad screen and a host reached over HTTP. onCreate reads the
 * serviceType extra and starts NewPinpadActivity with request code 1 for a sale, 2 for a void or 3
 * for cash at POS. onActivityResult copies the returned card data into fields and starts an
 * AsyncTask, which sends a pipe-joined request and hands result extras back to the caller before
 * finishing. A void first lists the card's sales in a RecyclerView and sends the void only for a
 * tapped, confirmed row. The STAN is kept as "Systrace" in default SharedPreferences, read before
 * each request and advanced after approval.
 */
package com.drabedex.mpos_integration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.mpos_integration.adapters.VoidTransactionAdapter;
import com.drabedex.mpos_integration.models.VoidObject;

import functions.Card;
import functions.CardType;
import functions.HttpClient1;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import briritec.NewPinpadActivity;
import briritec.PinpadManager;
import briritec.utils.NewPinpadHelper;

import functions.BasicFunctions;

public class ActivitySwipe extends Activity {
    int def = 0;
    /**
     * Static, and rebuilt from NewPinpadActivity.whichCardOption just before each request, so its
     * value always reflects the last card read, not this instance.
     */
    public static String card_tran_type;
    Bundle bundle;
    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    SimpleDateFormat formatter = new SimpleDateFormat("ddMM");
    Card card;
    String Amount;
    String amt;
    private String emvTags;
    private String emvTSI = "";
    private String emvTVR = "";
    private String emvAPPLName = "";
    private String emvAID = "";
    private String emvTc = "";
    private String emvCVMR = "";
    private String masked_pan, card_holder_name, strCardName;
    private String tip;
    double merId;
    boolean isSuccessfulTransaction;
    /**
     * Starts at "000001" but is overwritten from preferences at the top of every onActivityResult,
     * so it always holds the last value stored by incrementStan.
     */
    private String Systrace = "000001";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ArrayList<VoidObject> results;
    /**
     * Result code for a host decline. It is kept apart from RESULT_OK (-1) and RESULT_CANCELED
     * (0), which mean approval and abort or error.
     */
    public static final int RESULT_FAILED = 2;
    String MID, terId;
    String TAG = "ActivitySwipe";
    DecimalFormat df;
    private String cardHolderName;
    private PinpadManager mPinpadManager;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    String transactionDate;
    String transactionTime;
    String responsestring;
    Intent intent;
    String version_name,bluetoothName,bluetoothAddress;
    String selectedOption;
    /**
     * Account types offered by selectOption. The chosen text is appended to the card type sent for
     * cash at POS, e.g. "MAESTRO_Savings".
     */
    String[] arrayOfIdentifier = {"Current","Savings","Checking"};
    String merchant_id, terminal_id,  ksn, track_data, emv_tags, amount;
    /**
     * PINENTER becomes "YES" or "NO" in the sale path and is returned to the caller as
     * IS_PIN_ENTERED.
     */
    String   service_type,strChallan,PINENTER=null;
    /**
     * Shared by all three tasks. doInBackground writes it and onPostExecute parses it on the UI
     * thread. If the HTTP call throws, it keeps whatever value it held before.
     */
    String request_response;
    String pin_block = null;
    private String date = null;
    private String time = null;
    private String rrn = null;
    private String stan = null;
    private String issuerScript = null;
    Button btnNext;

    /**
     * Picks the flow from the serviceType extra and starts the PIN pad screen. Its result comes
     * back through onActivityResult under the matching request code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_swipe);
        // Kept so every task can disconnect the PIN pad, on approval and on failure, before
        // finishing.
        mPinpadManager = PinpadManager.getInstance(this);

        preference = PreferenceManager.getDefaultSharedPreferences(this);

        // Formats for the request's date and time fields, e.g. 5 March 14:07:09 gives "0305" and
        // "140709".
        dateFormat = new SimpleDateFormat("MMdd");
        timeFormat = new SimpleDateFormat("HHmmss");
        card = new Card();
        // Needs the layout set above, because it looks up rvTransactions.
        initList();



        // The pattern forces two decimals, and the raised maximum lets up to eight remain. So
        // "250" becomes "250.00", "12.5" becomes "12.50", and 0.5 becomes ".50", since "#" prints
        // no leading zero.
        df = new DecimalFormat("#.00");
        df.setMaximumFractionDigits(8);

        // version_name is the last field of every request. If the lookup fails it stays null.
        try {
            version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        intent = getIntent();
        // A missing serviceType extra makes equals throw on null. The catch only logs it, so no
        // PIN pad screen is started and the activity stays open.
        try {
            // Void reads merchantId and terminalId, asks the PIN pad for Type 3 with no amount,
            // and waits on request code 2.
            if (intent.getStringExtra("serviceType").equals("voidTransaction")) {
                MID = intent.getStringExtra("merchantId");
                terId = intent.getStringExtra("terminalId");
                bluetoothAddress = intent.getStringExtra("bt_address");
                bluetoothName = intent.getStringExtra("bt_name");
                Intent my = new Intent(this,NewPinpadActivity.class);
                my.putExtra("Type",3);
                my.putExtra("bt_address",bluetoothAddress);
                my.putExtra("CallFrom","Void");

                startActivityForResult(my,2);
            } else if (intent.getStringExtra("serviceType").equals("sale")) {
                // Sale reads mer_id and ter_id, keys that differ from the other two flows, and
                // expects the amount as a string.
                MID = intent.getStringExtra("mer_id");
                terId = intent.getStringExtra("ter_id");
                bluetoothAddress = intent.getStringExtra("bt_address");
                bluetoothName = intent.getStringExtra("bt_name");
                amt = intent.getStringExtra("amount");
                // A non-numeric amount throws NumberFormatException here, which the outer catch
                // swallows.
                Amount = df.format(Double.valueOf(amt));
                Log.e("Amount",Amount);

                // The challan text is sent after the version as "version|challan" in the sale's
                // last field. It falls back to "" when absent.
                try {
                    if (getIntent().getStringExtra("challan_info")!=null)
                        strChallan = getIntent().getStringExtra("challan_info");
                    else
                        strChallan = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    strChallan = "";
                }
                Log.d(TAG, "MID : " + MID + "\nTID : " + terId + "\nAmount : " + Amount + " \nBt A : " + bluetoothAddress +" \nBt N : "+ bluetoothName);
                Intent my = new Intent(this,NewPinpadActivity.class);
                my.putExtra("Type",2);
                my.putExtra("amount",Amount);
                my.putExtra("bt_address",bluetoothAddress);
                my.putExtra("terminal_id",terId);
                my.putExtra("merchant_id",MID);
                my.putExtra("CallFrom","Sale");

                startActivityForResult(my,1);
            }

            else if(intent.getStringExtra("serviceType").equalsIgnoreCase("cashAtPos")){
                MID = intent.getStringExtra("merchantId");
                terId = intent.getStringExtra("terminalId");
                bluetoothAddress = intent.getStringExtra("bt_address");
                bluetoothName = intent.getStringExtra("bt_name");
                // Cash at POS receives the amount as an int extra that defaults to 0. So 500
                // becomes "500" and then "500.00", while a missing amount becomes ".00".
                amt = String.valueOf(intent.getIntExtra("amount",0));
                Log.e("Sending amount",""+amt);

                Amount = df.format(Double.valueOf(amt));

                Log.d(TAG, "MID : " + MID + "\nTID : " + terId + "\nAmount : " + Amount + " \nBt A : " + bluetoothAddress +" \nBt N : "+ bluetoothName);
                Intent my = new Intent(this,NewPinpadActivity.class);
                my.putExtra("Type",4);
                my.putExtra("amount",Amount);
                my.putExtra("bt_address",bluetoothAddress);
                my.putExtra("terminal_id",terId);
                my.putExtra("merchant_id",MID);
                my.putExtra("CallFrom","CashAtPos");
                my.putExtra("bt_name",bluetoothName);
                // Request code 3 routes the PIN pad result to the cash-at-POS branch of
                // onActivityResult.
                startActivityForResult(my,3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Dispatches on the request code set in onCreate: 1 sale, 2 void, 3 cash at POS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the STAN so a request never reuses a value that incrementStan has already moved
        // past.
        Systrace = preference.getString("Systrace", "000001");
        boolean fallback;
        switch (requestCode) {
            case 1:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Date d = new Date();
                        Date d1 = new Date();
                        // this.tip goes through FormatAmntForS1 and is hex-encoded. The local tip
                        // shadows the field, and the local is what the sale sends.
                        String tip = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(this.tip).getBytes());
                        // data is null when the PIN pad returns no intent. The
                        // NullPointerException lands in the catch below, which reports
                        // "Transaction Aborted".
                        bundle = data.getExtras();
                        masked_pan = bundle.getString("masked_pan");
                        card_holder_name = bundle.getString("cardHolderName");
                        strCardName = bundle.getString("cardType");
                        Log.e("CARD TYPE",""+strCardName);
                        ksn = bundle.getString("ksn");
                        track_data = bundle.getString("track_data");
                        pin_block = bundle.getString("pin_block");
                        emv_tags =  bundle.getString("emv_tags");
                        Log.e("EMV",""+emv_tags);
                        // Bundle.getString returns null for a missing key rather than throwing, so
                        // the null checks further down are what actually default these values to
                        // "".
                        try {
                            emvAID = bundle.getString("emv_AID");

                        } catch (Exception e) {
                            emvAID = "";
                        }
                        try {
                            emvTSI = bundle.getString("emv_TSI");

                        } catch (Exception e) {
                            emvTSI = "";
                        }
                        try {
                            emvTVR = bundle.getString("emv_TVR");

                        } catch (Exception e) {
                            emvTVR = "";
                        }
                        try {
                            emvAPPLName = bundle.getString("emv_APPLName");

                        } catch (Exception e) {
                            emvAPPLName = "";
                        }
                        try {
                            emvTc = bundle.getString("emvTc");

                        } catch (Exception e) {
                            emvTc = "";
                        }
                        fallback = bundle.getBoolean("fallback");
                        Log.d("Swipeit", "fallback" + fallback);

                        // A fallback read replaces the tags with the literal "fallback", so the
                        // host sees the fallback instead of partial chip data.
                        if (emv_tags == null) {
                            emv_tags = "";
                        }
                        if (fallback) {
                            emv_tags = "fallback";
                        }
                        String transactionDate = dateFormat.format(d);
                        String transactionTime = timeFormat.format(d1);


                        if (emvAID == null) {
                            emvAID = "";
                        }

                        if (emvAPPLName == null) {
                            emvAPPLName = "";
                        }
                        if (emvTSI == null) {
                            emvTSI = "";
                        }
                        if (emvTVR == null) {
                            emvTVR = "";
                        }
                        if (emvTc == null) {
                            emvTc = "";
                        }
                        // A null or empty PIN block counts as no PIN entered.
                        if(pin_block==null || pin_block.equalsIgnoreCase("")){
                            PINENTER = "NO";
                        }
                        else {
                            PINENTER = "YES";
                        }
                        // E.g. a whichCardOption of "chip" gives "mpos_integ_chip", sent as the
                        // platform-type field.
                        card_tran_type = "mpos_integ_" + NewPinpadActivity.whichCardOption;
                        // From Honeycomb on, the thread pool lets this task run beside any other
                        // task instead of queuing on the serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new SaleTransactionRequest(terId, MID, masked_pan,Amount,  tip, Systrace, transactionDate, transactionTime, ksn, track_data, card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), "", card_tran_type, version_name+"|"+strChallan).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new SaleTransactionRequest(terId, MID, masked_pan,Amount,  tip, Systrace, transactionDate, transactionTime, ksn, track_data, card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), "", card_tran_type, version_name+"|"+strChallan).execute();
                        }


                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Result", "Transaction Aborted");
                        setResult(Activity.RESULT_CANCELED, returnIntent);
                        Log.d(TAG,"finishing ");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Result", "Transaction Aborted");
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                }
                break;
            // Void flow. The card is read only to pick the card number whose past sales are
            // listed. Nothing is sent to doVoid yet.
            case 2:
                if (resultCode == Activity.RESULT_OK) {

                    bundle = data.getExtras();

                    ksn = bundle.getString("ksn");

                    track_data = bundle.getString("track_data");

                    String maskedPan = bundle.getString("masked_pan");
                    masked_pan = maskedPan;

                    cardHolderName = bundle.getString("cardHolderName");

                    // Void keeps the tags in emvTags and the holder name in cardHolderName. The
                    // void request and the list adapter read these fields, not the sale ones.
                    emvTags = bundle.getString("emv_tags");

                    try {
                        emvAID = bundle.getString("emv_AID");

                    } catch (Exception e) {
                        emvAID = "";
                    }
                    try {
                        emvTSI = bundle.getString("emv_TSI");

                    } catch (Exception e) {
                        emvTSI = "";
                    }
                    try {
                        emvTVR = bundle.getString("emv_TVR");

                    } catch (Exception e) {
                        emvTVR = "";
                    }
                    try {
                        emvAPPLName = bundle.getString("emv_APPLName");

                    } catch (Exception e) {
                        emvAPPLName = "";
                    }
                    try {
                        emvTc = bundle.getString("emvTc");

                    } catch (Exception e) {
                        emvTc = "";
                    }
                    // getCardType also maps every unrecognised BIN to "MAESTRO", so those cards
                    // end here with the same toast.
                    String cardType = getCardType(maskedPan);
                    if (cardType.equalsIgnoreCase("MAESTRO")) {
                        Toast.makeText(this, "Void not allow for Maestro", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // The three-argument constructor sets CallFrom to "VoidList", so the
                            // task calls getSaleTxn and fills the list instead of voiding.
                            new GetVoidDetails(terId, maskedPan, "VoidList").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new GetVoidDetails(terId, maskedPan, "VoidList").execute();
                        }
                    }
                } else {
                    // No setResult is called, so the caller receives the Activity default,
                    // RESULT_CANCELED.
                    Toast.makeText(getApplicationContext(), "Transaction Aborted", Toast.LENGTH_LONG).show();
                    finish();
                }

                break;

            // Cash at POS gathers the same card data as a sale plus the CVM result. Unlike the
            // sale, it stores the tip, date and time in fields.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    bundle = data.getExtras();
                    Date d = new Date();
                    Date d1 = new Date();

                    // The formatted tip is written back into the field, so selectOption can send
                    // it later.
                    tip = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(this.tip).getBytes());

                    masked_pan = bundle.getString("masked_pan");

                    card_holder_name = bundle.getString("cardHolderName");

                    ksn = bundle.getString("ksn");

                    track_data = bundle.getString("track_data");

                    pin_block = bundle.getString("pin_block");

                    emv_tags =  bundle.getString("emv_tags");

                    try {
                        emvAID = bundle.getString("emv_AID");

                    } catch (Exception e) {
                        emvAID = "";
                    }
                    try {
                        emvTSI = bundle.getString("emv_TSI");

                    } catch (Exception e) {
                        emvTSI = "";
                    }
                    try {
                        emvTVR = bundle.getString("emv_TVR");

                    } catch (Exception e) {
                        emvTVR = "";
                    }
                    try {
                        emvCVMR = bundle.getString("emv_CVMR");

                    } catch (Exception e) {
                        emvCVMR = "";
                    }
                    try {
                        emvAPPLName = bundle.getString("emv_APPLName");

                    } catch (Exception e) {
                        emvAPPLName = "";
                    }
                    try {
                        emvTc = bundle.getString("emvTc");

                    } catch (Exception e) {
                        emvTc = "";
                    }
                    try {
                        bundle.getString("cardType");

                    } catch (Exception e) {
                    }
                    fallback = bundle.getBoolean("fallback");
                    Log.d("Swipeit", "fallback" + fallback);

                    if (emv_tags == null) {
                        emv_tags = "";
                    }
                    if (fallback) {
                        emv_tags = "fallback";
                    }
                    // Stored in fields, not locals, because the Maestro path sends the request
                    // later from the account dialog.
                    transactionDate = dateFormat.format(d);
                    transactionTime = timeFormat.format(d1);

                    if (emvAID == null) {
                        emvAID = "";
                    }
                    if (emvAPPLName == null) {
                        emvAPPLName = "";
                    }
                    if (emvTSI == null) {
                        emvTSI = "";
                    }
                    if (emvTVR == null) {
                        emvTVR = "";
                    }
                    if (emvCVMR == null) {
                        emvCVMR = "";
                    }
                    if (emvTc == null) {
                        emvTc = "";
                    }
                    Log.d("Swipeit2", "Stan at request:" + Systrace);
                    // Maestro cards, and any BIN getCardType cannot match, must pick an account
                    // first. selectOption then sends the request from its click handler.
                    if(getCardType(masked_pan).equalsIgnoreCase("MAESTRO")){
                        selectOption(ActivitySwipe.this);
                    }else {
                        card_tran_type = "mpos_integ_" + NewPinpadActivity.whichCardOption;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new CashAtPosRequest(terId, MID, masked_pan, Amount, tip, Systrace, transactionDate, transactionTime, ksn, track_data, card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, "", card_tran_type, version_name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new CashAtPosRequest(terId, MID, masked_pan, Amount, tip, Systrace, transactionDate, transactionTime, ksn, track_data, card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, "", card_tran_type, version_name).execute();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Transaction Aborted", Toast.LENGTH_LONG).show();
                    finish();
                }

                break;
        }

    }
    /**
     * Passes the first six digits to Card.setCardType and folds the resulting CardType into one
     * family name, e.g. RUPAYDB becomes "RUPAY". Every unmatched type also yields "MAESTRO". A
     * null or shorter-than-six card number throws.
     */
    String getCardType(String Card_no) {
        String cardType = null;
        card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
        if (card.getCardType() == CardType.VISADB || card.getCardType() == CardType.VISACR)
            cardType = "VISA";
        else if (card.getCardType() == CardType.MASTERCARDDB || card.getCardType() == CardType.MASTERCARDCR || card.getCardType() == CardType.MASTERCARD)
            cardType = "MASTER";
        else if (card.getCardType() == CardType.RUPAY || card.getCardType() == CardType.RUPAYCR || card.getCardType() == CardType.RUPAYDB)
            cardType = "RUPAY";
        else if (card.getCardType() == CardType.AMEX)
            cardType = "AMEX";
        else if (card.getCardType() == CardType.JCB)
            cardType = "JCB";
        else if (card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO)
            cardType = "MAESTRO";
        else
            cardType = "MAESTRO";

        return cardType;
    }

    /**
     * Only sets up the RecyclerView. fillLayout attaches the adapter once the void list arrives.
     */
    private void initList() {

        mRecyclerView = (RecyclerView) findViewById(R.id.rvTransactions);
        // The list size does not change item dimensions, so the RecyclerView can skip re-measuring
        // its own size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }
    /**
     * Asks before voiding the tapped row. Yes sends doVoid through GetVoidDetails, and cancel just
     * closes the dialog.
     */
    private void showConfirmDialog(final int position) {
        new AlertDialog.Builder(this)
                .setMessage("Void selected transaction ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // position indexes results, the list fillLayout built and handed to the
                        // adapter, so the two must stay in step.
                        VoidObject feedItem = results.get(position);

                        String getAmt = BasicFunctions.FormatAmntForS1(feedItem.getAmnt());
                        // Date and time are reshaped for the request, e.g. "12/03" becomes "1203"
                        // and "14:07:09.5" becomes "140709". A time shorter than eight characters
                        // throws.
                        String res_date = feedItem.getDate().replace("/", "");
                        String res_time = feedItem.getTime().substring(0, 8).replace(":", "");

                        card_tran_type = "mpos_integ_" + NewPinpadActivity.whichCardOption;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                             // doInBackground builds the void from the activity's terId and MID.
                             // From the third field on it uses this task's CardNo (the masked
                             // PAN), amount, date, time, RRN, KSN, track, name, platform and
                             // version.
                             new GetVoidDetails(terId, MID, masked_pan, getAmt, res_date, res_time, feedItem.getRrn(), ksn, track_data, cardHolderName, card_tran_type, version_name, "VoidTransaction").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                             new GetVoidDetails(terId, MID, masked_pan, getAmt, res_date, res_time, feedItem.getRrn(), ksn, track_data, cardHolderName, card_tran_type, version_name, "VoidTransaction").execute();
                        }
                        ((VoidTransactionAdapter) mAdapter).deleteItem(position);
                        ((VoidTransactionAdapter) mAdapter).notifyItemRemoved(position);

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Turns the getSaleTxn reply into VoidObject rows. Records are split on "|", and each record's
     * comma-separated fields are RRN, auth code, date, time, amount and tip.
     */
    private void fillLayout(String result, String cardno) {

        // These are declared outside the loop, so a field missing from one record keeps the
        // previous record's value instead of becoming blank.
        String rrn = "", authcode = "", date = "", time = "", amnt = "", tip = "";
        // An empty reply or "NoRecordsFound" closes the activity without setResult, so the caller
        // receives RESULT_CANCELED.
        if (result.equals("") || result.equalsIgnoreCase("NoRecordsFound")) {
            Toast.makeText(getApplicationContext(), "No Transactions To Display", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Log.d(TAG, "result:" + result);
            String[] transactions = result.split("\\|");
            results = new ArrayList<VoidObject>();
            for (int i = 0; i < transactions.length; i++) {
                String[] temp = transactions[i].split(",");
                try {
                    // The first record carries the "1=" marker that onPostExecute checked, e.g.
                    // "1=123456" gives RRN "123456". Later records are used as they are.
                    if (temp[0].contains("1="))
                        rrn = temp[0].substring(2);
                    else
                        rrn = temp[0];
                } catch (Exception e) {
                }
                try {
                    authcode = temp[1];
                } catch (Exception e) {
                }
                try {
                    date = temp[2];
                } catch (Exception e) {
                }
                try {
                    time = temp[3];
                } catch (Exception e) {
                }
                try {
                    // Strips leading zeros but keeps a lone "0", then treats the value as minor
                    // units. E.g. "000000012550" becomes "12550", then 125.5, then "125.5", which
                    // is passed to formatAmountAsDecimal.
                    amnt = BasicFunctions.formatAmountAsDecimal(Float.toString(Float.parseFloat(temp[4].replaceFirst("^0+(?!$)", "")) / 100));
                } catch (Exception e) {
                }
                try {
                    tip = temp[5];
                } catch (Exception e) {
                }

                VoidObject item = new VoidObject();
                item.setAmnt(amnt);
                item.setAuthcode(authcode);
                item.setDate(date);
                item.setTime(time);
                item.setRrn(rrn);
                item.setTip(tip);
                results.add(item);
            }
            // The adapter receives the card number and cardHolderName from the void read,
            // alongside the parsed rows.
            mAdapter = new VoidTransactionAdapter(results, cardno, cardHolderName);
            mRecyclerView.setAdapter(mAdapter);
            ((VoidTransactionAdapter) mAdapter).setOnItemClickListener
                    (new VoidTransactionAdapter.MyClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            // Sets a card_tran_type value, which showConfirmDialog replaces with
                            // the "mpos_integ_" form before sending.
                            card_tran_type = "mPOS_" + NewPinpadActivity.whichCardOption;
                            showConfirmDialog(position);
                        }
                    });

        }
    }
    /**
     * Shows an account picker for cash at POS. Picking a row sends the request with the card type
     * suffixed by the account, e.g. "MAESTRO_Current".
     */
    private void selectOption(Context mContext){
        final Dialog optionDialog = new Dialog(mContext);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
        // Outside touches are ignored and the close icon is hidden. The Dialog stays cancelable by
        // back, which closes it with no request sent and the activity still open.
        optionDialog.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) optionDialog.findViewById(R.id.identifierDialogTitle);
        dialogTitle.setText("Select Account");
        ImageView identifierCancelDialog =  (ImageView)optionDialog.findViewById(R.id.identifierCancelDialog);
        identifierCancelDialog.setVisibility(View.GONE);
        identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();
            }
        });
        ListView listOfIdentifier = (ListView) optionDialog.findViewById(R.id.listOfIdentifier);
        CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
        listOfIdentifier.setAdapter(customAccountAdapter);

        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedOption = adapterView.getItemAtPosition(i).toString();
                Log.e("ACCOUNT",""+selectedOption);
                card_tran_type = "mpos_integ_" + NewPinpadActivity.whichCardOption;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Uses the fields that the cash-at-POS branch of onActivityResult filled
                    // before calling this method.
                    new CashAtPosRequest(terId, MID, masked_pan, Amount, tip, Systrace, transactionDate, transactionTime, ksn, track_data, card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan)+"_"+selectedOption, emvCVMR, "", card_tran_type, version_name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                    new CashAtPosRequest(terId, MID, masked_pan, Amount, tip, Systrace, transactionDate, transactionTime, ksn, track_data, card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan)+"_"+selectedOption, emvCVMR, "", card_tran_type, version_name).execute();
                }

                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }


    /**
     * Feeds a fixed string array into account_item_view rows. Each row's TextView is cached in a
     * ViewHolder kept in the view's tag.
     */
    public static class CustomAccountAdapter extends BaseAdapter {
        Context mContext;
        String[] transationsList;

        public CustomAccountAdapter(Context context, String[] tranList) {
            transationsList = tranList;
            mContext = context;
        }

        @Override
        public int getCount() {
            return transationsList.length;
        }

        @Override
        public Object getItem(int position) {
            return transationsList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates only when no recycled view is offered. A recycled view reuses the holder it
            // already carries.
            if (v == null) {
                v = mInflater.inflate(R.layout.account_item_view, null);
                holder = new ViewHolder();
                holder.txtAccount = (TextView) v.findViewById(R.id.txtAccount);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            try {
                holder.txtAccount.setText("" + transationsList[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        private class ViewHolder {
            TextView txtAccount;
        }
    }


    /**
     * One class serves two calls, picked by CallFrom: "VoidTransaction" sends doVoid, and anything
     * else fetches the card's sales with getSaleTxn.
     */
    public class GetVoidDetails extends AsyncTask<Void, Void, Void> {
        String terminal_id, masked_pan, CardNo, Amount, Date, Time, RRN, ksn, track, Card_Holder_Name, Platform_Type, App_Version, CallFrom,
                card_tran_type = "ezswype_" + NewPinpadActivity.whichCardOption;
        private ProgressDialog dialog;

        public GetVoidDetails(String terminal_id, String masked_pan, String CallFrom) {
            this.terminal_id = terminal_id;
            this.masked_pan = masked_pan;
            this.CallFrom = CallFrom;
        }

        public GetVoidDetails(String terminal_id, String masked_pan, String CardNo, String Amount, String Date, String Time, String RRN, String ksn, String track, String Card_Holder_Name, String Platform_Type, String App_Version, String CallFrom) {
            this.terminal_id = terminal_id;
            this.masked_pan = masked_pan;
            this.CardNo = CardNo;
            this.Amount = Amount;
            this.Date = Date;
            this.Time = Time;
            this.RRN = RRN;
            this.ksn = ksn;
            this.track = track;
            this.Card_Holder_Name = Card_Holder_Name;
            this.Platform_Type = Platform_Type;
            this.App_Version = App_Version;
            this.CallFrom = CallFrom;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The progress dialog cannot be cancelled, so the user waits for onPostExecute.
                // Any failure to show it is ignored.
                dialog = new ProgressDialog(ActivitySwipe.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage("Processing...");
                dialog.show();
                dialog.setCancelable(false);
            } catch (Exception ex) {
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                HttpClient1 hp = new HttpClient1();
                if (CallFrom.equalsIgnoreCase("VoidTransaction")) {
                    // The log line replaces the track data with "****". The request itself carries
                    // the real track.
                    Log.e("Void Transaction Request>>>", terId + "|" + MID + "|" + CardNo + "|" + Amount + "|" + Date + "|" + Time + "|" + RRN + "|" + ksn + "|" + "****" + "|" + Card_Holder_Name + "|" + Platform_Type + "|" + App_Version);
                    request_response = hp.getDataFromUrl(terId + "|" + MID + "|" + CardNo + "|" + Amount + "|" + Date + "|" + Time + "|" + RRN + "|" + ksn + "|" + track + "|" + Card_Holder_Name + "|" + Platform_Type + "|" + App_Version, "doVoid");
                    Log.e("Void Transaction Response: ", "> " + request_response);
                } else {
                    Log.e("GET VOID PARAMS: ", "> " + terId + "|" + masked_pan);
                    // Sends terminal, masked PAN, card_tran_type and version as "|"-joined fields.
                    request_response = hp.getDataFromUrl(terId + "|" + masked_pan + "|" + card_tran_type + "|" + version_name, "getSaleTxn");
                    Log.e("GET VOID Response: ", "> " + request_response);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                dialog.dismiss();

                Log.d(TAG, "onPostExecute() returned: " + request_response);
                mRecyclerView.setVisibility(View.VISIBLE);
                String[] reply = request_response.split("\\|");
                // Only the first reply field, the response code, is mapped to display text.
                String responsestring = BasicFunctions.getResponseString(ActivitySwipe.this, reply[0]);
                if (CallFrom.equalsIgnoreCase("VoidTransaction")) {
                    // Code "00" means the void was approved. Fields 1 to 6 are then returned as
                    // time, date, rrn, auth_code, emv and batch_number, so a reply shorter than
                    // seven fields throws to the catch.
                    if (request_response.split("\\|")[0].equalsIgnoreCase("00")) {
                        Toast.makeText(ActivitySwipe.this, responsestring, Toast.LENGTH_SHORT).show();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("time", request_response.split("\\|")[1]);
                        returnIntent.putExtra("date", request_response.split("\\|")[2]);
                        returnIntent.putExtra("rrn", request_response.split("\\|")[3]);
                        returnIntent.putExtra("auth_code", request_response.split("\\|")[4]);
                        returnIntent.putExtra("emv", request_response.split("\\|")[5]);
                        returnIntent.putExtra("batch_number", request_response.split("\\|")[6]);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(ActivitySwipe.this, responsestring, Toast.LENGTH_SHORT).show();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", request_response);
                        setResult(Activity.RESULT_CANCELED, returnIntent);
                        finish();
                    }
                }
                // GET VOID
                else if (request_response.split("\\=")[0].equalsIgnoreCase("1")) {
                    fillLayout(request_response, masked_pan);
                } else {
                    Toast.makeText(ActivitySwipe.this, responsestring, Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", request_response);
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                }
            } catch (Exception ex) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", request_response);
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }

    /**
     * Adds one to the stored invoice and writes it back padded with "0" to six characters. E.g.
     * "000041" parses to 41, becomes "42", then is padded. A non-numeric stored value throws
     * NumberFormatException to the caller.
     */
    void incrementInvoice() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0")) + 1);

        String invoice = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Swipeit2", "Invoice: " + invoice);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Invoice", invoice);
        // commit writes synchronously, so the new value is stored before finish runs.
        editor.commit();
    }
    /**
     * Same as incrementInvoice but for "Systrace". The next onActivityResult picks it up as the
     * STAN, e.g. "000001" becomes 2 and is then padded.
     */
    void incrementStan() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Systrace", "000001")) + 1);

        String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Swipeit2", "Systrace: " + Systrace);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Systrace", Systrace);
        editor.commit();
    }
    /**
     * Sends a sale to doPurchase and reports to the caller: RESULT_OK with receipt extras on
     * approval, RESULT_FAILED on a decline, and RESULT_CANCELED when the reply cannot be handled.
     */
    public class SaleTransactionRequest extends AsyncTask<Void, Void, Void> {

        String terminal_id;
        String merchant_id;
        String masked_pan;
        String amount;
        String tip;
        String systrace;
        String transactionDate;
        String transactionTime;
        String ksn;
        String track_data;
        String card_holder_name;
        String pin_block;
        String icc_data;
        String emvAPPLName;
        String emvAID;
        String emvTVR;
        String emvTSI;
        String cardType;
        String additional_data;
        String platform_type;
        String app_ver;

        ProgressDialog progressDialog;
        private Dialog dialog;


        public SaleTransactionRequest(String terminal_id, String merchant_id, String masked_pan, String amount, String tip, String systrace, String transactionDate, String transactionTime, String ksn, String track_data, String card_holder_name, String pin_block, String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String cardType, String additional_data, String platform_type, String app_ver) {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.masked_pan = masked_pan;
            this.amount = amount;
            this.tip = tip;
            this.systrace = systrace;
            this.transactionDate = transactionDate;
            this.transactionTime = transactionTime;
            this.ksn = ksn;
            this.track_data = track_data;
            this.card_holder_name = card_holder_name;
            this.pin_block = pin_block;
            this.icc_data = icc_data;
            this.emvAPPLName = emvAPPLName;
            this.emvAID = emvAID;
            this.emvTVR = emvTVR;
            this.emvTSI = emvTSI;
            this.cardType = cardType;
            this.additional_data = additional_data;
            this.platform_type = platform_type;
            this.app_ver = app_ver;

        }

        //before we send the request:
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Full-screen processing dialog. Together with the key listener, it consumes every
                // key, including back, so it stays up until onPostExecute dismisses it.
                dialog = new Dialog(ActivitySwipe.this, R.style.DialogTheme);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.dialog_processing);
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // swallow every key so the dialog cannot be dismissed
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            return true;
                        }
                    }
                });
                dialog.show();
            } catch (Exception ex) {
            }
        }

        //methods that does the sending and receiving and returns the expected value:
        protected Void doInBackground(Void... arg0) {
            try {

                HttpClient1 hp = new HttpClient1();
                // Joins 21 fields with "|". The first, second and fourth come from the activity's
                // terId, MID and Amount, and the rest from this task's fields. The log masks track
                // data and PIN block as "****".
                Log.e("Request", terId + "|" + MID + "|" + masked_pan + "|" + Amount + "|" + tip + "|" + systrace + "|" + transactionDate + "|" + transactionTime + "|" + ksn + "|" + "****" + "|" + card_holder_name + "|" + "****" + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + cardType + "|" + additional_data + "|" + platform_type + "|" + app_ver);
                request_response = hp.getDataFromUrl(terId + "|" + MID + "|" + masked_pan + "|" + Amount + "|" + tip + "|" + systrace + "|" + transactionDate + "|" + transactionTime + "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + cardType + "|" + additional_data + "|" + platform_type + "|" + app_ver, "doPurchase");
                Log.e("SALE Response: ", "> " + request_response);

            } catch (Exception e) {
            }

            return null;
        }

        //handles the server reply
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                String[] reply = request_response.split("\\|");

                responsestring = BasicFunctions.getResponseString(ActivitySwipe.this, reply[0]);
                if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                    isSuccessfulTransaction = true;
                    // Only chip reads show the success screen on the PIN pad.
                    if(NewPinpadActivity.whichCardOption.equalsIgnoreCase("chip")) {
                        NewPinpadHelper.showSuccessful(mPinpadManager.getPinpad());
                    }
                    // responsestring is replaced by a summary returned as Result, e.g.
                    // "Transaction Successful <pan> <name> <stan> <type>".
                    responsestring = "Transaction Successful  "+masked_pan+"  "+card_holder_name+"  "+systrace+" "+getCardType(masked_pan);

                    String card_type = null;
                    try {
                        card_type = getCardType(masked_pan);
                    } catch (Exception e) {
                        card_type = "SWIPE";
                    }
                    String responseCode = null;
                    try {
                        // Reply positions: 0 is the response code, 3 the RRN, 4 the auth code and
                        // 6 the batch number. A missing position becomes "".
                        responseCode = reply[0];
                    } catch (Exception e) {
                        responseCode = "";
                    }

                    String auth_code = null;
                    try {
                        auth_code = reply[4];
                    } catch (Exception e) {
                        auth_code = "";
                    }

                    String rrn = null;
                    try {
                        rrn = reply[3];
                    } catch (Exception e) {
                        rrn = "";
                    }

                    String batch_number = null;
                    try {
                        batch_number = reply[6];
                    } catch (Exception e) {
                        batch_number = "";
                    }

                    Intent returnIntent = new Intent();
                    try {
                        returnIntent.putExtra("Masked_Pan",masked_pan);
                    } catch (Exception e) {
                        returnIntent.putExtra("Masked_Pan","");
                    }

                    try {
                        returnIntent.putExtra("Card_Holder_Name",card_holder_name);
                    } catch (Exception e) {
                        returnIntent.putExtra("Card_Holder_Name","");
                    }

                    try {
                        returnIntent.putExtra("Card_Type",card_type);
                    } catch (Exception e) {
                        returnIntent.putExtra("Card_Type","");
                    }

                    try {
                        returnIntent.putExtra("Auth_Code",auth_code);
                    } catch (Exception e) {
                        returnIntent.putExtra("Auth_Code","");
                    }

                    try {
                        returnIntent.putExtra("RRN",rrn);
                    } catch (Exception e) {
                        returnIntent.putExtra("RRN","");
                    }

                    try {
                        returnIntent.putExtra("Stan",systrace);
                    } catch (Exception e) {
                        returnIntent.putExtra("Stan","");
                    }

                    try {
                        returnIntent.putExtra("Batch_Number",batch_number);
                    } catch (Exception e) {
                        returnIntent.putExtra("Batch_Number","");
                    }

                    try {
                        returnIntent.putExtra("Response_Code",responseCode);
                    } catch (Exception e) {
                        returnIntent.putExtra("Respose_Code","");
                    }

                    Log.e("Card Type",card_type);
                    Log.e("Auth_Code",auth_code);
                    Log.e("RRN",rrn);
                    Log.e("Systrace/Stan",systrace);
                    Log.e("Batch_number",batch_number);

                    Log.e(TAG, responsestring);
                    try {
                        returnIntent.putExtra("IS_SUCCESS","TRUE");
                    } catch (Exception e) {
                        returnIntent.putExtra("IS_SUCCESS","TRUE");
                    }

                    try {
                        returnIntent.putExtra("Result",responsestring);
                    } catch (Exception e) {
                        returnIntent.putExtra("Result","");
                    }

                    try {
                        // Reports whether a PIN block came back from the PIN pad, as "YES" or "NO"
                        // from the sale branch of onActivityResult.
                        returnIntent.putExtra("IS_PIN_ENTERED",PINENTER);
                    } catch (Exception e) {
                        returnIntent.putExtra("IS_PIN_ENTERED",PINENTER);
                    }
                    setResult(Activity.RESULT_OK, returnIntent);
                    // The STAN advances only on approval. So after a decline or error, the next
                    // sale reuses the same value.
                    incrementStan();
                    mPinpadManager.disconnect();
                    Log.e("Successful", "sent");
                    finish();
                } else {
                    isSuccessfulTransaction = false;
                    // Gets the manager again from the application context before showing the
                    // decline and disconnecting.
                    mPinpadManager = PinpadManager.getInstance(getApplicationContext());
                    try {
                        if(NewPinpadActivity.whichCardOption.equalsIgnoreCase("chip")) {
                            NewPinpadHelper.showDenied(mPinpadManager.getPinpad());
                        }
                    } catch (Exception e) {
                    }
                    Log.d(TAG, responsestring);

                    Intent returnIntent = new Intent();
                    try {
                        returnIntent.putExtra("IS_SUCCESS","FALSE");
                    } catch (Exception e) {
                        returnIntent.putExtra("IS_SUCCESS","FALSE");
                    }

                    try {
                        returnIntent.putExtra("Result",responsestring);
                    } catch (Exception e) {
                        returnIntent.putExtra("Result",responsestring);
                    }


                    // A decline returns RESULT_FAILED with the mapped text, so the caller can tell
                    // it apart from an abort.
                    setResult(RESULT_FAILED, returnIntent);
                    Log.e("NotSuccessful", "sent");
                    mPinpadManager.disconnect();
                    finish();
                }
            } catch (Exception ex) {

                Intent returnIntent = new Intent();
                if (isSuccessfulTransaction) {
                    returnIntent.putExtra("Result", responsestring);
                } else {
                    returnIntent.putExtra("Result", responsestring);
                }

                setResult(Activity.RESULT_CANCELED, returnIntent);
                mPinpadManager.disconnect();
                finish();
            }
        }
    }

    /**
     * Sends a cash-at-POS request to doCashPOS and returns receipt extras on approval,
     * RESULT_FAILED on a decline and "Transaction Aborted" on any exception.
     */
    public class CashAtPosRequest extends AsyncTask<Void, Void, Void> {

        String terminal_id;
        String merchant_id;
        String masked_pan;
        String amount;
        String tip;
        String systrace;
        String transactionDate;
        String transactionTime;
        String ksn;
        String track_data;
        String card_holder_name;
        String pin_block;
        String icc_data;
        String emvAPPLName;
        String emvAID;
        String emvTVR;
        String emvTSI;
        String cardType;
        String strCVMR;
        String additional_data;
        String platform_type;
        String app_ver;

        private ProgressDialog dialog;


        public CashAtPosRequest(String terminal_id, String merchant_id, String masked_pan, String amount, String tip, String systrace, String transactionDate, String transactionTime, String ksn, String track_data, String card_holder_name, String pin_block, String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String cardType,String strCVMR, String additional_data, String platform_type, String app_ver) {

            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.masked_pan = masked_pan;
            this.amount = amount;
            this.tip = tip;
            this.systrace = systrace;
            this.transactionDate = transactionDate;
            this.transactionTime = transactionTime;
            this.ksn = ksn;
            this.track_data = track_data;
            this.card_holder_name = card_holder_name;
            this.pin_block = pin_block;
            this.icc_data = icc_data;
            this.emvAPPLName = emvAPPLName;
            this.emvAID = emvAID;
            this.emvTVR = emvTVR;
            this.emvTSI = emvTSI;
            this.cardType = cardType;
            this.strCVMR = strCVMR;
            this.additional_data = additional_data;
            this.platform_type = platform_type;
            this.app_ver = app_ver;

        }

        //before we send the request:
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                dialog = new ProgressDialog(ActivitySwipe.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage("Processing...");
                dialog.show();
                dialog.setCancelable(false);
            } catch (Exception ex) {
            }
        }

        //methods that does the sending and receiving and returns the expected value:
        protected Void doInBackground(Void... arg0) {
            try {

                HttpClient1 hp = new HttpClient1();
                Log.e("CASH-ATPOS PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + transactionDate + "|" + transactionTime + "|" + ksn + "|" + "****" + "|" + card_holder_name + "|" + "****" + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + cardType);
                // Unlike the sale, every one of the 21 "|"-joined fields comes from this task's
                // own fields.
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + transactionDate + "|" + transactionTime + "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + cardType + "|" + additional_data + "|" + platform_type + "|" + app_ver, "doCashPOS");
                Log.e("CASH-ATPOS Response: ", "> " + request_response);

            } catch (Exception e) {
            }

            return null;
        }

        //handles the server reply
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                String[] reply = request_response.split("\\|");

                // This local responsestring shadows the activity field, so the catch below reports
                // a fixed "Transaction Aborted".
                String responsestring = BasicFunctions.getResponseString(ActivitySwipe.this.getApplicationContext(), reply[0]);
                if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                    isSuccessfulTransaction = true;
                    Toast.makeText(getApplicationContext(), responsestring, Toast.LENGTH_SHORT).show();

                    String card_type = getCardType(masked_pan);
                    // Positions 4, 3 and 6 are read without defaults, so a reply with fewer than
                    // seven fields throws to the catch.
                    String auth_code = reply[4];
                    String rrn = reply[3];
                    String batch_number = reply[6];

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Masked_Pan",masked_pan);
                    returnIntent.putExtra("Card_Holder_Name",card_holder_name);
                    returnIntent.putExtra("Card_Type",card_type);
                    returnIntent.putExtra("Auth_Code",auth_code);
                    returnIntent.putExtra("RRN",rrn);
                    returnIntent.putExtra("Stan",systrace);
                    returnIntent.putExtra("Batch_Number",batch_number);

                    Log.e("Card Type",card_type);
                    Log.e("Auth_Code",auth_code);
                    Log.e("RRN",rrn);
                    Log.e("Systrace/Stan",systrace);
                    Log.e("Batch_number",batch_number);

                    Log.e(TAG, responsestring);
                    returnIntent.putExtra("Result", responsestring);
                    setResult(Activity.RESULT_OK, returnIntent);

                    // Approval moves the stored STAN on by two and the invoice by one, e.g. STAN
                    // "000007" ends as 9 padded to six characters.
                    incrementStan();
                    incrementStan();
                    incrementInvoice();
                    mPinpadManager.disconnect();
                    finish();
                } else {
                    isSuccessfulTransaction = false;
                    Log.d(TAG, responsestring);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Result", responsestring);
                    setResult(RESULT_FAILED, returnIntent);
                    Toast.makeText(getApplicationContext(), responsestring, Toast.LENGTH_SHORT).show();
                    mPinpadManager.disconnect();
                    finish();
                }
            } catch (Exception ex) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Result", "Transaction Aborted");
                setResult(Activity.RESULT_CANCELED, returnIntent);
                mPinpadManager.disconnect();
                finish();
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }
    /**
     * Shows a non-cancelable alert with centred black text. Its only button, Ok, finishes the
     * activity.
     */
    public void cancelDialog(String msgTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        alertDialogBuilder.setCancelable(false);

        //Prompt's Text
        TextView msg = new TextView(this);
        msg.setText(msgTitle);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        //Prompt's View
        alertDialogBuilder.setView(msg);

        alertDialogBuilder
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
