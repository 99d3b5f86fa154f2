/*
 * Placeholder fragment for when there is no reader. It inflates a layout with a no-reader image
 * and, if its host activity implements EmptyStateHost, asks that activity to hide its own empty
 * message. Other code can hide the image through hideNoReaderImage.
 */
package com.zallador.eopapp.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.zallador.eopapp.view.EmptyStateHost;

import cz.mvcr.eobcanka.R;

public class EmptyFragment extends Fragment {

    ImageView imgNoReader;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_empty_main_activity, container, false);
        // Binding must happen before imgNoReader is used.
        ButterKnife.bind(this, rootView);

        FragmentActivity containerActivity = getActivity();

        // The instanceof check also covers a null activity, so other hosts are simply left alone.
        if (containerActivity instanceof EmptyStateHost) {
            ((EmptyStateHost) containerActivity).hideEmptyMessage();
        }

        return rootView;
    }

    /**
     * Needs onCreateView to have run first; before that, imgNoReader is still null.
     */
    public void hideNoReaderImage() {
        imgNoReader.setVisibility(View.GONE);
    }
}
