/*
 * Shows a history of e-consultations as cards, one per entry, with date, message and subject
 * previews, status, and a prefixed reference ID. The list passed to the constructor is kept by
 * reference and read directly for the item count and each bind. Each view holder looks up its card
 * views once, and also stores the item view's context in the adapter's context field.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveren.habits.R;
import com.alveren.habits.models.EConsultancyHistoryObject;

import java.util.List;

public class EConsultationHistoryAdapter extends RecyclerView.Adapter<EConsultationHistoryAdapter.EConsultationHistoryViewHolder>{
    /**
     * Kept by reference, so changes the caller makes later appear after the next notify call.
     */
    List<EConsultancyHistoryObject> eConsultancyHistoryObjectList;
    /**
     * Set by each view holder's constructor to its item view's context.
     */
    Context context;

    @Override
    public EConsultationHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the constructor does not need one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.consultancy_history_card, parent, false);
        return new EConsultationHistoryViewHolder(view);
    }

    public EConsultationHistoryAdapter(List<EConsultancyHistoryObject> eConsultancyHistoryObjectList) {
        this.eConsultancyHistoryObjectList = eConsultancyHistoryObjectList;
    }

    @Override
    public void onBindViewHolder(EConsultationHistoryViewHolder holder, int position) {
        EConsultancyHistoryObject eConsultancyHistoryObject = eConsultancyHistoryObjectList.get(position);
        holder.tvDate.setText(eConsultancyHistoryObject.getDate());
        holder.tvMessagePreview.setText(eConsultancyHistoryObject.getPreviewMessage());
        holder.tvSubjectPreview.setText(eConsultancyHistoryObject.getPreviewSubject());
        holder.tvStatus.setText(eConsultancyHistoryObject.getStatus());
        // A reference ID of 42 is shown as "Ref ID: 42".
        holder.tvReferenceId.setText("Ref ID: " + eConsultancyHistoryObject.getReferenceId());
    }

    @Override
    public int getItemCount() {
        return eConsultancyHistoryObjectList.size();
    }

    public class EConsultationHistoryViewHolder extends RecyclerView.ViewHolder {


        public TextView tvDate;
        public TextView tvMessagePreview;
        public TextView tvSubjectPreview;
        public TextView tvStatus;
        public TextView tvReferenceId;
        public CardView cvHistory;

        public EConsultationHistoryViewHolder(View itemView) {
            super(itemView);
            // Each new holder overwrites the shared adapter field with its item view's context.
            context = itemView.getContext();
            tvMessagePreview = (TextView) itemView.findViewById(R.id.tvMessagePreview);
            tvSubjectPreview = (TextView) itemView.findViewById(R.id.tvSubjectPreview);
            tvReferenceId = (TextView) itemView.findViewById(R.id.tvReferenceId);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            cvHistory = (CardView) itemView.findViewById(R.id.cvHistory);

        }
    }

}
