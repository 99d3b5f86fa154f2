/*
 * Receives either the signed configurations of a request, or its failure with an int code, the
 * request type and the exception.
 */
package app.config.signing.listener;

import app.config.request.RequestType;
import app.config.request.SignedConfigurations;
import app.config.signing.error.base.SdkException;

public interface PayloadListener {

    void onPayload(SignedConfigurations signedConfigurations);

    void onError(int code, RequestType requestType, SdkException e);
}
