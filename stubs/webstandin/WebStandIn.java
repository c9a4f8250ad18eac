// Stand-in for the web endpoints the app calls by URL: the push notification function
// (https://cloud-functions.example/push-notification/send), the admin mail function
// (https://functions.example/admin-mail/send) and the blog feed
// (https://www.blogger.com/feeds/<blog id>/posts/default/). One local HTTPS server on port 443 of the
// loopback address that the test JVM's hosts file (-Djdk.net.hosts.file=target/webstandin-hosts,
// made from stubs/webstandin/hosts) gives the three host names; the test JVM trusts its self-signed
// certificate (-Djavax.net.ssl.trustStore). Both are set in pom.xml.
package webstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Security;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The local web server. Settings (system properties, defaults relative to the project dir):
 * webstandin.keystore (target/webstandin.jks), webstandin.storepass (webstandin),
 * webstandin.outbox (target/webstandin-outbox.jsonl), webstandin.feed
 * (stubs/webstandin/sample-feed.xml).
 */
public final class WebStandIn {
    public static final String PUSH_HOST = "cloud-functions.example";
    public static final String PUSH_PATH = "/push-notification/send";
    public static final String MAIL_HOST = "functions.example";
    public static final String MAIL_PATH = "/admin-mail/send";
    public static final String FEED_HOST = "www.blogger.com";
    public static final Pattern FEED_PATH = Pattern.compile("/feeds/[^/]+/posts/default/?");
    public static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    public static final int PORT = 443;
    /** Set once the server runs in this JVM (a system property: shared by every class loader). */
    public static final String STARTED_PROPERTY = "webstandin.started";

    private WebStandIn() {
    }

    /** Starts the server unless it already runs in this JVM. */
    public static synchronized void start() {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        try {
            char[] password = System.getProperty("webstandin.storepass", "webstandin").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("webstandin.keystore", "target/webstandin.jks"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            // Under Robolectric, Conscrypt is the first security provider and the JDK's own TLS
            // engine cannot start beside it: the server then uses Conscrypt's, like the clients.
            SSLContext tls = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);

            // The address the host names resolve to (the same for all three).
            InetAddress address = InetAddress.getByName(PUSH_HOST);
            final HttpsServer server = HttpsServer.create(new InetSocketAddress(address, PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", new Router());
            // Started from a daemon thread, so the server's threads are daemons and never keep the
            // JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            }, "webstandin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED_PROPERTY, "https://" + address.getHostAddress() + ":" + PORT);
        } catch (Exception e) {
            throw new IllegalStateException("web stand-in could not start", e);
        }
    }

    /** Sends each request to the endpoint of its host and path; anything else is 404. */
    static final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') >= 0) {
                    host = host.substring(0, host.indexOf(':'));
                }
                String path = exchange.getRequestURI().getPath();
                if (PUSH_HOST.equals(host) && PUSH_PATH.equals(path)) {
                    push(exchange);
                } else if (MAIL_HOST.equals(host) && MAIL_PATH.equals(path)) {
                    mail(exchange);
                } else if (FEED_HOST.equals(host) && FEED_PATH.matcher(path).matches()) {
                    feed(exchange);
                } else {
                    send(exchange, 404, "text/plain", "Not found");
                }
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * Push function: title, message and token must be given; an accepted push goes to the outbox.
     * Delivery to devices is not rebuilt.
     */
    static void push(HttpExchange exchange) throws IOException {
        JSONObject body = postedJson(exchange);
        if (body == null) {
            return;
        }
        String missing = firstMissing(body, "title", "message", "token");
        if (missing == null) {
            keep(body);
        }
        answer(exchange, missing == null ? null : "missing " + missing);
    }

    /** Admin mail function: name, a valid sender email and message; the mail goes to the outbox. */
    static void mail(HttpExchange exchange) throws IOException {
        JSONObject body = postedJson(exchange);
        if (body == null) {
            return;
        }
        String error = firstMissing(body, "name", "sender", "message");
        if (error != null) {
            error = "missing " + error;
        } else if (!EMAIL.matcher(body.optString("sender").trim()).matches()) {
            error = "invalid sender email";
        }
        if (error == null) {
            keep(body);
        }
        answer(exchange, error);
    }

    /** Appends an accepted request's body to the outbox, one JSON object a line. */
    static void keep(JSONObject body) throws IOException {
        File outbox = new File(System.getProperty("webstandin.outbox", "target/webstandin-outbox.jsonl"));
        File dir = outbox.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        synchronized (WebStandIn.class) {
            try (Writer out = Files.newBufferedWriter(outbox.toPath(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                out.write(body.toString());
                out.write('\n');
            }
        }
    }

    /** Blog feed: the sample Atom feed, for any blog id. */
    static void feed(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "Method not allowed");
            return;
        }
        // Blogger serves the posts of the blog named in the path and honors query parameters such
        // as alt or max-results. Here neither the blog id nor the query string (which getPath
        // leaves out) is ever read, so every accepted request gets this same file as Atom.
        byte[] feed = Files.readAllBytes(new File(System.getProperty("webstandin.feed", "stubs/webstandin/sample-feed.xml")).toPath());
        send(exchange, 200, "application/atom+xml; charset=UTF-8", feed);
    }

    /** The posted JSON object, or null after answering a request that has none. */
    static JSONObject postedJson(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "application/json", result("POST expected").toString());
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        try {
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "application/json", result("body is not a JSON object").toString());
            return null;
        }
    }

    /** Name of the first field that is absent or blank, or null. */
    static String firstMissing(JSONObject body, String... fields) {
        for (String field : fields) {
            if (body.optString(field).trim().isEmpty()) {
                return field;
            }
        }
        return null;
    }

    /** {"success":true}, or {"success":false,"error":error}. */
    static JSONObject result(String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", error == null);
            if (error != null) {
                json.put("error", error);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static void answer(HttpExchange exchange, String error) throws IOException {
        send(exchange, 200, "application/json", result(error).toString());
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
