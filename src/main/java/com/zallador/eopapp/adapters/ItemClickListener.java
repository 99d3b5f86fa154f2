package com.zallador.eopapp.adapters;

import android.view.View;

public interface ItemClickListener {
    /**
     * Used to get notification about clicking some item in the adapter.
     * @param position Position of the item in the adapter.
     * @param view Instance of {@link View} that corresponds to the row that has been clicked.
     */
    void onItemClick(int position, View view);
}
