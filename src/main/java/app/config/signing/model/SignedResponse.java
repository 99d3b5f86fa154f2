package app.config.signing.model;

import app.config.signing.payload.SignedConfig;

import java.util.List;

/**
 * A response carrying signed configurations; none after a 204.
 */
public class SignedResponse extends ApiResponse {

    protected List<SignedConfig> configurations;

    public List<SignedConfig> getConfigurations() {
        return configurations;
    }
}
