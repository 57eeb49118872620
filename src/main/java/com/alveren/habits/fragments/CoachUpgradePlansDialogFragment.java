/*
 * Shows the purchase bundles of the collection chosen in the host activity and runs a Razorpay
 * checkout for the one the user picks. The host must implement IBundleUpgrade, which supplies the
 * collection, closes the screen and receives the finished payment. It must also be a
 * CoachUpgradeActivity, so the checkout result listener can be registered on it. Pressing proceed
 * reads the adapter's selection and asks for a payment order at the bundle's price. Checkout then
 * starts with the returned IDs, and finishPayment reports success or failure. A terms web view and
 * the plans layout swap visibility, and a back press undoes that swap before anything else.
 */
package com.alveren.habits.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.browep.customfonts.view.FontableButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.google.gson.JsonObject;
import com.alveren.habits.CoachUpgradeActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.CollectionBundleAdapter;
import com.alveren.habits.client.payment.RazorPayPaymentService;
import com.alveren.habits.models.collectionpurchase.Collection;
import com.alveren.habits.models.collectionpurchase.PurchaseBundle;
import com.alveren.habits.models.payment.razorpay.PaymentState;
import com.alveren.habits.models.payment.razorpay.requests.FinishPaymentRequestModel;
import com.alveren.habits.models.payment.razorpay.requests.InitiatePaymentRequestModel;
import com.alveren.habits.models.payment.razorpay.responses.InitiatePaymentResponseModel;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachUpgradePlansDialogFragment extends CustomFragment implements CoachUpgradeActivity.OnBackPressedListener {

    private RecyclerView recycler_view;
    private CollectionBundleAdapter collectionBundleAdapter;
    private FontableButton btnRecheckText;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mPreferences;
    private ImageView ivCloseUpgradeDialog;
    /**
     * Read from the host in onCreateView before initViews runs, because the adapter is built from
     * its bundles.
     */
    private Collection selectedCollection;
    private WebView wvCoachUpgradeReadMoreWebView;
    private FontableTextView tvTerms;
    private LinearLayout mainUpgradePlansView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coach_upgrade_plans_dialog, container, false);

        // The cast throws ClassCastException if the host activity does not implement
        // IBundleUpgrade.
        IBundleUpgrade bundleUpgrade = (IBundleUpgrade) getActivity();
        selectedCollection = bundleUpgrade.getSelectedCollection();

        // The close icon is looked up here but wired in initViews, so this lookup must come before
        // initViews.
        ivCloseUpgradeDialog = (ImageView) v.findViewById(R.id.ivCloseUpgradeDialog);

        initViews(v);
        return v;
    }

    private void initViews(final View view) {
        collectionBundleAdapter = new CollectionBundleAdapter(getContext(), selectedCollection.getBundles());

        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.setAdapter(collectionBundleAdapter);

        btnRecheckText = (FontableButton) view.findViewById(R.id.btnRecheckText);

        // The "Habits" preferences hold the first name, last name, email and phone used to prefill
        // checkout, with blank defaults.
        mPreferences = getActivity().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        mProgressDialog = new ProgressDialog(getContext());

        tvTerms = (FontableTextView) view.findViewById(R.id.terms);
        wvCoachUpgradeReadMoreWebView = (WebView) view.findViewById(R.id.coach_upgrade_read_more_web_view);
        mainUpgradePlansView = (LinearLayout) view.findViewById(R.id.mainUpgradePlansView);

        // The terms page loads here, when the view is built; clicking tvTerms only swaps which of
        // the two views is visible.
        wvCoachUpgradeReadMoreWebView.loadUrl(getString(R.string.terms_and_conditions));
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainUpgradePlansView.setVisibility(View.GONE);
                wvCoachUpgradeReadMoreWebView.setVisibility(View.VISIBLE);
                Utils.trackGoogleAnalyticsEvent("CoachMsg", "view_terms_conditions_button_click", "", 1);
            }
        });


        ivCloseUpgradeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IBundleUpgrade bundleUpgrade = (IBundleUpgrade) getActivity();
                bundleUpgrade.closeActivity();
            }
        });

        btnRecheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // The adapter tracks the chosen bundle; null means no row is picked yet, so
                // nothing is sent.
                final PurchaseBundle selectedBundle = collectionBundleAdapter.getSelectedBundle();

                if (selectedBundle == null) {
                    Toast.makeText(getContext(), "Please select a plan first", Toast.LENGTH_SHORT).show();
                    return;
                }

                final RazorPayPaymentService razorPayPaymentService = new RazorPayPaymentService();
                final JsonObject extraJson = new JsonObject();

                // The bundle id travels with the initiate request as a Gson-serialized JSON
                // string, e.g. {"BUNDLE":"<id>"}.
                extraJson.addProperty("BUNDLE", selectedBundle.getId());

                showProgressDialog();
                Utils.trackGoogleAnalyticsEvent("CoachMsg", "proceed_payment_button", selectedBundle.getId(), 1);

                // A preferred bundle is charged its discounted price, any other its actual price;
                // the price string is multiplied by 100, so "499.50" becomes 49950.0.
                InitiatePaymentRequestModel paymentRequest = new InitiatePaymentRequestModel(Float.parseFloat(selectedBundle.isPreferred() ? selectedBundle.getPricing().getDiscountedPrice() : selectedBundle.getPricing().getActualPrice()) * 100, selectedBundle.getPricing().getCurrency(), Utils.gson.toJson(extraJson));


                // The builder calls throw JSONException, which is only printed, so a failure here
                // leaves the progress dialog showing and skips the request.
                try {
                    razorPayPaymentService.setImage(R.drawable.ic_launcher)
                            .setDescription("")
                            .setCurrency(paymentRequest.getCurrency())
                            .setAmount(paymentRequest.getAmount())
                            .setName(mPreferences.getString("firstname", "") + " " + mPreferences.getString("lastname", ""))
                            .setEmail(mPreferences.getString("email", ""))
                            .setContactNumber(mPreferences.getString("phone", ""))
                            .setUsername(Utils.getUserName(getActivity()))
                            .setPassword(Utils.getPassword(getActivity()));
                    razorPayPaymentService.initiatePayment(paymentRequest, new RazorPayPaymentService.PaymentCallback<InitiatePaymentResponseModel>() {
                        @Override
                        public void onSuccess(InitiatePaymentResponseModel initiatePaymentResponseModel) {
                            try {
                                hideProgressDialog();
                                // The gateway order ID and the app's transaction ID are stored on
                                // the service before checkout. The finishPayment calls below read
                                // the transaction ID back from it.
                                razorPayPaymentService.setOrderID(initiatePaymentResponseModel.getPayment_gateway_transaction_id())
                                        .setHabitsPaymentTransactionID(initiatePaymentResponseModel.getPayment_transaction_id())
                                        .checkout(getActivity());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            hideProgressDialog();
                            // On a failed initiate request the dialog is hidden and the error is
                            // only printed.
                            volleyError.printStackTrace();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((CoachUpgradeActivity) getActivity()).setPaymentResultWithDataListener(new PaymentResultWithDataListener() {
                    @Override
                    public void onPaymentSuccess(final String s, final PaymentData paymentData) {

                        try {
                            Utils.trackGoogleAnalyticsEvent("CoachMsg", "transaction_successful", "", 1);
                            // Success is reported with the payment ID, the gateway signature, an
                            // empty reason and an empty JSON object as extra data.
                            razorPayPaymentService.finishPayment(new FinishPaymentRequestModel(razorPayPaymentService.getHabitsPaymentTransactionID(), s, PaymentState.SUCCESS, paymentData.getSignature(), "", "{}"), new RazorPayPaymentService.PaymentCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("RAZORPAY_ORDER_ID", paymentData.getOrderId());
                                    resultIntent.putExtra("HABITS_PAYMENT_ID", razorPayPaymentService.getHabitsPaymentTransactionID());
                                    resultIntent.putExtra("RAZORPAY_PAYMENT_ID", s);
                                    resultIntent.putExtra("RAZORPAY_PAYMENT_SIGNATURE", paymentData.getSignature());
                                    resultIntent.putExtra("BUNDLE", selectedBundle.getId());
                                    // The dialog is shown again while the host's
                                    // onPaymentCompleted takes over with the payment ID, order ID,
                                    // signature, transaction ID and bundle.
                                    showProgressDialog();
                                    ((IBundleUpgrade)getActivity()).onPaymentCompleted(s, paymentData.getOrderId(), paymentData.getSignature(), razorPayPaymentService.getHabitsPaymentTransactionID(), selectedBundle);
                                }

                                @Override
                                public void onError(VolleyError volleyError) {
                                    // A failed success report is only logged, so the host is not
                                    // told that the payment completed.
                                    Log.d("finsihPaymentError", "onError: " + volleyError.getLocalizedMessage());
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onPaymentError(int i, String s, PaymentData paymentData) {
                        // Code 0 maps to CANCELLED, and codes 2 and 3 map to ERROR with their own
                        // label. Any other code keeps ERROR with an empty label.
                        PaymentState paymentState = PaymentState.ERROR;
                        String analyticsLabel = "";
                        switch (i) {
                            case 0:
                                paymentState = PaymentState.CANCELLED;
                                analyticsLabel = "payment_canceled";
                                break;
                            case 2:
                                paymentState = PaymentState.ERROR;
                                analyticsLabel = "network_error";
                                break;
                            case 3:
                                paymentState = PaymentState.ERROR;
                                analyticsLabel = "invalid_options";
                                break;
                        }

                        Utils.trackGoogleAnalyticsEvent("CoachMsg", "transaction_unsuccessful", analyticsLabel, 1);

                        try {
                            // The failure is sent with the mapped state and label as the reason.
                            // Both callbacks are empty, so the outcome of this report is ignored.
                            razorPayPaymentService.finishPayment(new FinishPaymentRequestModel(razorPayPaymentService.getHabitsPaymentTransactionID(), s, paymentState, paymentData.getSignature(), analyticsLabel, "{}"), new RazorPayPaymentService.PaymentCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {

                                }

                                @Override
                                public void onError(VolleyError volleyError) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The dialog is set up again on each call: indeterminate, not dismissable by touching outside,
     * showing the please-wait string.
     */
    private void showProgressDialog() {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returning true consumes the back press by leaving the terms page for the plans list.
     * Returning false lets the host handle it, for example by closing.
     */
    @Override
    public boolean isBackPressHandled() {
        if(wvCoachUpgradeReadMoreWebView.getVisibility() == View.VISIBLE) {
            wvCoachUpgradeReadMoreWebView.setVisibility(View.GONE);
            mainUpgradePlansView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }
}
