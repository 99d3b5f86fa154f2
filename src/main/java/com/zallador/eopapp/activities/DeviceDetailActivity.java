/*
 * Shows one paired card reader: its alias, name, id, vendor logo, battery, connection state and
 * card state, with a button to retry the connection and one to unpair. The activity serves as the
 * ConfigurationView of a CardReaderPresenter. It drives the presenter from lifecycle and click
 * handlers through searchForReader, closeConnectedReader, cancelReaderSearch and
 * requestBluetoothEnable, and the presenter calls back into the show and hide methods to update
 * the screen. Views are bound by ButterKnife in onCreate. A search starts on resume, the
 * connection closes on pause, and the search is cancelled on stop or on up navigation.
 */
package com.zallador.eopapp.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import app.logging.Logger;

import com.zallador.eopapp.activities.reader.CardReaderPresenter;
import com.zallador.eopapp.activities.reader.CardState;
import com.zallador.eopapp.activities.reader.ReaderState;
import com.zallador.eopapp.activities.reader.view.ConfigurationView;
import com.zallador.eopapp.fragments.ConfirmUnpairFragment;
import com.zallador.eopapp.pairing.RenameFragment;
import com.zallador.eopapp.util.GradientBackground;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.wrapper.Reader;
import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.base.ViewModelBaseActivity;

public class DeviceDetailActivity extends ViewModelBaseActivity<ConfigurationView, CardReaderPresenter> implements ConfigurationView, RenameFragment.RenameListener, RenameFragment.RenameDismissListener {

    private static final String TAG = DeviceDetailActivity.class.getSimpleName();

