/*
 * Carries a status code and a message describing an API error; the no-argument constructor leaves
 * the code 0 and the message null.
 */
package com.zallador.eopsdk.network.api.models.error;

public class ApiError {
    private int statusCode;
    private String message;

    public ApiError() {
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ApiError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
