// Stand-in for the SDK's commerce, accounts and config server (our own code, not the real service): HTTP front end.
package standin;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves the endpoints the SDK calls, at the paths of its default links; the host part is ignored. */
public final class StandInServer {
    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    interface Handler { Object handle(Req r, Matcher m); }

    /** An error answer: status and JSON body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;
        Fail(int status, Object body) { super(String.valueOf(body)); this.status = status; this.body = body; }
    }

    /** An answer with a status other than 200. */
    static final class Reply {
        final int status;
        final Object body;
        Reply(int status, Object body) { this.status = status; this.body = body; }
    }

    /** One request: path, query, JSON body, headers and (after auth) the signed-in user. */
    static final class Req {
        final String method, path, base;
        final Headers headers;
        final Map<String, Object> query = new LinkedHashMap<>();
        final Map<String, Object> body;
        String user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String part : q.split("&")) {
                if (part.isEmpty()) continue;
                int i = part.indexOf('=');
                query.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            Object parsed;
            try {
                parsed = text.isEmpty() ? new LinkedHashMap<String, Object>() : JSON.fromJson(text);
            } catch (Exception e) {
                throw new Fail(400, Shop.obj("message", "The request body is not valid JSON."));
            }
            if (!(parsed instanceof Map)) throw new Fail(400, Shop.obj("message", "The request body must be a JSON object."));
            body = Shop.map(parsed);
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;
        Route(String method, String regex, boolean open, Handler handler) {
            this.method = method; this.pattern = Pattern.compile(regex); this.open = open; this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Shop shop;
    private final HttpServer http;

    private StandInServer(int port, Path dataFile) throws IOException {
        shop = new Shop(Shop.map(JSON.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))));
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the state seeded from dataFile. */
    public static StandInServer start(int port, Path dataFile) {
        try {
            return new StandInServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: port (default 8089), data file (default stubs/server/data.json). Prints the base URL and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void add(String method, String regex, boolean open, Handler h) {
        routes.add(new Route(method, regex, open, h));
    }

    private void addRoutes() {
        String cs = "/api/ordering/v1/cart_service/", ds = "/api/application/v1/display_settings/";
        String pr = "/api/products/v1/products/", od = "/api/end_user/orders/v1/orders/", cc = "/api/end_user/cc_payments/v1/credit_cards/";
        add("GET", "/api/device/sdk_config/v1/get_my_configs/", false, (r, m) -> shop.webConfig());
        add("GET", ds + "get_my_configs/", false, (r, m) -> shop.displayConfig(r));
        add("GET", "/api/venues/v1/places/", false, (r, m) -> shop.places());
        add("GET", "/api/venues/v1/places/([^/]+)/", false, (r, m) -> shop.place(m.group(1)));
        add("GET", ds + "categories/", false, (r, m) -> shop.categories(r));
        add("GET", ds + "sections/", false, (r, m) -> shop.sections(r));
        add("GET", ds + "sections/([^/]+)/?", false, (r, m) -> shop.section(r, m.group(1)));
        add("GET", pr, false, (r, m) -> shop.products(r));
        add("GET", pr + "([^/]+)/", false, (r, m) -> shop.product(r, m.group(1)));
        add("POST", pr + "([^/]+)/(add_to|remove_from)_favorites/", false, (r, m) -> shop.favourite(r, m.group(1), m.group(2).equals("add_to")));
        add("POST", cs + "product_variants/([^/]+)/get_time_slots_availability/", false, (r, m) -> shop.timeSlots(r, m.group(1)));
        add("GET", cs + "manage_open_cart/current_cart/", false, (r, m) -> shop.currentCart(r));
        add("POST", cs + "product_variants/group_set/", false, (r, m) -> shop.groupSet(r));
        add("POST", cs + "product_variants/([^/]+)/set/", false, (r, m) -> shop.setCount(r, m.group(1)));
        add("POST", cs + "manage_open_cart/([^/]+)/(refresh_cart|add_discount_code|remove_discount_code|set_donation)/", false,
                (r, m) -> shop.cartAction(r, m.group(1), m.group(2)));
        add("GET", cc, false, (r, m) -> shop.cards(r));
        add("POST", cc + "register/", false, (r, m) -> shop.registerCard(r));
        add("POST", cs + "cart/([^/]+)/(submit_using_token|submit_using_registered_cc)/", false,
                (r, m) -> shop.charge(r, m.group(1), m.group(2).endsWith("_cc")));
        add("GET", od, false, (r, m) -> shop.orders(r));
        add("GET", od + "([^/]+)/get_with_qr_codes/", false, (r, m) -> shop.order(r, m.group(1)));
        add("POST", od + "([^/]+)/request_return/", false, (r, m) -> shop.refund(r, m.group(1)));
        add("GET", "/api/v2/pps/user/me/", false, (r, m) -> shop.me(r));
        add("POST", "/api/v2/pps/login/", true, (r, m) -> shop.login(r));
        add("POST", "/api/v2/pps/signup/", true, (r, m) -> shop.signUp(r));
        add("POST", "/api/v2/pps/forgot_password/", true, (r, m) -> shop.forgotPassword(r));
        add("GET", "/api/beacons/v1/beacons/([^/]+)/", true, (r, m) -> shop.beacon(m.group(1)));
        add("GET", "/media/([A-Za-z0-9_-]+)\\.png", true, (r, m) -> Png.tile(m.group(1)));
    }

    private Object dispatch(Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            synchronized (shop) {
                shop.purge();
                if (!route.open) shop.auth(r);
                return route.handler.handle(r, m);
            }
        }
        throw pathKnown ? new Fail(405, Shop.obj("detail", "Method \"" + r.method + "\" not allowed."))
                : new Fail(404, Shop.obj("detail", "Not found."));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            out = dispatch(new Req(ex));
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = Shop.obj("detail", "Server error: " + e);
        }
        if (out instanceof Reply) {
            status = ((Reply) out).status;
            out = ((Reply) out).body;
        }
        boolean png = out instanceof byte[];
        byte[] bytes = png ? (byte[]) out : JSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        if (Boolean.getBoolean("standin.log")) System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
