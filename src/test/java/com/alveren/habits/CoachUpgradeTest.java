/*
 * Drives the coach-upgrade purchase under Robolectric, from a signed-in home screen through the
 * upgrade screen's slides and plan list to the payment records the backend keeps. openUpgrade
 * reaches the plans through the drawer row and stores the home screen and the captured launch in
 * main and started. cancelledUpgradeAsksWhy and the paid test use those two fields to hand the
 * upgrade screen's result back to the home screen. In these tests result code 3 goes with a
 * cancelled upgrade and 2 with a granted one. The payment outcome follows the static Checkout.paid
 * flag, which the paid test sets and then resets in a finally block.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The upgrade row of the drawer, the upgrade screen's slides and plans, the payment and its outcome. */
@Config(shadows = ShadowSyncStatusResolver.class)
public class CoachUpgradeTest extends AppTestBase {
    /**
     * Home screen that results are delivered to; openUpgrade or the chat test must set it before
     * cancelledUpgradeAsksWhy runs.
     */
    private MainActivity main;
    /**
     * Launch taken from the home screen; its intent is passed back with receiveResult so the
     * result is matched to that launch.
     */
    private ShadowActivity.IntentForResult started;

    /** Signs in, waits for the drawer's upgrade row (the collection says unpurchased) and opens the plans from it. */
    private CoachUpgradeActivity openUpgrade(String email) {
        signIn(email);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = main.findViewById(R.id.llUpgradeOptionLayout);
        waitFor(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        // The click starts the upgrade screen asynchronously; peek only polls and leaves the
        // launch queued, so the next line can take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        started = shadowOf(main).getNextStartedActivityForResult();
        // The upgrade screen is launched with request code 99, and the results fed back later go
        // to this launch.
        assertEquals(99, started.requestCode);
        CoachUpgradeActivity upgrade = Robolectric.buildActivity(CoachUpgradeActivity.class, started.intent).setup().get();
        // The pager holds two slides before the plans; the button clicked next leads from the
        // slides to the plan list, which is polled until it is inflated.
        assertEquals(2, ((ViewPager) upgrade.findViewById(R.id.mUpgradePager)).getAdapter().getCount());
        upgrade.findViewById(R.id.fontableButton).performClick();
        waitFor(() -> upgrade.findViewById(R.id.recycler_view) != null);
        return upgrade;
    }

    private static void pickPlanAndProceed(CoachUpgradeActivity upgrade, int position) {
        RecyclerView plans = upgrade.findViewById(R.id.recycler_view);
        // Rows bind only after layout, so the holder for the position can be null at first;
        // without this wait the next line would throw.
        waitFor(() -> plans.findViewHolderForAdapterPosition(position) != null);
        plans.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rbSupportPlan).performClick();
        // Same proceed button as the first test uses; with no plan checked it only shows a toast.
        upgrade.findViewById(R.id.btnRecheckText).performClick();
    }

    @Test
    public void planIsRequiredAndCancelledPaymentEndsInTheCancelDialog() {
        String email = "upgrade@example.com";
        CoachUpgradeActivity upgrade = openUpgrade(email);
        // Proceeding before any plan is picked must be refused with a toast and leave no payment
        // record on the backend.
        upgrade.findViewById(R.id.btnRecheckText).performClick();
        assertEquals("Please select a plan first", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records(email, "payment").isEmpty());

        pickPlanAndProceed(upgrade, 1); // the preferred plan: its discounted price, 999 INR
        // The record is created first and updated to CANCELLED afterwards, so the wait checks both
        // the record and its state; Checkout.paid is false here.
        waitFor(() -> !backend.records(email, "payment").isEmpty()
                && "CANCELLED".equals(backend.records(email, "payment").get(0).get("payment_state").getAsString()));
        JsonObject payment = backend.records(email, "payment").get(0);
        // Amount is in the smallest currency unit: 999 INR × 100 = 99900.
        assertEquals(99900, payment.get("amount").getAsInt());
        assertEquals("payment_canceled", payment.get("error_details").getAsString());

        // Closing the screen after the cancelled payment sets result code 3, which
        // cancelledUpgradeAsksWhy then hands to the home screen.
        upgrade.findViewById(R.id.ivCloseUpgradeDialog).performClick();
        assertEquals(3, shadowOf(upgrade).getResultCode());
        cancelledUpgradeAsksWhy(email);
    }

    @Test
    public void paidPlanIsGrantedAndThanked() {
        String email = "upgrade-paid@example.com";
        CoachUpgradeActivity upgrade = openUpgrade(email);
        // The backend marks the account paid for bundle1 before checkout, so the grant that
        // follows a successful payment finds it.
        backend.markPaid(email, "bundle1");
        // Makes the checkout report success; the finally block resets it so later tests see the
        // default false.
        Checkout.paid = true;
        try {
            pickPlanAndProceed(upgrade, 0);
            // On success the upgrade screen finishes by itself; polling isFinishing waits for
            // that.
            waitFor(upgrade::isFinishing);
        } finally {
            Checkout.paid = false;
        }
        assertEquals(2, shadowOf(upgrade).getResultCode());
        assertEquals("SUCCESS", backend.records(email, "payment").get(0).get("payment_state").getAsString());
        // Granted features are written to the "Habits" preferences under features_metadata, and
        // the grant is checked by looking for the messaging-basic entry.
        assertTrue(app().getSharedPreferences("Habits", 0).getString("features_metadata", "").contains("messaging-basic"));

        // Hands the success code 2 and the upgrade's result data to the home screen, which answers
        // with the thank-you dialog checked below.
        shadowOf(main).receiveResult(started.intent, 2, shadowOf(upgrade).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.thanks_for_coach_upgrade), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
    }

    @Test
    public void chatUpgradeButtonOpensTheUpgradeAndACancelShowsTheCancelDialogThere() {
        String email = "upgrade-chat@example.com";
        signIn(email);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chat's upgrade button is a second entry point to the same screen; it is polled until
        // visible before the click.
        View button = main.findViewById(R.id.upgradeButton);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        started = shadowOf(main).getNextStartedActivityForResult();
        // Only the launched class is checked; the cancel is then simulated by delivering code 3
        // directly, without building the upgrade screen.
        assertEquals(CoachUpgradeActivity.class.getName(), started.intent.getComponent().getClassName());
        cancelledUpgradeAsksWhy(email);
    }

    /** The upgrade screen returns cancelled (3): the home screen shows the cancel dialog for the user. */
    private void cancelledUpgradeAsksWhy(String email) {
        // Data is null here: the dialog's email field is checked against the signed-in address, so
        // it does not come from the result.
        shadowOf(main).receiveResult(started.intent, 3, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(email, ((TextView) dialog.findViewById(R.id.userEmail)).getText().toString());
    }

    @Test
    public void upgradeScreenSharesTheInviteText() {
        UpgradeActivity share = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        share.findViewById(R.id.btnUpgradeMoreOptions).performClick();
        // The invite button starts a chooser; the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only checks that the shared text contains the store link string, not the whole text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app().getString(R.string.play_store_link)));
    }
}
