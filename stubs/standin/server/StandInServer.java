/*
 * Stand-in for the app's backend on this machine's loopback: one HTTP server that routes
 * confapi/ to the configuration service stand-in. Start it, then point the app's setting
 * (system property eop.server.url, see ServerUrl) at getUrl().
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInServer {

    private final HttpServer server;
    private final StandInConfigService configService;

    public StandInServer(StandInConfigService configService) throws IOException {
        this.configService = configService;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::route);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void route(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").split("/");
        if (path.length > 0 && "confapi".equals(path[0])) {
            configService.handle(exchange, path);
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
