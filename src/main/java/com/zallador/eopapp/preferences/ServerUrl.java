package com.zallador.eopapp.preferences;

import android.net.Uri;

/**
 * The base URLs of the configuration service and the authentication gateway. The system property
 * {@value #PROPERTY} points all of them at one server (a stand-in on this machine, say); without
 * it each keeps its own default.
 */
public final class ServerUrl {

    public static final String PROPERTY = "eop.server.url";

    private ServerUrl() {
    }

    /**
     * @param defaultUrl the URL to use when the setting is absent; a trailing slash is kept
     */
    public static String of(String defaultUrl) {
        String server = System.getProperty(PROPERTY);
        if (server == null) {
            return defaultUrl;
        }
        return defaultUrl.endsWith("/") ? server + "/" : server;
    }

    public static String host(String defaultUrl) {
        return Uri.parse(of(defaultUrl)).getHost();
    }
}
