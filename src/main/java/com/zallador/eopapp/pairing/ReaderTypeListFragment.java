/*
 * Full-screen card dialog in which the user picks a card reader type from a radio group. The
 * positive button is styled as disabled until an option is checked. Tapping it passes the checked
 * id to the presenter. The openAcsPairing and openFeitianPairing view callbacks check that
 * reader's permissions. They then tell the host activity, as a ReaderTypeListener, either the
 * chosen type or the type together with the denied permissions.
 */
package com.zallador.eopapp.pairing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import app.logging.Logger;

import com.zallador.acs.AcsPairing;
import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.fragments.BaseCardFragment;
import com.zallador.eopapp.pairing.setup.TypeSelectionPresenter;
import com.zallador.eopapp.pairing.setup.view.TypeSelectionView;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.feitian.FeitianBtSearcher;

import cz.mvcr.eobcanka.R;

import java.util.Set;

/**
 * Fragment which selects the type of the reader (ACS or Feitian).
 */
public class ReaderTypeListFragment extends BaseCardFragment<TypeSelectionView, TypeSelectionPresenter>
        implements TypeSelectionView, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = ReaderTypeListFragment.class.getSimpleName();

    /**
     * Set in onViewCreated; positive taps before then would fail on the null holder.
     */
    private LateBinder binder;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void openAcsPairing() {
        FragmentActivity activity = getActivity();
        // Without an activity there is no listener to notify, so the choice is dropped after
        // logging.
        if (activity == null) {
            Logger.logError(TAG, "Cannot get " + SettingsActivity.class.getCanonicalName());
            return;
        }

        // Only the permissions still denied are sent. For example, if ACS needs two permissions
        // and one is denied, the set holds just that one.
        if (ViewUtils.hasAllPermissions(AcsPairing.getPermissionNames(), getContext())) {
            // The host activity must implement ReaderTypeListener, or the cast throws
            // ClassCastException.
            ReaderTypeListener listener = (ReaderTypeListener) activity;
            listener.onReaderTypeSelected(ReaderPairing.ConnectionType.ACS);
        } else {
            ReaderTypeListener listener = (ReaderTypeListener) activity;
            listener.onReaderTypeSelectedWithPermissions(ReaderPairing.ConnectionType.ACS, ViewUtils.filterDeniedPermissions(AcsPairing.getPermissionNames(), getContext()));
        }

    }

    @Override
    public void openFeitianPairing() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.logError(TAG, "Cannot get " + SettingsActivity.class.getCanonicalName());
            return;
        }
        // Same decision as for ACS, using the Feitian searcher's permission list.
        if (ViewUtils.hasAllPermissions(FeitianBtSearcher.getRequiredPermissions(), getContext())) {
            ReaderTypeListener listener = (ReaderTypeListener) activity;
            listener.onReaderTypeSelected(ReaderPairing.ConnectionType.FEITIAN);
        } else {
            ReaderTypeListener listener = (ReaderTypeListener) activity;
            listener.onReaderTypeSelectedWithPermissions(ReaderPairing.ConnectionType.FEITIAN, ViewUtils.filterDeniedPermissions(FeitianBtSearcher.getRequiredPermissions(), getContext()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundDim();
        // Attaches the selection layout to the card's wrapper before binding, so radio_group can
        // be found.
        getLayoutInflater().inflate(R.layout.fragment_select_reader_type, frameLayoutGeneralFragmentWrapper);
        binder = new LateBinder();
        ButterKnife.bind(binder, view);

        // Listening for check changes is what restyles the positive button once a choice exists.
        binder.radioGroup.setOnCheckedChangeListener(this);

        Context context = getContext();
        if (context != null) {
            // Only the styling is changed here. The button still responds to taps before any
            // choice is made.
            ViewUtils.stylePositiveDisabledButton(btnPositive, context);
        }

        attachView(this);
    }

    public void onBtnNegativeClicked() {
        dismiss();
    }

    public void onBtnPositiveClicked() {
        // With nothing checked, getCheckedRadioButtonId returns -1, and that value goes to the
        // presenter.
        getPresenter().onTypeSelected(binder.radioGroup.getCheckedRadioButtonId());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // change color of positive button after radio option is selected
        Context context = getContext();
        if (context != null) {
            // Runs on every check change; nothing restores the disabled style afterwards.
            ViewUtils.stylePositiveButton(btnPositive, context);
        }
    }

    @Override
    public int getTheme() {
        // DialogFragment uses this style when it builds the dialog, which makes it full screen.
        return R.style.FullScreenDialog;
    }

    /**
     * Holder for views from the inflated selection layout. It is bound separately from the base
     * card's views.
     */
    class LateBinder {

        RadioGroup radioGroup;
    }

    /**
     * Must be implemented by the host activity. Both this fragment and LocationPermissionFragment
     * cast the activity to it.
     */
    public interface ReaderTypeListener {

        void onReaderTypeSelected(ReaderPairing.ConnectionType type);

        /**
         * permissions holds only the names that are still denied, as filtered by
         * ViewUtils.filterDeniedPermissions.
         */
        void onReaderTypeSelectedWithPermissions(ReaderPairing.ConnectionType type, Set<String> permissions);
    }
}
