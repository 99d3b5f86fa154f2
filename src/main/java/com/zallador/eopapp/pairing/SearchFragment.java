/*
 * The search step of adding a reader, hosted by LocationFragment with a PairingPresenter.
 * onViewCreated binds the view and starts pairing; the presenter then reports each reader it finds
 * through showReaderAdded, and each one becomes a tappable row. Choosing a row enables Pair, which
 * asks the presenter to pair that reader; showReaderPaired hands the result to a host that
 * implements SearchListener. Cancel and the back key both stop the search, and failures change the
 * status text and hide the spinner.
 */
package com.zallador.eopapp.pairing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallador.eopapp.location.LocationFragment;
import com.zallador.eopapp.pairing.setup.PairingPresenter;
import com.zallador.eopapp.pairing.setup.view.PairingView;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.wrapper.Reader;

import cz.mvcr.eobcanka.R;

/**
 * The search dialog of the add-reader chain: lists the readers of the chosen type that are found,
 * and pairs the one the user picks.
 */
public class SearchFragment extends LocationFragment<PairingView, PairingPresenter> implements PairingView {

    /** The host that goes on with the paired reader. */
    public interface SearchListener {
        void showRenameDialog(Reader reader);
    }

    private TextView txtSearchStatus;
    private ProgressBar progressSearch;
    private LinearLayout linearFoundReaders;

    public static SearchFragment newInstance(ReaderPairing.ConnectionType type) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View content = showContent(R.layout.fragment_search, R.string.search_btn_pair, R.string.search_btn_cancel);
        txtSearchStatus = content.findViewById(R.id.txtSearchStatus);
        progressSearch = content.findViewById(R.id.progressSearch);
        linearFoundReaders = content.findViewById(R.id.linearFoundReaders);
        // Pair starts disabled and styled as disabled until a reader is selected.
        ViewUtils.stylePositiveDisabledButton(btnPositive, getContext());
        btnPositive.setEnabled(false);
        btnPositive.setOnClickListener(v -> getPresenter().onPairClicked());
        btnNegative.setOnClickListener(v -> {
            getPresenter().cancelPairing();
            dismiss();
        });
        // The view is attached before startPairing, so results that arrive at once already have a
        // view to report to.
        attachView(this);
        getPresenter().startPairing(getContext());
    }

    /** Closed with the back key: stops the search as Cancel does. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getPresenter().cancelPairing();
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public void showInitFailed() {
        hidePairingProgress();
        txtSearchStatus.setText(R.string.search_init_failed);
    }

    @Override
    public void showReaderPaired(Reader reader) {
        // A host that does not implement SearchListener gets nothing, and the dialog stays as it
        // is.
        if (getActivity() instanceof SearchListener) {
            ((SearchListener) getActivity()).showRenameDialog(reader);
        }
    }

    @Override
    public void showReaderAdded(final Reader reader, boolean isFirst) {
        // The row is inflated without being attached, then added, so the rows stack in the order
        // the readers were found.
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.found_reader_item, linearFoundReaders, false);
        item.setText(reader.getAlias());
        item.setOnClickListener(v -> selectReader(reader, v));
        linearFoundReaders.addView(item);
        // The first reader found is selected at once, so Pair is enabled without a tap.
        if (isFirst) {
            selectReader(reader, item);
        }
    }

    /**
     * All rows are cleared before the chosen one is marked, so only one row looks selected; for
     * example, with three rows, tapping the third clears rows 0 to 2 and then marks the third. The
     * presenter keeps the reader that Pair will pair.
     */
    private void selectReader(Reader reader, View item) {
        for (int i = 0; i < linearFoundReaders.getChildCount(); i++) {
            linearFoundReaders.getChildAt(i).setSelected(false);
        }
        item.setSelected(true);
        getPresenter().setReader(reader);
        txtSearchStatus.setText(R.string.search_reader_found);
        btnPositive.setEnabled(true);
        ViewUtils.stylePositiveButton(btnPositive, getContext());
    }

    /**
     * The spinner stays here, unlike in showBluetoothUnavailable, which shows the same text but
     * hides it.
     */
    @Override
    public void showBluetoothDisabled() {
        txtSearchStatus.setText(R.string.search_bluetooth_disabled);
    }

    @Override
    public void showBluetoothUnavailable() {
        hidePairingProgress();
        txtSearchStatus.setText(R.string.search_bluetooth_disabled);
    }

    @Override
    public void showPairingTimeout() {
        hidePairingProgress();
        txtSearchStatus.setText(R.string.search_timeout);
    }

    @Override
    public void hidePairingProgress() {
        progressSearch.setVisibility(View.GONE);
    }
}
