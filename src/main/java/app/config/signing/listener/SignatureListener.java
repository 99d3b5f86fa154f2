/*
 * Receives either a ConfigurationRequest through onSignature, or a failure with an int code,
 * request type and exception.
 */
package app.config.signing.listener;

import app.config.request.ConfigurationRequest;
import app.config.request.RequestType;
import app.config.signing.error.base.SdkException;

public interface SignatureListener {

    void onSignature(ConfigurationRequest request);

    void onError(int code, RequestType requestType, SdkException e);
}
