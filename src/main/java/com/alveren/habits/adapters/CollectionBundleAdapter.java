/*
 * Fills a RecyclerView with purchasable bundles and lets the user pick one through each row's
 * radio button, enforcing single selection across rows by hand. Each row shows a numbered title, a
 * currency-prefixed price, a summary, an HTML description, and an optional image loaded by Glide.
 * The adapter records the last radio button that changed state and its position, and
 * getSelectedBundle reads the chosen bundle back from that position.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.browep.customfonts.view.FontableRadioButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.alveren.habits.Habits;
import com.alveren.habits.R;
import com.alveren.habits.models.collectionpurchase.PurchaseBundle;

import java.util.List;

public class CollectionBundleAdapter extends RecyclerView.Adapter<CollectionBundleAdapter.CollectionBundleAdapterViewHolder> {

    private List<PurchaseBundle> bundles;
    private Context context;
    /**
     * The radio button most recently reported by a check-change event. Used to uncheck it when
     * another row's button is checked.
     */
    private FontableRadioButton lastChecked = null;
    /**
     * -1 means no button has changed state yet, so getSelectedBundle returns null.
     */
    private int lastCheckedPosition = -1;
    public CollectionBundleAdapter(Context context, List<PurchaseBundle> bundleSample) {
        this.bundles = bundleSample;
        this.context = context;
    }

    @Override
    public CollectionBundleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bundle_row, parent, false);
        return new CollectionBundleAdapterViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final CollectionBundleAdapterViewHolder holder, final int position) {
        final PurchaseBundle bundle = bundles.get(position);
        // Numbering starts at 1, so position 0 with title "Basic" reads "1. Basic".
        holder.tvSupportPlanHeadingText.setText(position + 1 + ". " + bundle.getView().getTitle());
        // Preferred bundles show the discounted price; all others show the actual price, each
        // after the currency and a space.
        holder.tvSupportPlanRate.setText(bundle.getPricing().getCurrency() + " " +
                (bundle.isPreferred() ? bundle.getPricing().getDiscountedPrice() : bundle.getPricing().getActualPrice()));
        holder.rbSupportPlan.setText(bundle.getView().getSummary());

        // Any check change, including an uncheck, records this row's button and position. When a
        // different button becomes checked, the previous one is unchecked first.
        holder.rbSupportPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (lastChecked != null && isChecked && lastChecked != holder.rbSupportPlan) {
                    lastChecked.setChecked(false);
                }
                lastChecked = holder.rbSupportPlan;
                lastCheckedPosition = position;
            }
        });

        // Disables the radio button and replaces the price text, so a bought bundle cannot be
        // picked.
        if (bundle.isPurchased()) {
            holder.rbSupportPlan.setEnabled(false);
            holder.tvSupportPlanRate.setText("Plan already taken");
        }


        // getDescription must not return null, or isEmpty throws. Non-empty text is shown and
        // parsed as HTML.
        if (!bundle.getView().getDescription().isEmpty()) {
            holder.tvSupportDescriptionText.setVisibility(View.VISIBLE);
            holder.tvSupportDescriptionText.setText(Html.fromHtml(bundle.getView().getDescription()));
        }

        if (!bundle.getImgUrl().isEmpty()) {
            holder.ivBestValue.setVisibility(View.VISIBLE);

            // Loads with the application context, so the request is not tied to an Activity.
            // DiskCacheStrategy.SOURCE caches the downloaded original, and the refresh icon shows
            // until the image arrives.
            Glide.with(Habits.getAppContext())
                    .load(bundle.getImgUrl())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.ic_refresh_green_24dp)
                    .into(holder.ivBestValue);
        }

        // With three bundles, only position 2 hides its separator line.
        if (position == bundles.size() - 1){
            holder.vSeparatorLine.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null while nothing is selected, or if the recorded position is no longer inside the
     * list.
     */
    public PurchaseBundle getSelectedBundle() {
        if(lastCheckedPosition >=0 && bundles.size() > lastCheckedPosition ) {
            return bundles.get(lastCheckedPosition);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return bundles.size();
    }

    /**
     * Looks up every row view once, when the holder is created. All the IDs must exist in
     * bundle_row.
     */
    class CollectionBundleAdapterViewHolder extends RecyclerView.ViewHolder {

        protected FontableTextView tvSupportPlanHeadingText;
        private FontableTextView tvSupportPlanRate;
        private FontableRadioButton rbSupportPlan;
        private FontableTextView tvSupportDescriptionText;
        private ImageView ivBestValue;
        private View vSeparatorLine;
        private LinearLayout upgradeBundleSlab;

        public CollectionBundleAdapterViewHolder(View itemView) {
            super(itemView);
            tvSupportPlanHeadingText = (FontableTextView) itemView.findViewById(R.id.tvSupportPlanHeadingText);
            tvSupportPlanRate = (FontableTextView) itemView.findViewById(R.id.tvSupportPlanRate);
            rbSupportPlan = (FontableRadioButton) itemView.findViewById(R.id.rbSupportPlan);
            tvSupportDescriptionText = (FontableTextView) itemView.findViewById(R.id.tvSupportDescriptionText);
            ivBestValue = (ImageView) itemView.findViewById(R.id.ivBestValue);
            vSeparatorLine = (View) itemView.findViewById(R.id.vSeparatorLine);
            upgradeBundleSlab = (LinearLayout) itemView.findViewById(R.id.upgradeBundleSlab);
        }
    }
}
