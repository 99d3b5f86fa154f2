/*
 * Connects DeviceDetailActivity's package-private fields to the views of its layout by id and
 * routes clicks to its handlers. btnPositive goes to onBtnPositiveClicked, btnNegative to
 * onBtnUnpairClicked, the status icon to onStatusIconClicked and the title icon to
 * onEditNickNameClicked. ButterKnife.bind in the activity's onCreate reaches this class. Every
 * lookup is required, so a layout missing any of these ids fails binding, with the quoted
 * description in the error message.
 */
package com.zallador.eopapp.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

public class DeviceDetailActivity_ViewBinding implements Unbinder {
    /**
     * Searches from the window's decor view, so any view in the activity's window can be found.
     */
    public DeviceDetailActivity_ViewBinding(DeviceDetailActivity deviceDetailActivity) {
        this(deviceDetailActivity, deviceDetailActivity.getWindow().getDecorView());
    }

    public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {

        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The result is kept as a plain View first so one lookup both fills the field and receives
        // the click listener; the description names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.btnPositive	, "field 'btnPositive' and method 'onBtnPositiveClicked'");

        target.btnPositive = Utils.castView(view, R.id.btnPositive, "field 'btnPositive'", Button.class);
        // DebouncingOnClickListener ignores clicks arriving in quick succession, so a double tap
        // runs onBtnPositiveClicked once rather than starting two searches.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnPositiveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnNegative, "field 'btnNegative' and method 'onBtnUnpairClicked'");
        target.btnNegative = Utils.castView(view, R.id.btnNegative, "field 'btnNegative'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnUnpairClicked();
            }
        });
        target.txtReaderBatteryPercentage = Utils.findRequiredViewAsType(source, R.id.txtReaderBatteryPercentage, "field 'txtReaderBatteryPercentage'", TextView.class);
        target.progressReader = Utils.findRequiredViewAsType(source, R.id.progressReader, "field 'progressReader'", ProgressBar.class);
        target.txtDeviceName = Utils.findRequiredViewAsType(source, R.id.txtDeviceName, "field 'txtDeviceName'", TextView.class);
        target.txtDeviceDetailType = Utils.findRequiredViewAsType(source, R.id.txtDeviceDetailType, "field 'txtDeviceDetailType'", TextView.class);
        target.txtDeviceDetailMac = Utils.findRequiredViewAsType(source, R.id.txtDeviceDetailMac, "field 'txtDeviceDetailMac'", TextView.class);
        target.txtDeviceDetailReaderStatus = Utils.findRequiredViewAsType(source, R.id.txtDeviceDetailReaderStatus, "field 'txtDeviceDetailReaderStatus'", TextView.class);
        target.txtDeviceDetailCardStatus = Utils.findRequiredViewAsType(source, R.id.txtDeviceDetailCardStatus, "field 'txtDeviceDetailCardStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.imgDeviceDetailStatusIcon, "field 'imgDeviceDetailStatusIcon' and method 'onStatusIconClicked'");
        target.imgDeviceDetailStatusIcon = Utils.castView(view, R.id.imgDeviceDetailStatusIcon, "field 'imgDeviceDetailStatusIcon'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStatusIconClicked();
            }
        });
        target.progressCard = Utils.findRequiredViewAsType(source, R.id.progressCard, "field 'progressCard'", ProgressBar.class);
        target.imgReaderLogo = Utils.findRequiredViewAsType(source, R.id.imgReaderLogo, "field 'imgReaderLogo'", ImageView.class);
        target.imgReaderBattery = Utils.findRequiredViewAsType(source, R.id.imgReaderBattery, "field 'imgReaderBattery'", ImageView.class);
        // The title icon gets only a click listener and no field, since the activity never reads
        // it.
        Utils.findRequiredView(source, R.id.imgDeviceDetailTitleIcon, "method 'onEditNickNameClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditNickNameClicked();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
