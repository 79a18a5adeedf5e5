/*
 * Runs pack downloads on a two-thread pool, one at a time per package name, writing each to a zip
 * under the app's files folder. On the main thread it then unpacks the zip and records it: a
 * filter or pip becomes an online FilterInfo in the local or cloud store, and a sticker pack
 * becomes a folder plus an entry in LocalStickerRegistry. An in-app broadcast announces the
 * result. Per-package state and progress live in two maps that the store screens read. Listeners
 * hear of progress, state changes and failures, always through a snapshot of the list. State
 * callbacks reach them through the main-thread handler, while setProgress calls them on the
 * calling thread.
 */
package com.jalvanex.camera.filterstore.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.extra.bean.StatisticEvent;
import com.jalvanex.camera.extra.util.LocalStickerRegistry;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterCloudStore;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.theme.ZipInstalledNotifyActivity;

import com.jalvanex.camera.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads store packs (filters, pips, stickers) into the app's files, keyed by package name,
 * reports progress to its listeners and registers each finished pack. States: 1 idle (or
 * failed), 2 downloading, 3 done.
 */
public class DownloadManager {
    public static final String ACTION_FILTER_INSTALLED = "com.jalvanex.camera.action.FILTER_INSTALLED";
    public static final String EXTRA_PACKAGE = "extra_package_name";
    public static final String EXTRA_IS_PIP = "extra_is_pip";
    public static final int STATE_IDLE = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DONE = 3;

