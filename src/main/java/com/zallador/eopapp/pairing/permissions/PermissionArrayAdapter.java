/*
 * A RecyclerView adapter with one row for each permission string, in the order the array gives
 * them. Each row shows a title taken from the permission name and the same purpose text.
 */
package com.zallador.eopapp.pairing.permissions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cz.mvcr.eobcanka.R;

/**
 * Lists the permissions that the app still misses, each with what it is for.
 */
public class PermissionArrayAdapter extends RecyclerView.Adapter<PermissionArrayAdapter.PermissionViewHolder> {

    /**
     * The count of rows is the length of this array.
     */
    private final String[] permissions;

    public PermissionArrayAdapter(String[] permissions) {
        this.permissions = permissions;
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permission_item, parent, false);
        return new PermissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
        String permission = permissions[position];
        // The title is the part after the last dot: "android.permission.CAMERA" gives "CAMERA". A
        // name with no dot gives lastIndexOf -1, so the whole string is shown.
        holder.txtPermissionTitle.setText(permission.substring(permission.lastIndexOf('.') + 1));
        // Every row gets the location purpose text, whatever the permission is.
        holder.txtPermissionContent.setText(R.string.permission_location_purpose);
    }

    @Override
    public int getItemCount() {
        return permissions.length;
    }

    static class PermissionViewHolder extends RecyclerView.ViewHolder {

        TextView txtPermissionContent, txtPermissionTitle;
        ImageView imgPermissionItem;

        PermissionViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the row's fields from the item layout's views.
            ButterKnife.bind(this, itemView);
        }
    }
}
