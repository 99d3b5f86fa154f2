/*
 * Builds the body of a cancel request: the chosen CanceledReason supplies the code and text that
 * Gson writes under the keys errCode and errMessage.
 */
package com.zallador.eopsdk.network.api.models.requestbody;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelRequest {
    @SerializedName("errCode")
    @Expose
    private int errorCode;

    @SerializedName("errMessage")
    @Expose
    private String errorMessage;


    /**
     * Both fields are copied from the reason, so a null reason throws NullPointerException here.
     */
    public CancelRequest(CanceledReason foundReason){
        this.errorCode = foundReason.getCode();
        this.errorMessage = foundReason.getDescription();
    }

    public enum CanceledReason{
        /**
         * OTHER uses Integer.MIN_VALUE as its code, so it cannot collide with the codes 1 to 3 of
         * the named reasons.
         */
        USER_ABORT(1, "Cancelled by user."), CARD_ERROR(2, "Communication with card error."), SERVER_ERROR(3, "Communication with BE error."), OTHER(Integer.MIN_VALUE, "Non specified.");
        private int code;
        private String description;

        CanceledReason(int code, String description){
            this.code = code;
            this.description = description;
        }

        public final int getCode(){
            return code;
        }

        public final String getDescription(){
            return description;
        }
    }
}
