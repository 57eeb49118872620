/*
 * Builds the dashboard's row of cards for readings other than glucose: insulin, lipids, blood
 * pressure, HbA1c and ketone. onBindViewHolder branches on each card's viewType to fill a compact
 * summary: a reading, an icon, a unit and a label. Insulin, lipids and HbA1c readings are queried
 * from DBHelper at bind time. Blood pressure and ketone readings are taken from the card's own
 * object. Tapping a card starts that reading's tracking activity through the parent fragment.
 * Tapping its expand icon replaces the contents of the caller's shared LinearLayout with a detail
 * panel and records the selection in the static selectedItem.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveren.habits.BloodPressureTrackingActivity;
import com.alveren.habits.HBA1CTrackingActivity;
import com.alveren.habits.InsulinTrackingActivity;
import com.alveren.habits.KetoneTrackingActivity;
import com.alveren.habits.LipidsTrackingActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.models.DashboardOtherCard;
import com.alveren.habits.models.HbA1c;
import com.alveren.habits.models.Insulin;
import com.alveren.habits.models.Ketone;
import com.alveren.habits.models.Lipids;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.view.ExpandableHeightListView;
import com.alveren.habits.view.HbA1cGraph;
import com.alveren.habits.view.KetoneGraph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every binding reassigns both click listeners on the recycled holder, so a holder reused for
 * another card type never keeps the previous type's handlers.
 */
