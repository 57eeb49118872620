/*
 * Shows one product handed over in the fragment arguments (name, price, optional size, image) and
 * lets the user pay for it through the Paytm production gateway. onAttach keeps the host activity,
 * which must be a BaseActivity, and onCreateView then binds the views, builds a reusable AppMsg
 * banner, installs the toolbar, locks the drawer and fills the views through setData. The checkout
 * button goes through startPayment to startPaytmPaymentProcess. A successful result starts
 * SendMailForProductOrdered, which emails the order built by toEmailString and toHTML from the
 * same mName, mPrice, mSize and mImageUrl fields and then finishes the activity. Payment errors
 * appear through showError, below the action bar.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.AppMsg;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.CartItem;
import com.alveren.habits.models.MandrillEmail;
import com.alveren.habits.models.MandrillEmailRecipient;
import com.onesignal.OneSignal;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/******************************************************************************
 *This is class shown when user taps on Pay now for that particular product  **
 ******************************************************************************/
public class CartListFragment extends Fragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the tag set on the root view.
     */
    private static final String TAG = CartListFragment.class.getSimpleName();
    /**
     * Shared by the email subject and both email bodies: a two-digit day, an abbreviated month
     * name in the default locale and a four-digit year.
     */
    private final static String DATE_FORMAT = "dd MMM yyyy";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ImageView product_image;
    private TextView product_name, product_price;
    private ImageButton delete;
    private Button checkout_btn;
    private ArrayList<CartItem> mCartItems = new ArrayList<>();
    private SharedPreferences mPreferences;
    /**
     * Product fields written once by setData and read later by the payment and email code, so
     * setData must have run before checkout.
     */
    private int mPrice = 0;
    private String mName = "", mImageUrl, mSize;
    /**
     * Set in onAttach and used for preferences, Glide, toasts and the payment call.
     */
    private Activity mContext;
    private Toolbar toolbar;
    /**
     * A single banner reused for every error; showError replaces its text, layout and duration on
     * each call.
     */
    private AppMsg mAppMsg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        baseActivity = (BaseActivity) activity;
    }

    /**
     * The same object as mContext, typed for the toolbar and drawer calls.
     */
    private BaseActivity baseActivity;

    /**
     * Falls back to getActivity when onAttach has not stored a context yet, and caches the result.
     */
    public Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_list, container, false);
        rootView.setTag(TAG);
        // The "Habits" preferences file is also read by doInBackground for the customer's profile.
        mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        product_name = (TextView) rootView.findViewById(R.id.product_name);
        product_price = (TextView) rootView.findViewById(R.id.product_value);
        product_image = (ImageView) rootView.findViewById(R.id.product_image);
        delete = (ImageButton) rootView.findViewById(R.id.delete);
        checkout_btn = (Button) rootView.findViewById(R.id.checkout_btn);

        checkout_btn.setOnClickListener(this);
        delete.setOnClickListener(this);

        toolbar = (Toolbar) rootView.findViewById(R.id.tbCartFragment);

        // White text on the alert colour resource; the text set here is the no-connection upgrade
        // message until showError overwrites it.
        AppMsg.Style style = new AppMsg.Style(Color.WHITE, R.color.alert);
        mAppMsg = AppMsg.makeText(mContext, getResources().getString(R.string.error_no_connection_upgrade), style);
        mAppMsg.setAnimation(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        mAppMsg.setDuration(5000);

        // The toolbar becomes the action bar first, so that getParams can later measure its
        // height. The drawer stays locked while this screen is shown, and setHasOptionsMenu is
        // needed for the up arrow to reach onOptionsItemSelected.
        setupToolbar();
        baseActivity.setDrawerState(false);
        setHasOptionsMenu(true);
        // Runs last because it writes into the views bound above.
        setData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unlocks the drawer that onCreateView locked.
        baseActivity.setDrawerState(true);
    }

    /**
     * Requires non-null arguments; without them getInt throws NullPointerException. Example:
     * productPrice 499 and productSize "M" give "Rs. 499 (size: M)" and a button reading "Pay Rs
     * 499/-". A missing name shows the literal text "Null".
     */
    private void setData() {
        Bundle bundle = getArguments();

        mPrice = bundle.getInt("productPrice", 0);
        mName = bundle.getString("productName", "Null");
        product_name.setText(mName);

        mSize = bundle.getString("productSize", "");
        if (!mSize.equals("")) {
            product_price.setText("Rs. " + String.valueOf(mPrice) + " (size: " + mSize + ")");
        } else {
            product_price.setText("Rs. " + String.valueOf(mPrice));
        }
        checkout_btn.setText("Pay Rs " + String.valueOf(mPrice) + "/-");
        // The image loads only when a URL was passed. Glide caches it on disk and shows the
        // launcher icon while it loads.
        mImageUrl = bundle.getString("productImage", null);
        if (mImageUrl != null) {
            Glide.with(mContext).load(mImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).into(product_image);
        }
    }

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.cart));
        baseActivity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                baseActivity.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkout_btn:
                startPayment(mPrice);
                break;
            // Delete only navigates back and changes no stored cart data.
            case R.id.delete:
                baseActivity.onBackPressed();
                break;
        }
    }

    /***
     * Starts the payment for the given amount (the Paytm flow below).
     * @param total amount to be charged
     */
    public void startPayment(final int total) {
        // The int becomes a decimal string for TXN_AMOUNT, for example 499 becomes "499".
        startPaytmPaymentProcess(String.valueOf(total));
    }

    /***
     * Processes the payment by starting Paytm
     *
     * @param total amount to be charged
     */
    private void startPaytmPaymentProcess(String total) {
        Utils.trackGoogleAnalyticsEvent("paytm_payment", "app_upgrade_started", "onClickUpgrade", 1);
        Random r = new Random();
        // Each attempt gets a fresh random order id between 0 and 999,999,999.
        int order_id = r.nextInt(1000000000);

        // The production service, so transactions are live.
        PaytmPGService Service = PaytmPGService.getProductionService();
        // The two URLs are the merchant endpoints for generating and verifying the checksum.
        PaytmMerchant Merchant = new PaytmMerchant("https://payments.example/sign/paytm/",
                "https://payments.example/checkout/paytm/");

        //Creating a hashmap and adding all the values required
        Map<String, String> paramMap = new HashMap<String, String>();
        // Either value is null if it was never saved, and it goes into the map unchanged.
        String phone = mPreferences.getString("phone", null);
        String email = mPreferences.getString("email", null);
        paramMap.put("REQUEST_TYPE", "DEFAULT");
        paramMap.put("ORDER_ID", String.valueOf(order_id));
        paramMap.put("MID", null);
        // The customer id comes from Utils.getUserName.
        paramMap.put("CUST_ID", Utils.getUserName(mContext));
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("INDUSTRY_TYPE_ID", null);
        paramMap.put("WEBSITE", null);
        paramMap.put("TXN_AMOUNT", total);
        paramMap.put("THEME", "merchant");
        paramMap.put("MOBILE_NO", phone);
        paramMap.put("EMAIL", email);

        //Creating an order
        PaytmOrder Order = new PaytmOrder(paramMap);

        // Results arrive through this callback. onTransactionResponse routes them by STATUS into
        // the success or failure handler, which are also called as ordinary methods.
        Service.startPaymentTransaction(mContext, false, true,
                new PaytmPaymentTransactionCallback() {
                    public void onTransactionSuccess(Bundle bundle) {
                        Log.d(TAG, "onTransactionSuccess :" + bundle.toString());
                        // Records the outcome and the time as OneSignal tags.
                        OneSignal.sendTag("payment", "success");
                        OneSignal.sendTag("payment_date", String.valueOf(new Date()));
                        // Starts the order email. Its onPostExecute shows a toast and finishes the
                        // host activity.
                        new SendMailForProductOrdered().execute();
                        Toast.makeText(mContext, "Payment successful!", Toast.LENGTH_SHORT).show();
                    }

                    public void onTransactionFailure(String s, Bundle bundle) {
                        OneSignal.sendTag("payment_date", String.valueOf(new Date()));
                        OneSignal.sendTag("payment", "failure");
                        Utils.trackGoogleAnalyticsEvent("paytm_payment", "paytm_transaction_failure", s, 1);
                        Log.d(TAG, "onTransactionFailure " + s);
                        // The message is shown as given; when this is reached through
                        // onTransactionResponse, it is the RESPMSG value.
                        showError(s);
                    }

                    @Override
                    public void networkNotAvailable() {
                        Utils.trackGoogleAnalyticsEvent("paytm_payment", "paytm_network_unavailable", "", 1);
                        Log.d(TAG, "networkNotAvailable");
                        showError(getResources().getString(R.string.error_no_connection));
                    }

                    @Override
                    public void clientAuthenticationFailed(String s) {
                        Utils.trackGoogleAnalyticsEvent("paytm_payment", "paytm_client_auth_failed", s, 1);
                        Log.d(TAG, "clientAuthenticationFailed " + s);
                        showError(getResources().getString(R.string.authentication_failed));
                    }

                    @Override
                    public void someUIErrorOccurred(String s) {
                        // UI errors are only tracked and logged, and no banner is shown.
                        Utils.trackGoogleAnalyticsEvent("paytm_payment", "paytm_ui_error", s, 1);
                        Log.d(TAG, "someUIErrorOccurred " + s);
                    }

                    @Override
                    public void onErrorLoadingWebPage(int i, String s, String s1) {
                        Utils.trackGoogleAnalyticsEvent("paytm_payment", "paytm_web_load_error", s, 1);
                        Log.d(TAG, "onErrorLoadingWebPage" + s + " " + s1);
                        showError(getResources().getString(R.string.error_loading_page));
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {

                    }

                    @Override
                    public void onTransactionCancel(String s, Bundle bundle) {

                    }

                    @Override
                    public void onTransactionResponse(Bundle bundle) {
                        // Only a STATUS exactly equal to "TXN_SUCCESS" counts as success, and a
                        // missing STATUS falls to failure. Calling equals on the literal avoids a
                        // NullPointerException when STATUS is absent.
                        if ("TXN_SUCCESS".equals(bundle.getString("STATUS"))) onTransactionSuccess(bundle);
                        else onTransactionFailure(bundle.getString("RESPMSG"), bundle);
                    }
                });
    }

    /**
     * A full-width banner pushed down by the action bar's current height, so it appears under the
     * toolbar. If the bar has not been laid out yet, the height is 0 and the banner sits at the
     * top.
     */
    public FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);

        // Depends on setupToolbar having installed an action bar; otherwise getSupportActionBar
        // returns null.
        int topMargin = baseActivity.getSupportActionBar().getHeight();

        params.setMargins(0, topMargin, 0, 0);
        return params;
    }

    /**
     * Each call reuses mAppMsg with the new text and layout, and shortens its duration from 5000
     * to 3000 ms.
     */
    void showError(String error) {
        mAppMsg.setText(error);
        mAppMsg.setLayoutParams(getParams());
        mAppMsg.setAnimation(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        mAppMsg.setDuration(3000);
        mAppMsg.show();
    }

    /**
     * A non-static inner task, so doInBackground reads the fragment's product fields and mContext
     * directly while building the email off the UI thread.
     */
    class SendMailForProductOrdered extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Reads the same preferences file as onCreateView. The defaults are "Habits", "User",
            // "0" and an empty email.
            SharedPreferences prefs = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
            String customer_email = prefs.getString("email", "");
            String customer_firstname = prefs.getString("firstname", "Habits");
            String customer_lastname = prefs.getString("lastname", "User");
            String customer_phone = prefs.getString("phone", "0");

            // For free users, the trial_user_* values replace the profile values. Because the last
            // name is blanked, the full name ends with a trailing space, for example "Firstname ".
            if (Utils.isFreeUser(mContext)) {
                // free users has no last name.
                customer_lastname = "";
                customer_email = prefs.getString("trial_user_email", "");
                customer_firstname = prefs.getString("trial_user_name", "");
                customer_phone = prefs.getString("trial_user_phone", "");
            }

            String plainText = toEmailString(customer_email,
                customer_firstname + " " + customer_lastname, customer_phone);

            String htmlText = toHTML(customer_email,
                customer_firstname + " " + customer_lastname, customer_phone);

            // One TO recipient and two BCC recipients, fixed in code.
            List<MandrillEmailRecipient> recipients = new ArrayList<>();
            recipients.add(new MandrillEmailRecipient("orders@clinic.example", "Partner Clinic Orders", MandrillEmailRecipient.Type.TO));
            recipients.add(new MandrillEmailRecipient("staff-one@company.example", "Staff Member One", MandrillEmailRecipient.Type.BCC));
            recipients.add(new MandrillEmailRecipient("staff-two@company.example", "Staff Member Two", MandrillEmailRecipient.Type.BCC));
            ArrayList<String> tags = new ArrayList<>();

            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            // For example, "[ORDER] Ordered - Yoga Mat on <formatted date> by Firstname", using
            // DATE_FORMAT.
            String title = "[ORDER] Ordered - " + mName + " on " + dateFormat.format(new Date())
                    + " by " + customer_firstname;

            // The customer's email and full name go in as sender details, next to both bodies, the
            // subject, the recipients and the empty tag list.
            MandrillEmail email = new MandrillEmail(htmlText, plainText, title,
                customer_email, customer_firstname + " " + customer_lastname, recipients,
                customer_email, tags);

            // Called on the worker thread, so any network work inside send stays off the UI
            // thread. The task always returns null.
            email.send();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground returns. getActivity can be null if the
            // fragment has been detached, so finish is guarded.
            Toast.makeText(mContext, "Order received.\n We will get back to you soon.", Toast.LENGTH_LONG).show();
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Create email plain string for customer details
     *
     * @param customer_email     customer email id
     * @param customer_full_name full name
     * @param customer_phone     mobile number
     * @return return converted string
     */
    public String toEmailString(String customer_email, String customer_full_name, String customer_phone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        StringBuffer buffer = new StringBuffer();
        buffer.append("Hi, \n");
        buffer.append(customer_full_name + " Ordered following item \n");
        buffer.append("Name: " + customer_full_name + "\n");
        buffer.append("Email: " + customer_email + "\n");
        buffer.append("Mobile Number: " + customer_phone + "\n");
        buffer.append("Order Date: " + dateFormat.format(new Date()) + "\n");
        buffer.append("Product Name: " + mName + "\n");
        buffer.append("Product Image: " + mImageUrl + "\n");
        buffer.append("Product Price: Rs. " + mPrice + "\n");
        buffer.append("Product Size: " + mSize + "\n");
        return buffer.toString();
    }

    /***
     * Converts details into HTML
     *
     * @param customer_email     customer_email
     * @param customer_full_name full name
     * @param customer_phone     phone number
     * @return HTML string with the order details
     */
    public String toHTML(String customer_email, String customer_full_name, String customer_phone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        StringBuffer buffer = new StringBuffer();
        buffer.append("Hi, <br/>");
        buffer.append(customer_full_name + " Ordered following item <br/>");
        buffer.append("<b>Name: </b>  " + customer_full_name + "<br/>");
        buffer.append("<b>Email: </b>  " + customer_email + "<br/>");
        buffer.append("<b> Mobile Number: </b>  " + customer_phone + "<br/>");
        buffer.append("<b> Order Date: </b>  " + dateFormat.format(new Date()) + "<br/>");
        buffer.append("<b> Product Name: </b>  " + mName + "<br/>");
        buffer.append("<b> Product Image: </b>  " + mImageUrl + "<br/>");
        buffer.append("<b> Product Price: </b>  Rs. " + mPrice + "<br/>");
        buffer.append("<b> Product Size: </b>  " + mSize + "<br/>");
        return buffer.toString();
    }
}
