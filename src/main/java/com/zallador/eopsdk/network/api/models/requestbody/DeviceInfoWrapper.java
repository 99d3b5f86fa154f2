/*
 * Nests a DeviceInfo under the key deviceInfo, the field name Gson uses by default.
 */
package com.zallador.eopsdk.network.api.models.requestbody;

import com.google.gson.annotations.Expose;

public class DeviceInfoWrapper {
    @Expose
    private DeviceInfo deviceInfo;

    public DeviceInfoWrapper(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
