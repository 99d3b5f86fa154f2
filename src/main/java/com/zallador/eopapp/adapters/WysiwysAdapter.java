/*
 * Shows a list of Detail entries as label and value rows. The list passed to the constructor is
 * kept, and setDetails later refills it in place, so the caller and the adapter share one list.
 */
package com.zallador.eopapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.zallador.eopsdk.network.api.models.response.Detail;

import cz.mvcr.eobcanka.R;

import java.util.List;

public final class WysiwysAdapter extends RecyclerView.Adapter<WysiwysAdapter.WysiwysViewHolder> {

    private List<Detail> details;

    public WysiwysAdapter(List<Detail> details) {
        this.details = details;
    }

    public void setDetails(List<Detail> details) {

        // When a list is already held, it is cleared and refilled, which also changes the caller's
        // original list. That list must be mutable, and passing the same list back would empty it
        // before the copy.
        if (this.details != null) {
            this.details.clear();
            this.details.addAll(details);
        } else {
            this.details = details;
        }
        // Refreshes every row, because the adapter tracks no per-item changes.
        this.notifyDataSetChanged();
    }

    @Override
    public WysiwysViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wysiwys_item, parent, false);
        return new WysiwysViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WysiwysViewHolder holder, int position) {
        holder.txtLabel.setText(details.get(position).getLabel());
        holder.txtValue.setText(details.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    static class WysiwysViewHolder extends RecyclerView.ViewHolder {
        TextView txtLabel;
        TextView txtValue;

        public WysiwysViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
