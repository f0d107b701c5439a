/*
 * A stand-in for the app's inventory API server, written for local runs and tests. It is not the
 * real backend: users, keys, suppliers, rates and stored costs live in memory, products come from
 * a JSON catalogue file given at start, and every reply is worked out from the request and that
 * state.
 *
 * Requests are dispatched on the last non-empty path segment (ignoring case), so any prefix works,
 * e.g. /api/Search/?keyword=.. or /api/PasswordReset. Images are served from /img/<ASIN>.png.
 *
 * Run: java stubs.backend.BackendServer <port> <catalogue.json>
 * and use the printed URL (e.g. http://127.0.0.1:8080/api) as the inventory.api.host property.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final Set<String> ROUTES = Set.of("POST login", "POST register", "POST passwordreset",
            "GET search", "GET getofferlistings", "GET calculator", "GET supplier", "POST supplier",
            "GET shippingtaxrate", "POST shippingtaxrate", "POST addcost", "POST addtobuylist");
    // Endpoints that need no access key.
    private static final Set<String> OPEN = Set.of("login", "register", "passwordreset");
    // Categories that pay the closing fee (vcf).
    private static final Set<String> MEDIA = Set.of("book", "books", "music", "dvd", "video games");
    private static final double COMMISSION_RATE = 0.15;
    private static final double CLOSING_FEE = 1.35;
    private static final double ORDER_HANDLING = 1.00;
    private static final double PICK_PACK = 1.04;
    private static final double PER_POUND = 0.50;

    private static class User {
        String email, password, accessKey, privateKey;
        double shippingRate, taxRate; // default 0 until POST ShippingTaxRate
        List<String> suppliers = new ArrayList<>();
        Map<String, List<Map<String, String>>> records = new HashMap<>();
    }

    private final Map<String, JSONObject> products = new LinkedHashMap<>(); // by upper-case ASIN
    private final Map<String, User> users = new HashMap<>(); // by lower-case email
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private byte[] png;

    private BackendServer() {
    }

    public static BackendServer start(int port, Path catalogue) throws IOException {
        BackendServer b = new BackendServer();
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(catalogue), UTF_8)).getJSONArray("products");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                b.products.put(p.optString("asin").toUpperCase(Locale.ROOT), p);
            }
        } catch (JSONException e) {
            throw new IOException("Bad catalogue " + catalogue + ": " + e.getMessage(), e);
        }
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs.backend.BackendServer <port> <catalogue.json>");
            System.exit(2);
        }
        BackendServer b = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("http://127.0.0.1:" + b.port() + "/api");
    }

    /**
     * Answers one request. endpoint is the endpoint name (or a path ending in it), method GET or
     * POST, params the query and form values together (accesskey included).
     */
    public synchronized JSONObject call(String endpoint, String method, Map<String, String> params) {
        return reply(endpoint, method, params, "127.0.0.1:" + port(), "/api");
    }

    /** What AddCost or AddToBuyList stored for that user, oldest first. */
    public synchronized List<Map<String, String>> records(String email, String endpoint) {
        List<Map<String, String>> copy = new ArrayList<>();
        User u = users.get(email == null ? "" : email.trim().toLowerCase(Locale.ROOT));
        if (u != null) {
            for (Map<String, String> r : u.records.getOrDefault(lastSegment(endpoint).toLowerCase(Locale.ROOT), List.of())) {
                copy.add(new LinkedHashMap<>(r));
            }
        }
        return copy;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String name = lastSegment(path);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            if (method.equals("GET") && path.matches("(?i).*/img/[^/]+\\.png")) {
                if (products.containsKey(name.substring(0, name.length() - 4).toUpperCase(Locale.ROOT))) {
                    type = "image/png";
                    body = placeholder();
                } else {
                    code = 404;
                    body = refuse("No image " + name).toString().getBytes(UTF_8);
                }
            } else {
                Map<String, String> params = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                if (method.equals("POST")) {
                    parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), params);
                }
                if (!ROUTES.contains(method + " " + name.toLowerCase(Locale.ROOT))) {
                    code = 404;
                }
                String prefix = path.substring(0, path.lastIndexOf(name)).replaceAll("/+$", "");
                body = reply(name, method, params, host, prefix).toString().getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            body = refuse("Server error: " + e).toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject reply(String endpoint, String method, Map<String, String> given,
            String host, String prefix) {
        String name = lastSegment(endpoint).toLowerCase(Locale.ROOT);
        String route = (method == null ? "" : method.toUpperCase(Locale.ROOT)) + " " + name;
        if (!ROUTES.contains(route)) {
            return refuse("Unknown request: " + route);
        }
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // Asin and ASIN alike
        if (given != null) {
            p.putAll(given);
        }
        User u = null;
        if (!OPEN.contains(name)) {
            String key = arg(p, "accesskey");
            for (User each : users.values()) {
                if (each.accessKey.equals(key)) {
                    u = each;
                }
            }
            if (u == null) {
                return refuse("Invalid access key");
            }
        }
        switch (route) {
            case "POST login":
                User known = users.get(arg(p, "email").toLowerCase(Locale.ROOT));
                if (known == null || !known.password.equals(arg(p, "password"))) {
                    return refuse("Wrong email or password");
                }
                return done("email", known.email, "accesskey", known.accessKey, "privatekey", known.privateKey);
            case "POST register":
                return register(arg(p, "email"), arg(p, "password"), "http://" + host + prefix + "/login/");
            case "POST passwordreset":
                User forgot = users.get(arg(p, "email").toLowerCase(Locale.ROOT));
                if (forgot == null) {
                    return refuse("No account for " + arg(p, "email"));
                }
                return done("successalert", "A password reset link has been sent to " + forgot.email + ".");
            case "GET search":
                return search(arg(p, "keyword"), host);
            case "GET getofferlistings":
                return offers(arg(p, "asin"));
            case "GET calculator":
                return calculator(u, p);
            case "GET supplier":
                return done("suppliers", new ArrayList<>(u.suppliers));
            case "POST supplier":
                String supplier = arg(p, "supplier");
                if (supplier.isEmpty()) {
                    return refuse("Supplier name is empty");
                }
                if (!u.suppliers.contains(supplier)) {
                    u.suppliers.add(supplier);
                }
                return done("suppliers", new ArrayList<>(u.suppliers));
            case "GET shippingtaxrate":
                return done("shippingrate", u.shippingRate, "taxrate", u.taxRate);
            case "POST shippingtaxrate":
                Double shipping = number(arg(p, "shippingrate"));
                Double tax = number(arg(p, "taxrate"));
                if (shipping == null || tax == null) {
                    return refuse("Shipping rate and tax rate must be numbers");
                }
                u.shippingRate = shipping;
                u.taxRate = tax;
                return done("shippingrate", shipping, "taxrate", tax);
            case "POST addcost":
                return store(u, name, p, "productid", "buycost", "listprice");
            default: // POST addtobuylist
                return store(u, name, p, "productid", "quantity", "buycost", "listprice", "datepurchased");
        }
    }

    private JSONObject register(String email, String password, String loginUrl) {
        if (email.isEmpty() || password.isEmpty()) {
            return refuse("Email and password are required");
        }
        if (users.containsKey(email.toLowerCase(Locale.ROOT))) {
            return refuse("The email " + email + " is already registered");
        }
        User u = new User();
        u.email = email;
        u.password = password;
        u.accessKey = newKey();
        u.privateKey = newKey();
        users.put(email.toLowerCase(Locale.ROOT), u);
        return done("successalert", "The account " + email + " has been created. You can log in now.",
                "bindloginurl", loginUrl);
    }

    private JSONObject search(String keyword, String host) {
        if (keyword.isEmpty()) {
            return refuse("Keyword is empty");
        }
        List<JSONObject> listings = new ArrayList<>();
        for (JSONObject x : products.values()) {
            String asin = x.optString("asin");
            if (!x.optString("title").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))
                    && !asin.equalsIgnoreCase(keyword) && !x.optString("barcode").equals(keyword)) {
                continue;
            }
            JSONArray offers = offersOf(x);
            int fresh = 0;
            int used = 0;
            for (int i = 0; i < offers.length(); i++) {
                String condition = offers.optJSONObject(i).optString("condition");
                fresh += condition.equalsIgnoreCase("New") ? 1 : 0;
                used += condition.equalsIgnoreCase("Used") ? 1 : 0;
            }
            listings.add(obj("ImageUrl", "http://" + host + "/img/" + asin + ".png",
                    "Title", x.optString("title"), "SalesRank", x.optLong("salesRank"), "Asin", asin,
                    "Author", x.optString("author"),
                    "ListPrice", String.format(Locale.US, "$%.2f", x.optDouble("listPrice", 0)),
                    "ProductCategory", x.optString("category"), "OffersAny", offers.length(),
                    "OffersNew", fresh, "OffersUsed", used,
                    "CompetitivePriceNew", x.optDouble("competitivePriceNew", 0),
                    "CompetitivePriceUsed", x.optDouble("competitivePriceUsed", 0),
                    "PackageLength", x.optDouble("packageLength", 0), "PackageWidth", x.optDouble("packageWidth", 0),
                    "PackageHeight", x.optDouble("packageHeight", 0), "PackageWeight", x.optDouble("packageWeight", 0)));
        }
        return done("listings", new JSONArray(listings));
    }

    private JSONObject offers(String asin) {
        JSONObject x = products.get(asin.toUpperCase(Locale.ROOT));
        if (x == null) {
            return refuse("Unknown ASIN " + asin);
        }
        List<JSONObject> list = new ArrayList<>();
        JSONArray offers = offersOf(x);
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.optJSONObject(i);
            list.add(obj("LandedPriceAmount", o.optDouble("price", 0), "ItemCondition", o.optString("condition"),
                    "FulfillmentChannel", o.optString("channel"), "ItemSubcondition", o.optString("subcondition")));
        }
        return done("tier", x.optString("tier"), "productid", x.optString("productid"), "offers", new JSONArray(list));
    }

    private JSONObject calculator(User u, Map<String, String> p) {
        JSONObject x = products.get(arg(p, "asin").toUpperCase(Locale.ROOT));
        if (x == null) {
            return refuse("Unknown ASIN " + arg(p, "asin"));
        }
        String channel = arg(p, "channelType");
        boolean fba = channel.equalsIgnoreCase("Fba");
        if (!fba && !channel.equalsIgnoreCase("MerchantFulfilled")) {
            return refuse("channelType must be Fba or MerchantFulfilled");
        }
        Double list = number(arg(p, "listPrice"));
        Double cost = number(arg(p, "purchasedPrice"));
        if (list == null || cost == null) {
            return refuse("listPrice and purchasedPrice must be numbers");
        }
        double weight = x.optDouble("packageWeight", 0);
        double commission = cents(list * COMMISSION_RATE);
        double vcf = MEDIA.contains(x.optString("category").toLowerCase(Locale.ROOT)) ? CLOSING_FEE : 0;
        double handling = fba ? ORDER_HANDLING : 0;
        double pickpack = fba ? PICK_PACK : 0;
        double weightBased = fba ? cents(PER_POUND * Math.max(1, Math.ceil(weight))) : 0;
        double shipping = cents(u.shippingRate * weight);
        double tax = cents(cost * u.taxRate / 100);
        double net = cents(list - commission - vcf - handling - pickpack - weightBased - shipping - tax - cost);
        return done("fees", obj("netprofit", net, "commission", commission, "vcf", vcf, "orderhandling", handling,
                "pickpack", pickpack, "weightbased", weightBased, "shippingCost", shipping, "taxCost", tax,
                "shippingrate", u.shippingRate, "taxrate", u.taxRate));
    }

    private JSONObject store(User u, String name, Map<String, String> p, String... fields) {
        String id = arg(p, "productid");
        boolean known = false;
        for (JSONObject x : products.values()) {
            known |= !id.isEmpty() && x.optString("productid").equals(id);
        }
        if (!known) {
            return refuse("Unknown productid " + id);
        }
        Map<String, String> record = new LinkedHashMap<>();
        for (String f : fields) {
            record.put(f, arg(p, f));
        }
        u.records.computeIfAbsent(name, k -> new ArrayList<>()).add(record);
        return done();
    }

    private synchronized byte[] placeholder() throws IOException {
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            Arrays.fill(pixels, 0x4A90D9);
            image.setRGB(0, 0, 64, 64, pixels, 0, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private String newKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    private static JSONArray offersOf(JSONObject product) {
        JSONArray offers = product.optJSONArray("offers");
        return offers == null ? new JSONArray() : offers;
    }

    private static String lastSegment(String path) {
        String last = "";
        for (String s : (path == null ? "" : path).split("/")) {
            if (!s.isEmpty()) {
                last = s;
            }
        }
        return last;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.replaceFirst("^\\?", "").split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    private static String arg(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    /** The value as a number (a leading $ allowed), or null for text, "", NaN or Infinity. */
    private static Double number(String text) {
        try {
            double value = new BigDecimal(text.startsWith("$") ? text.substring(1) : text).doubleValue();
            return Double.isInfinite(value) ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double cents(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static JSONObject obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map);
    }

    private static JSONObject done(Object... keysAndValues) {
        Object[] all = new Object[keysAndValues.length + 2];
        all[0] = "status";
        all[1] = 1;
        System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
        return obj(all);
    }

    private static JSONObject refuse(String message) {
        return obj("status", 0, "errormsg", message);
    }
}
