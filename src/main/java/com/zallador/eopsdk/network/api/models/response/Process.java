/*
 * Response that Gson fills with a finished flag, an integer authentication result, a further auth
 * script and an expiration Date; the expiration has no getter.
 */
package com.zallador.eopsdk.network.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Process {
    /**
     * The JSON key is isFinished, while the field is named finished so that its getter reads
     * isFinished().
     */
    @SerializedName("isFinished")
    @Expose
    private boolean finished;
    @Expose
    private int authenticationResult;

    @Expose
    private String authScript;

    @Expose
    private Date expiration;

    public String getAuthScript() {
        return authScript;
    }

    public int getAuthenticationResult() {
        return authenticationResult;
    }

    public boolean isFinished() {
        return finished;
    }
}
