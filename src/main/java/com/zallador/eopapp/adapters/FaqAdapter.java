/*
 * Shows a list of FAQ entries as rows. Taps on a row's title or chevron go to one optional
 * ItemClickListener, together with the row's position and view. Binding always resets a row to
 * collapsed, so any expanding is left to the listener.
 */
package com.zallador.eopapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.zallador.eopapp.help.model.FaqItem;

import cz.mvcr.eobcanka.R;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    /**
     * Held exactly as given; changes made to this list only show after a notify call.
     */
    private final List<FaqItem> items;
    private ItemClickListener listener;

    public FaqAdapter(List<FaqItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        FaqItem item = items.get(position);
        holder.txtFaqTitle.setText(item.getTitle());
        holder.txtFaqText.setText(item.getText());
        // A recycled holder may still show an expanded row, so every bind hides the text and
        // restores the down chevron.
        holder.txtFaqText.setVisibility(View.GONE);
        holder.imgFaqChevron.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item, parent, false);
        return new FaqViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static so that notifyItemClicked can read the adapter's listener field.
     */
    class FaqViewHolder extends RecyclerView.ViewHolder {

        TextView txtFaqTitle;
        TextView txtFaqText;
        ImageView imgFaqChevron;

        FaqViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        void onChevronClicked() {
            this.notifyItemClicked();
        }

        void onTitleClicked() {
            this.notifyItemClicked();
        }

        private void notifyItemClicked() {
            if (listener != null) {
                // getAdapterPosition can return NO_POSITION (-1) while a row is being removed, so
                // the listener should check the value.
                listener.onItemClick(getAdapterPosition(), itemView);
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
