package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's shop server, pay server and image host, on 127.0.0.1 with the JDK's
 * HTTP server. API calls are form POSTs to http://127.0.0.1:PORT/<path> (e.g.
 * CommonPortal/getBaseDictionaryInfo) answered by Api; /pay/<path> is the pay server (always
 * "not paid"; only a test switches its paid flag on); /img/<name>.png is a small solid-colour PNG whose colour comes
 * from the name; /h5/<page> a plain web page; /upload/<id> an uploaded image; /config/portal.json
 * the module-host file named by base data; /sms/<account> the last verification code sent to that account;
 * POST /admin/release and /admin/sale the maker's and the sellers' changes (a release, a product on or off sale).
 */
public class ShopServer {

    /** The pay server's answer: false ("not paid") always; only a test, by code of its own, sets it. */
    private static volatile boolean paid;

    static boolean paid() {
        return paid;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** The seed users as they started, for restoreUser. */
    private volatile List<Object> seedUsers;
    private final String dataDir;
    volatile Shop shop;
    volatile Api api;

    private ShopServer(int port, String dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.dataDir = dataDir;
        shop = new Shop("http://127.0.0.1:" + http.getAddress().getPort(), dataDir);
        api = new Api(shop);
        seedUsers = Json.copy(shop.users);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts on the port (0 = any free port), seeded from -Dstubserver.data or the class path. */
    public static ShopServer start(int port) {
        return start(port, System.getProperty("stubserver.data"));
    }

    /** Starts with the seed data read from dataDir (null: the class path's /server-data/). */
    public static ShopServer start(int port, String dataDir) {
        try {
            ShopServer s = new ShopServer(port, dataDir);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the shop server on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/", the API host; the pay host is this plus "pay/". */
    public String host() {
        return shop.host + "/";
    }

    /** Back to the seed data, all that the requests changed forgotten (each test class starts from it). */
    public void reset() {
        Shop fresh = new Shop(shop.host, dataDir);
        seedUsers = Json.copy(fresh.users);
        api = new Api(fresh);
        shop = fresh;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to a phone number or email (the SMS or mail a user would read). */
    public String lastCode(String account) {
        return shop.codes.get(Api.codeKey(account));
    }

    /** The characters the last captcha's picture shows (what the user reads off it). */
    public String captchaAnswer() {
        synchronized (shop) {
            return shop.codes.get("captcha:" + shop.codes.get("captcha:last"));
        }
    }

    /** A copy of what the server holds for an account: profile, cart, wish list, addresses, coupons (no password). */
    public Map<String, Object> userState(String account) {
        Map<String, Object> u = shop.userByAccount(account);
        if (u == null) return null;
        synchronized (shop) {
            Map<String, Object> copy = Json.copy(u);
            copy.remove("password");
            return copy;
        }
    }

    /** Puts quantity of a SKU in an account's cart, as addProductToCart does for that user (a test's set-up). */
    public void addToCart(String account, long skuId, long quantity) {
        synchronized (shop) {
            Map<String, Object> sku = shop.skuById.get(skuId);
            api.addToCart(new Req("ShoppingCartPortal/addProductToCart", new LinkedHashMap<>(), shop), shop.userByAccount(account),
                    shop.productById.get(Shop.l(sku, "productId")), sku, quantity);
        }
    }

    /** Copies of an account's app messages of one type that are not deleted, newest first, each with its "read" state. */
    public List<Map<String, Object>> appMessages(String account, long type) {
        synchronized (shop) {
            Map<String, Object> u = shop.userByAccount(account);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : api.appMsgs(new Req("test", new LinkedHashMap<>(), shop), u, type)) {
                if (!shop.marks.contains("msgDeleted:" + Shop.l(u, "id") + ":" + m.get("id"))) out.add(Json.copy(m));
            }
            return out;
        }
    }

    /** Offers the super perks campaign to an account (its home then shows the super perks pop once). */
    public void inviteToSuperPerks(String account) {
        synchronized (shop) {
            Shop.list(api.campaign().get("invited")).add(account);
        }
    }

    /** Starts an account's assist for a product, as selectAssistProduct does, with the help of the given accounts; its id. */
    public long startAssist(String account, long productId, String... helpers) {
        synchronized (shop) {
            Map<String, Object> a = api.newAssist(shop.userByAccount(account), productId);
            for (String h : helpers) api.helpAssist(a, shop.userByAccount(h));
            return Shop.l(a, "id");
        }
    }

    /** Copies of an account's assists (productId, helpers with their accountId, orderId once bought), oldest first. */
    public List<Map<String, Object>> assists(String account) {
        synchronized (shop) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : shop.assists) if (Shop.l(a, "accountId") == Shop.l(shop.userByAccount(account), "id")) out.add(Json.copy(a));
            return out;
        }
    }

    /** Copies of the chat messages of an account with all shops, in sending order. */
    public List<Map<String, Object>> chat(String account) {
        Map<String, Object> u = shop.userByAccount(account);
        synchronized (shop) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : shop.chat) if (Shop.l(m, "accountId") == Shop.l(u, "id")) out.add(Json.copy(m));
            return out;
        }
    }

