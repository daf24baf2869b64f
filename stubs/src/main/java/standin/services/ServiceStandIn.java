// Stand-in for the outside translation and speech services: one local HTTPS server answering all their hosts.
package standin.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The hosts resolve to 127.0.0.1 through the JVM hosts file {@code stubs/hosts}
 * ({@code -Djdk.net.hosts.file=stubs/hosts}); the server's certificate names all of them.
 */
public final class ServiceStandIn {
    static final String[] HOSTS = {"translate.googleapis.com", "api.mymemory.translated.net", "lingva.ml",
        "libretranslate.com", "api-free.deepl.com", "api.deepl.com", "generativelanguage.googleapis.com",
        "api.anthropic.com", "api.openai.com", "api.deepseek.com", "www.google.com", "api.wit.ai", "api.deepgram.com"};
    private static final String PASSWORD = "standin";
    private static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    private static final Map<String, Long> SLOW = new ConcurrentHashMap<>();
    private static HttpsServer server;

    /** One request as the server received it; header names are lower-case. */
    public record Request(String host, String method, String path, String query, Map<String, String> headers, byte[] body) {
        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private ServiceStandIn() {}

    /**
     * Starts the server (once). Call it before any HTTPS client is created: it points the JVM's
     * default trust store (javax.net.ssl.trustStore, unless already set) at the server's certificate.
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            Path dir = Files.isDirectory(Path.of("target")) ? Path.of("target") : Path.of(System.getProperty("java.io.tmpdir"));
            Path store = dir.resolve("standin-services.p12").toAbsolutePath();
            if (!Files.exists(store)) makeKeyStore(store);
            if (System.getProperty("javax.net.ssl.trustStore") == null) {
                // The key entry's certificate is trusted as it is: no separate trust store needed.
                System.setProperty("javax.net.ssl.trustStore", store.toString());
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("standin.services.port", 443);
            HttpsServer s;
            try {
                s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                // Another process's stand-in (same key store) already answers on this port.
                System.out.println("[services] port " + port + " in use: the running stand-in answers");
                return;
            }
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ServiceStandIn::handle);
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "standin-services");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("service stand-in could not start", e);
        }
    }

    private static void makeKeyStore(Path store) throws Exception {
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append(san.length() > 4 ? ",dns:" : "dns:").append(h);
        Path tmp = Files.createTempFile(store.getParent(), "standin", ".p12");
        Files.delete(tmp);
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=standin", "-ext", san.toString(), "-keystore", tmp.toString(), "-storetype", "PKCS12",
            "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
        Files.move(tmp, store, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            Request r = new Request(host, ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                ex.getRequestURI().getRawQuery(), headers, ex.getRequestBody().readAllBytes());
            System.out.println("[services] " + r.method() + " " + host + " " + r.path());
            REQUESTS.add(r);
            String text = decode(r.path()) + "?" + URLDecoder.decode(r.query() == null ? "" : r.query(), StandardCharsets.UTF_8) + " " + r.bodyText();
            for (Map.Entry<String, Long> slow : SLOW.entrySet()) {
                if (text.contains(slow.getKey())) Thread.sleep(slow.getValue());
            }
            Services.Reply reply;
            if (FAILED.contains(host)) {
                reply = new Services.Reply(503, "{\"error\":{\"code\":503,\"message\":\"Service Unavailable\"}}");
            } else {
                try {
                    reply = Services.answer(r);
                } catch (RuntimeException e) { // unreadable JSON, audio, ...
                    reply = new Services.Reply(400, "{\"error\":{\"code\":400,\"message\":\"Bad request: " + e.getClass().getSimpleName() + "\"}}");
                }
            }
            byte[] out = reply.body().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            System.out.println("[services] failed: " + e);
        }
    }

    /** Percent-decoding that keeps '+' as it is (for paths; form-style decoding is done on query values). */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    public static List<Request> requests() {
        return List.copyOf(REQUESTS);
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    /** Test control: the host answers 503 until reset(). */
    public static void failHost(String host) {
        FAILED.add(host);
    }

    /** Test control: a request whose decoded query or body text contains fragment is answered after millis. */
    public static void slowDown(String fragment, long millis) {
        SLOW.put(fragment, millis);
    }

    /** Test control: undoes failHost and slowDown. */
    public static void reset() {
        FAILED.clear();
        SLOW.clear();
    }
}
