/*
 * Holds the request parameters for a configuration call, keyed by ConfigParam. The constructor
 * sets the URL and app id, and setters add the configuration type and version.
 */
package app.api.params;

import android.os.Build;
import android.util.ArrayMap;

import java.util.EnumMap;
import java.util.Map;

public class ConfigParams {

    private Map<ConfigParam, String> params;

    public ConfigParams(String baseUrl, String appId) {
        // ArrayMap is used from KitKat on; older releases fall back to EnumMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params = new ArrayMap<>();
        } else {
            params = new EnumMap<>(ConfigParam.class);
        }

        params.put(ConfigParam.URL, baseUrl);
        params.put(ConfigParam.APP_ID, appId);
    }

    public void setConfType(String confType) {
        params.put(ConfigParam.CONF_TYPE, confType);
    }

    public void setVersion(String version) {
        params.put(ConfigParam.VERSION, version);
    }

    /**
     * A key that was never set gives an empty string rather than null.
     */
    public String getParam(ConfigParam param) {
        if (params.containsKey(param)) {
            return params.get(param);
        }
        return "";
    }

    public enum ConfigParam {
        URL, APP_ID, CONF_TYPE, VERSION;
    }
}
