/*
 * Builds a Retrofit service for AuthApi whose HTTPS traffic goes through the pinned client from
 * SslClientBuilder, and keeps it in static fields for reuse. getService returns the cached service
 * only while both the base URL and the pin list equal those of the last build; any change rebuilds
 * the whole Retrofit and OkHttp stack. The shared Gson instance is set up once in the static
 * initializer and converts request and response bodies.
 */
package app.net;

import app.network.api.AuthApi;
import app.pinning.CertificatePin;

import com.zallador.acs.util.CallbackExecutor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Objects;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Stays null until the first successful build, so the first getService call always falls
     * through to buildRetrofit.
     */
    private static AuthApi cachedService = null;
    private static String cachedUrl;
    /**
     * Compared with List.equals, so a different list object holding equal pins in the same order
     * still hits the cache.
     */
    private static List<CertificatePin> cachedTrustLists;

    public static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // Date fields are read and written with this pattern, which has no time zone part.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        gson = builder.create();
    }

    private static Retrofit buildRetrofit(String baseUrl, List<CertificatePin> trustLists)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException, IOException {
        // Fails early with a clear message before any network or TLS objects are created.
        Objects.requireNonNull(trustLists, "trustLists == null");

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        // Callers update the screen from the callbacks, so they run on the main thread
        builder.callbackExecutor(CallbackExecutor.getInstance());
        builder.client(SslClientBuilder.buildSslClient(trustLists));

        return builder.build();
    }

    public static AuthApi getService(String baseUrl, List<CertificatePin> trustLists)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException,
            CertificateException, IOException {

        if (cachedService != null && baseUrl.equals(cachedUrl) && trustLists.equals(cachedTrustLists)) {
            return cachedService;
        }

        // The cache fields are assigned only after this build succeeds, so a throwing build leaves
        // the previous service in place.
        Retrofit retrofit = buildRetrofit(baseUrl, trustLists);
        cachedService = retrofit.create(AuthApi.class);
        cachedUrl = baseUrl;
        cachedTrustLists = trustLists;

        return cachedService;
    }

}
