/*
 * Answers HTTP on port 80 and HTTPS on port 443 of the loopback address from one shared handler.
 * It starts at most once per JVM through a system-property flag, after reading accounts.txt lines
 * of five pipe-separated fields. handle merges the query and any POST form into one map, with a
 * body value replacing a query value of the same key. It sends /listen/api/ calls to api, builds
 * hourly playout XML, logs crash reports and measurement hits in public lists, and otherwise
 * serves files inside the data folder, with 404 for other paths. Accounts, reminders and ids live
 * in static memory until the JVM exits, and down turns every answer into 503.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend on apps.example, which cannot be had: a small server on this
 * machine (http on port 80, https on 443; the JVM's hosts file points apps.example here). It
 * serves the files under the data folder as they are (configs, languages, web links, events,
 * calendar entries, pictures) and does the API's work itself, kept in memory: the init answer with
 * the stations, accounts (verify, register, login, password reset), newsletter settings,
 * reminders, listen again and box sets per station, playout timed from now, crash reports and
 * the audience-measurement pinger's page hits.
 */
public final class StubBackend {

    private static final String RUNNING = "backend.StubBackend.running";

    /** While true the backend answers every request with 503, as if it could not be reached. */
    public static volatile boolean down = false;

    /** The crash reports received, each as its form fields. */
    public static final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The audience-measurement pinger's hits received, each as its raw query. */
    public static final List<String> pageHits = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private static final List<String> reminders = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger nextUserId = new AtomicInteger(1000);
    private static Path data;

    static final class Account {
        final int id;
        final String email;
        final String name;
        final String gender;
        final String age;
        volatile String password;
        volatile boolean brand;
        volatile boolean group;
        volatile boolean thirdParty;

