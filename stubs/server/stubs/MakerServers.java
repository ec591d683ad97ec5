/*
 * Stand-in for the maker's status and promo servers, which can't be had here; stubs/hosts points
 * status.example and apps2.promo.example at this machine. Status, http on port 80:
 * /apps2/check_app.php?app=<package> answers the app's status word ("stop" for a stopped app).
 * Promo, https on port 443 with the self-signed key in stubs/keystore.p12:
 * /apps2/promo_apps.php?app=<package>&language=<lang> answers a page that links the maker's other
 * apps to their store pages, named in ru or else en. An app it does not know gets 404 from both.
 * Its data comes from stubs/apps.tsv, one app a line: package, status word, en name, ru name.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MakerServers {
    /** package -> its line of apps.tsv; a test may change it */
    public static final Map<String, String[]> APPS = new ConcurrentHashMap<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/apps.tsv"))) {
            String[] app = line.split("\t");
            APPS.put(app[0], app);
        }
        InetAddress here = InetAddress.getLoopbackAddress();
        HttpServer status = HttpServer.create(new InetSocketAddress(here, 80), 0);
        status.createContext("/apps2/check_app.php", exchange -> {
            String[] app = APPS.get(query(exchange).getOrDefault("app", ""));
            reply(exchange, app == null ? null : app[1]);
        });
        status.start();

        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/keystore.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer promo = HttpsServer.create(new InetSocketAddress(here, 443), 0);
        promo.setHttpsConfigurator(new HttpsConfigurator(ssl));
        promo.createContext("/apps2/promo_apps.php", exchange -> {
            Map<String, String> query = query(exchange);
            String caller = query.getOrDefault("app", "");
            if (!APPS.containsKey(caller)) {
                reply(exchange, null);
                return;
            }
            int name = "ru".equals(query.get("language")) ? 3 : 2;
            StringBuilder page = new StringBuilder("<html><body><ul>");
            APPS.forEach((app, data) -> {
                if (!app.equals(caller)) {
                    page.append("<li><a href=\"https://play.google.com/store/apps/details?id=").append(app)
                        .append("\">").append(data[name]).append("</a></li>");
                }
            });
            reply(exchange, page.append("</ul></body></html>").toString());
        });
        promo.start();
        started = true;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            query.put(pair.split("=", 2)[0], pair.substring(pair.indexOf('=') + 1));
        }
        return query;
    }

    /** 200 with the body, or 404 for an app it does not know (null). */
    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = (body == null ? "unknown app" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
