// Stand-in for the shop's web server, which can't be had here: a small HTTPS server on the JDK's
// com.sun.net.httpserver with only what the app calls, POST login?task=user.checkLogin. It answers 200
// when the posted JSON's username and password match an account of stubs/accounts.properties, and 401
// otherwise. Its certificate is stubs/store.p12 (password "wellafen"), which clients must trust.
// On its own, from the project root: java stubs/StoreServer.java [port], then run the app with
// -Dwellafen.base_url=https://localhost:PORT/ -Djavax.net.ssl.trustStore=stubs/store.p12
// -Djavax.net.ssl.trustStorePassword=wellafen

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StoreServer {
    private static final char[] PASSWORD = "wellafen".toCharArray();

    private final Properties accounts = new Properties();
    private final HttpsServer server;
    /** How many login checks reached the server. */
    public final AtomicInteger loginChecks = new AtomicInteger();

    public StoreServer(int port) throws Exception {
        try (InputStream in = new FileInputStream("stubs/accounts.properties")) {
            accounts.load(in);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/store.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())
                && exchange.getRequestURI().getPath().equals("/login")
                && "task=user.checkLogin".equals(exchange.getRequestURI().getQuery())) {
            loginChecks.incrementAndGet();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String username = field(body, "username");
            String password = field(body, "password");
            boolean known = body.startsWith("{") && body.endsWith("}") && username != null
                    && password != null && password.equals(accounts.getProperty(username));
            status = known ? 200 : 401;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** The value of a string member of a JSON object, unescaped, or null when it has none. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String raw = m.group(1);
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\') {
                c = raw.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(raw.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    public static void main(String[] args) throws Exception {
        StoreServer server = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in store server on https://localhost:" + server.port() + "/");
    }
}
