/*
 * Display content with a title and a list of Detail rows; Gson maps the JSON key detail to the
 * details list, which stays null if the key is absent.
 */
package com.zallador.eopsdk.network.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Wysiwys {
    private static final String TAG = Wysiwys.class.getSimpleName();


    @SerializedName("detail")
    @Expose
    private List<Detail> details;

    @Expose
    private String title;

    public String getTitle() {
        return title;
    }

    public List<Detail> getDetails() {
        return details;
    }
}
