/*
 * Drives the filter store end to end under Robolectric against LocalServer, through static helpers
 * that other test classes also call: openStore starts the store as the camera's button does and
 * waits for a named item, while await and findText poll the main looper and search the view tree.
 * Tests chain screens by hand, taking each started intent from one activity's shadow, building the
 * next activity from it and passing results back with receiveResult or onActivityResult. Several
 * stores are singletons, so tests clear their static instance fields by reflection where a fresh
 * state is needed.
 */
package com.jalvanex.camera.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.activity.FilterDetailsActivity;
import com.jalvanex.camera.filterstore.activity.MyFilterActivity;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterCloudStore;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.filterstore.download.DownloadManager;
import com.jalvanex.camera.filterstore.store.MyFilterPage;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jalvanex.stubs.LocalServer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * Opens a store page as the camera's store button sends it, with the local server running, and
     * waits for the server's item named shown.
     */
    public static StoreActivity openStore(int page, String shown) throws Exception {
        // The store's items come from the local server, so it runs before the store is opened.
        LocalServer.start();
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        // StoreNavigator builds the intent from the given page and entrance, so the test opens the
        // store exactly as its callers do.
        StoreNavigator.open(camera, 1006, page, StoreNavigator.ENTRANCE_CAMERA_STICKER);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // Up to 3000 rounds of a 10 ms sleep plus a looper idle, about 30 seconds; the store is
        // returned even if the item never appears, leaving the failure to the caller's assertions.
        for (int i = 0; i < 3000 && findText(store.getWindow().getDecorView(), shown) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return store;
    }

    /** Runs the main looper until done holds, for up to 30 seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Same budget as openStore, but each idle also advances the looper clock by 100 ms so
        // delayed posts run; on timeout it returns silently.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the preview of the store cell titled name, as a user opens an item. */
    public static void tapItem(StoreActivity store, String name) {
        ((ViewGroup) findText(store.getWindow().getDecorView(), name).getParent()).getChildAt(0).performClick();
    }

    /**
     * Depth-first search returning the first TextView, in child order, whose text equals the given
     * string, or null; contentEquals compares the CharSequence's contents, so styled text matches
     * too.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cameraStoreButtonOpensStoreWithServerItems() throws Exception {
        StoreActivity store = openStore(1, "Warm Film");
        assertFalse(store.isFinishing());
        assertTrue(findText(store.getWindow().getDecorView(), "Warm Film") != null);
    }

    /**
     * "More" of a section lists that section's items in the store under its title, shows the error view
     * while no server answers and loads on a tap; a filter downloaded and used there goes back to the camera.
     */
    @Test
    public void moreOfASectionListsItsItemsAndHandsAUsedOneBack() throws Exception {
        StoreActivity store = openStore(1, "Warm Film");
        // Tapping the section title opens its list for a result with request code 3002, the code
        // the store gets back below.
        findText(store.getWindow().getDecorView(), "New filters").performClick();
        ShadowActivity.IntentForResult list = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(3002, list.requestCode);
        // Clearing these singletons and the server property opens the list with no server to
        // reach, which is how its error view comes up.
        ReflectionHelpers.setStaticField(FilterLocalStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        System.clearProperty(StoreNetUtil.SERVER_PROPERTY);
        StoreActivity more = Robolectric.buildActivity(StoreActivity.class, list.intent).setup().get();
        View error = more.findViewById(R.id.v_);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // With the server running again, tapping the error view retries the load.
        LocalServer.start();
        error.performClick();
        await(() -> findText(more.getWindow().getDecorView(), "Retro Pack") != null);
        // The list keeps the section's title and only that section's items: Cold Steel is shown,
        // Mono is not.
        assertEquals("New filters", ((TextView) more.findViewById(R.id.v6)).getText().toString());
        assertTrue(findText(more.getWindow().getDecorView(), "Cold Steel") != null);
        assertTrue(findText(more.getWindow().getDecorView(), "Mono") == null);

        tapItem(more, "Warm Film");
        Intent open = shadowOf(more).getNextStartedActivityForResult().intent;
        FilterDetailsActivity detail = Robolectric.buildActivity(FilterDetailsActivity.class, open).setup().get();
        // The first click on this button downloads; once the filter is in FilterLocalStore, the
        // same button uses it and sets the detail screen's result.
        detail.findViewById(R.id.uj).performClick();
        await(() -> FilterLocalStore.getInstance().find("com.jalvanex.camera.filter.warmfilm") != null);
        detail.findViewById(R.id.uj).performClick();
        // Results are passed by hand: the detail's result into the list, then the list's result
        // into the store under 3002, whose own result must name the filter's package.
        shadowOf(more).receiveResult(open, 123, shadowOf(detail).getResultIntent());
        store.onActivityResult(3002, 123, shadowOf(more).getResultIntent());
        assertEquals("com.jalvanex.camera.filter.warmfilm", shadowOf(store).getResultIntent().getStringExtra("extra_package_name"));
    }

    /** While ads may show, the recommend button shows and a tap opens the market page the server recommends. */
    @Test
    public void recommendButtonOpensTheRecommendedAppsMarketPage() throws Exception {
        StoreActivity store = openStore(1, "Warm Film");
        View recommend = store.findViewById(R.id.vs);
        // The button must be visible before its click is tested.
        assertEquals(View.VISIBLE, recommend.getVisibility());
        recommend.performClick();
        // The market page is started only after the server answers, so poll until any start is
        // queued; peek leaves it for the get below.
        await(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent market = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jalvanex.photoeditor", market.getDataString());
    }

    @Test
    public void localItemsButtonOpensMyFilters() throws Exception {
        StoreActivity store = openStore(1, "Warm Film");
        store.findViewById(R.id.vu).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(MyFilterActivity.class.getName(), intent.getComponent().getClassName());
        // The local-items button opens MyFilterActivity on its first page, index 0.
        assertEquals(0, intent.getIntExtra("extra_first_page", -1));
        MyFilterActivity mine = Robolectric.buildActivity(MyFilterActivity.class, intent).setup().get();
        assertFalse(mine.isFinishing());
        assertEquals("My filters", ((TextView) mine.findViewById(R.id.v6)).getText().toString());
    }

    /**
     * Depth-first search for the first view whose class is exactly the given type, so subclasses
     * do not match as they would with instanceof; returns null if none.
     */
    static View findByClass(View view, Class<?> type) {
        if (view.getClass() == type) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByClass(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void myFiltersLongPressDeletesAFilterAndHandsItBack() throws Exception {
        // The filter is added before the store opens so that My filters lists it.
        FilterLocalStore.getInstance().add(new FilterInfo("Dusk", "com.example.dusk", FilterInfo.TYPE_ONLINE, "/none.png", 0));
        StoreActivity store = openStore(1, "Warm Film");
        store.findViewById(R.id.vu).performClick();
        MyFilterActivity mine = Robolectric.buildActivity(MyFilterActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        ListView page = (ListView) findByClass(mine.getWindow().getDecorView(), MyFilterPage.class);
        // Keeps the last index whose item equals Dusk, or -1 if none; items here compare as plain
        // names.
        int position = -1;
        for (int i = 0; i < page.getCount(); i++) {
            position = "Dusk".equals(page.getItemAtPosition(i)) ? i : position;
        }
        // The long-click listener is called directly, with a null view, and the following click
        // ends the selection with the deleted list set as the result.
        page.getOnItemLongClickListener().onItemLongClick(page, null, position, position);
        mine.findViewById(R.id.v5).performClick();

        ArrayList<FilterInfo> deleted = (ArrayList<FilterInfo>) shadowOf(mine).getResultIntent()
                .getSerializableExtra("extra_delete_filter_list");
        assertEquals("com.example.dusk", deleted.get(0).getPackageName());
        // The deleted filter must also be gone from what FilterLoader lists.
        for (FilterInfo info : FilterLoader.getFilterList(mine)) {
            assertFalse("Dusk".equals(info.getName()));
        }
    }

    /**
     * Store page 3 (pips), as a user gets a pip pack: tap the pip named name, download it on its
     * detail, tap again to use it. Gives the store's result for the camera. The pack and download
     * records start empty, as after a restart of the app.
     */
    public static Intent downloadPip(String name) throws Exception {
        // Clearing these singletons makes getLocalFilters start empty, so the wait below ends only
        // on this download.
        ReflectionHelpers.setStaticField(FilterCloudStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        StoreActivity store = openStore(3, name);
        tapItem(store, name);
        Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
        // The detail intent is marked as a pip.
        assertTrue(intent.getBooleanExtra("extra_type_is_pip", false));
        FilterDetailsActivity detail = Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup().get();
        detail.findViewById(R.id.uj).performClick();
        // Up to 1000 rounds of 10 ms plus 100 ms of looper time each, until the pack is recorded
        // locally.
        for (int i = 0; i < 1000 && FilterCloudStore.getInstance().getLocalFilters().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        detail.findViewById(R.id.uj).performClick();
        // receiveResult routes the detail's result into the store, and the store's own result is
        // what goes back to the camera.
        shadowOf(store).receiveResult(intent, 123, shadowOf(detail).getResultIntent());
        return shadowOf(store).getResultIntent();
    }

    /** A pip item opens as a pip, downloads as a pip pack and goes back to the camera as type 3 with its package. */
    @Test
    public void pipItemIsDownloadedAndHandedBackAsPip() throws Exception {
        Intent result = downloadPip("Bubble");
        assertEquals(3, result.getIntExtra("extra_return_type", -1));
        assertEquals("com.jalvanex.camera.pip.bubble", result.getStringExtra("extra_package_name"));
        // The downloaded pack is also the first local pack, under the same package.
        assertEquals("com.jalvanex.camera.pip.bubble", FilterCloudStore.getInstance().getLocalFilters().get(0).getPackageName());
    }
}
