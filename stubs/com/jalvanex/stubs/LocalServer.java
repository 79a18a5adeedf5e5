// Stand-in for the maker's web servers: one small HTTP server (JDK com.sun.net.httpserver) on a loopback port.
// start() runs it once and sets ServerSetting.PROPERTY so the app's requests come here. It serves
//  - POST /api/v3/verify_codes: checks the request signature (access_key + header "Signature"), decrypts the
//    receiver and issues a six-digit code for it; with a code, checks it against the one issued;
//  - POST /integralshop/...: the points shop; reads the phead JSON and the paging the form carries and
//    answers for that client, with the coin price of each commodity id the form's "ids" asks for;
//  - GET /store/categories, /store/category?id=&page=, /store/detail?id=, /store/recommend, /store/recommend/app
//    (the app the store recommends, a market link) and POST /store/purchase:
//    the filter and sticker store (StoreNetUtil), computed from the catalogue in data/store.json (a store page's
//    category id is the root id plus the page key; a section's items are paged by the catalogue's page size;
//    /store/image/ID.png is a solid preview of the item's colour; /store/download?package= is the item's pack, a zip
//    holding a lookup table for a filter, an icon for a sticker, or a frame of the item's colour for a pip;
//    /store/module?key=&page= is a section's items, the key being the section's id);
//  - POST /community/publish?id=&user= (body: the picture, Base64) adds a post to the topic, newest first,
//    kept while the server runs;
//  - GET /community/topic?id=&page=, /community/winners?id=, /community/forbidden?user= and
//    /community/image/NAME.png: the community topics, computed from data/community.json (a topic's posts
//    paged by its page size, the winners by their post ids, a user forbidden if listed; an image is a solid
//    picture of the colour and size the data gives it);
//  - GET /vip/activate?code=&account= and /vip/owned?accounts=a,b: the VIP check; a code activates the account
//    once if it was issued (only a test issues one, issueActivationCode), and an account owns the VIP once
//    activated. Nothing is issued or owned otherwise;
//  - POST /lottery/prize (viplevel, count = prizes won today): the lottery's prize from data/lottery.json: the
//    prize of the count-th spin of the day (a VIP gets the ad prize for the VIP offer), the filters starting at
//    the count-th, a fresh gift card number, and the minutes to wait (until midnight after the day's last spin);
//  - GET /sale: the VIP sale switch, as data/sale.json holds it now ({"sale": true|false}).
package com.jalvanex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortetix.api.ApiConfig;
import com.tortetix.crypto.util.StringCipher;
import com.tortetix.http.security.Signature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalServer {
    private static HttpServer sServer;
    private static final Map<String, String> sCodes = new ConcurrentHashMap<String, String>();
    /** The store catalogue, read from the project's stubs/ folder (the working directory of the tests and the start). */
    private static final File STORE_DATA = new File("stubs/com/jalvanex/stubs/data/store.json");
    /** The lottery's prize plan: daily spins, waits, the prize of each spin of the day and the prize filters. */
    private static final File LOTTERY_DATA = new File("stubs/com/jalvanex/stubs/data/lottery.json");
    /** The VIP sale switch. */
    private static final File SALE_DATA = new File("stubs/com/jalvanex/stubs/data/sale.json");
    /** The purchases reported to the store (user and purchase data). */
    private static final List<String[]> sStorePurchases = Collections.synchronizedList(new ArrayList<String[]>());
    /** Coin prices of the points-shop commodities: the VIP plans 9 (monthly), 10 (season), 11 (yearly). */
    private static final Map<String, Integer> COIN_PRICES = new HashMap<String, Integer>();

    static {
        COIN_PRICES.put("9", 3000);
        COIN_PRICES.put("10", 8000);
        COIN_PRICES.put("11", 25000);
    }

    private LocalServer() {
    }

    /** Starts the server once per class loader and points the app at it; returns its base address. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/api/v3/verify_codes", ex -> handle(ex, LocalServer::verifyCode));
            sServer.createContext("/integralshop/", ex -> handle(ex, LocalServer::integralShop));
            sServer.createContext("/store/", ex -> handle(ex, LocalServer::store));
            sServer.createContext("/lottery/", ex -> handle(ex, LocalServer::lottery));
            sServer.createContext("/community/", ex -> handle(ex, LocalServer::community));
            sServer.createContext("/vip/", ex -> handle(ex, LocalServer::vip));
            sServer.createContext("/sale", ex -> handle(ex, (e, body) -> new Object[]{200,
                    new JSONObject().put("sale", new JSONObject(new String(Files.readAllBytes(SALE_DATA.toPath()),
                            StandardCharsets.UTF_8)).optBoolean("sale"))}));
            sServer.start();
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(ServerSetting.PROPERTY, base);
        return base;
    }

    private interface Handler {
        Object[] answer(HttpExchange ex, String body) throws Exception;
    }

    private static void handle(HttpExchange ex, Handler handler) throws IOException {
        Object[] answer;
        try {
            answer = handler.answer(ex, read(ex.getRequestBody()));
        } catch (Exception e) {
            answer = error(400, "bad_request", String.valueOf(e.getMessage()));
        }
        boolean image = answer[1] instanceof byte[];
        byte[] out = image ? (byte[]) answer[1] : answer[1].toString().getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", image ? "image/png" : "application/json");
        ex.sendResponseHeaders((Integer) answer[0], out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Object[] verifyCode(HttpExchange ex, String body) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = form(query);
        if (!ApiConfig.getAccessKey().equals(params.get("access_key"))) {
            return error(401, "unknown_access_key", "access key not known");
        }
        String expected = Signature.sign(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                ApiConfig.getSecretKey(), query, body);
        if (!expected.equals(ex.getRequestHeaders().getFirst("Signature"))) {
            return error(401, "invalid_signature", "signature does not match");
        }
        JSONObject content = new JSONObject(body);
        String receiver = StringCipher.decrypt(content.getString("receiver"), ApiConfig.getCipherKey());
        if (!content.has("code")) {
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            sCodes.put(receiver, code);
            return new Object[]{201, new JSONObject().put("verify_code", code)};
        }
        String code = StringCipher.decrypt(content.getString("code"), ApiConfig.getCipherKey());
        if (!code.equals(sCodes.get(receiver))) {
            return error(422, "wrong_code", "the code does not match the one sent to " + receiver);
        }
        sCodes.remove(receiver);
        return new Object[]{200, new JSONObject().put("verify_code", code)};
    }

    private static Object[] integralShop(HttpExchange ex, String body) throws Exception {
        Map<String, String> params = form(body);
        JSONObject head = new JSONObject(params.get("phead"));
        JSONObject data = params.containsKey("data") ? new JSONObject(params.get("data")) : new JSONObject();
        JSONObject answer = new JSONObject()
                .put("result", new JSONObject().put("status", 1))
                .put("path", ex.getRequestURI().getPath())
                .put("goid", head.optString("goid"))
                .put("cid", head.optString("cid"))
                .put("country", head.optString("country"))
                .put("pageIndex", data.optInt("pageIndex"))
                .put("pageSize", data.optInt("pageSize"));
        if (data.has("ids")) {
            JSONObject prices = new JSONObject();
            for (String id : data.getString("ids").split(",")) {
                if (COIN_PRICES.containsKey(id)) prices.put(id, COIN_PRICES.get(id));
            }
            answer.put("prices", prices);
        }
        return new Object[]{200, answer};
    }

    /** Activation codes issued and not yet used, and the accounts activated. */
    private static final Set<String> sActivationCodes = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> sVipAccounts = Collections.synchronizedSet(new HashSet<String>());

    /** For tests only: issues an activation code. */
    public static void issueActivationCode(String code) {
        sActivationCodes.add(code);
    }

    private static Object[] vip(HttpExchange ex, String body) throws Exception {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        boolean vip = false;
        if (ex.getRequestURI().getPath().equals("/vip/activate")) {
            String account = query.getOrDefault("account", "");
            vip = sVipAccounts.contains(account)
                    || (!account.isEmpty() && sActivationCodes.remove(query.getOrDefault("code", "")) && sVipAccounts.add(account));
        } else {
            for (String account : query.getOrDefault("accounts", "").split(",")) {
                vip |= sVipAccounts.contains(account);
            }
        }
        return new Object[]{200, new JSONObject().put("vip", vip)};
    }

    private static Object[] store(HttpExchange ex, String body) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        // Image addresses in the catalogue name this server as ${server}.
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(STORE_DATA.toPath()), StandardCharsets.UTF_8)
                .replace("${server}", base));
        int root = data.getInt("rootId");
        JSONObject pages = data.getJSONObject("pages");
        if (path.equals("/store/categories")) {
            JSONObject category = new JSONObject().put("id", root).put("categoryId", root).put("layoutType", 1);
            return new Object[]{200, new JSONObject().put("categories", new JSONArray().put(category))};
        }
        if (path.equals("/store/purchase")) {
            Map<String, String> params = form(body);
            if (!params.containsKey("user") || !params.containsKey("data")) {
                return error(400, "bad_request", "user and data are needed");
            }
            sStorePurchases.add(new String[]{params.get("user"), params.get("data")});
            return new Object[]{200, new JSONObject().put("result", 1).put("count", sStorePurchases.size())};
        }
        // Every section of every page, and every item, by id.
        Map<Integer, JSONObject> sections = new HashMap<Integer, JSONObject>();
        Map<String, JSONObject> items = new HashMap<String, JSONObject>();
        for (Iterator<String> keys = pages.keys(); keys.hasNext(); ) {
            JSONArray list = pages.getJSONArray(keys.next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject section = list.getJSONObject(i);
                sections.put(section.getInt("id"), section);
                JSONArray sectionItems = section.getJSONArray("items");
                for (int k = 0; k < sectionItems.length(); k++) {
                    items.put(sectionItems.getJSONObject(k).getString("id"), sectionItems.getJSONObject(k));
                }
            }
        }
        if (path.startsWith("/store/image/")) {
            // An item's preview: a solid image of the item's colour.
            JSONObject item = items.get(path.substring("/store/image/".length()).replace(".png", ""));
            if (item == null) {
                return error(404, "not_found", path);
            }
            BufferedImage preview = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = preview.createGraphics();
            g.setColor(Color.decode(item.optString("backgroundColor", "#9E9E9E")));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(preview, "png", png);
            return new Object[]{200, png.toByteArray()};
        }
        if (path.equals("/store/download")) {
            // A pack: for a filter a zip holding its lookup table (identity, tinted a quarter towards
            // the item's colour), for a sticker a zip holding its icon, for a pip its frame (a solid
            // image of the item's colour).
            JSONObject item = null;
            for (JSONObject candidate : items.values()) {
                if (candidate.getString("packageName").equals(query.get("package"))) {
                    item = candidate;
                }
            }
            if (item == null) {
                return error(404, "not_found", "no pack " + query.get("package"));
            }
            boolean sticker = item.optInt("kind") == 2;
            boolean solid = sticker || item.optInt("kind") == 4;
            Color tint = Color.decode(item.optString("backgroundColor", "#9E9E9E"));
            BufferedImage image = new BufferedImage(solid ? 64 : 512, solid ? 64 : 512, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int r = (x % 64) * 255 / 63, g = (y % 64) * 255 / 63, b = ((y / 64) * 8 + x / 64) * 255 / 63;
                    image.setRGB(x, y, solid ? tint.getRGB() : new Color((r * 3 + tint.getRed()) / 4,
                            (g * 3 + tint.getGreen()) / 4, (b * 3 + tint.getBlue()) / 4).getRGB());
                }
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(zip);
            out.putNextEntry(new ZipEntry(sticker ? "icon.png" : solid ? "frame.png" : "lookup.png"));
            ImageIO.write(image, "png", out);
            out.closeEntry();
            out.close();
            return new Object[]{200, zip.toByteArray()};
        }
        if (path.equals("/store/detail")) {
            JSONObject item = items.get(query.get("id"));
            return item == null ? error(404, "not_found", "no item " + query.get("id")) : new Object[]{200, item};
        }
        if (path.equals("/store/recommend/app")) {
            return new Object[]{200, new JSONObject().put("url", data.optString("recommendApp"))};
        }
        if (path.equals("/store/recommend")) {
            JSONArray answer = new JSONArray();
            for (JSONObject item : items.values()) {
                if (item.optInt("kind") == 2) {
                    answer.put(new JSONObject().put("mapId", item.getInt("id")).put("packageName", item.getString("packageName"))
                            .put("title", item.getString("name")).put("description", item.optString("author"))
                            .put("imageUrl", item.optString("icon")));
                }
            }
            return new Object[]{200, new JSONObject().put("items", answer)};
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int pageSize = data.getInt("pageSize");
        JSONArray categories = new JSONArray();
        if (path.equals("/store/module")) {
            // A section's full list ("more"): the module key is the section's id.
            JSONObject section = sections.get(Integer.parseInt(query.get("key")));
            return section == null ? error(404, "not_found", "no module " + query.get("key"))
                    : new Object[]{200, new JSONObject().put("categories", categories.put(sectionPage(section, page, pageSize)))};
        }
        if (!path.equals("/store/category")) {
            return error(404, "not_found", path);
        }
        int id = Integer.parseInt(query.get("id"));
        if (pages.has(String.valueOf(id - root))) {
            // A store page: itself, with one tab per section, then each section's first page of items.
            JSONArray list = pages.getJSONArray(String.valueOf(id - root));
            JSONArray tabs = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject section = list.getJSONObject(i);
                tabs.put(new JSONObject().put("id", section.getInt("id")).put("title", section.getString("title"))
                        .put("moduleKey", String.valueOf(section.getInt("id"))));
            }
            categories.put(new JSONObject().put("id", id).put("categoryId", id).put("layoutType", 1).put("pageCount", 1)
                    .put("tabs", tabs));
            for (int i = 0; i < list.length(); i++) {
                categories.put(sectionPage(list.getJSONObject(i), 1, pageSize));
            }
        } else if (sections.containsKey(id)) {
            categories.put(sectionPage(sections.get(id), page, pageSize));
        } else {
            return error(404, "not_found", "no category " + id);
        }
        return new Object[]{200, new JSONObject().put("categories", categories)};
    }

    /** The community topics, posts and their images, read from the project's stubs/ folder. */
    private static final File COMMUNITY_DATA = new File("stubs/com/jalvanex/stubs/data/community.json");

    /** Published pictures by image name, and the published posts by topic id (newest first). */
    private static final Map<String, byte[]> PUBLISHED_IMAGES = new ConcurrentHashMap<String, byte[]>();
    private static final Map<String, List<JSONObject>> PUBLISHED_POSTS = new ConcurrentHashMap<String, List<JSONObject>>();

    private static Object[] community(HttpExchange ex, String body) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(COMMUNITY_DATA.toPath()), StandardCharsets.UTF_8));
        JSONObject images = data.getJSONObject("images");
        if (path.startsWith("/community/image/")
                && PUBLISHED_IMAGES.containsKey(path.substring("/community/image/".length()).replace(".png", ""))) {
            return new Object[]{200, PUBLISHED_IMAGES.get(path.substring("/community/image/".length()).replace(".png", ""))};
        }
        if (path.startsWith("/community/image/")) {
            JSONObject image = images.optJSONObject(path.substring("/community/image/".length()).replace(".png", ""));
            if (image == null) {
                return error(404, "not_found", path);
            }
            BufferedImage picture = new BufferedImage(image.getInt("width"), image.getInt("height"), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(Color.decode(image.getString("color")));
            g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            return new Object[]{200, png.toByteArray()};
        }
        if (path.equals("/community/forbidden")) {
            String user = query.getOrDefault("user", "");
            JSONArray forbidden = data.getJSONArray("forbiddenUsers");
            boolean listed = false;
            for (int i = 0; i < forbidden.length(); i++) {
                listed |= forbidden.getString(i).equals(user);
            }
            return new Object[]{200, new JSONObject().put("user", user).put("forbidden", listed)};
        }
        JSONObject topic = null;
        JSONArray topics = data.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            if (String.valueOf(topics.getJSONObject(i).getInt("id")).equals(query.get("id"))) {
                topic = topics.getJSONObject(i);
            }
        }
        if (topic == null) {
            return error(404, "not_found", "no topic " + query.get("id"));
        }
        List<JSONObject> published = PUBLISHED_POSTS.computeIfAbsent(query.get("id"),
                k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
        if (path.equals("/community/publish")) {
            byte[] picture = java.util.Base64.getMimeDecoder().decode(body);
            if (picture.length == 0 || query.getOrDefault("user", "").isEmpty()) {
                return error(400, "bad_request", "a picture and a user are needed");
            }
            String id = topic.getInt("id") + "-p" + (published.size() + 1);
            PUBLISHED_IMAGES.put("post-" + id, picture);
            JSONObject post = new JSONObject().put("id", id).put("type", 1).put("image", "post-" + id)
                    .put("userName", query.get("user")).put("description", "").put("likes", 0);
            published.add(0, post);
            return new Object[]{200, communityPost(post, topic, base)};
        }
        JSONArray posts = new JSONArray(published);
        JSONArray filed = topic.getJSONArray("posts");
        for (int i = 0; i < filed.length(); i++) {
            posts.put(filed.getJSONObject(i));
        }
        if (path.equals("/community/winners")) {
            JSONArray winners = new JSONArray();
            JSONArray ids = topic.getJSONArray("winners");
            for (int i = 0; i < posts.length(); i++) {
                for (int k = 0; k < ids.length(); k++) {
                    if (posts.getJSONObject(i).getString("id").equals(ids.getString(k))) {
                        winners.put(communityPost(posts.getJSONObject(i), topic, base));
                    }
                }
            }
            return new Object[]{200, new JSONObject().put("currentPage", 1).put("totalPages", 1).put("items", winners)};
        }
        if (!path.equals("/community/topic")) {
            return error(404, "not_found", path);
        }
        int pageSize = data.getInt("pageSize");
        int totalPages = Math.max(1, (posts.length() + pageSize - 1) / pageSize);
        int page = Math.max(1, Math.min(totalPages, Integer.parseInt(query.getOrDefault("page", "1"))));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(posts.length(), page * pageSize); i++) {
            items.put(communityPost(posts.getJSONObject(i), topic, base));
        }
        JSONObject info = new JSONObject(topic.toString());
        info.remove("posts");
        info.remove("winners");
        info.put("coverUrl", base + "/community/image/" + topic.getString("cover") + ".png");
        info.put("imageUrl", base + "/community/image/" + topic.getString("image") + ".png");
        return new Object[]{200, new JSONObject().put("topic", info).put("currentPage", page)
                .put("totalPages", totalPages).put("items", items)};
    }

    /** A post as the app reads it: its image address on this server and its topic. */
    private static JSONObject communityPost(JSONObject post, JSONObject topic, String base) throws Exception {
        JSONObject item = new JSONObject(post.toString());
        item.put("url", base + "/community/image/" + post.getString("image") + ".png");
        item.put("topicId", topic.getInt("id"));
        return item;
    }

    /** One page of a section's items, as a grid category. */
    private static JSONObject sectionPage(JSONObject section, int page, int pageSize) throws Exception {
        JSONArray all = section.getJSONArray("items");
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.length(), page * pageSize); i++) {
            items.put(new JSONObject().put("item", all.getJSONObject(i)));
        }
        return new JSONObject().put("id", section.getInt("id")).put("categoryId", section.getInt("id"))
                .put("categoryType", section.optInt("categoryType")).put("layoutType", 2)
                .put("pageCount", (all.length() + pageSize - 1) / pageSize).put("items", items);
    }

    private static Object[] lottery(HttpExchange ex, String body) throws Exception {
        if (!ex.getRequestURI().getPath().equals("/lottery/prize")) {
            return error(404, "not_found", ex.getRequestURI().getPath());
        }
        Map<String, String> params = form(body);
        int count = Integer.parseInt(params.get("count"));
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(LOTTERY_DATA.toPath()), StandardCharsets.UTF_8)
                .replace("${server}", base));
        JSONArray prizes = data.getJSONArray("prizes");
        int prize = prizes.getInt(count % prizes.length());
        if (prize == 3 && "1".equals(params.get("viplevel"))) {
            prize = 4;
        }
        JSONArray intervals = data.getJSONArray("intervals");
        int interval = intervals.getInt(Math.min(count, intervals.length() - 1));
        if (count + 1 >= data.getInt("dailySpins")) {
            LocalDateTime now = LocalDateTime.now();
            interval = (int) Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMinutes() + 1;
        }
        JSONObject answer = new JSONObject().put("prizetype", prize).put("lottryinterval", interval);
        if (prize == 1) {
            JSONArray all = data.getJSONArray("filters");
            JSONArray filters = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                filters.put(all.getJSONObject((count + i) % all.length()));
            }
            answer.put("filter", filters);
        } else if (prize == 2) {
            StringBuilder number = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 16; i++) {
                number.append(i > 0 && i % 4 == 0 ? "-" : "").append(random.nextInt(10));
            }
            answer.put("prizenumber", number.toString());
        }
        return new Object[]{200, answer};
    }

    private static Object[] error(int status, String error, String message) {
        try {
            return new Object[]{status, new JSONObject().put("status", status).put("error", error).put("message", message)};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
