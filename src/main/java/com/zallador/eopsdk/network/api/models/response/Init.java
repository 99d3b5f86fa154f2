/*
 * Response that Gson fills with an auth script, a Wysiwys display block and an expiration Date;
 * only the first two have getters.
 */
package com.zallador.eopsdk.network.api.models.response;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class Init {
    private static final String TAG = Init.class.getSimpleName();


    @Expose
    private String authScript;

    @Expose
    private Wysiwys wysiwys;

    @Expose
    private Date expiration;

    public String getAuthScript() {
        return authScript;
    }

    public Wysiwys getWysiwys() {
        return wysiwys;
    }
}
