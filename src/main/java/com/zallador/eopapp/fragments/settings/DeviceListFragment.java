/*
 * Settings screen that shows the selected card reader at the top and a list of the other paired
 * readers below it, each tapping through to DeviceDetailActivity. Setup follows the fragment
 * lifecycle in order: onCreate checks location permissions, onCreateView inflates and binds the
 * views, and onViewCreated binds the fragment to DeviceListPresenter. onResume then reads the
 * readers from the presenter and rebuilds the list. The list is rebuilt on every resume, so
 * readers added or removed on other screens show up when the user returns.
 */
package com.zallador.eopapp.fragments.settings;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import app.logging.Logger;

import com.zallador.eopapp.activities.DeviceDetailActivity;
import com.zallador.eopapp.fragments.settings.presenter.DeviceListPresenter;
import com.zallador.eopapp.fragments.settings.presenter.view.DeviceListView;
import com.zallador.eopapp.pairing.LocationPermissionFragment;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.wrapper.Reader;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.base.ViewModelBaseFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceListFragment
        extends ViewModelBaseFragment<DeviceListView, DeviceListPresenter>
        implements DeviceListView {

    private static final String TAG = DeviceListFragment.class.getSimpleName();

    LinearLayout settingsContent;
    TextView txtReaderNickname;
    TextView txtReaderManufacturer;

    TextView deviceListTitle;
    View deviceListDivider;

    /**
     * Both location permissions; the same set is checked in onCreate and passed to the permission
     * dialog.
     */
    private Set<String> requiredPermissions;


    /**
     * Show permission request dialog.
     */
    private void showPermissionDialog() {
        FragmentManager fm = getFragmentManager();
        //show dialog only if it's not being shown yet
        if (fm != null && fm.findFragmentByTag("permissions") == null) {
            DialogFragment dialog =
                    LocationPermissionFragment.newInstance(null, requiredPermissions);

            // The dialog cannot be dismissed by tapping outside it or by pressing back.
            dialog.setCancelable(false);
            dialog.show(fm, "permissions");
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(TAG, "onResume");

        // Relies on the presenter having obtained its ReaderManager during view binding in
        // onViewCreated, which runs before onResume.
        Reader currentReader = getViewModel().getSelectedReader();
        txtReaderNickname.setText(currentReader.getAlias());
        txtReaderManufacturer.setText(currentReader.getVendor().toString());
        ((View) txtReaderNickname.getParent()).setOnClickListener(view ->
                startActivity(DeviceDetailActivity.getStartIntent(currentReader, getContext()))
        );

        LayoutInflater layoutInflater = getLayoutInflater();
        // Old rows are cleared first; without this, each resume would append another copy of every
        // reader.
        settingsContent.removeAllViews();
        List<Reader> readers = getViewModel().getReaders();
        for (final Reader reader : readers) {
            // The selected reader already appears in the header, so it is skipped here.
            if (reader.equals(currentReader)) {
                continue;
            }

            // Inflated with attachToRoot false and then added explicitly, so the row keeps the
            // layout params from its XML.
            View settingsReaderItem = layoutInflater.inflate(R.layout.reader_item,
                    settingsContent, false);
            settingsContent.addView(settingsReaderItem);
            ((TextView) settingsReaderItem.findViewById(R.id.txtReaderNickname))
                    .setText(reader.getAlias());
            ((TextView) settingsReaderItem.findViewById(R.id.txtReaderManufacturer))
                    .setText(reader.getVendor().toString());

            settingsReaderItem.setOnClickListener(view ->
                    startActivity(DeviceDetailActivity.getStartIntent(reader, getContext()))
            );
        }


        // The selected reader is one of the readers, so more than one means at least one row was
        // added. With 3 readers, 2 rows show; with 1 reader, no rows are added and the title, list
        // and divider are hidden.
        if (readers.size() > 1) {
            deviceListTitle.setVisibility(View.VISIBLE);
            settingsContent.setVisibility(View.VISIBLE);
            deviceListDivider.setVisibility(View.VISIBLE);
        } else {
            deviceListTitle.setVisibility(View.GONE);
            settingsContent.setVisibility(View.GONE);
            deviceListDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.device_list_layout, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds this fragment as the presenter's view; the presenter fetches its ReaderManager at
        // this point.
        setModelView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check if device has required location permissions and show request dialog if not
        requiredPermissions = new HashSet<>(2);
        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // The dialog opens when either location permission is missing.
        if (!ViewUtils.hasAllPermissions(requiredPermissions, getContext())) {
            showPermissionDialog();
        }
    }
}
