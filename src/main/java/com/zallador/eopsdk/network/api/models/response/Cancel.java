/*
 * Response body that Gson fills from the JSON keys errCode and errMessage; the class offers no
 * accessors.
 */
package com.zallador.eopsdk.network.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cancel {
    @SerializedName("errCode")
    @Expose
    private int errorCode;

    @SerializedName("errMessage")
    @Expose
    private String errorMessage;
}
