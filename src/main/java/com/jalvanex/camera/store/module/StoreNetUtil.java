/*
 * Fetches store data from an HTTP server and turns its JSON into store beans. Each public load
 * wraps a Job that runs on one background thread, then posts the result to the main thread, where
 * a Done turns it into a callback answer: code 1 with a result, code 0 with none. Any exception
 * inside a job, including a missing server address or a non-200 status, becomes a null result and
 * so a code 0 answer. After the first successful load the top categories are cached in the
 * singleton until refresh clears them; every other load goes to the server each time.
 */
package com.jalvanex.camera.store.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.util.DataCallback;
import com.jalvanex.camera.extra.util.DataCallback2;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.store.bean.StoreItem;
import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.store.pip.PipStoreItem;
import com.jalvanex.camera.store.theme.StoreThemeItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the store server. Its address is the system property {@link #SERVER_PROPERTY}; with
 * none set no request is made and every answer is a failure (code 0). Answers come on the main
 * thread. Item kinds in the JSON: 1 theme, 2 sticker, 3 filter, 4 pip.
 */
public class StoreNetUtil {
    public static final String SERVER_PROPERTY = "camera.server";
    /**
     * Created lazily under the class lock by getInstance, so all callers share one executor, one
     * handler and one category cache.
     */
    private static StoreNetUtil instance;

    /**
     * A single thread runs requests one at a time in submission order, and purchase reports queue
     * on it too.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every Done runs on the UI thread whichever thread started the
     * load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until a category load succeeds and again after refresh; it is assigned only from Done
     * on the main thread.
     */
    private ArrayList<StoreCategory> categories;

    public static synchronized StoreNetUtil getInstance() {
        if (instance == null) {
            instance = new StoreNetUtil();
        }
        return instance;
    }

    public void initialize() {
    }

    /** Forgets the cached categories, so the next load asks the server again. */
    public void refresh() {
        categories = null;
    }

    /**
     * A unit of background work; anything it throws is caught by async and reported as a null
     * result.
     */
    private interface Job<T> {
        T run() throws Exception;
    }

    /**
     * Runs the job on the worker thread, then hands its result to done on the main thread, passing
     * null on any exception. A job that returns null on purpose therefore looks the same to its
     * Done as a failure.
     */
    private <T> void async(final Job<T> job, final Done<T> done) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = job.run();
                } catch (Exception e) {
                    result = null;
                }
                final T answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done.done(answer);
                    }
                });
            }
        });
    }

    private interface Done<T> {
        void done(T result);
    }

    /**
     * Sends a GET, or a POST when body is non-null, to the configured base address plus path and
     * returns the whole response as UTF-8 text. It blocks, and in this class it is called only
     * from the worker thread. It throws when no base is set or the status is not 200.
     */
    public static String request(String path, String body) throws Exception {
        String base = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as unset, so no connection is opened.
        if (base == null || base.isEmpty()) {
            throw new IllegalStateException("no store server set");
        }
        // The path is joined directly onto the base with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Connecting and reading get ten seconds each; a timeout throws, and the load reports a
        // failure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                // setDoOutput must come before getOutputStream, and the body is written before the
                // response code is asked for.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 counts as a failure, including other 2xx codes.
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4 KB chunks until the stream reports its end.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Releases the connection whether the exchange succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * A missing array stays null rather than turning into an empty one, so callers can tell an
     * absent list from an empty list.
     */
    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /**
     * Builds the ExtraItem subclass chosen by kind, fills its kind-specific fields, then fills the
     * fields common to every kind. Kind 1 gives a theme, kind 2 a sticker and kind 4 a pip item.
     * Every other value, including a missing kind read as 0, gives a plain filter item. An
     * optional text field read with a null default stays null when missing; the others become
     * empty text.
     */
    public static ExtraItem parseItem(JSONObject json) {
        ExtraItem item;
        int kind = json.optInt("kind");
        if (kind == 1) {
            StoreThemeItem theme = new StoreThemeItem();
            theme.setPreviewUrls(json.optString("previewUrls", null));
            item = theme;
        } else if (kind == 2) {
            PayableSticker sticker = new PayableSticker();
            sticker.setAuthor(json.optString("author"));
            sticker.setImageUrls(strings(json.optJSONArray("imageUrls")));
            sticker.setPreviewImages(strings(json.optJSONArray("previewImages")));
            sticker.setStickers(strings(json.optJSONArray("stickers")));
            sticker.setIcon(json.optString("icon", null));
            // A sticker without productType gets 1.
            sticker.setProductType(json.optInt("productType", 1));
            item = sticker;
        } else {
            StoreFilterItem filter = kind == 4 ? new PipStoreItem() : new StoreFilterItem();
            filter.setPreviewUrls(json.optString("previewUrls", null));
            // Falls back to the numeric value of id. For example, {"id":"42"} with no contentId
            // gives 42, because optInt turns numeric strings into numbers.
            filter.setContentId(json.optInt("contentId", json.optInt("id")));
            filter.setUnlockType(json.optInt("unlockType"));
            filter.setProductId(json.optString("productId", null));
            filter.setBackgroundColor(json.optString("backgroundColor", null));
            filter.setCountText(json.optString("countText", null));
            item = filter;
        }
        // Here id is read as text, while contentId above reads the same field as a number.
        item.setId(json.optString("id"));
        item.setIndex(json.optInt("index"));
        item.setName(json.optString("name"));
        item.setPackageName(json.optString("packageName"));
        item.setResourceUrl(json.optString("resourceUrl", null));
        item.setDownloadUrl(json.optString("downloadUrl", null));
        item.setCommodityId(json.optString("commodityId", null));
        // remark defaults to empty text rather than null.
        item.setRemark(json.optString("remark", ""));
        item.setPayType(json.optInt("payType"));
        item.setDownloadMode(json.optInt("downloadMode"));
        item.setNewFlag(json.optInt("newFlag"));
        return item;
    }

    /**
     * Parses a body of the form {"categories":[...]}. A missing categories array or a malformed
     * entry throws and fails the whole load, while a missing tabs or items array just leaves that
     * list empty.
     */
    static ArrayList<StoreCategory> parseCategories(String body) throws Exception {
        JSONArray array = new JSONObject(body).getJSONArray("categories");
        ArrayList<StoreCategory> result = new ArrayList<StoreCategory>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // layoutType and pageCount default to 1 when absent; the ids and the type default to
            // 0.
            StoreCategory category = new StoreCategory(json.optInt("id"), json.optInt("categoryId"),
                    json.optInt("categoryType"), json.optInt("layoutType", 1), json.optInt("pageCount", 1));
            JSONArray tabs = json.optJSONArray("tabs");
            // The null check sits in the loop condition, so a category without tabs skips the
            // loop.
            for (int t = 0; tabs != null && t < tabs.length(); t++) {
                JSONObject tab = tabs.getJSONObject(t);
                // A tab without moduleKey gets a module whose key is null.
                category.getTabs().add(new StoreTab(tab.optInt("id"), tab.optString("title"),
                        new StoreModule(tab.optString("moduleKey", null))));
            }
            JSONArray items = json.optJSONArray("items");
            for (int k = 0; items != null && k < items.length(); k++) {
                JSONObject entry = items.getJSONObject(k);
                // Each entry must wrap its item under "item"; if that object is missing the parse
                // throws and the whole load fails.
                category.getItems().add(new StoreModuleItem(parseItem(entry.getJSONObject("item")),
                        entry.optString("bannerUrl", null)));
            }
            result.add(category);
        }
        return result;
    }

    /** The store's top categories (the first one names the page categories). */
    public void loadCategories(final DataCallback2<ArrayList<StoreCategory>> callback, Activity activity) {
        async(new Job<ArrayList<StoreCategory>>() {
            @Override
            public ArrayList<StoreCategory> run() throws Exception {
                // A cached answer still goes through the worker thread, so it is also delivered
                // later on the main thread and never during the call.
                return categories != null ? categories : parseCategories(request("/store/categories", null));
            }
        }, new Done<ArrayList<StoreCategory>>() {
            @Override
            public void done(ArrayList<StoreCategory> result) {
                // A failed load leaves any earlier cache in place.
                if (result != null) {
                    categories = result;
                }
                // Reports category id 0, page 1 and the number of categories as the total, with
                // the last flag always true. For example, three parsed categories give code 1 and
                // total 3.
                callback.onDataLoaded(result == null ? 0 : 1, result, 0, 1, result == null ? 0 : result.size(), true);
            }
        });
    }

    /** One page of a category: the category itself and, on the first page, its sub-categories. */
    public void requestData(final DataCallback2<ArrayList<StoreCategory>> callback, Activity activity,
                            final int categoryId, final int page, int flag, final boolean refresh) {
        async(new Job<ArrayList<StoreCategory>>() {
            @Override
            public ArrayList<StoreCategory> run() throws Exception {
                // Every call goes to the network; this load has no cache.
                return parseCategories(request("/store/category?id=" + categoryId + "&page=" + page, null));
            }
        }, new Done<ArrayList<StoreCategory>>() {
            @Override
            public void done(ArrayList<StoreCategory> result) {
                // Passes back the caller's categoryId, page and refresh unchanged, so the page can
                // match the answer to its request; the total is the number of categories parsed.
                callback.onDataLoaded(result == null ? 0 : 1, result, categoryId, page,
                        result == null ? 0 : result.size(), refresh);
            }
        });
    }

    /** One page of a module's list (a section's "more"); the answer names the module's category. */
    public void requestModule(final DataCallback2<ArrayList<StoreCategory>> callback, final String url, final int page,
                              final boolean refresh) {
        async(new Job<ArrayList<StoreCategory>>() {
            @Override
            public ArrayList<StoreCategory> run() throws Exception {
                // url must already carry a query string, such as /store/module?key=..., because
                // the page is appended with &.
                return parseCategories(request(url + "&page=" + page, null));
            }
        }, new Done<ArrayList<StoreCategory>>() {
            @Override
            public void done(ArrayList<StoreCategory> result) {
                // An empty list also counts as a failure, because the first category supplies the
                // id that is reported back. For example, two parsed categories whose first id is 7
                // give code 1, id 7 and total 2.
                boolean ok = result != null && !result.isEmpty();
                callback.onDataLoaded(ok ? 1 : 0, result, ok ? result.get(0).getId() : 0, page,
                        ok ? result.size() : 0, refresh);
            }
        });
    }

    public void requestStickerDetail(Activity activity, final int mapId, final DataCallback<PayableSticker> callback) {
        async(new Job<PayableSticker>() {
            @Override
            public PayableSticker run() throws Exception {
                // The detail body is a single item object, not a categories list.
                ExtraItem item = parseItem(new JSONObject(request("/store/detail?id=" + mapId, null)));
                // Any kind other than 2 yields null, which the callback receives as code 0.
                return item instanceof PayableSticker ? (PayableSticker) item : null;
            }
        }, new Done<PayableSticker>() {
            @Override
            public void done(PayableSticker result) {
                callback.onResult(result == null ? 0 : 1, result);
            }
        });
    }

    /**
     * Holds the callback only through a weak reference, so a screen that has since gone away is
     * not kept alive and receives no answer.
     */
    public void requestRecommendList(final WeakReference<DataCallback<List<StoreItem>>> callback) {
        async(new Job<List<StoreItem>>() {
            @Override
            public List<StoreItem> run() throws Exception {
                // A body without an items array throws, and the callback gets code 0 with null.
                JSONArray array = new JSONObject(request("/store/recommend", null)).getJSONArray("items");
                List<StoreItem> result = new ArrayList<StoreItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    result.add(new StoreItem(json.optInt("mapId"), json.optString("packageName"),
                            json.optString("title"), json.optString("description"), json.optString("imageUrl")));
                }
                return result;
            }
        }, new Done<List<StoreItem>>() {
            @Override
            public void done(List<StoreItem> result) {
                // The reference is checked on the main thread just before delivery; if its target
                // has been collected, the result is dropped.
                DataCallback<List<StoreItem>> target = callback.get();
                if (target != null) {
                    target.onResult(result == null ? 0 : 1, result);
                }
            }
        });
    }

    /** Reports a store purchase to the server (the user and the store's purchase data). */
    public void uploadPurchase(final String userId, final String purchaseData, Activity activity) {
        // Fire-and-forget: the report shares the single worker thread with the loads, so it waits
        // behind any queued request, and neither a result nor an error is reported to anyone.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values are URL-encoded into a form-style body, and passing a non-null
                    // body makes request send a POST.
                    request("/store/purchase", "user=" + URLEncoder.encode(userId, "UTF-8")
                            + "&data=" + URLEncoder.encode(purchaseData, "UTF-8"));
                } catch (Exception ignored) {
                    // the report is retried by the next purchase
                }
            }
        });
    }
}
