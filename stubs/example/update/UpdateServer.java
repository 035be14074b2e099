package example.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the vendor's update server, which can't be had here. The app reaches it as its
 * mobile proxy on loopback, so requests carry the whole URL. It answers update.ashx from the
 * asked version and its own settings, and serves the package it holds under /download/.
 */
public class UpdateServer {

    private String latestVersion = "1.2.0.0";
    private boolean forceUpdate;
    private String title = "新版本";
    private String description = "";
    private String site = "NULL";
    private byte[] packageBytes;
    private HttpServer server;

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update.ashx", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answerUpdate(exchange);
            }
        });
        server.createContext("/download/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                servePackage(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerUpdate(HttpExchange exchange) throws IOException {
        String asked = queryValue(exchange.getRequestURI().getRawQuery(), "ver");
        Properties reply = new Properties();
        reply.setProperty("needUpdate", String.valueOf(compareVersions(latestVersion, asked) > 0));
        reply.setProperty("forceUpdate", String.valueOf(forceUpdate));
        reply.setProperty("version", latestVersion);
        reply.setProperty("title", title);
        reply.setProperty("description", description);
        reply.setProperty("site", site);
        reply.setProperty("fileSize", packageBytes == null ? "0K" : (packageBytes.length + 1023) / 1024 + "K");
        reply.setProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/update.apk");
        StringWriter writer = new StringWriter();
        reply.store(writer, null);
        send(exchange, 200, writer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        if (packageBytes == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, packageBytes);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = part(pa, i) - part(pb, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /** The package it serves; null serves none, and the reply is then a notice. */
    public void setPackage(byte[] packageBytes) {
        this.packageBytes = packageBytes;
    }
}
