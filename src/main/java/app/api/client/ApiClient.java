/*
 * Builds a Retrofit ConfigService for a base URL and caches it, so repeat calls with the same URL
 * reuse one instance. All services share a Gson that reads dates as "yyyy-MM-dd'T'HH:mm:ss".
 */
package app.api.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.api.service.ConfigService;

import com.zallador.acs.util.CallbackExecutor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ConfigService service;
    private static String serviceUrl;

    /**
     * Gson used for JSON conversion.
     */
    public static Gson gson;

    static {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        gson = gsonBuilder.create();
    }

    public static ConfigService createService(String baseUrl) {
        // Only the most recent URL is cached, so a call with a different URL builds a new service
        // and replaces the old one.
        if (service != null && baseUrl.equals(serviceUrl)) {
            return service;
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(HttpClientFactory.createClient());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        // Callers update the screen from the callbacks, so they run on the main thread
        builder.callbackExecutor(CallbackExecutor.getInstance());

        // The URL is stored together with the new service, so the next call can compare against
        // it.
        serviceUrl = baseUrl;
        return ApiClient.service = builder.build().create(ConfigService.class);
    }
}
