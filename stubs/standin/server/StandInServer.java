/*
 * Stand-in for the app's backend on this machine's loopback: one HTTPS server for localhost that
 * routes confapi/ to the configuration service stand-in and authgtw/ to the gateway stand-in.
 * Start it, then point the app's setting (system property eop.server.url, see ServerUrl) at
 * getUrl(). Its TLS key comes from the keystore that the build makes (system property
 * standin.keystore): "standin", trusted by the test host, or "untrusted".
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final StandInConfigService configService;
    private final StandInGateway gateway;
    private final String certificateHash;

    public StandInServer(StandInConfigService configService, StandInGateway gateway, String keyAlias)
            throws IOException, GeneralSecurityException {
        this.configService = configService;
        this.gateway = gateway;
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/keystore.jks"))) {
            keys.load(in, PASSWORD);
        }
        KeyStore own = KeyStore.getInstance("JKS");
        own.load(null, null);
        Certificate certificate = keys.getCertificate(keyAlias);
        own.setKeyEntry(keyAlias, keys.getKey(keyAlias, PASSWORD), PASSWORD, new Certificate[]{certificate});
        certificateHash = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(own, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::route);
        server.start();
    }

    public String getUrl() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    /**
     * @return the base64 SHA-256 of the server's certificate, as a trust list names it
     */
    public String getCertificateHash() {
        return certificateHash;
    }

    public void stop() {
        server.stop(0);
    }

    private void route(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").split("/");
        if (path.length > 0 && "confapi".equals(path[0])) {
            configService.handle(exchange, path);
        } else if (path.length > 0 && "authgtw".equals(path[0])) {
            gateway.handle(exchange, path);
        } else {
            send(exchange, 404, null);
        }
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 204 || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
