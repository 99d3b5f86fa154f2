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
    public DeviceDetailActivity_ViewBinding(DeviceDetailActivity deviceDetailActivity) {
        this(deviceDetailActivity, deviceDetailActivity.getWindow().getDecorView());
    }

    public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {

        target.actionBar = Utils.b(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
        target.toolbar = Utils.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        View view = Utils.findRequiredView(source, R.id.btnPositive	, "field 'btnPositive' and method 'onBtnPositiveClicked'");

        target.btnPositive = Utils.a(view, R.id.btnPositive, "field 'btnPositive'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnPositiveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnNegative, "field 'btnNegative' and method 'onBtnUnpairClicked'");
        target.btnNegative = Utils.a(view, R.id.btnNegative, "field 'btnNegative'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnUnpairClicked();
            }
        });
        target.txtReaderBatteryPercentage = Utils.b(source, R.id.txtReaderBatteryPercentage, "field 'txtReaderBatteryPercentage'", TextView.class);
        target.progressReader = Utils.b(source, R.id.progressReader, "field 'progressReader'", ProgressBar.class);
        target.txtDeviceName = Utils.b(source, R.id.txtDeviceName, "field 'txtDeviceName'", TextView.class);
        target.txtDeviceDetailType = Utils.b(source, R.id.txtDeviceDetailType, "field 'txtDeviceDetailType'", TextView.class);
        target.txtDeviceDetailMac = Utils.b(source, R.id.txtDeviceDetailMac, "field 'txtDeviceDetailMac'", TextView.class);
        target.txtDeviceDetailReaderStatus = Utils.b(source, R.id.txtDeviceDetailReaderStatus, "field 'txtDeviceDetailReaderStatus'", TextView.class);
        target.txtDeviceDetailCardStatus = Utils.b(source, R.id.txtDeviceDetailCardStatus, "field 'txtDeviceDetailCardStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.imgDeviceDetailStatusIcon, "field 'imgDeviceDetailStatusIcon' and method 'onStatusIconClicked'");
        target.imgDeviceDetailStatusIcon = Utils.a(view, R.id.imgDeviceDetailStatusIcon, "field 'imgDeviceDetailStatusIcon'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStatusIconClicked();
            }
        });
        target.progressCard = Utils.b(source, R.id.progressCard, "field 'progressCard'", ProgressBar.class);
        target.imgReaderLogo = Utils.b(source, R.id.imgReaderLogo, "field 'imgReaderLogo'", ImageView.class);
        target.imgReaderBattery = Utils.b(source, R.id.imgReaderBattery, "field 'imgReaderBattery'", ImageView.class);
        Utils.findRequiredView(source, R.id.imgDeviceDetailTitleIcon, "method 'onEditNickNameClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditNickNameClicked();
            }
        });
    }
}