    private static DownloadManager instance;
    private final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
    /**
     * Packages never started are absent and read as STATE_IDLE with progress 0. Entries are never
     * removed, so a finished pack stays STATE_DONE until it is started again.
     */
    private final HashMap<String, Integer> states = new HashMap<String, Integer>();
    private final HashMap<String, Integer> progresses = new HashMap<String, Integer>();
    /**
     * At most two packs download at once; further ones wait in the pool's queue, already marked as
     * downloading.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Carries progress updates, state callbacks and the install step to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void addListener(DownloadListener listener) {
        // Adding the same listener twice keeps one entry, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** Drops every listener the screen with this tag registered. */
    public synchronized void removeListeners(String tag) {
        // Walking from the end means a removal does not shift the elements still to visit; a null
        // tag removes nothing.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(listeners.get(i).getTag())) {
                listeners.remove(i);
            }
        }
    }

    public synchronized int getState(String packageName) {
        Integer state = states.get(packageName);
        return state == null ? STATE_IDLE : state;
    }

    public synchronized int getProgress(String packageName) {
        Integer progress = progresses.get(packageName);
        return progress == null ? 0 : progress;
    }

    /**
     * Listeners run on the thread that calls this; the download loop reaches it through the
     * handler, so those updates arrive on the main thread.
     */
    public void setProgress(String packageName, int progress) {
        synchronized (this) {
            progresses.put(packageName, progress);
        }
        for (DownloadListener listener : snapshot()) {
            listener.onProgress(packageName, progress);
        }
    }

    /**
     * Callbacks iterate a copy, so a listener that removes itself or another during a call does
     * not disturb the loop.
     */
    private synchronized ArrayList<DownloadListener> snapshot() {
        return new ArrayList<DownloadListener>(listeners);
    }

    /** A filter or pip pack from the store server (entrance of the download in {@code from}). */
    public void startDownload(final FilterContentInfo info, int from) {
        // The server base comes from a system property; when it is unset, the URL starts with the
        // path alone.
        String url = System.getProperty(StoreNetUtil.SERVER_PROPERTY, "") + "/store/download?package=" + info.getPackageName();
        start(info.getPackageName(), url, "filters", new Runnable() {
            @Override
            public void run() {
                // This step runs on the main thread inside the posted completion, after the state
                // is already STATE_DONE with progress 100.
                File file = unpackLookup(packFile("filters", info.getPackageName()));
                if (!file.exists()) {
                    installFailed(info.getPackageName());
                    return;
                }
                // A pip pack goes into the cloud store and a filter into the local one, so each
                // list page sees only its kind.
                FilterInfo filter = new FilterInfo(info.getName(), info.getPackageName(), FilterInfo.TYPE_ONLINE, file.getPath(), 0);
                (info.isCloudFilter() ? FilterCloudStore.getInstance() : FilterLocalStore.getInstance()).add(filter);
                Context context = CameraApp.getApplication();
                // setPackage keeps the broadcast inside the app; EXTRA_IS_PIP tells receivers
                // which store got the pack.
                context.sendBroadcast(new Intent(ACTION_FILTER_INSTALLED).setPackage(context.getPackageName())
                        .putExtra(EXTRA_PACKAGE, info.getPackageName()).putExtra(EXTRA_IS_PIP, info.isCloudFilter()));
            }
        });
    }

    /** A sticker pack from its download address, unpacked where the sticker bars read it. */
    public void startDownload(final PayableSticker sticker, int from) {
        start(sticker.getPackageName(), sticker.getDownloadUrl(), "stickers", new Runnable() {
            @Override
            public void run() {
                // A zip that cannot be unpacked moves the package from done back to idle with
                // progress 0 and an onFailed call.
                if (!unpackStickers(packFile("stickers", sticker.getPackageName()))) {
                    installFailed(sticker.getPackageName());
                    return;
                }
                LocalStickerRegistry.getInstance().add(StatisticEvent.create(sticker.getName(), sticker.getPackageName(),
                        sticker.getIcon(), sticker.isPaid()));
                Context context = CameraApp.getApplication();
                context.sendBroadcast(new Intent(ZipInstalledNotifyActivity.ACTION_ZIP_CHANGED).setPackage(context.getPackageName())
                        .putExtra(ZipInstalledNotifyActivity.EXTRA_PACKAGE, sticker.getPackageName())
                        .putExtra(ZipInstalledNotifyActivity.EXTRA_KIND, 2));
            }
        });
    }

    /** A downloaded filter the user enabled is ready to use. */
    public void onFilterReady(Context context, String packageName) {
        // Unlike the install broadcast, this one carries no EXTRA_IS_PIP, so receivers read their
        // default for it.
        context.sendBroadcast(new Intent(ACTION_FILTER_INSTALLED).setPackage(context.getPackageName())
                .putExtra(EXTRA_PACKAGE, packageName));
    }

    private static File packFile(String folder, String packageName) {
        File dir = new File(CameraApp.getApplication().getFilesDir(), folder);
        // mkdirs creates the folder on first use and does nothing when it already exists.
        dir.mkdirs();
        return new File(dir, packageName + ".zip");
    }

    /** The pack's image (a filter's lookup table, a pip's frame), taken out of the zip beside it (the zip is then dropped). */
    private static File unpackLookup(File zip) {
        // Replacing ".zip" gives the image its pack's name, e.g. filters/com.x.pack.zip yields
        // filters/com.x.pack.png.
        File lookup = new File(zip.getParentFile(), zip.getName().replace(".zip", ".png"));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Only the first .png entry is taken; the loop stops once it is written.
                if (entry.getName().endsWith(".png")) {
                    try (FileOutputStream out = new FileOutputStream(lookup)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // A partly written image is removed, so the caller's exists check sees the failure.
            lookup.delete();
        }
        // The zip is deleted whether or not unpacking worked, so a failed pack has to be
        // downloaded again.
        zip.delete();
        return lookup;
    }

    /** An install that could not unpack its pack: the item is idle again with no progress, and the listeners hear of it. */
    private void installFailed(String packageName) {
        // Going back to idle lets start accept the package again.
        setState(packageName, STATE_IDLE);
        setProgress(packageName, 0);
        for (DownloadListener listener : snapshot()) {
            listener.onFailed(packageName);
        }
    }

    /** The pack's images, taken out of the zip into the folder of its name beside it (the zip is then dropped); false if the zip is damaged. */
    private static boolean unpackStickers(File zip) {
        String name = zip.getName();
        // Dropping the last four characters strips ".zip": stickers/pkg.zip unpacks into
        // stickers/pkg.
        boolean ok = ZipUtils.unzipFile(zip.getPath(), new File(zip.getParentFile(), name.substring(0, name.length() - 4)).getPath(), null);
        zip.delete();
        return ok;
    }

    private void setState(final String packageName, int state) {
        synchronized (this) {
            // The map changes at once, so getState is current for the caller, while listeners hear
            // of it only when the posted callback runs.
            states.put(packageName, state);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : snapshot()) {
                    listener.onStateChanged(packageName);
                }
            }
        });
    }

    private void start(final String packageName, final String url, final String folder, final Runnable installed) {
        // A second request while the package is downloading is ignored; a done or idle package is
        // downloaded again.
        if (getState(packageName) == STATE_DOWNLOADING) {
            return;
        }
        setState(packageName, STATE_DOWNLOADING);
        setProgress(packageName, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    // This is -1 when the server sends no length; then no progress is posted
                    // before completion.
                    int length = connection.getContentLength();
                    try (InputStream in = connection.getInputStream();
                         FileOutputStream out = new FileOutputStream(packFile(folder, packageName))) {
                        byte[] buffer = new byte[8192];
                        int read;
                        long total = 0;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            total += read;
                            if (length > 0) {
                                // Scaling to 99 keeps 100 for the completion step; e.g. 500 of
                                // 1000 bytes gives 500*99/1000 = 49. The long product keeps large
                                // sizes from overflowing int.
                                final int progress = (int) (total * 99 / length);
                                // One post per buffer read, each running setProgress on the main
                                // thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setProgress(packageName, progress);
                                    }
                                });
                            }
                        }
                    }
                    // Reached only when the whole body was read and the file closed; an HTTP error
                    // status makes getInputStream throw, so it counts as a failure.
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final boolean success = ok;
                // The outcome is handled on the main thread, after every progress post queued
                // before it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // Success marks the package done with 100 before the install step
                            // runs, and that step may reset it to idle.
                            setState(packageName, STATE_DONE);
                            setProgress(packageName, 100);
                            installed.run();
                        } else {
                            // Progress keeps its last value here; only installFailed resets it to
                            // 0.
                            setState(packageName, STATE_IDLE);
                            for (DownloadListener listener : snapshot()) {
                                listener.onFailed(packageName);
                            }
                        }
                    }
                });
            }
        });
    }
}
