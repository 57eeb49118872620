/*
 * Lists prescriptions as rows showing the insulin name, the morning, noon and night dosages and,
 * when the layout has one, a refill count. Each row's delete button opens a confirmation dialog.
 * Confirming marks that prescription deleted by its id, calls
 * PrescriptionManager.deletePrescriptions, sends an analytics event, then reloads every
 * prescription through updateItems. Rows and the count come from the adapter's own
 * prescriptionList field, so reassigning that field changes what the list shows. When an Activity
 * was passed in, a confirmed delete also sets that activity's result to RESULT_OK.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.PrescriptionManager;
import com.alveren.habits.models.InsulinType;
import com.alveren.habits.realm.models.Prescription;

import java.util.List;

public class PrescriptionListAdapter extends ArrayAdapter<Prescription> {

	/**
	 * Context for the confirmation dialog, its strings and the insulin-name lookup.
	 */
	private Context mContext;
	/**
	 * The list that getView and getCount read; updateItems swaps in a new list, while
	 * ArrayAdapter's own storage keeps referring to the list given to the constructor.
	 */
	private List<Prescription> prescriptionList;
	private int resourceLayout;
	/**
	 * Stays null with the three-argument constructor, and then no activity result is set after a
	 * delete.
	 */
	private Activity activity;

	public PrescriptionListAdapter(Context mContext,
								   List<Prescription> prescriptionList, int resourceLayout) {
		super(mContext, resourceLayout, prescriptionList);
		this.prescriptionList = prescriptionList;
		this.mContext = mContext;
		this.resourceLayout = resourceLayout;
	}
	
	public PrescriptionListAdapter(Context mContext,
								   List<Prescription> prescriptionList, int resourceLayout, Activity activity) {
		super(mContext, resourceLayout, prescriptionList);
		this.prescriptionList = prescriptionList;
		this.mContext = mContext;
		this.activity = activity;
		this.resourceLayout = resourceLayout;
	}
	
	
	/**
	 * Reloads all prescriptions so the one just marked deleted drops out, assigning the list
	 * before notifyDataSetChanged so the redraw reads the new data.
	 */
	private void updateItems() {
		prescriptionList = Prescription.getAllPrescription();
		this.notifyDataSetChanged();
		if(activity != null) {
			activity.setResult(Activity.RESULT_OK); 
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PresicriptionListItemHolder holder = null;

		// A new row is inflated and its views cached in a holder only when there is nothing to
		// recycle; a recycled row brings its holder in its tag.
		if (row == null) {
			holder = new PresicriptionListItemHolder();

			// Casting getContext() to Activity needs the adapter to be built with an Activity; any
			// other Context throws ClassCastException here.
			LayoutInflater inflater = ((Activity) this.getContext())
					.getLayoutInflater();
			row = inflater.inflate(resourceLayout, parent, false);

			holder.tvInsulinType = (TextView) row.findViewById(R.id.tvInsulinType);
			holder.tvMorningDosageSelect = (TextView) row.findViewById(R.id.tvMorningDosageSelect);
			holder.tvNightDosageSelect = (TextView) row.findViewById(R.id.tvNightDosageSelect);
			holder.tvNoonDosageSelect = (TextView) row.findViewById(R.id.tvNoonDosageSelect);
			holder.tvRefillCount = (TextView) row.findViewById(R.id.tvRefillCount);
			holder.deleteButton = (ImageView) row.findViewById(R.id.deleteButton);

			row.setTag(holder);
		} else {
			holder = (PresicriptionListItemHolder) row.getTag();
		}

		// Layouts without tvRefillCount get null from findViewById, so the refill count is set
		// only when that view exists.
		if(holder.tvRefillCount != null) {
			holder.tvRefillCount.setText(String.valueOf(prescriptionList.get(position).getRefillCount()));
		}

		holder.tvNoonDosageSelect.setText(String.valueOf(prescriptionList.get(position).getNoonValue()));
		holder.tvNightDosageSelect.setText(String.valueOf(prescriptionList.get(position).getNightValue()));
		holder.tvMorningDosageSelect.setText(String.valueOf(prescriptionList.get(position).getMorningValue()));

		// The stored insulin type is turned into a display name by InsulinType.getInsulinNameByUri
		// rather than shown as it is.
		holder.tvInsulinType.setText(InsulinType.getInsulinNameByUri(prescriptionList.get(position).getInsulinType(), mContext));

		// A new listener is made on every bind, so it captures this call's position and a recycled
		// row's button acts on the item it currently shows.
		View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch(v.getId()) {
					case R.id.deleteButton:
						// Inflated with no parent because the Dialog supplies its own window
						// through setContentView.
						View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.delete_confirmation_dialog, null);

						final Dialog mInfoDialog = new Dialog(mContext, R.style.InfoDialog);

						TextView tvDialogTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
						TextView tvDialogMessage = (TextView) dialogLayout.findViewById(R.id.tvDescription);

						tvDialogTitle.setText(mContext.getResources().getString(R.string.delete_prescription));
						tvDialogMessage.setText(mContext.getResources().getString(R.string.delete_prescription_content));

						mInfoDialog.setContentView(dialogLayout);
						// Back or a touch outside only closes the dialog; nothing is marked
						// deleted.
						mInfoDialog.setCanceledOnTouchOutside(true);
						mInfoDialog.setCancelable(true);
						mInfoDialog.show();

						dialogLayout.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mInfoDialog.dismiss();
							}
						});

						dialogLayout.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d("Prescription", "onClick: ");
								mInfoDialog.dismiss();

								// mark the prescription of the clicked card as deleted
								Prescription deletePrescription = prescriptionList.get(position);
								deletePrescription.updateDeleteStatusByUuid(deletePrescription.getId());

								PrescriptionManager.deletePrescriptions(mContext);

								Utils.trackGoogleAnalyticsEvent("prescription", "delete_button_click", "", 1);

								// Runs last, so the reload reads the status that
								// updateDeleteStatusByUuid has just written.
								updateItems();

							}
						});
						break;

					default:
						break;
				}
			}
		};

		// The delete button is optional in the layout; rows without one cannot delete.
		if(holder.deleteButton != null) {
			holder.deleteButton.setOnClickListener(deleteListener);
		}

		return row;
	}

	static class PresicriptionListItemHolder {
		TextView tvMorningDosageSelect;
		TextView tvNoonDosageSelect;
		TextView tvNightDosageSelect;
		TextView tvInsulinType;
		TextView tvRefillCount;
		ImageView deleteButton;
	}

	@Override
	public int getCount() {
		// Counts the same list that getView indexes, so the count and the rows stay in step after
		// updateItems replaces the list.
		return this.prescriptionList.size();
	}

}