    /** Gives an account a new default address in Accra, as saveOrUpdateShippingAddress stores one (a test's set-up). */
    public void addAddress(String account, String addressInfo) {
        synchronized (shop) {
            List<Object> all = Shop.list(shop.userByAccount(account).get("addresses"));
            for (Object o : all) Shop.map(o).put("isDefault", false);
            all.add(Shop.M("id", shop.newId(), "contactFirstName", "Kofi", "contactLastName", "Owusu", "telephone", "241112222", "mobile2", "",
                    "countryId", 4L, "cityId", 41L, "cityShow", "Accra", "district", "Osu", "area", "Oxford Street", "addressInfo", addressInfo,
                    "isDefault", true));
        }
    }

    /** Puts a product at the head of an account's wish list, as collectProduct does for that user (a test's set-up). */
    public void collect(String account, long productId) {
        synchronized (shop) {
            Map<String, Object> u = shop.userByAccount(account);
            Object id = shop.productById.get(productId).get("id");
            Shop.list(u.get("wishlist")).remove(id);
            Shop.list(u.get("wishlist")).add(0, id);
            api.wishTimes(u).put(String.valueOf(productId), System.currentTimeMillis());
        }
    }

    /** A registered account of Ghana with a password (empty: signed up by code) and a phone (a test's set-up). */
    public void addUser(String account, String password, String phone) {
        synchronized (shop) {
            if (shop.userByAccount(account) != null) throw new IllegalStateException("an account " + account + " is there already");
            shop.newUser(account, password, "233", 4, "en").put("phone", phone);
        }
    }

    /** Copies of the stored feedback of one type ("appeal", ...), oldest first. */
    public List<Map<String, Object>> feedbacks(String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (shop) {
            for (Object o : shop.feedbacks) if (type.equals(Shop.map(o).get("type"))) out.add(Json.copy(Shop.map(o)));
        }
        return out;
    }

    /** Copies of the orders of an account, newest first. */
    public List<Map<String, Object>> orders(String account) {
        Map<String, Object> u = shop.userByAccount(account);
        synchronized (shop) {
            return u == null ? new ArrayList<>() : Json.copy(api.ordersOf(u));
        }
    }

    /** Copies of an account's parcel claims (accountNotReceived) and return requests, oldest first. */
    public List<Map<String, Object>> claims(String account) {
        return ofAccount(shop.claims, account);
    }

    public List<Map<String, Object>> returns(String account) {
        return ofAccount(shop.returns, account);
    }

    private List<Map<String, Object>> ofAccount(List<Map<String, Object>> rows, String account) {
        Map<String, Object> u = shop.userByAccount(account);
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (shop) {
            for (Map<String, Object> x : rows) if (u != null && Shop.l(x, "buyerId") == Shop.l(u, "id")) out.add(Json.copy(x));
        }
        return out;
    }

    /**
     * The maker publishes a release on the store (also POST /admin/release with version and items, comma-separated):
     * apps older than it are offered the update.
     */
    public void release(String version, String... items) {
        synchronized (shop) {
            shop.latestVersion = version;
            shop.updateItems.clear();
            shop.updateItems.addAll(java.util.Arrays.asList(items));
        }
    }

    /** The seller takes a product off sale or puts it back (also POST /admin/sale with productId and onSale): carts show it apart. */
    public void onSale(long productId, boolean onSale) {
        synchronized (shop) {
            shop.productById.get(productId).put("onSale", onSale);
        }
    }

    /** Puts an account back as the seed data has it (a test's clean-up after it changed the profile, coupons or history). */
    public void restoreUser(String account) {
        synchronized (shop) {
            Map<String, Object> u = shop.userByAccount(account);
            for (Object o : seedUsers) {
                if (u != null && Shop.l(Shop.map(o), "id") == Shop.l(u, "id")) {
                    u.clear();
                    u.putAll(Json.copy(Shop.map(o)));
                }
            }
        }
    }

