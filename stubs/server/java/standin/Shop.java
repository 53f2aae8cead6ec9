// Stand-in for the SDK's commerce, accounts and config server (our own code, not the real service): state and answers.
package standin;

import standin.StandInServer.Fail;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Catalogue, users, carts, orders and refunds, in memory, seeded from the data file. Callers hold the lock. */
final class Shop {
    static final DateTimeFormatter MICROS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter SECONDS_Z = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");
    static final Pattern SLOT_ID = Pattern.compile("(\\d+)-(\\d{8}-\\d{4})");
    static final Duration HOLD = Duration.ofMinutes(15);
    static final int PAGE = 10;

    static final class Line {
        final String vid, pid, slot;
        final int count;
        Line(String vid, String pid, String slot, int count) { this.vid = vid; this.pid = pid; this.slot = slot; this.count = count; }
    }

    static final class Cart {
        int id;
        String identifier, owner, device, code;
        Instant created, updated, expires;
        long donation;
        final Map<String, Line> lines = new LinkedHashMap<>();

        int held(String pid, String slot) {
            int n = 0;
            for (Line l : lines.values()) if (l.pid.equals(pid) && eq(l.slot, slot)) n += l.count;
            return n;
        }
    }

    /** One cart line priced per unit, in cents. */
    static final class Priced {
        Line line;
        Map<String, Object> product, variant, pkg, code;
        long price, fee, comboOff, promoOff, tax, feeTax;
        long off() { return comboOff + promoOff; }
        long unitFinal() { return price + fee - off() + tax + feeTax; }
    }

    static final class Order {
        int id, device;
        String identifier, user;
        Cart cart;
        Instant created;
        Map<String, Object> totals, card;
        List<Object> offerings;
        final List<Map<String, Object>> units = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> cfg;
    private final Map<String, Map<String, Object>> places = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            sections = new LinkedHashMap<>(), products = new LinkedHashMap<>(), variants = new HashMap<>(),
            variantProduct = new HashMap<>(), packages = new LinkedHashMap<>(), codes = new HashMap<>(),
            users = new LinkedHashMap<>(), beacons = new HashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Cart> carts = new HashMap<>();
    private final Map<String, Integer> sold = new HashMap<>(), devices = new HashMap<>();
    private final Map<String, String> qrCache = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int cartSeq, orderSeq, unitSeq, returnSeq;

    Shop(Map<String, Object> data) {
        cfg = map(data.get("config"));
        index(places, data.get("places"), "id");
        index(categories, data.get("categories"), "id");
        index(sections, data.get("sections"), "id");
        index(products, data.get("products"), "id");
        index(packages, data.get("packages"), "id");
        for (Object o : list(data.get("discount_codes"))) codes.put(str(map(o), "code").toUpperCase(Locale.ROOT), map(o));
        for (Map<String, Object> p : products.values())
            for (Object o : list(p.get("variants"))) {
                variants.put(str(map(o), "id"), map(o));
                variantProduct.put(str(map(o), "id"), p);
            }
        for (Object o : list(data.get("users"))) {
            Map<String, Object> u = map(o);
            u.put("username", str(u, "username").toLowerCase(Locale.ROOT));
            users.put(str(u, "username"), u);
            if (str(u, "api_key") != null) keys.put(str(u, "api_key"), str(u, "username"));
        }
        for (Map.Entry<String, Object> e : map(data.get("beacons")).entrySet()) beacons.put(e.getKey(), map(e.getValue()));
    }

