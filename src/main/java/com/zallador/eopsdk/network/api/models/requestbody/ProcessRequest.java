/*
 * Request body that sends an auth script result, written by Gson under the key authScriptResult.
 */
package com.zallador.eopsdk.network.api.models.requestbody;

import com.google.gson.annotations.Expose;

public class ProcessRequest {
    @Expose
    private String authScriptResult;

    public ProcessRequest(String authScriptResult) {
        this.authScriptResult = authScriptResult;
    }
}
