/*
 * Records the status code and URL of a request and fixes its method to GET. Instances come only
 * from create.
 */
package app.config.request;

import app.config.signing.model.ApiResponse;
import app.config.signing.model.HttpMethod;

/**
 * Stores info about a request.
 */
public class ConfigurationRequest extends ApiResponse {

    private ConfigurationRequest(int status, String url) {
        this.statusCode = status;
        this.url = url;
        this.method = HttpMethod.GET;
    }

    public static ConfigurationRequest create(int status, String url) {
        return new ConfigurationRequest(status, url);
    }
}
