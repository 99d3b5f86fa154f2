/*
 * Holds the app id, app version, OS version and device id that Gson writes under their field
 * names; TAG carries no @Expose, and the constructor is the only place the values are set.
 */
package com.zallador.eopsdk.network.api.models.requestbody;

import com.google.gson.annotations.Expose;

public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();


    @Expose
    private String appId;

    @Expose
    private String appVersion;

    @Expose
    private String osVersion;

    @Expose
    private String deviceId;

    public DeviceInfo(String appId, String appVersion, String osVersion, String deviceId) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
    }
}