        Account(int id, String email, String password, String name, String gender, String age) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = name;
            this.gender = gender;
            this.age = age;
        }
    }

    private StubBackend() {
    }

    /**
     * Starts the server once per JVM; dataDir holds the served files, keystore the TLS key.
     */
    public static synchronized void start(String dataDir, String keystore) throws Exception {
        if (System.getProperties().containsKey(RUNNING)) {
            return;
        }
        data = Paths.get(dataDir);
        for (String line : Files.readAllLines(data.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f.length == 5) {
                addAccount(f[0], f[1], f[2], f[3], f[4]);
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubBackend::handle);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
        }
        System.getProperties().put(RUNNING, "true");
    }

    private static SSLContext tls(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static Account addAccount(String email, String password, String name, String gender, String age) {
        Account account = new Account(nextUserId.incrementAndGet(), email.toLowerCase(), password, name, gender, age);
        accounts.put(account.email, account);
        return account;
    }

    private static Account account(int userId) {
        for (Account a : accounts.values()) {
            if (a.id == userId) {
                return a;
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (down) {
                reply(exchange, 503, "text/plain", "unavailable");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                query.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/listen/api/")) {
                api(exchange, path.substring("/listen/api/".length()), query);
            } else if (path.startsWith("/playout/")) {
                reply(exchange, 200, "text/xml", playout(path.substring("/playout/".length()).replace(".xml", "")));
            } else if (path.equals("/measure/page")) {
                pageHits.add(exchange.getRequestURI().getRawQuery());
                reply(exchange, 200, "text/plain", "ok");
            } else if (path.equals("/crash/report")) {
                crashReports.add(query);
                reply(exchange, 200, "text/plain", "ok");
            } else if (path.startsWith("/img/")) {
                file(exchange, data.resolve("img/logo.png"), "image/png");
            } else {
                Path file = data.resolve(path.substring(1)).normalize();
                if (file.startsWith(data) && Files.isRegularFile(file)) {
                    file(exchange, file, path.endsWith(".json") ? "application/json" : "text/xml");
                } else {
                    reply(exchange, 404, "text/plain", "not found");
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void api(HttpExchange exchange, String call, Map<String, String> q) throws IOException {
        String email = q.containsKey("email") ? q.get("email").toLowerCase() : "";
        Account account;
        switch (call) {
            case "init":
                account = account(number(q.get("userId")));
                String stations = new String(Files.readAllBytes(data.resolve("listen/stations.xml")), StandardCharsets.UTF_8);
                reply(exchange, 200, "text/xml", "<init>" + user(account == null ? -1 : account.id, null)
                        + settings(account, q.get("link")) + stations + "</init>");
                return;
            case "verify":
                reply(exchange, 200, "text/xml", "<verify><account>" + accounts.containsKey(email) + "</account></verify>");
                return;
            case "login":
                account = accounts.get(email);
                if (account == null || !account.password.equals(q.get("password"))) {
                    reply(exchange, 200, "text/xml", "<init>" + user(-1, "That email address and password do not match.") + "</init>");
                } else {
                    reply(exchange, 200, "text/xml", "<init>" + user(account.id, null) + settings(account, null) + "</init>");
                }
                return;
            case "register":
                if (accounts.containsKey(email)) {
                    reply(exchange, 200, "text/xml", "<init>" + user(-1, "There is already an account for that email address.") + "</init>");
                } else {
                    account = addAccount(email, q.get("password"), q.get("fullname"), q.get("gender"), q.get("age"));
                    reply(exchange, 200, "text/xml", "<init>" + user(account.id, null) + settings(account, null) + "</init>");
                }
                return;
            case "reset":
                account = accounts.get(email);
                if (account == null) {
                    reply(exchange, 200, "text/xml", "<init>" + user(-1, "There is no account for that email address.") + "</init>");
                } else {
                    account.password = Long.toHexString(Double.doubleToLongBits(Math.random()));
                    System.out.println("StubBackend: new password for " + email + ": " + account.password);
                    reply(exchange, 200, "text/xml", "<init>" + user(-1, null) + "</init>");
                }
                return;
            case "settings/save":
                account = account(number(q.get("userId")));
                if (account != null) {
                    account.brand = "1".equals(q.get("brand"));
                    account.group = "1".equals(q.get("group"));
                    account.thirdParty = "1".equals(q.get("thirdParty"));
                }
                settings(exchange, account);
                return;
            case "settings":
                settings(exchange, account(number(q.get("userId"))));
                return;
            case "reminder":
                account = account(number(q.get("userId")));
                if (account != null) {
                    reminders.add(account.id + " " + q.get("stationId") + " " + q.get("action"));
                }
                reply(exchange, 200, "text/xml", "<verify><account>" + (account != null) + "</account></verify>");
                return;
            case "listenagain":
                file(exchange, data.resolve("listenagain/" + q.get("stationId") + ".json"), "application/json");
                return;
            case "boxset":
                file(exchange, data.resolve("boxset/" + q.get("stationId") + ".xml"), "text/xml");
                return;
            default:
                reply(exchange, 404, "text/plain", "no such call");
        }
    }

    /**
     * The app link a universal link's path stands for: /listen/boxset/{set}/{episode} opens that
     * episode, /listen/{station} plays the station.
     */
    private static String deferredLink(String path) {
        String[] parts = path == null ? new String[0] : path.replaceAll("^/+", "").split("/");
        String link = null;
        if (parts.length == 4 && parts[0].equals("listen") && parts[1].equals("boxset")) {
            link = "listen://boxset?episode=" + parts[3];
        } else if (parts.length == 2 && parts[0].equals("listen")) {
            link = "listen://listen?station=" + parts[1];
        }
        return link == null ? "" : " deeplink=\"" + link.replace("&", "&amp;") + "\"";
    }

    /**
     * The settings element: the stream carries the listener's id (0 when not signed in).
     */
    private static String settings(Account account, String link) {
        return "<settings streamParams=\"listenerid=" + (account == null ? "0" : String.valueOf(account.id))
                + "&amp;platform=android\" appLanguage=\"en\"" + deferredLink(link)
                + " appLoginType=\"optional\" displayTargetedAds=\"" + (account != null) + "\"/>";
    }

    private static String user(int id, String message) {
        return "<user id=\"" + id + "\" error=\"" + (message != null) + "\""
                + (message == null ? "" : " message=\"" + message + "\"") + "/>";
    }

    private static void settings(HttpExchange exchange, Account account) throws IOException {
        if (account == null) {
            reply(exchange, 404, "text/plain", "no such user");
            return;
        }
        reply(exchange, 200, "text/xml", "<settings><brand_newsletter>" + (account.brand ? 1 : 0)
                + "</brand_newsletter><bauer_newsletter>" + (account.group ? 1 : 0)
                + "</bauer_newsletter><third_party_newsletter>" + (account.thirdParty ? 1 : 0)
                + "</third_party_newsletter></settings>");
    }

    /**
     * The station's tracks (artist|name|seconds lines) played one after another from the start of
     * the current hour, round and round, and its programme for the hour.
     */
    private static String playout(String station) throws IOException {
        Path file = data.resolve("playout/" + station + ".txt");
        long now = System.currentTimeMillis() / 1000;
        long hour = now - now % 3600;
        StringBuilder xml = new StringBuilder("<playout>");
        List<String> lines = Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : new ArrayList<String>();
        if (!lines.isEmpty()) {
            xml.append("<programme start=\"").append(hour).append("\" end=\"").append(hour + 3600)
                    .append("\" name=\"").append(lines.get(0)).append("\"/>");
            long start = hour;
            for (int i = 1; start < hour + 3600 && lines.size() > 1; i = i % (lines.size() - 1) + 1) {
                String[] t = lines.get(i).split("\\|");
                long end = start + Long.parseLong(t[2]);
                xml.append("<track start=\"").append(start).append("\" end=\"").append(end)
                        .append("\" artist=\"").append(t[0]).append("\" name=\"").append(t[1]).append("\"/>");
                start = end;
            }
        }
        return xml.append("</playout>").toString();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                String key = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8");
                values.put(key, at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void file(HttpExchange exchange, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            reply(exchange, 200, type, Files.readAllBytes(file));
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
