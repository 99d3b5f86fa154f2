/*
 * Creates an OkHttpClient whose TLS checks combine the platform's default trust store with the
 * given certificate pins. The default X509TrustManager is wrapped in PinningTrustManager and
 * installed in a fresh TLS SSLContext, and the same pin list also feeds PinHostnameVerifier, so
 * the certificate check and the hostname check both see the pins.
 */
package app.net;

import app.pinning.CertificatePin;
import app.pinning.verify.PinHostnameVerifier;
import app.pinning.verify.PinningTrustManager;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This is helper class to create okhttp client with applied sslContext;
 */

public class SslClientBuilder {

    static OkHttpClient buildSslClient(List<CertificatePin> pinnedCertificateList)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException,
            CertificateException, IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system default trust anchors.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // OkHttp needs exactly one X509TrustManager alongside the socket factory, so any other set
        // of default managers is rejected instead of guessed at.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
        PinningTrustManager pinningTrustManager =
                new PinningTrustManager(pinnedCertificateList, trustManager);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // provider use its default source.
        sslContext.init(null, new TrustManager[]{pinningTrustManager}, null);

        // The pinning manager is passed again so OkHttp's certificate checks match the ones done
        // by the socket factory.
        builder.sslSocketFactory(sslContext.getSocketFactory(), pinningTrustManager);
        builder.hostnameVerifier(new PinHostnameVerifier(pinnedCertificateList));
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(10, TimeUnit.SECONDS);

        return builder.build();
    }
}
