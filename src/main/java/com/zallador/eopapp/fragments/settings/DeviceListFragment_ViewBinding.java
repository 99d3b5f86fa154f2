/*
 * Looks up the views DeviceListFragment uses in its inflated layout by resource id and stores them
 * in the fragment's package-private fields.
 */
package com.zallador.eopapp.fragments.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class DeviceListFragment_ViewBinding implements Unbinder {
    public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
        // findRequiredViewAsType fails with the quoted field name if the id is missing or the view
        // has the wrong type.
        target.settingsContent = Utils.findRequiredViewAsType(source, R.id.linearDeviceList, "field 'settingsContent'", LinearLayout.class);
        target.txtReaderNickname = Utils.findRequiredViewAsType(source, R.id.txtReaderNickname, "field 'txtReaderNickname'", TextView.class);
        target.txtReaderManufacturer = Utils.findRequiredViewAsType(source, R.id.txtReaderManufacturer, "field 'txtReaderManufacturer'", TextView.class);
        target.deviceListTitle = Utils.findRequiredViewAsType(source, R.id.txtDeviceListTitle, "field 'deviceListTitle'", TextView.class);
        // The divider is only shown or hidden, so it stays a plain View with no cast.
        target.deviceListDivider = Utils.findRequiredView(source, R.id.viewListDivider, "field 'deviceListDivider'");
    }

    /**
     * Does nothing, so the fragment's fields keep their views after unbinding.
     */
    @Override
    public void unbind() {
    }
}
