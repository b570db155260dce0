// Stand-in for the servers the app talks to, which can't be had here: the hotspot (login, logout,
// status), the LimeZone portal (the .php endpoints) and the ad server (hotspots/zone/<id>), as one
// small HTTP server on loopback. It keeps users, SMS codes, sessions and ads in memory and works
// out every answer from the request. The texts it answers with are the app's own string
// resources, since the app compares against them. An SMS it "sends" is written to its log.
// Run alone: java -cp <test class path> stubs.StubServer [port]
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {
    public static final int HOTSPOT_ID = 7;
    public static final String HOTSPOT_NAME = "Belrotro Lumley";
    public static final int SESSION_SECS = 3600;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> strings = new HashMap<>();
    private final HttpServer server;

    /** The lowest app version the portal supports. */
    public int lowestSupportedVersion;
    /** Registered users by phone (country code + local number). */
    public final Map<String, JsonObject> users = new HashMap<>();
    /** The last SMS code sent to each phone. */
    private final Map<String, String> codes = new HashMap<>();
    /** Hotspot sessions by client address: the user and when the session ends, in ms. */
    public final Map<String, Object[]> sessions = new HashMap<>();
    /** Firebase tokens by user, as the app hands them in. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Users that have seen an ad, in order. */
    public final List<String> adsSeen = new ArrayList<>();
    /** Ad lengths in seconds by hotspot id. */
    public final Map<Integer, Integer> ads = new HashMap<>();
    /** The path of every request, in order. */
    public final List<String> requests = new ArrayList<>();
    /** Paths that answer 500 Internal Server Error, as a server whose script fails. */
    public final Set<String> broken = new HashSet<>();
    /** Every SMS sent, as {phone, text}. */
    public final List<String[]> smsLog = new ArrayList<>();

    public StubServer(int port, File stringsXml) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(stringsXml).getElementsByTagName("string");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            strings.put(e.getAttribute("name"), e.getTextContent().replace("\\'", "'"));
        }
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + path;
    }

    /** Points the app's Constants at this server. */
    public void setAppProperties() {
        System.setProperty("limezone.URL_HOTSPOT", url("hotspot/"));
        System.setProperty("limezone.URL_LIMEZONE", url("portal/"));
        System.setProperty("limezone.URL_ZONE", url("hotspots/zone/"));
    }

    public synchronized void reset() {
        users.clear();
        codes.clear();
        sessions.clear();
        tokens.clear();
        adsSeen.clear();
        smsLog.clear();
        requests.clear();
        ads.clear();
        broken.clear();
        ads.put(HOTSPOT_ID, 15);
        lowestSupportedVersion = 201890920;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        requests.add(path);
        System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " " + body);
        try {
            if (broken.contains(path)) {
                html(ex, 500, "<html><body>Internal Server Error</body></html>");
            } else if (path.startsWith("/hotspot/")) {
                json(ex, hotspot(path.substring("/hotspot/".length()), form(body), client));
            } else if (path.equals("/portal/forgot_password.php")) {
                html(ex, 200, forgotPassword(form(body)));
            } else if (path.startsWith("/portal/")) {
                json(ex, portal(path.substring("/portal/".length()), gson.fromJson(body, JsonObject.class)));
            } else if (path.startsWith("/hotspots/zone/") && ads.containsKey(id(path))) {
                int id = id(path);
                html(ex, 200, "<html><head><title>Sponsor</title></head><body><!-- length=" + ads.get(id)
                        + "; --><h1>Belrotro sponsor</h1><a href=\"" + url("sponsor/" + id) + "\">Visit our sponsor</a></body></html>");
            } else {
                html(ex, 404, "<html><body>Not found</body></html>");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            html(ex, 400, "<html><body>Bad request</body></html>");
        }
    }

    private JsonObject hotspot(String endpoint, Map<String, String> form, String client) {
        JsonObject reply = new JsonObject();
        Object[] session = sessions.get(client);
        if (session != null && (long) session[1] <= System.currentTimeMillis()) {
            sessions.remove(client);
            session = null;
        }
        switch (endpoint) {
            case "login":
                String username = form.getOrDefault("username", "");
                JsonObject user = users.get(username);
                reply.addProperty("mac", mac(client));
                if (username.isEmpty()) {
                    reply.addProperty("status", strings.get("login_required"));
                } else if (user != null && user.get("password").getAsString().equals(form.get("password"))) {
                    sessions.put(client, new Object[]{username, System.currentTimeMillis() + SESSION_SECS * 1000L});
                    reply.addProperty("status", strings.get("you_are_logged_in"));
                } else {
                    reply.addProperty("status", "Login refused");
                    reply.addProperty("error", "wrong phone or password");
                }
                break;
            case "status":
                if (session == null) {
                    reply.addProperty("status", strings.get("login_required"));
                } else {
                    reply.addProperty("status", strings.get("login_status"));
                    reply.addProperty("time_left_secs", String.valueOf(((long) session[1] - System.currentTimeMillis()) / 1000));
                }
                break;
            case "logout":
                reply.addProperty("status", strings.get(sessions.remove(client) != null ? "you_have_just_logged_out" : "login_required"));
                break;
            default:
                throw new IllegalArgumentException(endpoint);
        }
        return reply;
    }

    private JsonObject portal(String endpoint, JsonObject request) {
        JsonObject reply = new JsonObject();
        switch (endpoint) {
            case "versioncheck.php":
                boolean supported = request.get("version").getAsInt() >= lowestSupportedVersion;
                reply.addProperty("status", String.valueOf(supported));
                reply.addProperty("message", supported ? strings.get("your_software_version_is_supported")
                        : "Your software version is no longer supported, please update LimeZone");
                break;
            case "verify.php":
                String phone = request.get("country_code").getAsString() + request.get("phone_number").getAsString();
                if ("verification".equals(request.get("action").getAsString())) {
                    String code = String.format("%04d", random.nextInt(10000));
                    codes.put(phone, code);
                    sms(phone, "Your LimeZone verification code is " + code);
                    reply.addProperty("message", strings.get("text_message_sent") + " to +" + phone);
                } else if (request.has("verification_code") && request.get("verification_code").getAsString().equals(codes.get(phone))) {
                    codes.remove(phone);
                    reply.addProperty("message", strings.get("verification_code_is_correct"));
                } else {
                    reply.addProperty("message", "Verification code is wrong");
                }
                break;
            case "register_new.php":
                String hwid = request.has("hwid") ? request.get("hwid").getAsString() : "";
                boolean known = users.containsKey(request.get("phone").getAsString());
                for (JsonObject user : users.values()) {
                    known |= !hwid.isEmpty() && user.has("hwid") && hwid.equals(user.get("hwid").getAsString());
                }
                if (known) {
                    reply.addProperty("status", "false");
                    reply.addProperty("message", strings.get("there_was_already_a_registration_from_this_device"));
                } else {
                    users.put(request.get("phone").getAsString(), request);
                    reply.addProperty("status", "true");
                    reply.addProperty("message", "Welcome to LimeZone, " + request.get("fname").getAsString());
                }
                break;
            case "getuserhotspot.php":
                String email = request.has("email") ? request.get("email").getAsString() : "";
                if (users.containsKey(email)) {
                    tokens.put(email, request.has("token") ? request.get("token").getAsString() : null);
                    reply.addProperty("status", "true");
                    reply.addProperty("hotspot_id", HOTSPOT_ID);
                    reply.addProperty("hotspot_name", HOTSPOT_NAME);
                } else {
                    reply.addProperty("status", "false");
                    reply.addProperty("message", "Unknown user");
                }
                break;
            case "adfinished.php":
                adsSeen.add(request.get("username").getAsString());
                reply.addProperty("status", "true");
                break;
            default:
                throw new IllegalArgumentException(endpoint);
        }
        return reply;
    }

    private String forgotPassword(Map<String, String> form) {
        String page = "<html><body><h1>Forgot password</h1><form method=\"post\">"
                + "<input name=\"phone\" placeholder=\"Phone\"/><input type=\"submit\" value=\"Send\"/></form>";
        String phone = form.get("phone");
        if (phone != null) {
            JsonObject user = users.get(phone);
            if (user != null) {
                String password = String.format("%06d", random.nextInt(1000000));
                user.addProperty("password", password);
                sms(phone, "Your new LimeZone password is " + password);
                page += "<p>A new password was sent by SMS.</p>";
            } else {
                page += "<p>No user has this phone.</p>";
            }
        }
        return page + "</body></html>";
    }

    private void sms(String phone, String text) {
        smsLog.add(new String[]{phone, text});
        System.out.println("[stub] SMS to +" + phone + ": " + text);
    }

    /** The text of the last SMS sent to a phone, or null. */
    public synchronized String lastSms(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i)[0].equals(phone)) {
                return smsLog.get(i)[1];
            }
        }
        return null;
    }

    /** A locally administered MAC made from the client's IPv4 address. */
    private static String mac(String address) {
        StringBuilder mac = new StringBuilder("02:00");
        for (String part : address.split("\\.")) {
            mac.append(String.format(":%02x", Integer.parseInt(part) & 0xff));
        }
        return mac.toString();
    }

    private static int id(String path) {
        try {
            return Integer.parseInt(path.substring("/hotspots/zone/".length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void json(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json", gson.toJson(reply));
    }

    private void html(HttpExchange ex, int code, String page) throws IOException {
        send(ex, code, "text/html; charset=utf-8", page);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File("src/main/res/values/strings.xml"));
        System.out.println("Stub server: -Dlimezone.URL_HOTSPOT=" + stub.url("hotspot/")
                + " -Dlimezone.URL_LIMEZONE=" + stub.url("portal/") + " -Dlimezone.URL_ZONE=" + stub.url("hotspots/zone/"));
    }
}
