package app.api.client;

import okhttp3.OkHttpClient;

/**
 * Creates the HTTP client used by the API client.
 */
class HttpClientFactory {

    static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        return builder.build();
    }
}
