package com.alveren.habits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.fragments.NewMessageFragment;
import com.alveren.habits.fragments.CoachUpgradeFragment;
import com.alveren.habits.fragments.IBundleUpgrade;
import com.alveren.habits.models.collectionpurchase.Collection;
import com.alveren.habits.models.collectionpurchase.PurchaseBundle;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

/**
 * Coach upgrade screen for the collection passed as JSON in the "COLLECTION" extra: the slides
 * (CoachUpgradeFragment), then the plans (CoachUpgradePlansDialogFragment). Razorpay Checkout
 * reports to this activity, which hands the result to the listener the plans fragment set.
 * Results: 1 closed with Back, 2 purchased and granted (PurchaseBundle JSON in "PURCHASED_BUNDLE"), 3 cancelled
 * with a close button.
 */
public class CoachUpgradeActivity extends HabitsParentActivity implements IBundleUpgrade, PaymentResultWithDataListener {

    /**
     * Fragments of this screen are asked first on Back; true means they consumed it.
     */
    public interface OnBackPressedListener {
        boolean isBackPressHandled();
    }

    private Collection selectedCollection;
    private PaymentResultWithDataListener paymentResultWithDataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_upgrade);
        selectedCollection = Utils.gson.fromJson(getIntent().getStringExtra("COLLECTION"), Collection.class);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flCoachUpgradeContainer, new CoachUpgradeFragment()).commit();
        }
    }

    @Override
    public Collection getSelectedCollection() {
        return selectedCollection;
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flCoachUpgradeContainer, fragment).addToBackStack(null).commit();
    }

    @Override
    public void closeActivity() {
        setResult(3);
        finish();
    }

    @Override
    public void onPaymentCompleted(String paymentId, String paymentToken, String paymentSignature, String paymentMethod,
                                   final PurchaseBundle paidBundle) {
        // The server grants the bundle once it has verified the payment (order id, payment id, signature).
        NetworkUtilities.upgradeUser(this, paidBundle.getId(), paymentMethod, paymentToken, paymentId, paymentSignature, -1,
                new NewMessageFragment.IUserCoachUpgrade() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Intent data = new Intent();
                        data.putExtra("PURCHASED_BUNDLE", Utils.gson.toJson(paidBundle));
                        setResult(2, data);
                        finish();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Toast.makeText(CoachUpgradeActivity.this, R.string.network_error_try_again, Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void setPaymentResultWithDataListener(PaymentResultWithDataListener paymentResultWithDataListener) {
        this.paymentResultWithDataListener = paymentResultWithDataListener;
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        if (paymentResultWithDataListener != null) {
            paymentResultWithDataListener.onPaymentSuccess(razorpayPaymentId, paymentData);
        }
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        if (paymentResultWithDataListener != null) {
            paymentResultWithDataListener.onPaymentError(code, response, paymentData);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.flCoachUpgradeContainer);
        if (current instanceof OnBackPressedListener && ((OnBackPressedListener) current).isBackPressHandled()) {
            return;
        }
        // Back from the plans returns to the slides; Back from the slides closes the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setResult(1);
        }
        super.onBackPressed();
    }
}