    // ---- JSON and value helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static String str(Object v) {
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue()))
            return String.valueOf(((Number) v).longValue());
        return v == null ? null : String.valueOf(v);
    }

    static String str(Map<String, Object> m, String k) { return str(m.get(k)); }

    static String text(Map<String, Object> m, String k) {
        String s = str(m, k);
        return s == null ? "" : s.trim();
    }

    static int num(Map<String, Object> m, String k, int def) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null || v.toString().trim().isEmpty() ? def : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            throw bad("'" + k + "' must be a whole number.");
        }
    }

    static boolean flag(Map<String, Object> m, String k) { return Boolean.TRUE.equals(m.get(k)); }

    static boolean eq(String a, String b) { return a == null ? b == null : a.equals(b); }

    static long cents(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return new BigDecimal(s.trim().replace(',', '.')).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            throw bad("'" + s + "' is not an amount.");
        }
    }

    static String money(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }

    /** percent of cents, rounded half up. */
    static long pct(long cents, String percent) {
        return BigDecimal.valueOf(cents).multiply(new BigDecimal(percent == null ? "0" : percent))
                .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).longValue();
    }

    static Fail bad(String message) { return new Fail(400, obj("message", message)); }

    static Fail notFound(String message) { return new Fail(404, obj("message", message, "detail", "Not found.")); }

    private static void index(Map<String, Map<String, Object>> into, Object items, String key) {
        for (Object o : list(items)) into.put(str(map(o), key), map(o));
    }

    private String code(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private String newKey() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 40; i++) b.append(Character.forDigit(random.nextInt(16), 16));
        return b.toString();
    }

    // ---- identity

    /** Resolves PPS-USER-AUTHORIZATION (or Authorization): blank = guest, a key that is not ours = 403. */
    void auth(Req r) {
        String h = r.header("PPS-USER-AUTHORIZATION");
        if (h.isEmpty()) h = r.header("Authorization");
        if (h.isEmpty()) return;
        int colon = h.lastIndexOf(':');
        String user = h.startsWith("ApiKey ") && colon > 7 ? h.substring(7, colon).trim().toLowerCase(Locale.ROOT) : null;
        if (user == null || !user.equals(keys.get(h.substring(colon + 1).trim())))
            throw new Fail(403, obj("detail", "Invalid API key."));
        r.user = user;
    }

    private Map<String, Object> requireUser(Req r) {
        if (r.user == null) throw new Fail(403, obj("detail", "Authentication credentials were not provided."));
        return users.get(r.user);
    }

    /** Carts and favourites belong to the signed-in user, else to the device. */
    private String owner(Req r) {
        if (r.user != null) return "u:" + r.user;
        if (r.header("PPS-DEVICE-ID").isEmpty()) throw bad("The PPS-DEVICE-ID header is required.");
        return "d:" + r.header("PPS-DEVICE-ID");
    }

    // ---- config, places, catalogue

    Object webConfig() {
        return obj("headers", obj(), "third_party_url_mapping", obj(), "pps_url_mapping", map(cfg.get("pps_url_mapping")));
    }

    Object displayConfig(Req r) {
        return obj("id", text(cfg, "display_id"), "main_image", r.base + "/media/logo-white.png",
                "branding_image", r.base + "/media/logo-color.png", "main_categories", categories(r),
                "theme", cfg.get("theme"), "details", obj("show_donation", flag(cfg, "show_donation")));
    }

    Object places() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : places.values()) out.add(placeJson(p));
        return obj("results", out);
    }

    Object place(String id) {
        Map<String, Object> p = places.get(id);
        if (p == null) throw notFound("Place " + id + " was not found.");
        return placeJson(p);
    }

    private Map<String, Object> placeJson(Map<String, Object> p) {
        Map<String, Object> d = obj();
        for (String k : new String[]{"name", "address", "address2", "zip_code", "city", "state", "website", "mail", "phone"}) d.put(k, text(p, k));
        d.put("lat", p.get("lat"));
        d.put("lng", p.get("lng"));
        return obj("id", str(p, "id"), "external_id", str(p, "external_id"), "custom_details", d);
    }

    List<Object> categories(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : categories.values())
            out.add(obj("id", str(c, "id"), "order", num(c, "order", 0), "name", str(c, "name"),
                    "image_png", r.base + "/media/category-" + str(c, "id") + ".png", "type", num(c, "type", 0)));
        return out;
    }

    Object sections(Req r) {
        String id = text(r.query, "category");
        Map<String, Object> c = categories.get(id);
        if (c == null) throw notFound("Category " + id + " was not found.");
        List<Object> out = new ArrayList<>();
        if (num(c, "type", 0) == 2) out.add(favouriteSection(r, id));
        for (Map<String, Object> s : sections.values()) if (id.equals(str(s, "category"))) out.add(sectionJson(r, s));
        return out;
    }

    Object section(Req r, String id) {
        if (id.startsWith("fav-") && categories.containsKey(id.substring(4))) return favouriteSection(r, id.substring(4));
        Map<String, Object> s = sections.get(id);
        if (s == null) throw notFound("Section " + id + " was not found.");
        return sectionJson(r, s);
    }

    private Map<String, Object> favouriteSection(Req r, String categoryId) {
        List<Object> items = new ArrayList<>();
        for (String pid : favs(r)) if (products.containsKey(pid)) items.add(productJson(r, products.get(pid)));
        return obj("id", "fav-" + categoryId, "name", "Your favorites", "products", items, "product_packages", new ArrayList<>(),
                "scrollable", 2, "display", 2);
    }

    private Map<String, Object> sectionJson(Req r, Map<String, Object> s) {
        List<Object> items = new ArrayList<>(), combos = new ArrayList<>();
        for (Object id : list(s.get("products"))) items.add(productJson(r, products.get(str(id))));
        for (Object id : list(s.get("packages"))) combos.add(comboJson(r, packages.get(str(id))));
        return obj("id", str(s, "id"), "name", str(s, "name"), "products", items, "product_packages", combos,
                "scrollable", num(s, "scrollable", 2), "display", num(s, "display", 2));
    }

    /** The requester's favourites (none for a request without user or device). */
    private Set<String> favs(Req r) {
        if (r.user == null && r.header("PPS-DEVICE-ID").isEmpty()) return new LinkedHashSet<>();
        Set<String> f = favourites.get(owner(r));
        if (f == null) favourites.put(owner(r), f = new LinkedHashSet<>());
        return f;
    }

    private Map<String, Object> productJson(Req r, Map<String, Object> p) {
        boolean slots = p.containsKey("time_slots");
        Integer left = slots ? null : remaining(p, null, null);
        List<Object> vs = new ArrayList<>();
        long min = Long.MAX_VALUE, max = 0;
        for (Object o : list(p.get("variants"))) {
            Map<String, Object> v = map(o);
            long c = cents(str(v, "price"));
            min = Math.min(min, c);
            max = Math.max(max, c);
            vs.add(obj("id", str(v, "id"), "name", str(v, "name"), "price_netto", money(c), "expiry_date", str(v, "expiry_date"),
                    "category", obj("name", str(map(v.get("category")), "name")), "availableSlots", left));
        }
        String id = str(p, "id");
        return obj("id", id, "name", str(p, "name"), "place", p.get("place") == null ? null : obj("external_id", str(p, "place")),
                "event", p.get("event") == null ? null : obj("external_id", str(p, "event")), "available_quantity", left,
                "max_price_netto", money(max), "min_price_netto", money(vs.isEmpty() ? 0 : min), "tax_percentage", text(p, "tax"),
                "variants", vs, "image", r.base + "/media/product-" + id + ".png", "description", text(p, "description"),
                "are_required_time_slots", slots, "is_favorite", favs(r).contains(id));
    }

    private Map<String, Object> comboJson(Req r, Map<String, Object> k) {
        List<Object> vs = new ArrayList<>();
        long min = Long.MAX_VALUE, max = 0;
        for (Object o : list(k.get("variants"))) {
            Map<String, Object> v = variants.get(str(o)), p = variantProduct.get(str(o));
            long c = cents(str(v, "price"));
            c -= pct(c, str(k, "discount_percent"));
            min = Math.min(min, c);
            max = Math.max(max, c);
            boolean slots = p.containsKey("time_slots");
            vs.add(obj("id", str(v, "id"), "name", str(p, "name") + " - " + str(v, "name"), "price_netto", money(c),
                    "category", obj("name", str(map(v.get("category")), "name")), "product", obj("are_required_time_slots", slots),
                    "availableSlots", slots ? null : remaining(p, null, null)));
        }
        return obj("id", str(k, "id"), "name", str(k, "name"), "max_price_netto", money(max), "min_price_netto", money(vs.isEmpty() ? 0 : min),
                "products_variants", vs, "image", r.base + "/media/package-" + str(k, "id") + ".png",
                "description", text(k, "description"), "is_favorite", false);
    }

    Object product(Req r, String id) {
        Map<String, Object> p = products.get(id);
        if (p == null) throw notFound("Product " + id + " was not found.");
        return productJson(r, p);
    }

    /** Products by event (?event__external_id=), by name (?name__icontains=&page=), else all; 10 a page. */
    Object products(Req r) {
        String event = str(r.query, "event__external_id"), name = text(r.query, "name__icontains").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : products.values())
            if (event != null ? event.equals(str(p, "event")) : str(p, "name").toLowerCase(Locale.ROOT).contains(name)) found.add(p);
        int page = event != null ? 1 : num(r.query, "page", 1), size = event != null ? Math.max(1, found.size()) : PAGE;
        int from = (page - 1) * size;
        if (page < 1 || (page > 1 && from >= found.size())) throw new Fail(404, obj("detail", "Invalid page."));
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> p : found.subList(from, Math.min(found.size(), from + size))) results.add(productJson(r, p));
        String next = null;
        if (from + size < found.size()) {
            try {
                next = r.base + "/api/products/v1/products/?name__icontains=" + URLEncoder.encode(name, "UTF-8") + "&page=" + (page + 1);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return obj("count", found.size(), "next", next, "results", results);
    }

    Object favourite(Req r, String id, boolean add) {
        if (!products.containsKey(id)) throw notFound("Product " + id + " was not found.");
        if (add) favs(r).add(id);
        else favs(r).remove(id);
        return obj("id", id, "is_favorite", add);
    }

    // ---- time slots and availability

    /** Units left: slot capacity (or product stock) less sold units and units held by carts other than except. */
    private int remaining(Map<String, Object> p, String slot, Cart except) {
        String pid = str(p, "id");
        int left = slot == null ? num(p, "stock", 0) : num(map(p.get("time_slots")), "capacity", 0);
        Integer s = sold.get(pid + "|" + (slot == null ? "" : slot));
        left -= s == null ? 0 : s;
        for (Cart c : carts.values()) if (c != except) left -= c.held(pid, slot);
        return Math.max(0, left);
    }

    private static LocalDateTime slotStart(String slot) {
        Matcher m = SLOT_ID.matcher(slot);
        return m.matches() ? LocalDateTime.parse(m.group(2), SLOT) : null;
    }

    /** Checks that slot is a future slot of product p. */
    private void checkSlot(Map<String, Object> p, String slot) {
        Matcher m = SLOT_ID.matcher(slot);
        LocalDateTime start = null;
        try {
            if (m.matches() && m.group(1).equals(str(p, "id"))) start = LocalDateTime.parse(m.group(2), SLOT);
        } catch (RuntimeException ignored) {
            // not a slot of ours
        }
        boolean listed = start != null && list(map(p.get("time_slots")).get("times")).contains(start.toLocalTime().toString());
        if (!listed || start.isBefore(LocalDateTime.now(ZoneOffset.UTC)))
            throw bad("The time slot " + slot + " is not available for " + str(p, "name") + ".");
    }

    Object timeSlots(Req r, String vid) {
        Map<String, Object> p = variantProduct.get(vid);
        if (p == null) throw notFound("Product variant " + vid + " was not found.");
        List<Object> out = new ArrayList<>();
        Map<String, Object> ts = map(p.get("time_slots"));
        if (ts.isEmpty()) return out;
        LocalDate from, to;
        try {
            from = LocalDate.parse(text(r.body, "start_date").substring(0, 10));
            to = LocalDate.parse(text(r.body, "end_date").substring(0, 10));
        } catch (RuntimeException e) {
            throw bad("start_date and end_date are required, as yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'.");
        }
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        if (from.isBefore(now.toLocalDate())) from = now.toLocalDate();
        if (to.isAfter(from.plusDays(31))) to = from.plusDays(31);
        int capacity = num(ts, "capacity", 0), minutes = num(ts, "minutes", 60);
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            for (Object t : list(ts.get("times"))) {
                LocalDateTime start = d.atTime(LocalTime.parse(str(t))), end = start.plusMinutes(minutes);
                if (start.isBefore(now)) continue;
                String id = str(p, "id") + "-" + start.format(SLOT);
                out.add(obj("id", id, "date", d.toString(), "start_time", start.toLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME),
                        "end_time", end.toLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME), "start_date", start.format(SECONDS_Z),
                        "end_date", end.format(SECONDS_Z), "capacity", capacity, "availability", remaining(p, id, null)));
            }
        return out;
    }

    // ---- carts

    /** Drops carts whose hold has run out; their units become available again. */
    void purge() {
        Instant now = Instant.now();
        for (Iterator<Cart> it = carts.values().iterator(); it.hasNext(); ) if (it.next().expires.isBefore(now)) it.remove();
    }

    /** The requester's open cart; a device's cart passes to the user who signs in on it; a new one is opened if none. */
    private Cart cart(Req r) {
        String key = owner(r), device = r.header("PPS-DEVICE-ID");
        Cart c = carts.get(key);
        if (c == null && r.user != null && !device.isEmpty() && carts.containsKey("d:" + device)) {
            c = carts.remove("d:" + device);
            c.owner = key;
            carts.put(key, c);
        }
        if (c == null) {
            c = new Cart();
            c.id = ++cartSeq;
            c.identifier = code(10);
            c.owner = key;
            c.device = device;
            c.created = c.updated = Instant.now();
            c.expires = c.created.plus(HOLD);
            carts.put(key, c);
        }
        return c;
    }

    private Cart openCart(Req r, String identifier) {
        Cart c = cart(r);
        if (!c.identifier.equals(identifier)) throw notFound("Cart " + identifier + " is not open any more; please reload your cart.");
        return c;
    }

    Object currentCart(Req r) {
        return cartJson(cart(r));
    }

    Object setCount(Req r, String vid) {
        Cart c = cart(r);
        Map<String, Line> next = new LinkedHashMap<>(c.lines);
        apply(next, vid, r.body);
        commit(c, next);
        return cartJson(c);
    }

    Object groupSet(Req r) {
        Cart c = cart(r);
        Map<String, Line> next = new LinkedHashMap<>(c.lines);
        List<Object> items = list(r.body.get("selected_products_variants_data"));
        if (items.isEmpty()) throw bad("selected_products_variants_data must list at least one variant.");
        for (Object o : items) {
            String vid = text(map(o), "product_variant");
            if (vid.isEmpty()) throw bad("Each entry needs a product_variant.");
            apply(next, vid, map(o));
        }
        commit(c, next);
        return cartJson(c);
    }

    /** Sets the count of one variant (with its slot) in lines: {"new_count", "datetime_slot"?}. */
    private void apply(Map<String, Line> lines, String vid, Map<String, Object> body) {
        Map<String, Object> p = variantProduct.get(vid);
        if (p == null) throw notFound("Product variant " + vid + " was not found.");
        if (!body.containsKey("new_count")) throw bad("new_count is required.");
        int n = num(body, "new_count", 0);
        if (n < 0) throw bad("new_count must be 0 or more.");
        String slot = p.containsKey("time_slots") && !text(body, "datetime_slot").isEmpty() ? text(body, "datetime_slot") : null;
        if (n > 0 && p.containsKey("time_slots")) {
            if (slot == null) throw bad("Please choose a time slot for " + str(p, "name") + ".");
            checkSlot(p, slot);
        }
        String k = vid + "|" + (slot == null ? "" : slot);
        if (n == 0) lines.remove(k);
        else lines.put(k, new Line(vid, str(p, "id"), slot, n));
    }

    /** Replaces the cart's lines when every product and slot that grows still has the units. */
    private void commit(Cart c, Map<String, Line> next) {
        Map<String, Integer> wanted = new LinkedHashMap<>();
        Map<String, Line> sample = new HashMap<>();
        for (Line l : next.values()) {
            String k = l.pid + "|" + (l.slot == null ? "" : l.slot);
            wanted.merge(k, l.count, Integer::sum);
            sample.put(k, l);
        }
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            Line l = sample.get(e.getKey());
            Map<String, Object> p = products.get(l.pid);
            if (e.getValue() <= c.held(l.pid, l.slot)) continue;
            int left = remaining(p, l.slot, c);
            if (e.getValue() > left) throw bad(left == 0 ? str(p, "name") + " is sold out." : "Only " + left + " left of " + str(p, "name") + ".");
        }
        boolean wasEmpty = c.lines.isEmpty();
        c.lines.clear();
        c.lines.putAll(next);
        c.updated = Instant.now();
        if (wasEmpty && !next.isEmpty()) c.expires = c.updated.plus(HOLD);
    }

    Object cartAction(Req r, String identifier, String action) {
        Cart c = openCart(r, identifier);
        Instant now = Instant.now();
        if (action.equals("refresh_cart")) {
            c.updated = now;
            c.expires = now.plus(HOLD);
            return obj("updated_at", MICROS.format(c.updated), "expiration_date", MICROS.format(c.expires));
        }
        if (action.equals("set_donation")) {
            if (!flag(cfg, "show_donation")) throw bad("Donations are switched off.");
            if (!r.body.containsKey("donation_amount")) throw bad("donation_amount is required.");
            long amount = cents(str(r.body, "donation_amount")), max = cents(str(cfg, "max_donation"));
            if (amount < 0 || amount > max) throw bad("A donation must be between 0.00 and " + money(max) + ".");
            c.donation = amount;
        } else {
            String code = text(r.body, "discount_code").toUpperCase(Locale.ROOT);
            if (action.equals("remove_discount_code")) {
                if (!code.equals(c.code)) throw bad("The code " + code + " is not applied to this cart.");
                c.code = null;
            } else {
                Map<String, Object> dc = codes.get(code);
                if (code.isEmpty() || dc == null) throw bad("The discount code " + code + " is not valid.");
                boolean fits = false;
                for (Line l : c.lines.values()) fits |= list(dc.get("products")).isEmpty() || list(dc.get("products")).contains(l.pid);
                if (!fits) throw bad("The discount code " + code + " does not apply to the items in your cart.");
                c.code = code;
            }
        }
        c.updated = now;
        return cartJson(c);
    }

    /** Prices each line: combo discount when all of a package's variants are in the cart, then the code's percent, then tax. */
    private List<Priced> price(Cart c) {
        Set<String> present = new LinkedHashSet<>();
        for (Line l : c.lines.values()) present.add(l.vid);
        Map<String, Object> dc = c.code == null ? null : codes.get(c.code);
        List<Priced> out = new ArrayList<>();
        for (Line l : c.lines.values()) {
            Priced x = new Priced();
            x.line = l;
            x.product = products.get(l.pid);
            x.variant = variants.get(l.vid);
            x.price = cents(str(x.variant, "price"));
            x.fee = cents(str(x.product, "fee"));
            for (Map<String, Object> k : packages.values())
                if (list(k.get("variants")).contains(l.vid) && present.containsAll(list(k.get("variants")))) {
                    x.pkg = k;
                    x.comboOff = pct(x.price, str(k, "discount_percent"));
                    break;
                }
            if (dc != null && (list(dc.get("products")).isEmpty() || list(dc.get("products")).contains(l.pid))) {
                x.code = dc;
                x.promoOff = pct(x.price - x.comboOff, str(dc, "percent"));
            }
            x.tax = pct(x.price - x.off(), str(x.product, "tax"));
            x.feeTax = pct(x.fee, str(x.product, "tax"));
            out.add(x);
        }
        return out;
    }

    private static List<Object> offerings(Priced x, int n) {
        List<Object> out = new ArrayList<>();
        if (x.pkg != null) out.add(obj("discount_amount", money(x.comboOff * n), "offering_name", str(x.pkg, "name"),
                "product_package_name", str(x.pkg, "name"), "product_package_id", str(x.pkg, "id")));
        if (x.code != null) out.add(obj("discount_amount", money(x.promoOff * n), "offering_name", str(x.code, "name"),
                "discount_code_code", str(x.code, "code")));
        return out;
    }

    private Map<String, Object> cartJson(Cart c) {
        long base = 0, off = 0, tax = 0;
        int count = 0;
        List<Object> items = new ArrayList<>();
        for (Priced x : price(c)) {
            int n = x.line.count;
            long fin = (x.price - x.off() + x.tax) * n, fees = (x.fee + x.feeTax) * n;
            Map<String, Object> cat = map(x.variant.get("category"));
            items.add(obj("category_id", num(cat, "id", 0), "category_name", str(cat, "name"), "product_id", Integer.parseInt(x.line.pid),
                    "product_name", str(x.product, "name"), "variant_id", Integer.parseInt(x.line.vid), "variant_name", str(x.variant, "name"),
                    "selected_products_count", n, "total_variant_base_amount", money(x.price * n), "total_variant_tax_amount", money(x.tax * n),
                    "total_variant_discount_amount", money(x.off() * n), "total_variant_final_amount", money(fin),
                    "total_variant_fees_base_amount", money(x.fee * n), "total_variant_fees_tax_amount", money(x.feeTax * n),
                    "total_variant_fees_discount_amount", money(0), "total_variant_fees_final_amount", money(fees),
                    "final_variant_amount_with_fees", money(fin + fees), "offering_usages", offerings(x, n), "datetime_slot_id", x.line.slot,
                    "datetime_slot_start_date", x.line.slot == null ? null : slotStart(x.line.slot).format(SECONDS_Z)));
            base += (x.price + x.fee) * n;
            off += x.off() * n;
            tax += (x.tax + x.feeTax) * n;
            count += n;
        }
        return obj("identifier", c.identifier, "updated_at", MICROS.format(c.updated), "expiration_date", MICROS.format(c.expires),
                "created_at", MICROS.format(c.created), "selected_products_variants", items, "selected_products_count", count,
                "base_amount", money(base), "tax_amount", money(tax), "discount_amount", money(off),
                "final_amount", money(base - off + tax + c.donation), "donation", c.donation > 0 ? obj("final_amount", money(c.donation)) : null);
    }

    // ---- cards and payment

    private Map<String, Object> cardJson(Map<String, Object> u, Map<String, Object> card) {
        return obj("id", str(card, "id"), "last4", str(card, "last4"), "operator", num(card, "operator", 0),
                "exp_month", num(card, "exp_month", 0), "exp_year", num(card, "exp_year", 0), "is_default", flag(card, "is_default"),
                "first_name", str(u, "first_name"), "last_name", str(u, "last_name"));
    }

    Object cards(Req r) {
        Map<String, Object> u = requireUser(r);
        List<Object> out = new ArrayList<>();
        for (Object card : list(u.get("cards"))) out.add(cardJson(u, map(card)));
        return obj("count", out.size(), "results", out);
    }

    /** Card tokens can only be checked with the payment processor, which this server does not reach: refused. */
    Object registerCard(Req r) {
        requireUser(r);
        if (text(r.body, "credit_card_token").isEmpty()) throw bad("credit_card_token is required.");
        throw new Fail(402, obj("message", "The card could not be verified with the payment processor, so it was not saved."));
    }

    /** Pays the open cart: by saved card (creates an order) or by token (refused: nothing is charged). */
    Object charge(Req r, String identifier, boolean savedCard) {
        Cart c = openCart(r, identifier);
        if (c.lines.isEmpty()) throw bad("Your cart is empty.");
        Map<String, Object> totals = cartJson(c);
        String total = (String) totals.get("final_amount");
        if (!r.body.containsKey("credit_card_amount") || cents(str(r.body, "credit_card_amount")) != cents(total))
            throw bad("The amount " + text(r.body, "credit_card_amount") + " does not match the cart total " + total + ".");
        if (!savedCard) {
            if (text(r.body, "payment_token").isEmpty()) throw bad("payment_token is required.");
            throw new Fail(402, obj("message", "The payment could not be completed: the card token could not be verified "
                    + "with the payment processor, so nothing was charged."));
        }
        Map<String, Object> u = requireUser(r), card = null;
        for (Object o : list(u.get("cards"))) if (text(map(o), "id").equals(text(r.body, "credit_card_id"))) card = map(o);
        if (card == null) throw notFound("The saved card " + text(r.body, "credit_card_id") + " was not found.");
        if (flag(card, "declines")) throw new Fail(402, obj("message", "Your card was declined."));
        return summary(placeOrder(r, c, totals, u, card));
    }

    private Order placeOrder(Req r, Cart c, Map<String, Object> totals, Map<String, Object> u, Map<String, Object> card) {
        Order o = new Order();
        o.id = ++orderSeq;
        o.identifier = code(12);
        o.user = r.user;
        o.cart = c;
        o.created = Instant.now();
        o.totals = totals;
        o.card = cardJson(u, card);
        String device = c.device == null ? "" : c.device;
        if (!devices.containsKey(device)) devices.put(device, devices.size() + 1);
        o.device = devices.get(device);
        Map<String, Map<String, Object>> offers = new LinkedHashMap<>();
        for (Priced x : price(c)) {
            Map<String, Object> cat = map(x.variant.get("category"));
            for (int i = 0; i < x.line.count; i++)
                o.units.add(obj("id", ++unitSeq, "identifier", code(12), "delivery_status", 1, "category_id", num(cat, "id", 0),
                        "category_name", str(cat, "name"), "product_id", Integer.parseInt(x.line.pid), "product_name", str(x.product, "name"),
                        "variant_id", Integer.parseInt(x.line.vid), "variant_name", str(x.variant, "name"),
                        "base_amount", money(x.price + x.fee), "discount_amount", money(x.off()), "final_amount", money(x.unitFinal()),
                        "tax_amount", money(x.tax + x.feeTax), "offering_usages", offerings(x, 1), "datetime_slot", x.line.slot == null ? null
                                : obj("id", x.line.slot, "start_date", slotStart(x.line.slot).format(SECONDS)), "has_pending_return_requests", false));
            for (Object of : offerings(x, x.line.count)) {
                Map<String, Object> m = map(of), sum = offers.get(str(m, "offering_name"));
                if (sum == null) offers.put(str(m, "offering_name"), m);
                else sum.put("discount_amount", money(cents(str(sum, "discount_amount")) + cents(str(m, "discount_amount"))));
            }
            sold.merge(x.line.pid + "|" + (x.line.slot == null ? "" : x.line.slot), x.line.count, Integer::sum);
        }
        o.offerings = new ArrayList<Object>(offers.values());
        carts.remove(c.owner);
        orders.add(o);
        return o;
    }

    private Object summary(Order o) {
        String at = MICROS.format(o.created);
        return obj("id", String.valueOf(o.id), "created_at", at, "updated_at", at, "base_amount", o.totals.get("base_amount"),
                "discount_amount", o.totals.get("discount_amount"), "tax_amount", o.totals.get("tax_amount"),
                "final_amount", o.totals.get("final_amount"), "identifier", o.identifier, "payment_status", 4, "cart", o.units.size());
    }

    // ---- orders and returns

    private Map<String, Object> orderJson(Order o, boolean qr) {
        List<Object> units = new ArrayList<>();
        for (Map<String, Object> u : o.units) {
            Map<String, Object> m = new LinkedHashMap<>(u);
            if (qr) {
                String id = str(u, "identifier");
                if (!qrCache.containsKey(id)) qrCache.put(id, Png.qrBase64(id));
                m.put("qr_code", qrCache.get(id));
            }
            units.add(m);
        }
        return obj("id", String.valueOf(o.id), "identifier", o.identifier,
                "cart", obj("id", String.valueOf(o.cart.id), "identifier", o.cart.identifier, "device", o.device),
                "donation", o.totals.get("donation"), "payment_status", 4, "purchased_products", units,
                "base_amount", o.totals.get("base_amount"), "discount_amount", o.totals.get("discount_amount"),
                "tax_amount", o.totals.get("tax_amount"), "final_amount", o.totals.get("final_amount"), "offering_usages", o.offerings,
                "cc_transactions", Collections.singletonList(obj("credit_card", o.card)), "created_at", MICROS.format(o.created));
    }

    Object orders(Req r) {
        requireUser(r);
        List<Order> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user.equals(r.user)) mine.add(orders.get(i));
        int page = num(r.query, "page", 1), size = Math.min(100, Math.max(1, num(r.query, "page_size", 25))), from = (page - 1) * size;
        if (page < 1 || (page > 1 && from >= mine.size())) throw new Fail(404, obj("detail", "Invalid page."));
        List<Object> results = new ArrayList<>();
        for (Order o : mine.subList(from, Math.min(mine.size(), from + size))) results.add(orderJson(o, false));
        String next = from + size < mine.size() ? r.base + "/api/end_user/orders/v1/orders/?page=" + (page + 1) + "&page_size=" + size : null;
        return obj("count", mine.size(), "next", next, "results", results);
    }

    private Order mine(Req r, String identifier) {
        requireUser(r);
        for (Order o : orders) if (o.identifier.equals(identifier) && o.user.equals(r.user)) return o;
        throw notFound("Order " + identifier + " was not found.");
    }

    Object order(Req r, String identifier) {
        return orderJson(mine(r, identifier), true);
    }

    /** Return request: {"return_amount", "purchased_products": [ids], "note"}; marks the products pending. */
    Object refund(Req r, String identifier) {
        Order o = mine(r, identifier);
        List<Object> ids = list(r.body.get("purchased_products"));
        if (ids.isEmpty()) throw bad("Choose at least one product to return.");
        List<Map<String, Object>> chosen = new ArrayList<>();
        long total = 0;
        for (Object id : ids) {
            Map<String, Object> unit = null;
            for (Map<String, Object> u : o.units) if (str(u, "id").equals(str(id))) unit = u;
            if (unit == null) throw bad("Product " + str(id) + " is not part of order " + o.identifier + ".");
            if (flag(unit, "has_pending_return_requests") || chosen.contains(unit))
                throw bad("A return is already requested for " + str(unit, "product_name") + " (" + str(unit, "identifier") + ").");
            chosen.add(unit);
            total += cents(str(unit, "final_amount"));
        }
        long amount = cents(text(r.body, "return_amount"));
        if (amount <= 0 || amount > total + 1) throw bad("The return amount must be between 0.01 and " + money(total) + ".");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> u : chosen) {
            u.put("has_pending_return_requests", true);
            items.add(obj("id", String.valueOf(++returnSeq), "identifier", str(u, "identifier"), "selected_product", num(u, "id", 0),
                    "base_amount", u.get("base_amount"), "discount_amount", u.get("discount_amount"),
                    "final_amount", u.get("final_amount"), "tax_amount", u.get("tax_amount")));
        }
        return obj("return_amount", money(Math.min(amount, total)), "purchased_products_to_return", items, "note", text(r.body, "note"), "status", 1);
    }

    // ---- accounts

    Object login(Req r) {
        Map<String, Object> u = users.get(text(r.body, "username").toLowerCase(Locale.ROOT));
        if (u == null || !str(u, "password").equals(str(r.body, "password")))
            throw bad("Unable to log in with the provided credentials.");
        return session(u);
    }

    private Map<String, Object> session(Map<String, Object> u) {
        String key = newKey();
        keys.put(key, str(u, "username"));
        return obj("api_key", key, "username", str(u, "username"));
    }

    Object signUp(Req r) {
        String email = text(r.body, "email").toLowerCase(Locale.ROOT), password = str(r.body, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Enter a valid email address.");
        if (password == null || password.length() < 8) throw bad("The password must have at least 8 characters.");
        if (text(r.body, "first_name").isEmpty() || text(r.body, "last_name").isEmpty()) throw bad("First and last name are required.");
        if (users.containsKey(email)) throw bad("A user with the email " + email + " already exists.");
        Map<String, Object> u = obj("username", email, "email", email, "password", password, "first_name", text(r.body, "first_name"),
                "last_name", text(r.body, "last_name"), "cards", new ArrayList<>());
        users.put(email, u);
        return new Reply(201, session(u));
    }

    Object forgotPassword(Req r) {
        String email = text(r.body, "email").toLowerCase(Locale.ROOT);
        Map<String, Object> u = users.get(email);
        if (u == null) throw notFound("No account is registered with the email " + email + ".");
        // No mail goes out here: the only effect is the reset_requests count, though the reply
        // says instructions were sent.
        u.put("reset_requests", num(u, "reset_requests", 0) + 1);
        return obj("message", "We sent password reset instructions to " + email + ".");
    }

    Object me(Req r) {
        Map<String, Object> u = requireUser(r);
        return obj("username", str(u, "username"), "first_name", str(u, "first_name"), "last_name", str(u, "last_name"), "email", str(u, "email"));
    }

    Object beacon(String deviceId) {
        Map<String, Object> b = beacons.get(deviceId);
        if (b == null) throw notFound("No beacon is registered for device " + deviceId + ".");
        return obj("device_id", deviceId, "is_active_beacon", flag(b, "isActive_beacon"), "mac", str(b, "mac"), "frequency", num(b, "frequency", 0));
    }
}