public class DashboardOtherItemsRecyclerViewAdapter extends RecyclerView.Adapter<DashboardOtherItemsRecyclerViewAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so getItemCount and binding see any change the caller makes
     * to this list.
     */
    private final List<DashboardOtherCard> mValues;
    private final Context mContext;
    private static final String TAG = DashboardOtherItemsRecyclerViewAdapter.class.getSimpleName();
    /**
     * Static, so the selection is shared by every instance of this adapter and outlives a single
     * adapter. It starts at -1, which matches no position, and each expand click sets it to the
     * clicked card's viewType.
     */
    private static int selectedItem = -1;
    /**
     * Container owned by the caller. Each expand click empties it and adds one freshly inflated
     * panel, so at most one detail panel shows at a time.
     */
    private LinearLayout mLinearLayout;
    private DBHelper mHelper;
    private final Fragment mParentFragment;
    private User mUser;
    private SharedPreferences mPreferences;
    private String glucoseUnit;
    /**
     * Read once in the constructor from the "mgdlToMmol" preference, defaulting to 1.0f. A later
     * change to that preference reaches the lipid reading only when a new adapter is built.
     */
    private float glucoseConversionFactor;
    /**
     * Cached from the first HbA1c binding. Its expanded flag, set by updateA1cExpandedView, tells
     * later HbA1c bindings whether to rebuild the panel.
     */
    private ExpandableHeightListView lvRecentlyAddeda1c;

    /**
     * Resolves the DB helper, the default user and the "Habits" preferences once. Every binding
     * and click handler reuses them.
     */
    DashboardOtherItemsRecyclerViewAdapter(List<DashboardOtherCard> values, Context mContext, Fragment mParentFragment, LinearLayout mLinearLayout) {
        mValues = values;
        this.mContext = mContext;
        this.mParentFragment = mParentFragment;
        this.mLinearLayout = mLinearLayout;
        this.mHelper = DBHelper.getInstance(this.mContext);
        this.mUser = User.getDefaultUser(this.mContext);
        mPreferences = mContext.getSharedPreferences("Habits",
                Context.MODE_PRIVATE);
        // Falls back to the glucose_units string resource when no unit was saved. The lipid branch
        // compares this value with exactly "mg/dL" to choose integer or one-decimal output.
        this.glucoseUnit = this.mPreferences.getString("glucoseUnit",
                this.mContext.getResources().getString(R.string.glucose_units));
        this.glucoseConversionFactor = this.mPreferences.getFloat("mgdlToMmol", 1.0f);
    }

    /**
     * Every card uses the same layout; only the bound content differs by viewType.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.other_dasboard_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Derives each card from its viewType. For types 0 and 3 the reading is fetched from the
     * database on every bind, so the shown value reflects the latest stored entry whenever a row
     * is rebound.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -7);

        // Stored on the holder so the click handlers can read this card's viewType when they
        // update selectedItem.
        holder.mItem = mValues.get(position);
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Both branches are needed because holders are recycled: a holder that showed the selected
        // card must be cleared when it is reused for another position.
        if (position == selectedItem) {
            holder.mView.setSelected(true);
        } else {
            holder.mView.setSelected(false);
        }

        // Only viewTypes 0, 1, 2, 3 and 5 have branches. Any other value, such as 4, matches no
        // case, so the holder keeps the texts, icon and listeners from its previous binding.
        switch (holder.mItem.viewType) {
            case 0: // insulin
                // Starts as null so that a ParseException from the query leaves it null, which the
                // check below turns into "--".
                List<Insulin> insulinList = null;
                try {
                    insulinList = mHelper.getLastNInsulin(mContext, 1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Shows "--" both when the query failed and when it returned an empty list.
                // Otherwise it shows the newest entry's value via its toString.
                if (insulinList == null) {
                    holder.reading.setText("--");
                } else if (insulinList.size() > 0) {
                    holder.reading.setText(insulinList.get(0).getValue().toString());
                } else {
                    holder.reading.setText("--");
                }

                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.insulin));
                holder.unit.setText("units");
                holder.type.setText("Insulin");
                // Starts InsulinTrackingActivity from the fragment, not the context, so the result
                // with request code 40 is delivered to the fragment's onActivityResult.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, InsulinTrackingActivity.class);
                        intent.putExtra("from", "tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 40);
                    }
                });
                holder.ivExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the analytics event before the panel is built, so it fires on
                        // every expand tap, including repeat taps on an already open card.
                        Utils.trackGoogleAnalyticsEvent("insulin_tracker", "view_insulin_summary"," ",1);
                        mLinearLayout.removeAllViews();
                        final View insulinCardView = inflater.inflate(R.layout.insulin_dashboard_item, null);
                        mLinearLayout.addView(insulinCardView);
                        mLinearLayout.setVisibility(View.VISIBLE);

                        ExpandableHeightListView lvRecentlyAddedInsulin = (ExpandableHeightListView) insulinCardView.findViewById(R.id.lvRecentlyAddedInsulin);
                        final LinearLayout llInsulinCardEmptyView = (LinearLayout) insulinCardView.findViewById(R.id.llInsulinCardEmptyView);
                        lvRecentlyAddedInsulin.setExpanded(true);

                        // Initialised to an empty list so that a ParseException leaves a valid,
                        // empty list. That still reaches the adapter and shows the empty view
                        // instead of failing on size().
                        List<Insulin> insulinList = new ArrayList<>();
                        try {
                            // Fetches up to 7 entries for the panel, while the card summary above
                            // asked for just 1.
                            insulinList = mHelper.getLastNInsulin(mContext, 7);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        InsulinTrackingSummaryListAdapter insulinListAdapter = new InsulinTrackingSummaryListAdapter(mContext, R.layout.tracked_insulin_list_item, insulinList);
                        lvRecentlyAddedInsulin.setAdapter(insulinListAdapter);
                        Log.d(TAG, insulinList.size() + " insulinList sie");

                        // Exactly one of the list and the empty placeholder is visible. With zero
                        // entries, only the placeholder shows.
                        if (insulinList.size() > 0) {
                            llInsulinCardEmptyView.setVisibility(View.GONE);
                            lvRecentlyAddedInsulin.setVisibility(View.VISIBLE);

                        } else {
                            llInsulinCardEmptyView.setVisibility(View.VISIBLE);
                            lvRecentlyAddedInsulin.setVisibility(View.GONE);

                        }

                        // The empty placeholder opens the same activity with the same request code
                        // as tapping the card itself.
                        llInsulinCardEmptyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, InsulinTrackingActivity.class);
                                intent.putExtra("from", "tracker_dashboard");
                                mParentFragment.startActivityForResult(intent, 40);
                            }
                        });

                        // Marks this holder at once; the two notifyItemChanged calls then rebind
                        // the previously selected row and this one so their selected states follow
                        // selectedItem.
                        holder.mView.setSelected(true);
                        int lastSelectedItem = selectedItem;
                        // The viewType is stored, but binding compares selectedItem with the
                        // adapter position, and notifyItemChanged treats it as a position too. The
                        // selected state therefore lands on the clicked card only where its
                        // viewType equals its position.
                        selectedItem = holder.mItem.viewType;
                        notifyItemChanged(lastSelectedItem);
                        notifyItemChanged(selectedItem);
                    }
                });
                break;
            case 1: // lipids
                List<Lipids> lipidsList = null;
                try {
                    // Requests one lipid entry. When the query throws, the list stays null and the
                    // card shows "--".
                    lipidsList = mHelper.getLastNLipidsInRange(mContext, 1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (lipidsList == null) {
                    holder.reading.setText("--");
                } else if (glucoseUnit.equals("mg/dL")) {
                    if (lipidsList.size() > 0) {
                        // The int cast drops any fraction rather than rounding; for example, a
                        // converted 189.7 is shown as 189.
                        int glucoserounded = (int) Utils.getGlucoseConvertedValue(lipidsList.get(0).getValue().floatValue(), 1 / lipidsList.get(0).getLipidType().getMmolToMgdl(glucoseConversionFactor));
                        holder.reading.setText(String.valueOf(String.format("%1d", glucoserounded)));
                    } else {
                        holder.reading.setText("--");
                    }
                } else {
                    if (lipidsList.size() > 0) {
                        // "%.1f" rounds to one decimal; for example, 4.86 becomes "4.9". Because
                        // no Locale is given, the decimal separator follows the device locale,
                        // unlike the HbA1c and ketone readings, which pass Locale.US.
                        float glucoserounded = Utils.getGlucoseConvertedValue(lipidsList.get(0).getValue().floatValue(), 1 / lipidsList.get(0).getLipidType().getMmolToMgdl(glucoseConversionFactor));
                        holder.reading.setText(String.valueOf(String.format("%.1f", glucoserounded)));
                    } else {
                        holder.reading.setText("--");
                    }
                }

                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hemoglobin));
                // The unit label is re-read from preferences on every bind with an "mg/dL"
                // fallback, while the number format above uses the glucoseUnit value captured in
                // the constructor.
                holder.unit.setText(mPreferences.getString("glucoseUnit", "mg/dL"));
                holder.type.setText(mContext.getResources().getString(R.string.display_lipids));
                holder.ivExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLinearLayout.removeAllViews();
                        final View lipidsCardView = inflater.inflate(R.layout.lipids_dashboard_item, null);
                        mLinearLayout.addView(lipidsCardView);
                        mLinearLayout.setVisibility(View.VISIBLE);

                        ExpandableHeightListView lvRecentlyAddedLipids = (ExpandableHeightListView) lipidsCardView.findViewById(R.id.lvRecentlyAddedLipids);
                        final LinearLayout llLipidsCardEmptyView = (LinearLayout) lipidsCardView.findViewById(R.id.llLipidsCardEmptyView);
                        lvRecentlyAddedLipids.setExpanded(true);

                        // Collects the newest entry of each lipid type in the fixed order TDL,
                        // HDL, LDL, TRIGLYCERIDES, APOB. A type with no entry is skipped, so the
                        // list holds zero to five items, at most one per type.
                        List<Lipids> lipidsValues = new ArrayList<>();
                        Lipids lipids = mHelper.getMostRecentLipid(mUser, HabitsContract.Lipids.LipidType.TDL);
                        if (lipids != null) {
                            lipidsValues.add(lipids);
                        }
                        lipids = mHelper.getMostRecentLipid(mUser, HabitsContract.Lipids.LipidType.HDL);
                        if (lipids != null) {
                            lipidsValues.add(lipids);
                        }
                        lipids = mHelper.getMostRecentLipid(mUser, HabitsContract.Lipids.LipidType.LDL);
                        if (lipids != null) {
                            lipidsValues.add(lipids);
                        }
                        lipids = mHelper.getMostRecentLipid(mUser, HabitsContract.Lipids.LipidType.TRIGLYCERIDES);
                        if (lipids != null) {
                            lipidsValues.add(lipids);
                        }
                        lipids = mHelper.getMostRecentLipid(mUser, HabitsContract.Lipids.LipidType.APOB);
                        if (lipids != null) {
                            lipidsValues.add(lipids);
                        }

                        LipidsTrackingSummaryListAdapter lipidsListAdapter = new LipidsTrackingSummaryListAdapter(mContext, R.layout.tracked_lipids_list_item, lipidsValues);
                        lvRecentlyAddedLipids.setAdapter(lipidsListAdapter);
                        Log.d(TAG, lipidsValues.size() + " lipids size");

                        // With no entry of any lipid type, the placeholder shows instead of the
                        // list.
                        if (lipidsValues.size() > 0) {
                            llLipidsCardEmptyView.setVisibility(View.GONE);
                            lvRecentlyAddedLipids.setVisibility(View.VISIBLE);

                        } else {
                            llLipidsCardEmptyView.setVisibility(View.VISIBLE);
                            lvRecentlyAddedLipids.setVisibility(View.GONE);

                        }

                        llLipidsCardEmptyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, LipidsTrackingActivity.class);
                                intent.putExtra("from", "tracker_dashboard");
                                // Request code 46 identifies lipid tracking results in the parent
                                // fragment.
                                mParentFragment.startActivityForResult(intent, 46);
                            }
                        });

                        holder.mView.setSelected(true);
                        int lastSelectedItem = selectedItem;
                        selectedItem = holder.mItem.viewType;
                        notifyItemChanged(lastSelectedItem);
                        notifyItemChanged(selectedItem);

                    }
                });
                // A tap on the card body opens the lipid tracker directly, while the expand icon
                // only builds the panel.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, LipidsTrackingActivity.class);
                        intent.putExtra("from", "tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 46);
                    }
                });
                break;
            case 2: // blood pressure
                // Unlike insulin and HbA1c, the blood pressure reading comes from the card's
                // preloaded object, so it changes only when the caller supplies a new card.
                BloodPressure bp = (BloodPressure) mValues.get(position).object;
                // A null reading shows "--/--", keeping the systolic/diastolic shape of a real
                // value such as "120/80".
                if (bp == null) {
                    holder.reading.setText("--/--");
                } else {
                    holder.reading.setText(bp.getSystolicBP() + "/" + bp.getDiastolicBP());
                }

                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.blood_pressure));
                holder.unit.setText("mmHg");
                holder.type.setText("B.P");
                holder.ivExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLinearLayout.removeAllViews();
                        final View bPCardView = inflater.inflate(R.layout.bp_dashboard_item, null);
                        mLinearLayout.addView(bPCardView);
                        mLinearLayout.setVisibility(View.VISIBLE);

                        ExpandableHeightListView lvRecentlyAddedBp = (ExpandableHeightListView) bPCardView.findViewById(R.id.lvRecentlyAddedBp);
                        final LinearLayout llBpCardEmptyView = (LinearLayout) bPCardView.findViewById(R.id.llBpCardEmptyView);
                        lvRecentlyAddedBp.setExpanded(true);

                        // Starts empty so that a failed query still reaches the adapter and the
                        // empty-view check below.
                        List<BloodPressure> bloodPressureList = new ArrayList<>();
                        try {
                            bloodPressureList = mHelper.getLastNBloodPressureInRange(mContext, 7);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        BloodPressureTrackingSummaryListAdapter bpListAdapter = new BloodPressureTrackingSummaryListAdapter(mContext, R.layout.tracked_a1c_list_item, bloodPressureList);
                        lvRecentlyAddedBp.setAdapter(bpListAdapter);
                        Log.d(TAG, bloodPressureList.size() + " bp sie");

                        if (bloodPressureList.size() > 0) {
                            llBpCardEmptyView.setVisibility(View.GONE);
                            lvRecentlyAddedBp.setVisibility(View.VISIBLE);
                        } else {
                            llBpCardEmptyView.setVisibility(View.VISIBLE);
                            lvRecentlyAddedBp.setVisibility(View.GONE);
                        }

                        llBpCardEmptyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, BloodPressureTrackingActivity.class);
                                intent.putExtra("from", "tracker_dashboard");
                                // Request code 47 identifies blood pressure tracking results in
                                // the parent fragment.
                                mParentFragment.startActivityForResult(intent, 47);
                            }
                        });

                        holder.mView.setSelected(true);
                        int lastSelectedItem = selectedItem;
                        selectedItem = holder.mItem.viewType;
                        notifyItemChanged(lastSelectedItem);
                        notifyItemChanged(selectedItem);

                    }
                });
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, BloodPressureTrackingActivity.class);
                        intent.putExtra("from", "tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 47);
                    }
                });
                break;
            case 3: // HbA1c
                // Null or empty results, including a ParseException, both show "--". Otherwise the
                // newest value goes through the a1c_reading_format string with Locale.US, so the
                // decimal separator is always a dot.
                List<HbA1c> a1cs = null;
                try {
                    a1cs = mHelper.getLastNHbA1cInRange(mContext, 1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (a1cs == null || a1cs.size() <= 0) {
                    holder.reading.setText("--");
                } else {
                    holder.reading.setText(
                            String.format(Locale.US, mContext.getResources().getString(R.string.a1c_reading_format), (a1cs.get(0).getValue())));
                }

                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.a1c));
                holder.unit.setText("percent");
                holder.type.setText("HbA1c");

                // A detached a1c layout is inflated on every HbA1c bind only to look up the list
                // view. Only the list from the first inflation is kept, because of the null check
                // below, and this view is never added to any parent.
                final View hba1cCardView = inflater.inflate(R.layout.a1c_dashboard_item, null);
                if (lvRecentlyAddeda1c == null)
                    lvRecentlyAddeda1c = (ExpandableHeightListView) hba1cCardView.findViewById(R.id.lvRecentlyAddeda1c);
                // updateA1cExpandedView marks the cached list expanded. From then on every rebind
                // of this card rebuilds the HbA1c panel in the shared layout while HbA1c is the
                // selected card.
                if (lvRecentlyAddeda1c.isExpanded() && selectedItem == 3) {
                    updateA1cExpandedView();
                }
                // Rebuilds the HbA1c panel before updating the selection. Because
                // updateA1cExpandedView marks the cached list expanded, later rebinds of this card
                // redraw the panel while HbA1c stays selected.
                holder.ivExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateA1cExpandedView();

                        holder.mView.setSelected(true);
                        int lastSelectedItem = selectedItem;
                        selectedItem = holder.mItem.viewType;
                        notifyItemChanged(lastSelectedItem);
                        notifyItemChanged(selectedItem);

                    }
                });
                // Request code 44 identifies HbA1c tracking results in the parent fragment; the
                // panel's own views reuse the same code.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, HBA1CTrackingActivity.class);
                        intent.putExtra("from", "tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 44);
                    }
                });
                break;
            case 5: // ketone
                // Like blood pressure, the ketone reading comes from the card's object rather than
                // a query; null shows "--".
                Ketone ketone = (Ketone) mValues.get(position).object;
                if (ketone == null) {
                    holder.reading.setText("--");
                } else {
                    holder.reading.setText(
                            String.format(Locale.US, mContext.getResources().getString(R.string.ketone_reading_format), (ketone.getValue())));
                }

                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.a1c));
                // The card's unit label is the literal "mg/dL", while the expanded panel takes its
                // unit from the ketone_units resource.
                holder.unit.setText("mg/dL");
                holder.type.setText("Ketone");

                // Builds the ketone panel: the newest reading with its age, a graph of up to 7
                // recent readings, and a placeholder when there are none.
                holder.ivExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLinearLayout.removeAllViews();
                        final View ketoneCardView = inflater.inflate(R.layout.ketone_dashboard_item, null);
                        mLinearLayout.addView(ketoneCardView);
                        mLinearLayout.setVisibility(View.VISIBLE);

                        final TextView tvKetoneValue = (TextView) ketoneCardView.findViewById(R.id.tvKetoneValue);
                        final TextView tvKetoneUnit = (TextView) ketoneCardView.findViewById(R.id.tvKetoneUnit);
                        final TextView tvKetoneLastTracked = (TextView) ketoneCardView.findViewById(R.id.tvKetoneLastTracked);
                        LinearLayout llExpandTrackedKetone = (LinearLayout) ketoneCardView.findViewById(R.id.llExpandTrackedKetone);
                        LinearLayout llKetoneCardEmptyView = (LinearLayout) ketoneCardView.findViewById(R.id.llKetoneCardEmptyView);
                        LinearLayout llKetoneCardView = (LinearLayout) ketoneCardView.findViewById(R.id.llKetoneCardView);
                        ExpandableHeightListView lvRecentlyAddedKetone = (ExpandableHeightListView) ketoneCardView.findViewById(R.id.lvRecentlyAddedKetone);
                        lvRecentlyAddedKetone.setExpanded(true);
                        KetoneGraph graph = (KetoneGraph) ketoneCardView.findViewById(R.id.vKetoneGraph);

                        // Queried separately from the card's object, so the panel shows the
                        // database's newest reading even if the card's object is older.
                        Ketone recentKetone = mHelper.getMostRecentKetone(mUser);

                        // With no reading, the unit is blanked and the "last tracked" line shows
                        // the empty-state text, so no stray unit appears next to "--".
                        if (recentKetone == null) {
                            tvKetoneValue.setText("--");
                            tvKetoneLastTracked.setText(mContext.getResources().getString(R.string.ketone_tracking_tile_empty_text));
                            tvKetoneUnit.setText("");
                        } else {
                            tvKetoneValue.setText(
                                    String.format(Locale.US, mContext.getResources().getString(R.string.ketone_reading_format), (recentKetone.getValue())));
                            tvKetoneUnit.setText(mContext.getResources().getString(R.string.ketone_units));
                            // Converts the reading's recorded date into the text shown as time
                            // since the last reading.
                            String lastTrackedStr = Utils.getDayCountSinceLastReading(recentKetone.getDateRecorded());
                            tvKetoneLastTracked.setText(lastTrackedStr);
                        }
                        // Starts empty so that a ParseException still hands the graph a non-null
                        // list.
                        List<Ketone> ketoneValues = new ArrayList<>();
                        try {
                            ketoneValues = mHelper.getLastNKetoneInRange(mContext, 7);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        graph.setmKetoneValues(ketoneValues);

                        // The placeholder and the graph-and-list area are mutually exclusive. The
                        // choice depends on the recent list, not on recentKetone.
                        if (ketoneValues.size() > 0) {
                            llKetoneCardEmptyView.setVisibility(View.GONE);
                            llKetoneCardView.setVisibility(View.VISIBLE);
                        } else {
                            llKetoneCardEmptyView.setVisibility(View.VISIBLE);
                            llKetoneCardView.setVisibility(View.GONE);
                        }

                        llKetoneCardEmptyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, KetoneTrackingActivity.class);
                                intent.putExtra("from", "tracker_dashboard");
                                mParentFragment.startActivityForResult(intent, 121);
                            }
                        });

                        // Both the filled panel and the placeholder open the ketone tracker with
                        // request code 121, the same as the card body.
                        llKetoneCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, KetoneTrackingActivity.class);
                                intent.putExtra("from", "tracker_dashboard");
                                mParentFragment.startActivityForResult(intent, 121);
                            }
                        });

                        holder.mView.setSelected(true);
                        int lastSelectedItem = selectedItem;
                        selectedItem = holder.mItem.viewType;
                        notifyItemChanged(lastSelectedItem);
                        notifyItemChanged(selectedItem);

                    }
                });
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, KetoneTrackingActivity.class);
                        intent.putExtra("from", "tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 121);
                    }
                });
                break;
        }


    }

    /**
     * Rebuilds the HbA1c detail panel in the shared layout from fresh queries. It requires
     * lvRecentlyAddeda1c to be set, which happens only after an HbA1c card has been bound, and it
     * calls setExpanded on that list so later bindings redraw the panel.
     */
    public void updateA1cExpandedView() {
        // Inflates a new panel on every call instead of reusing one, so each call shows current
        // data and discards the previous panel's views.
        final View a1cCardView = LayoutInflater.from(mContext).inflate(R.layout.a1c_dashboard_item, null);
        mLinearLayout.removeAllViews();
        mLinearLayout.addView(a1cCardView);
        mLinearLayout.setVisibility(View.VISIBLE);

        final TextView tvA1cValue = (TextView) a1cCardView.findViewById(R.id.tvA1cValue);
        final TextView tvA1cUnit = (TextView) a1cCardView.findViewById(R.id.tvA1cUnit);
        final TextView tvA1cLastTracked = (TextView) a1cCardView.findViewById(R.id.tvA1cLastTracked);
        LinearLayout llExpandTrackedA1c = (LinearLayout) a1cCardView.findViewById(R.id.llExpandTrackedA1c);
        LinearLayout llHbA1cCardEmptyView = (LinearLayout) a1cCardView.findViewById(R.id.llHbA1cCardEmptyView);
        LinearLayout llHbA1cCardView = (LinearLayout) a1cCardView.findViewById(R.id.llHbA1cCardView);
        // This sets the flag on the cached list from onBindViewHolder, not on a view inside the
        // panel just inflated.
        lvRecentlyAddeda1c.setExpanded(true);
        HbA1cGraph graph = (HbA1cGraph) a1cCardView.findViewById(R.id.vHbA1cGraph);

        // Drives the headline value and "last tracked" text; the graph below uses its own range
        // query.
        HbA1c recentA1C = mHelper.getMostRecentA1C(mUser);

        if (recentA1C == null) {
            tvA1cValue.setText("--");
            tvA1cLastTracked.setText(mContext.getResources().getString(R.string.hba1c_tracking_tile_empty_text));
            tvA1cUnit.setText("");
        } else {
            // Locale.US keeps a dot as the decimal separator, matching the card summary format.
            tvA1cValue.setText(
                    String.format(Locale.US, mContext.getResources().getString(R.string.a1c_reading_format), (recentA1C.getValue())));
            tvA1cUnit.setText(mContext.getResources().getString(R.string.a1c_units));
            String lastTrackedStr = Utils.getDayCountSinceLastReading(recentA1C.getDateRecorded());
            tvA1cLastTracked.setText(lastTrackedStr);
        }


        // Starts empty so that a ParseException gives the graph and the size check a valid list.
        List<HbA1c> a1cs = new ArrayList<>();
        try {
            a1cs = mHelper.getLastNHbA1cInRange(mContext, 7);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        graph.setmHbA1cValues(a1cs);

        // Zero recent entries show the placeholder in place of the graph area.
        if (a1cs.size() > 0) {
            llHbA1cCardEmptyView.setVisibility(View.GONE);
            llHbA1cCardView.setVisibility(View.VISIBLE);
        } else {
            llHbA1cCardEmptyView.setVisibility(View.VISIBLE);
            llHbA1cCardView.setVisibility(View.GONE);
        }

        llHbA1cCardEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HBA1CTrackingActivity.class);
                intent.putExtra("from", "tracker_dashboard");
                mParentFragment.startActivityForResult(intent, 44);
            }
        });

        llHbA1cCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HBA1CTrackingActivity.class);
                intent.putExtra("from", "tracker_dashboard");
                mParentFragment.startActivityForResult(intent, 44);
            }
        });
    }

    /**
     * One card per element of the caller's list; the order comes from that list, not from
     * viewType.
     */
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the card's child views once per inflated row so that binding avoids repeated
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView icon;
        public final ImageView ivExpand;
        public final TextView reading;
        public final TextView unit;
        public final TextView type;
        /**
         * Reassigned on every bind; the click handlers read its viewType to update selectedItem.
         */
        public DashboardOtherCard mItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.ivOtherItemIcon);
            ivExpand = (ImageView) itemView.findViewById(R.id.ivExpand);
            reading = (TextView) itemView.findViewById(R.id.tvReading);
            unit = (TextView) itemView.findViewById(R.id.tvUnit);
            type = (TextView) itemView.findViewById(R.id.tvType);
            // Only makes the row long-clickable; this adapter registers no long-click handler
            // itself.
            mView.setLongClickable(true);

        }

        /**
         * Appends an empty quoted label to the default RecyclerView.ViewHolder description.
         */
        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