    /**
     * Builds the only launch intent onCreate accepts: the Reader travels as the READER extra, and
     * an intent without it makes the activity finish at once.
     */
    public static Intent getStartIntent(Reader reader, Context context) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("READER", reader);
        return intent;
    }

    /**
     * The view fields are package-private so the binding class in this package can assign them;
     * they stay null until ButterKnife.bind runs in onCreate.
     */
    AppBarLayout actionBar;

    Toolbar toolbar;

    Button btnPositive;

    Button btnNegative;

    TextView txtReaderBatteryPercentage;

    ProgressBar progressReader;

    TextView txtDeviceName;

    TextView txtDeviceDetailType;

    TextView txtDeviceDetailMac;

    TextView txtDeviceDetailReaderStatus;

    TextView txtDeviceDetailCardStatus;

    ImageView imgDeviceDetailStatusIcon;

    ProgressBar progressCard;

    ImageView imgReaderLogo;

    ImageView imgReaderBattery;

    /**
     * Vendors other than FEITIAN and ACS leave whatever image the layout gives the logo view.
     */
    private void updateReaderLogo(Reader reader) {
        switch (reader.getVendor()) {
            case FEITIAN:
                imgReaderLogo.setImageResource(R.drawable.feitian);
                break;
            case ACS:
                imgReaderLogo.setImageResource(R.drawable.acs);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check comes before setContentView. When the extra is missing, the activity finishes
        // with no layout and no bound views, and Android then goes straight to onDestroy without
        // running onResume, onPause or onStop, so those methods never touch the null fields.
        if (!getIntent().hasExtra("READER")) {
            Logger.logError(TAG, "Activity has not been started with 'getStartIntent'.");
            finish();
            return;
        }
        setContentView(R.layout.activity_device_detail);
        // Binding must follow setContentView because the views are looked up in the window;
        // DeviceDetailActivity_ViewBinding fails on any required view the layout lacks.
        ButterKnife.bind(this, this);

        // apply styles
        ViewUtils.styleNegativeButton(btnNegative, this);

        // setup action bar
        toolbar.setTitle(R.string.device_detail_action_bar_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        GradientBackground.create((float[]) null, (float[]) null).apply(toolbar, this);
        actionBar.setVisibility(View.VISIBLE);
        btnPositive.setText(R.string.device_detail_btn_positive_text);
        btnNegative.setText(R.string.device_detail_btn_unpair);

        // The activity is attached as the presenter's view only after binding, so presenter
        // callbacks land on initialised fields; getViewModel() then supplies the reader for the
        // logo.
        setModelView(this);
        updateReaderLogo(getViewModel().getReader());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground restarts the search when Bluetooth is on and greys out the
        // connect button while it runs. With Bluetooth off, it shows the off state and leaves the
        // button enabled as the retry path.
        if (ViewUtils.isBluetoothEnabled()) {
            getViewModel().searchForReader();
            disableConnectButton();
        } else {
            showBluetoothOff();
            enableConnectButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This mirrors onResume: the reader connection is closed whenever the screen leaves the
        // foreground.
        getViewModel().closeConnectedReader();
    }

    @Override
    public void reloadContent() {

    }

    @Override
    public void showLoading() {
        // The work is posted to the UI thread so the presenter can call this from a background
        // thread. INVISIBLE keeps the percentage's space in the layout, unlike the GONE used by
        // showBluetoothOff.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtReaderBatteryPercentage.setVisibility(View.INVISIBLE);
                imgReaderBattery.setImageResource(R.drawable.icn_battery_unknown);
            }
        });
    }

    @Override
    public void showReaderProgress() {
        // Swaps the status icon for the spinner; hideReaderProgress swaps back and resets the icon
        // to the plain Bluetooth image, replacing any red one left by showBluetoothOff.
        progressReader.setVisibility(View.VISIBLE);
        imgDeviceDetailStatusIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCardNotInitialized() {
        // Routed through showCardInfo so the card spinner is hidden and the text turns red, as for
        // the other non-EOP states.
        showCardInfo(CardState.IOK_NOT_INIT);
    }

    @Override
    public void enableConnectButton() {
        ViewUtils.stylePositiveButton(btnPositive, this);
    }

    @Override
    public void hideReaderProgress() {
        progressReader.setVisibility(View.INVISIBLE);
        imgDeviceDetailStatusIcon.setImageResource(R.drawable.ic_bluetooth);
        imgDeviceDetailStatusIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCardBlocked() {
        // Like showCardNotInitialized, this goes through showCardInfo, which hides the card
        // spinner and leaves the text red.
        showCardInfo(CardState.IOK_BLOCKED);
    }

    @Override
    public void disableConnectButton() {
        ViewUtils.stylePositiveDisabledButton(btnPositive, this);
    }

    @Override
    public void showReader(Reader reader) {
        // Fills in the reader's identity and resets both status lines to disconnected and no card
        // in red, to be advanced by later showDetail and showCardInfo calls.
        txtDeviceName.setText(reader.getAlias());
        txtDeviceDetailType.setText(reader.getName());
        txtDeviceDetailMac.setText(reader.getId());
        txtDeviceDetailReaderStatus.setText(getString(R.string.device_detail_reader_status_disconnected));
        txtDeviceDetailReaderStatus.setTextColor(getResources().getColor(R.color.text_light_red));
        txtDeviceDetailCardStatus.setText(getString(R.string.device_detail_card_status_no_card));
        txtDeviceDetailCardStatus.setTextColor(getResources().getColor(R.color.text_light_red));
    }

    @Override
    public void showDeviceName(String deviceName) {
        txtDeviceName.setText(deviceName);
    }

    @Override
    public void showBluetoothOff() {
        txtReaderBatteryPercentage.setVisibility(View.GONE);
        imgReaderBattery.setImageResource(R.drawable.icn_battery_unknown);

        progressReader.setVisibility(View.GONE);
        txtDeviceDetailReaderStatus.setText(R.string.device_detail_reader_status_no_bluetooth);
        txtDeviceDetailReaderStatus.setTextColor(getResources().getColor(R.color.text_light_red));
        txtDeviceDetailCardStatus.setText(R.string.device_detail_card_status_no_card);
        txtDeviceDetailCardStatus.setTextColor(getResources().getColor(R.color.text_light_red));

        imgDeviceDetailStatusIcon.setImageResource(R.drawable.bluetooth_red);
        imgDeviceDetailStatusIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBatteryLevel(final int level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The format string receives level unchanged, so the text shows the exact
                // percentage while the icon is rounded down to a tenth.
                txtReaderBatteryPercentage.setText(String.format(getString(R.string.device_detail_battery_percentage), level));
                txtReaderBatteryPercentage.setVisibility(View.VISIBLE);

                // Keys are tenths of the level. Integer division maps 57 to 5, giving
                // ic_battery_50, and 100 to 10, giving ic_battery_100. A quotient with no key,
                // such as 11 for 110, falls back to ic_battery_10.
                final SparseIntArray batteryIcons = new SparseIntArray(10);
                batteryIcons.put(1, R.drawable.ic_battery_10);
                batteryIcons.put(2, R.drawable.ic_battery_20);
                batteryIcons.put(3, R.drawable.ic_battery_30);
                batteryIcons.put(4, R.drawable.ic_battery_40);
                batteryIcons.put(5, R.drawable.ic_battery_50);
                batteryIcons.put(6, R.drawable.ic_battery_60);
                batteryIcons.put(7, R.drawable.ic_battery_70);
                batteryIcons.put(8, R.drawable.ic_battery_80);
                batteryIcons.put(9, R.drawable.ic_battery_90);
                batteryIcons.put(10, R.drawable.ic_battery_100);

                // below ten percent the lowest icon is shown
                imgReaderBattery.setImageResource(batteryIcons.get(level / 10, R.drawable.ic_battery_10));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The search is cancelled here as well as in onStop, which the finishing activity also
        // reaches.
        finish();
        getViewModel().cancelReaderSearch();
        return true;
    }

    /**
     * Bound to the negative button; opens the confirmation dialog for the presenter's reader under
     * the tag confirm.
     */
    public void onBtnUnpairClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmUnpairFragment.newInstance(getViewModel().getReader()).show(fragmentManager, "confirm");
    }

    /**
     * Bound to the title icon; opens the rename dialog for the presenter's reader under the tag
     * rename.
     */
    void onEditNickNameClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        RenameFragment.newDetailInstance(getViewModel().getReader()).show(fragmentManager, "rename");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showDetail(ReaderState state) {
        // Only CONNECTED and DISCONNECTED change the screen. On CONNECTED, the reader spinner
        // gives way to the Bluetooth icon and the card spinner starts, staying until showCardInfo
        // hides it. DISCONNECTED updates only the text and leaves any spinner as it is.
        switch (state) {
            case CONNECTED:
                txtDeviceDetailReaderStatus.setText(R.string.device_detail_reader_status_connected);
                txtDeviceDetailReaderStatus.setTextColor(getResources().getColor(R.color.text_light_blue));
                hideReaderProgress();
                showCardProgress();
                break;
            case DISCONNECTED:
                txtDeviceDetailReaderStatus.setText(R.string.device_detail_reader_status_disconnected);
                txtDeviceDetailReaderStatus.setTextColor(getResources().getColor(R.color.text_light_red));
                break;
        }
    }

    @Override
    public void enableBluetooth() {
        Logger.logVerbose(TAG, "Enabling bluetooth.");
        // Logs, then hands the request to ViewUtils with the same argument the positive button
        // uses.
        ViewUtils.setBluetoothEnabled(BluetoothAdapter.STATE_DISCONNECTED);
    }

    @Override
    public void showCardInfo(CardState cardState) {
        // The spinner is hidden and the colour set to red before the switch, so every case except
        // EOP, which recolours to blue, ends up red.
        hideCardProgress();
        txtDeviceDetailCardStatus.setTextColor(getResources().getColor(R.color.text_light_red));

        switch (cardState) {
            case EOP:
                txtDeviceDetailCardStatus.setText(getString(R.string.device_detail_card_status_eop_card));
                txtDeviceDetailCardStatus.setTextColor(getResources().getColor(R.color.text_light_blue));
                break;
            case NO_CARD:
                txtDeviceDetailCardStatus.setText(getString(R.string.device_detail_card_status_no_card));
                break;
            case UNKNOWN_CARD:
                txtDeviceDetailCardStatus.setText(getString(R.string.device_detail_card_status_unknown_card));
                break;
            case IOK_BLOCKED:
                txtDeviceDetailCardStatus.setText(getString(R.string.device_detail_card_status_iok_blocked));
                break;
            case IOK_NOT_INIT:
                txtDeviceDetailCardStatus.setText(getString(R.string.device_detail_card_status_iok_not_init));
                break;
        }
    }

    public void hideCardProgress() {
        progressCard.setVisibility(View.INVISIBLE);
    }

    public void showCardProgress() {
        progressCard.setVisibility(View.VISIBLE);
    }

    public void onBtnPositiveClicked() {
        // A search starts only when setBluetoothEnabled returns false; when it returns true, the
        // button and spinner stay as they were.
        if (!ViewUtils.setBluetoothEnabled(BluetoothAdapter.STATE_DISCONNECTED)) {
            getViewModel().searchForReader();
            disableConnectButton();
            showReaderProgress();
        }
    }

    /**
     * Bound to the status icon, which shows the red Bluetooth image in the off state.
     */
    public void onStatusIconClicked() {
        getViewModel().requestBluetoothEnable();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any running search once the activity is no longer visible; onPause has already
        // closed the connected reader by this point.
        getViewModel().cancelReaderSearch();
    }
}
