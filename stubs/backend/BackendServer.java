/*
 * Stand-in for the app's backend, run on this machine. A small HTTPS server on 127.0.0.1 that
 * serves what the app asks its two hosts for (see api/ApiInfoImpl):
 *   GET /v1/timeCode.json                            time-zone list
 *   GET /v1/{region}/{timeZone}/pushDescription.json notices for that pair ([] if unknown)
 *   GET /preset/v1/preset.zip, /create/v1/create.zip archives of ApiInfo.PresetAssets / CreateAssets
 *   GET /api/registerPushTokenAndroid?uuid=...&...   keeps the registration by uuid
 *   GET /api/unregisterPushTokenAndroid?uuid=...     drops it
 * Its key pair is the self-signed backend.p12 beside this file (store password "backend"); the
 * path is read relative to the working directory, or from the system property backend.keystore.
 *
 * By hand, from the project folder:
 *   java -cp target/classes:<gson jar> backend.BackendServer [port]
 * then run the app with -Dmujitosleep.apiHost=127.0.0.1:PORT
 * -Dmujitosleep.assetsBase=https://127.0.0.1:PORT/ and a trust store of backend.p12.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.velnebex.sleep.mujitosleep.api.ApiInfo;

public final class BackendServer {

    public static final String KEYSTORE_PROPERTY = "backend.keystore";
    public static final String DEFAULT_KEYSTORE = "stubs/backend/backend.p12";
    public static final String KEYSTORE_PASSWORD = "backend";
    public static final int DEFAULT_PORT = 8443;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpsServer server;
    private final BackendData data = new BackendData();
    private final byte[] presetZip = BackendData.archive(ApiInfo.PresetAssets);
    private final byte[] createZip = BackendData.archive(ApiInfo.CreateAssets);
    /** uuid -> the query parameters of its latest register call. */
    private final Map<String, Map<String, String>> registrations =
            new LinkedHashMap<String, Map<String, String>>();

    private BackendServer(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/", new Handler());
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port (see getPort). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** E.g. "https://127.0.0.1:8443/", the value for mujitosleep.assetsBase. */
    public String getBaseUrl() {
        return "https://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the kept registrations, uuid -> parameters. */
    public synchronized Map<String, Map<String, String>> getRegistrations() {
        Map<String, Map<String, String>> copy = new LinkedHashMap<String, Map<String, String>>();
        for (Map.Entry<String, Map<String, String>> entry : registrations.entrySet()) {
            copy.put(entry.getKey(), new LinkedHashMap<String, String>(entry.getValue()));
        }
        return copy;
    }

    /**
     * Makes this JVM trust the server's certificate (and only it): sets javax.net.ssl.trustStore,
     * trustStoreType and trustStorePassword to backend.p12, and also installs a matching default
     * SSLContext and HttpsURLConnection socket factory, so it works even after TLS has been used.
     */
    public static void trustKeyStore() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        try {
            TrustManagerFactory trust =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(loadKeyStore());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in at " + backend.getBaseUrl());
        System.out.println("App settings: -Dmujitosleep.apiHost=127.0.0.1:" + backend.getPort()
                + " -Dmujitosleep.assetsBase=" + backend.getBaseUrl());
    }

    private static File keyStoreFile() {
        return new File(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE));
    }

    private static KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile());
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }

    private static SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory keys =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(loadKeyStore(), KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private synchronized BackendData.Reply register(Map<String, String> query) {
        String uuid = query.get("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return new BackendData.Reply(400, "ERROR", "uuid is missing");
        }
        registrations.put(uuid, query);
        return new BackendData.Reply(200, "OK", "registered");
    }

    private synchronized BackendData.Reply unregister(Map<String, String> query) {
        String uuid = query.get("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return new BackendData.Reply(400, "ERROR", "uuid is missing");
        }
        boolean known = registrations.remove(uuid) != null;
        return new BackendData.Reply(200, "OK", known ? "unregistered" : "not registered");
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "text/plain; charset=utf-8", bytes("GET only"));
                    return;
                }
                // Decoded path, so "%2B0900" arrives as "+0900".
                String path = exchange.getRequestURI().getPath();
                String[] parts = path.split("/");
                if (path.equals("/v1/timeCode.json")) {
                    json(exchange, 200, data.zones);
                } else if (parts.length == 5 && parts[1].equals("v1")
                        && parts[4].equals("pushDescription.json")) {
                    json(exchange, 200, data.noticesFor(parts[2], parts[3]));
                } else if (path.equals("/preset/v1/preset.zip")) {
                    send(exchange, 200, "application/zip", presetZip);
                } else if (path.equals("/create/v1/create.zip")) {
                    send(exchange, 200, "application/zip", createZip);
                } else if (path.equals("/api/registerPushTokenAndroid")) {
                    reply(exchange, register(query(exchange)));
                } else if (path.equals("/api/unregisterPushTokenAndroid")) {
                    reply(exchange, unregister(query(exchange)));
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", bytes("not found: " + path));
                }
            } finally {
                exchange.close();
            }
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, BackendData.Reply reply) throws IOException {
        json(exchange, reply.status, reply);
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", bytes(GSON.toJson(body)));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