    /** True when the server recorded the mark (e.g. "cancelUpdate:" + device id). */
    public boolean marked(String mark) {
        return shop.marks.contains(mark);
    }

    /** Whether a device registered this FCM token (updateFCMPushRegister). */
    public boolean hasFcmToken(String token) {
        for (Map<String, Object> d : shop.deviceData.values()) {
            if (token.equals(d.get("fcmToken"))) return true;
        }
        return false;
    }

    /** Copies of the stored reviews of a product, newest first. */
    public List<Map<String, Object>> reviews(long productId) {
        synchronized (shop) {
            return Json.copy(api.ratingsOf(productId));
        }
    }

    /** Copies of the comments stored on a shopper's share, oldest first. */
    public List<Map<String, Object>> shareComments(long shareId) {
        synchronized (shop) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object o : shop.shares) {
                if (Shop.l(Shop.map(o), "id") != shareId) continue;
                for (Object c : Shop.list(Shop.map(o).get("comments"))) out.add(Json.copy(Shop.map(c)));
            }
            return out;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("img/")) {
                reply(ex, 200, "image/png", png(path.substring(4)));
            } else if (path.startsWith("upload/") && shop.uploads.containsKey(path.substring(7))) {
                reply(ex, 200, "image/png", shop.uploads.get(path.substring(7)));
            } else if (path.startsWith("h5/") || path.equals("pay/page")) {
                reply(ex, 200, "text/html; charset=utf-8", page(path, ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("admin/release")) {
                Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
                release(p.get("version"), p.getOrDefault("items", "").split(","));
                json(ex, Shop.M("success", true, "latestVersion", p.get("version")));
            } else if (path.equals("admin/sale")) {
                Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
                onSale(Long.parseLong(p.get("productId")), Boolean.parseBoolean(p.get("onSale")));
                json(ex, Shop.M("success", true, "productId", p.get("productId"), "onSale", p.get("onSale")));
            } else if (path.startsWith("sms/")) {
                // The phone's inbox: the last code the server sent to that number or email (the start's "sms" step).
                String code = lastCode(URLDecoder.decode(path.substring(4), StandardCharsets.UTF_8));
                reply(ex, code == null ? 404 : 200, "text/plain", (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("config/portal.json")) {
                Map<String, Object> hosts = new LinkedHashMap<>();
                for (String g : new String[]{"user", "orders", "homepage", "search", "productdetails", "shoppingcart", "logistic", "basic", "pay"}) {
                    hosts.put(g, shop.host);
                }
                json(ex, Shop.M("moduleHost", hosts));
            } else {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                boolean binary = type != null && type.contains("octet-stream");
                Map<String, String> params = form(ex.getRequestURI().getRawQuery());
                if (!binary) params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                Req r = new Req(path, params, shop);
                if (path.startsWith("pay/")) {
                    json(ex, api.pay(path.substring(4), r));
                } else if (binary && (path.endsWith("uploadImg") || path.endsWith("appUploadImage"))) {
                    String id = shop.newId() + ".png";
                    shop.uploads.put(id, body);
                    json(ex, Api.env(shop.host + "/upload/" + id, "size", body.length));
                } else {
                    json(ex, api.call(path, r));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, Shop.M("success", false, "msg", "server error: " + e));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void json(HttpExchange ex, Object value) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 64x64 PNG of one colour derived from the image name. */
    private byte[] png(String name) {
        return images.computeIfAbsent(name, n -> {
            try {
                int h = n.replaceFirst("\\.png$", "").hashCode();
                Color c = Color.getHSBColor((h & 0xffff) / 65535f, 0.45f + ((h >>> 16) & 0xff) / 1020f, 0.85f);
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A plain page for the web links the data names; the pay page says the payment is not completed. */
    private String page(String path, String query) {
        String title = path.equals("pay/page") ? (paid ? "Payment successful" : "Payment not completed")
                : path.substring(3).replace('-', ' ');
        String text = path.equals("pay/page") ? "Transaction " + (query == null ? "" : query.replaceAll(".*transactionNo=([^&]*).*", "$1"))
                + (paid ? " is paid." : " is waiting for payment.") : "Page " + title + (query == null ? "" : " (" + query + ")");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1><p>" + esc(text) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
