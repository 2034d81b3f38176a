package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement server (stubs/): one small JDK-only server that stands in for the hosts the app
 * calls and that can't be had: its backend (shop-server.example), its file host (files.example),
 * the mall admin sites, and the third-party sites blog.naver.com, api.ebay.com / signin.ebay.com
 * and sell.smartstore.naver.com. The hosts file stubs/hosts maps those names to 127.0.0.1 for the
 * JVM that runs the app; this server answers HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with
 * the certificate made at build time (target/tls/server.p12) and routes each request by its Host.
 * Its state is seeded from stubs/server/seed.txt and changed by the /_admin/ requests.
 */
public class Server {

    static final String PASSWORD = "changeit";
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    /** Seeds the state and starts both listeners; a second call while running does nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        State.load(Paths.get(System.getProperty("server.seed", "stubs/server/seed.txt")));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/tls/server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the JVM's security providers. The JDK's TLS
        // classes can neither set up their EC groups nor make X25519 keys with it: they are set up
        // here with the JDK's own providers, and the server keeps to the NIST curves.
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        }
        Provider first = Security.getProviders()[0];
        boolean moved = !first.getName().equals("SUN");
        if (moved) {
            Security.removeProvider(first.getName());
        }
        try {
            ssl.createSSLEngine();
        } finally {
            if (moved) {
                Security.insertProviderAt(first, 1);
            }
        }

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", Server::route);
            server.setExecutor(pool);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        http = null;
        https = null;
    }

    /** Routes by the Host header; /_admin/ on any host goes to the admin requests. */
    static void route(HttpExchange ex) throws IOException {
        try {
            Http.BODY.set(Http.read(ex));
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            boolean handled;
            if (path.startsWith("/_admin/")) {
                handled = Admin.handle(ex, path);
            } else {
                switch (host) {
                    case "shop-server.example":
                        handled = Backend.handle(ex, path);
                        break;
                    case "files.example":
                        handled = FileHost.handle(ex, path);
                        break;
                    case "blog.naver.com":
                        handled = Blog.handle(ex, path);
                        break;
                    case "api.ebay.com":
                    case "signin.ebay.com":
                        handled = Ebay.handle(ex, host, path);
                        break;
                    case "sell.smartstore.naver.com":
                        handled = SmartStore.handle(ex, path);
                        break;
                    default:
                        handled = MallSites.handle(ex, host, path);
                }
            }
            if (!handled) {
                Http.notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            Http.BODY.remove();
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("replacement server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
