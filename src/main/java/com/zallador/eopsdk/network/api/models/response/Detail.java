/*
 * One label and value pair filled by Gson from JSON; Wysiwys keeps a list of these under the key
 * detail.
 */
package com.zallador.eopsdk.network.api.models.response;

import com.google.gson.annotations.Expose;

public class Detail {
    private static final String TAG = Detail.class.getSimpleName();


    @Expose
    private String label;

    @Expose
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
