/*
 * Declares the callbacks a host offers to bundle-upgrade screens: reading the selected collection,
 * swapping the shown fragment, closing, and receiving the payment details when a payment
 * completes.
 */
package com.alveren.habits.fragments;

import android.support.v4.app.Fragment;

import com.alveren.habits.models.collectionpurchase.Collection;
import com.alveren.habits.models.collectionpurchase.PurchaseBundle;

public interface IBundleUpgrade {
	Collection getSelectedCollection();

	void replaceFragment(Fragment fragment);

	void closeActivity();

	void onPaymentCompleted(String paymentId, String paymentToken, String paymentSignature, String paymentMethod,
			PurchaseBundle paidBundle);
}
