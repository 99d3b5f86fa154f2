/*
 * Fetches signed configurations and probes servers through Retrofit, reporting every outcome
 * asynchronously to a listener instead of returning it. The three convenience methods build a
 * ConfigParams with different optional fields, configuration type and version, and delegate to
 * getConfiguration(ConfigParams). That method creates a service for the base URL, enqueues the
 * call and turns the response into SignedConfigurations for the PayloadListener held in payloadListener.
 * probe follows the same pattern but reports to a per-call SignatureListener. Both paths report
 * transport failures and setup exceptions as code 404, so listeners cannot tell them from a real
 * 404 response.
 */
package com.zallador.eop.conf.network.handler;

import app.api.client.ApiClient;
import app.api.client.ApiMarker;
import app.api.params.ConfigParams;
import app.config.signing.model.HttpMethod;
import app.config.request.ConfigurationRequest;
import app.config.request.RequestType;
import app.config.request.SignedConfigurations;
import app.config.signing.error.base.SdkException;
import app.config.signing.listener.PayloadListener;
import app.config.signing.listener.SignatureListener;
import app.logging.Logger;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigurationHandler implements ApiMarker {
    private static final String TAG = ConfigurationHandler.class.getSimpleName();

    /**
     * Receives every configuration result and error; it is set once at construction and shared by
     * all calls on this instance.
     */
    private PayloadListener payloadListener;

    public static ConfigurationHandler newInstance(PayloadListener payloadListener){
        return new ConfigurationHandler(payloadListener);
    }

    public static ConfigurationHandler newInstance(Map<String, ?> headers, PayloadListener payloadListener){
        return new ConfigurationHandler(headers, payloadListener);
    }

    private ConfigurationHandler(PayloadListener payloadListener){
        this.payloadListener = payloadListener;
    }

    // The map argument is ignored
    private ConfigurationHandler(Map<String, ?> headers, PayloadListener payloadListener){
        this.payloadListener = payloadListener;
    }

    public void getConfiguration(String baseUrl, String appId, String configType) {
        Logger.logDebug(TAG, "Getting configuration from: " + baseUrl + ", App ID: " + appId + ", confType: " + configType);

        ConfigParams configParams = new ConfigParams(baseUrl, appId);
        configParams.setConfType(configType);

        getConfiguration(configParams);
    }

    /**
     * Same as getConfiguration but without setConfType, so the type parameter keeps whatever
     * ConfigParams holds by default.
     */
    public void getConfigurations(String baseUrl, String appId) {
        Logger.logDebug(TAG, "Getting configurations from: " + baseUrl + ", App ID: " + appId);

        ConfigParams configParams = new ConfigParams(baseUrl, appId);

        getConfiguration(configParams);
    }

    /**
     * Adds a version on top of the type filter; unlike the other entry points, it logs nothing
     * before the request.
     */
    public void getLastConfiguration(String baseUrl, String appId, String configType, String version) {
        ConfigParams configParams = new ConfigParams(baseUrl, appId);
        configParams.setConfType(configType);
        configParams.setVersion(version);

        getConfiguration(configParams);
    }

    /**
     * Returns immediately; the outcome arrives later through a Retrofit callback as
     * payloadListener.onPayload or payloadListener.onError.
     */
    public void getConfiguration(final ConfigParams configParams) {

        try {
            String baseUrl = configParams.getParam(ConfigParams.ConfigParam.URL);
            // createService or getParam may throw synchronously; the outer catch turns that into a
            // 404 error so the listener still hears back.
            Call<ResponseBody> httpCall = ApiClient.createService(baseUrl).fetchConfiguration(
                    configParams.getParam(ConfigParams.ConfigParam.APP_ID),
                    configParams.getParam(ConfigParams.ConfigParam.CONF_TYPE),
                    configParams.getParam(ConfigParams.ConfigParam.VERSION)
            );
            httpCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger.debug(TAG, "getConfiguration -> onResponse");
                    try {
                        if (response.isSuccessful()) {
                            SignedConfigurations responseConfig;
                            // A 204 carries no body, and Retrofit gives a null body for it, so an
                            // empty SignedConfigurations is created instead of parsing.
                            if (response.code() == 204) {// 204 No Content
                                responseConfig = SignedConfigurations.SignedConfigurationsParser.create();
                            } else {
                                // Reads the whole body as a string. JSON or parse errors fall to
                                // the catch and are reported with the HTTP status; for example, a
                                // 200 with malformed JSON reaches onError with 200.
                                JSONObject configRoot = new JSONObject(response.body().string());
                                responseConfig = SignedConfigurations.SignedConfigurationsParser.parse(configRoot);
                            }
                            responseConfig.setResponseInfo(response.code(), HttpMethod.GET, configParams.getParam(ConfigParams.ConfigParam.URL));
                            payloadListener.onPayload(responseConfig);
                        } else {
                            // Any non-2xx status is passed through unchanged with a generic
                            // message.
                            payloadListener.onError(response.code(), RequestType.GET_CONFIGURATIONS, new SdkException("Server error", configParams.getParam(ConfigParams.ConfigParam.URL)));
                        }
                    } catch (Exception e) {
                        // onPayload runs inside this try, so an exception thrown by the listener
                        // is also reported back to it through onError.
                        payloadListener.onError(response.code(), RequestType.GET_CONFIGURATIONS, new SdkException(e.getMessage(), configParams.getParam(ConfigParams.ConfigParam.URL)));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures have no status, so a fixed 404 is reported.
                    payloadListener.onError(404, RequestType.GET_CONFIGURATIONS, new SdkException(t.getMessage(), configParams.getParam(ConfigParams.ConfigParam.URL)));
                }
            });
        } catch (Exception e) {
            payloadListener.onError(404, RequestType.GET_CONFIGURATIONS, new SdkException(e.getMessage(), configParams.getParam(ConfigParams.ConfigParam.URL)));
        }
    }

    /**
     * Checks that baseUrl answers the probe endpoint. Success yields a ConfigurationRequest built
     * from the status code and the URL; the body is never read.
     */
    public void probe(final String baseUrl, final SignatureListener listener) {
        Logger.logDebug(TAG, "Probing URL: " + baseUrl);
        try {
            Call<ResponseBody> httpCall = ApiClient.createService(baseUrl).fetchProbe();
            httpCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            listener.onSignature(
                                    ConfigurationRequest.create(response.code(), baseUrl)
                            );
                        } else {
                            listener.onError(response.code(), RequestType.PROBE, new SdkException("Server error", baseUrl));
                        }
                    } catch (Exception e) {
                        listener.onError(response.code(), RequestType.PROBE, new SdkException(e.getMessage(), baseUrl));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    listener.onError(404, RequestType.PROBE, new SdkException(t.getMessage(), baseUrl));
                }
            });
        } catch (Exception e) {
            listener.onError(404, RequestType.PROBE, new SdkException(e.getMessage(), baseUrl));
        }
    }
}
