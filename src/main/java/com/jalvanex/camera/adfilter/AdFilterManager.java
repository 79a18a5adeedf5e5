/*
 * Keeps one shared registry of ad rule adapters, keyed by display name and built when the
 * singleton is created. Callers use that key to check an adapter, switch it on or off, or apply it
 * to an AdSet builder. A hidden test dialog lists every adapter with a checkbox and switches each
 * one as it is ticked or cleared. A quick burst of taps counted in onTapCount opens that dialog.
 */
package com.jalvanex.camera.adfilter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.evrotia.commerce.ad.params.AdSet;
import com.jalvanex.camera.ad.AdFilterHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdFilterManager {
    private static AdFilterManager instance;
    /**
     * initFilters, the key lookups and applyFilter hold this lock while they touch the map.
     */
    protected Object lock = new Object();

    /**
     * Keyed by each adapter's display name. LinkedHashMap keeps registration order, which is also
     * the order the test dialog lists them in.
     */
    private Map<String, AdAdapter> filters = new LinkedHashMap<String, AdAdapter>();

    /**
     * Synchronized so that concurrent first calls still create one instance, and so build the
     * adapters only once.
     */
    public static synchronized AdFilterManager getInstance() {
        if (instance == null) {
            instance = new AdFilterManager();
        }
        return instance;
    }

    private AdFilterManager() {
        initFilters();
    }

    /**
     * Adds eight adapters in a fixed order. An adapter whose display name matches an earlier one
     * replaces it under the same key. A second call puts a new instance under each key and
     * registers the map again.
     */
    public void initFilters() {
        synchronized (lock) {
            AdAdapter filter = new CountryFilterP();
            filters.put(filter.getDisplayName(), filter);
            filter = new CountryFilterU();
            filters.put(filter.getDisplayName(), filter);
            filter = new CountryFilterC();
            filters.put(filter.getDisplayName(), filter);

            filter = new UsUserFilter();
            filters.put(filter.getDisplayName(), filter);
            
            filter = new CountryFilterV();
            filters.put(filter.getDisplayName(), filter);
            filter = new CountryFilterT();
            filters.put(filter.getDisplayName(), filter);
            filter = new CountryFilterM();
            filters.put(filter.getDisplayName(), filter);
            
            filter = new CountryFilterI();
            filters.put(filter.getDisplayName(), filter);

            // Runs after every put, so AdFilterHelper is handed the full map.
            AdFilterHelper.registerAdapters(filters);

        }
    }

    /**
     * An unknown key reads as disabled rather than failing.
     */
    public boolean isEnabled(String key) {
        synchronized (lock) {
            AdAdapter adapter = filters.get(key);
            return adapter != null && adapter.isEnabled();
        }
    }

    /**
     * An unknown key is ignored, and disable does the same.
     */
    public void enable(String key) {
        synchronized (lock) {
            AdAdapter adapter = filters.get(key);
            if (adapter != null) {
                adapter.onEnable();
            }
        }
    }

    public void disable(String key) {
        synchronized (lock) {
            AdAdapter adapter = filters.get(key);
            if (adapter != null) {
                adapter.onDisable();
            }
        }
    }

    /**
     * 获取所以广告规则适配器
     */
    public Collection<AdAdapter> getFilters() {
        // Hands back the map's values view, so it iterates in registration order.
        synchronized (lock) {
            return filters.values();
        }
    }

    /**
     * Returns null for a name that was never registered.
     */
    public AdAdapter getFilter(String displayName) {
        synchronized (lock) {
            return filters.get(displayName);
        }
    }

    /**
     * Counts quick taps from 0 to 5. It goes back to 0 after 600 ms without a tap, or when the
     * dialog opens.
     */
    private int tapCount;
    /**
     * Created on the first tap and reused, so removeCallbacks can find and cancel the reset that
     * is still queued.
     */
    private Runnable resetTapRunnable;

    /**
     * Builds names and checked states as parallel arrays in one pass over the adapters, so
     * checkbox position i always refers to names[i].
     */
    private void showTestDialog(Context context) {

        final Collection<AdAdapter> filters = getFilters();
        final String[] names = new String[filters.size()];
        boolean[] selected = new boolean[filters.size()];
        int i = 0;
        for (AdAdapter filter : filters) {
            names[i] = filter.getDisplayName();
            selected[i] = filter.isEnabled();
            i++;
        }
        new AlertDialog.Builder(context).setTitle("Test Mode")
                .setMultiChoiceItems(names, selected, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String key = names[which];
                        // Each tick takes effect at once through enable or disable; the dialog has
                        // no confirm step.
                        if (isChecked) {
                            enable(key);
                        } else {
                            disable(key);
                        }
                    }

                }).show();
    }

    /**
     * Opens the test dialog on the sixth tap in a row, each tap within 600 ms of the one before.
     * Taps one to five raise tapCount from 0 to 5, and the sixth finds it at 5. A pause longer
     * than 600 ms lets the queued runnable set the count back to 0.
     */
    public void onTapCount(final Context context, Handler handler) {
        if (tapCount < 5) {
            tapCount++;
            if (resetTapRunnable == null) {
                resetTapRunnable = new Runnable() {

                    @Override
                    public void run() {
                        tapCount = 0;
                    }
                };
            } else {
                // Cancels the reset queued by the previous tap, so the 600 ms window starts again
                // from this tap.
                handler.removeCallbacks(resetTapRunnable);
            }
            handler.postDelayed(resetTapRunnable, 600);

        } else {
            // Drops the queued reset so it cannot run after the count has been cleared here.
            if (resetTapRunnable != null) {
                handler.removeCallbacks(resetTapRunnable);
            }
            tapCount = 0;
            showTestDialog(context);
        }
    }

    /**
     * 对adset应用过滤规则
     * @param key
     * @param builder
     */
    public void applyFilter(String key, AdSet.Builder builder) {
        // Only AdSetFilter adapters change the builder; other adapters and unknown keys leave it
        // untouched.
        synchronized (lock) {
            AdAdapter adapter = filters.get(key);
            if(adapter != null && adapter instanceof AdSetFilter) {
                ((AdSetFilter)adapter).applyFilter(builder);
            }
        }
    }
}
