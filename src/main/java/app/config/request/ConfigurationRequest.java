package app.config.request;

import app.config.signing.model.ApiResponse;
import app.config.signing.model.HttpMethod;

/**
 * Stores info about a request.
 */
public class ConfigurationRequest extends ApiResponse {

    private ConfigurationRequest(int status, String tag) {
        this.statusCode = status;
        this.url = tag;
        this.method = HttpMethod.GET;
    }

    public static ConfigurationRequest create(int status, String tag) {
        return new ConfigurationRequest(status, tag);
    }
}
