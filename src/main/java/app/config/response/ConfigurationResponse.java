/*
 * Wraps a configuration JSON object and reads string values by key. The caller's default is
 * returned when a key is absent.
 */
package app.config.response;

import org.json.JSONObject;

public class ConfigurationResponse extends BaseResponse {

    private JSONObject json;

    ConfigurationResponse(JSONObject json) {
        this.json = json;
    }

    public String getString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }
}
