package com.zallador.eopapp.pairing.permissions;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class PermissionArrayAdapter$PermissionViewHolder extends RecyclerView.ViewHolder {
    TextView txtPermissionContent, txtPermissionTitle;
    ImageView imgPermissionItem;

    protected PermissionArrayAdapter$PermissionViewHolder() {
        super(null);
    }
}
