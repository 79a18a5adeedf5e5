/*
 * Runs the store screen: a pager of StorePage views kept under page keys, switched by a select
 * banner and a three-tab row, with back, VIP, local and recommend buttons above it. onCreate reads
 * the start page, entrance code and optional section address and title from the intent, builds the
 * views, then scans zip packs and sets the ad manager. A banner click sets firstPage, updates the
 * title, shows that page and calls loadStoreData, which fetches the categories once, caches the
 * first one and asks the page for its data. Item clicks are routed by item type to download,
 * payment, apply or detail screens, and results from those screens are passed back to this
 * screen's caller. Lifecycle methods start and stop the banner animation and pair the ad manager's
 * setActive calls with release.
 */
package com.jalvanex.camera.store.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.camera.ad.AdManager;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.camera.StickerLauncher;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.tracker.DownloadTracker;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.util.DataCallback2;
import com.jalvanex.camera.extra.util.DeviceUtils;
import com.jalvanex.camera.filterstore.data.FilterCloudStore;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.filterstore.gif.GifLoader;
import com.jalvanex.camera.filterstore.imageloade.BitmapFileSaver;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.image.shareimage.ShareImageTools;
import com.jalvanex.camera.recommend.RecommendManager;
import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.store.module.StoreModule;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.store.module.StoreCategory;
import com.jalvanex.camera.store.module.StoreTab;
import com.jalvanex.camera.store.pip.PipStoreItem;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jalvanex.camera.store.util.StoreUrls;
import com.jalvanex.camera.store.view.StoreContentView;
import com.jalvanex.camera.store.view.StorePage;
import com.jalvanex.camera.store.view.StoreSelectBanner;
import com.jalvanex.camera.store.view.item.StoreHeaderItem;
import com.jalvanex.camera.theme.ThemeManager;
import com.jalvanex.camera.utils.ActivityLauncher;
import com.jalvanex.camera.utils.LoadingDialogs;
import com.jalvanex.camera.utils.MarketUtils;
import com.jalvanex.camera.utils.EnvUtils;
import com.jalvanex.camera.vip.subscription.SubscriptionDialog;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class StoreActivity extends StoreBaseActivity implements View.OnClickListener {
    /**
     * Holds three tabs whose positions 0, 1 and 2 map to page keys 1, 5 and 6; it is shown only
     * while one of those pages is current.
     */
    protected CustomTabLayout tabLayout;

    /**
     * Created by the tab row and added to the pager, so the pager's page changes also reach the
     * tab row.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Pager of StorePage views; calls that act on one page take its page key, not its pager
     * position.
     */
    private StoreContentView contentView;

    private View topPanel;
    private ImageView backButton;
    private TextView titleView;
    private ImageView vipButton;
    private ImageView localButton;

    /**
     * Its item click listener in initViews is where firstPage, the title, the visible page and the
     * data load are switched together.
     */
    private StoreSelectBanner selectBanner;
    /**
     * First category returned by loadCategories; it stays null until a load succeeds with a
     * non-empty list, and once set, loadStoreData reuses it without another request.
     */
    private StoreCategory storeGroup;

    /**
     * Clickable view that starts a recommendation; its background is cast to AnimationDrawable in
     * onStart, so the layout must give it one.
     */
    private View bannerView;

    /**
     * Key of the current page; onCreate limits it to 1 to 6 other than 5, while onNewIntent and
     * banner clicks can set it to other values.
     */
    private int firstPage = 1;
    /**
     * Entrance code, -1 when the extra is missing; it is passed to analytics and navigation and
     * decides the back behaviour and whether the ad manager is touched.
     */
    private int storeEntrance;

    /**
     * True while a category request is outstanding, so a second page switch shows a spinner
     * instead of sending a second request.
     */
    private boolean loadingData = false;
    /**
     * Taken from bannerView's background the first time ads may show, and dropped again when they
     * may not.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * True from a recommendation's onStart until its onFinish; while set, banner clicks start
     * nothing new.
     */
    private boolean recommendLoading;
    /** The address and title of a section's full list ("more") when this screen shows one, else null. */
    private String moduleUrl;
    /**
     * Read from Intent.EXTRA_TITLE; when not null it replaces the per-page title on every page
     * switch.
     */
    private String moduleTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k3);

        Intent intent = getIntent();
        // A missing extra gives page 1.
        firstPage = intent.getIntExtra("extra_first_page", 1);
        // Out-of-range keys fall back to page 1, e.g. 0 or 7 become 1; 2, 3, 4 and 6 pass through.
        if (firstPage < 1 ||
                firstPage > 6) {
            firstPage = 1;
        }

        // Key 5 is also turned into 1 here, so a launch never opens on page 5 even though it is a
        // valid page key.
        if (firstPage == 5) {
            firstPage = 1;
        }

        // Kept when the intent came neither from wecloud nor from a push type of 1 or 2; otherwise
        // one of the branches below overwrites it.
        storeEntrance = intent.getIntExtra("extra_store_entrance", -1);
        moduleUrl = intent.getStringExtra("extra_module_url");
        moduleTitle = intent.getStringExtra(Intent.EXTRA_TITLE);

        boolean wecloud = intent.getBooleanExtra("extra_is_wecloud_enter", false);
        int pushType = intent.getIntExtra("com.jalvanex.camera.extra.PUSH_TYPE", 0);
        // The wecloud flag wins over the push type; e.g. wecloud true with push type 2 gives
        // ENTRANCE_WECLOUD, not ENTRANCE_PUSH_STICKER. Any other push type value leaves the
        // entrance as read and sends no event.
        if (wecloud || pushType == 1) {
            if (wecloud) {
                storeEntrance = StoreNavigator.ENTRANCE_WECLOUD;
            } else {
                storeEntrance = StoreNavigator.ENTRANCE_PUSH;
            }

            // The entrance code goes in the third slot of the tab event; the other slots are left
            // null.
            BgDataUploader.uploadTabPosition("n_store_enter", null, String.valueOf(storeEntrance), null, null, null, null, null);
        } else if (pushType == 2) {
            storeEntrance = StoreNavigator.ENTRANCE_PUSH_STICKER;
            BgDataUploader.uploadTabPosition("n_store_enter", null, String.valueOf(storeEntrance), null, null, null, null, null);
        }

        // initViews reads moduleUrl and firstPage, so both must be final by now; scanLocalZipPacks
        // reads the entrance code as fixed above.
        initViews();

        scanLocalZipPacks();

        // External entrances never touch the ad manager; for the others onStart turns it back on
        // and onDestroy releases it.
        if (!StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isExternalEntrance(storeEntrance)) {
            AdManager.getInstance().setActive(this, false);
        }

        // Done last in onCreate; the category request in loadStoreData goes through this same
        // instance and runs only after a later banner click.
        StoreNetUtil.getInstance().initialize();
    }

    @Override
    public void onPageReselect() {
        // Selects the current page again in the banner.
        selectBanner.select(firstPage);
    }

    private void initViews() {
        // The order of addTab calls sets the tab positions that onTabSelected maps to page keys.
        tabLayout = (CustomTabLayout) findViewById(R.id.uy);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.oq));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.om));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.p0));
        tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // Maps a tab position to a page key: 0 to 1, 1 to 5, 2 to 6. Any other position
                // shows nothing.
                int position = tab.getPosition();
                if (position == 0) {
                    contentView.showPageView(1);
                } else if (position == 1) {
                    contentView.showPageView(5);
                } else if (position == 2) {
                    contentView.showPageView(6);
                }
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });

        pageChangeListener = tabLayout.createOnPageChangeListener();

        contentView = (StoreContentView) findViewById(R.id.gc);
        contentView.addOnPageChangeListener(pageChangeListener);
        // Second listener that turns a pager position into its page key so the banner follows
        // swipes; the scroll callbacks only log.
        contentView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DebugLog.log("Test", "onPageScrolled position=" + position + " positionOffset=" + positionOffset + " positionOffsetPixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.log("Test", "onPageSelected position=" + position);
                // getIndexKey turns the pager position into the page key that the banner and the
                // analytics expect.
                int selectIndex = contentView.getIndexKey(position);
                selectBanner.select(selectIndex);

                // Sent on every page selection, with the page key in the fifth slot and the
                // entrance code in the third.
                BgDataUploader.uploadTabPosition("n_store_enter_page", null, String.valueOf(storeEntrance), null, String.valueOf(selectIndex), null, null, null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                DebugLog.log("Test", "onPageScrollStateChanged state=" + state);
            }
        });

        // Page keys are 1, 5, 6, 2 and 3. These same keys are used by showPageView, the select
        // banner, the title lookup and clickMore.
        // A section's full list is the one page, of the module's items.
        if (moduleUrl != null) {
            // The section list is stored under the current firstPage key, so the title lookup,
            // showPageView and getData calls that pass firstPage still reach it. It is built with
            // the same arguments as page 5.
            StorePage page = new StorePage(this, this, this, false, 0, null);
            page.setModuleUrl(moduleUrl);
            contentView.addPageView(firstPage, page);
        } else {
            // Pages are added in the order 1, 5, 6, 2, 3; pages 6, 2 and 3 are built with the
            // store ad placement and pages 1 and 5 with none.
            contentView.addPageView(1, new StorePage(this, this, this, true, 3470, null));
            contentView.addPageView(5, new StorePage(this, this, this, false, 0, null));
            contentView.addPageView(6, new StorePage(this, this, this, true, 3472, AdConstants.STORE_AD_PLACEMENT));
            contentView.addPageView(2, new StorePage(this, this, this, true, 3472, AdConstants.STORE_AD_PLACEMENT));
            contentView.addPageView(3, new StorePage(this, this, this, true, 3472, AdConstants.STORE_AD_PLACEMENT));
        }

        // With the five pages added above the limit is 4 (a section's list has its one page), so every
        // page stays alive off screen and swiping never throws away data a page already loaded.
        contentView.setOffscreenPageLimit(contentView.pageSize() - 1);

        selectBanner = (StoreSelectBanner) findViewById(R.id.vc);
        // A section list has its own title and one page, so the banner is hidden for it.
        selectBanner.setVisibility(moduleUrl == null ? View.VISIBLE : View.GONE);
        selectBanner.setOnItemClickListener(new StoreSelectBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // firstPage is updated first because the title lookup, showPageView and
                // loadStoreData all read it. The tab row is shown only on pages 1, 5 and 6, the
                // three pages the tabs switch between, and never on a section's list.
                firstPage = position;
                // Looks up StoreNavigator.titles by the new page key unless a section title was
                // passed in.
                titleView.setText(moduleTitle != null ? moduleTitle : getText(StoreNavigator.titles.get(firstPage)));
                // Clears the pending new flag when it points at the page being opened.
                resetNewTag(position);
                contentView.showPageView(firstPage);
                loadStoreData();

                if (moduleUrl == null && (position == 1 ||
                        position == 5 ||
                        position == 6)) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        });

        topPanel = findViewById(R.id.v4);
        backButton = (ImageView) findViewById(R.id.v5);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.v6);

        vipButton = (ImageView) findViewById(R.id.vt);
        // Shown only when all five checks fail. Otherwise the button keeps its layout visibility
        // and gets no click listener, so onClick never receives it.
        if (!EnvUtils.isVipUser()
                && !CameraSettings.isProPurchased()
                && !CameraSettings.isProUnlocked()
                && !SubscriptionManager.isSubscribed()
                && !CameraSettings.isProGranted()) {
            vipButton.setVisibility(View.VISIBLE);
            vipButton.setOnClickListener(this);
        }

        localButton = (ImageView) findViewById(R.id.vu);
        // Shown and clickable on every page, section lists included.
        localButton.setVisibility(View.VISIBLE);
        localButton.setOnClickListener(this);

        bannerView = findViewById(R.id.vs);
        bannerView.setOnClickListener(this);

        // Puts the banner on the start page worked out in onCreate.
        selectBanner.select(firstPage);

        //n_store_enter_page default.
        if (firstPage == 1) {
            BgDataUploader.uploadTabPosition("n_store_enter_page", null, String.valueOf(storeEntrance), null, String.valueOf(1), null, null, null);
        }

        // Applies theme resources once at startup; every view it touches (banner, top panel,
        // buttons, tab row) is looked up above, so this call must stay last.
        onThemeChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from an external or launch entrance opens the main screen before finishing and
        // consumes the key; other keys and entrances get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isExternalEntrance(storeEntrance)
                || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isLaunchEntrance(storeEntrance))) {
            ActivityLauncher.openMainScreen(this);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == localButton) {
            // The local screen takes a zero-based index: page 3 gives index 2; 0 and the filter
            // pages past 3 (hot, new) give the filters, 0.
            int index = firstPage == 0 || firstPage > 3 ? 0 : firstPage - 1;
            // Request 3001 is handled in onActivityResult: a 123 result is passed on, and any
            // other result carries the lists of deleted filters and pips.
            StoreNavigator.openLocalFilters(this, index, storeEntrance, 3001);
        } else if (v == vipButton) {
            // The dialog is built on the first click and the same instance is shown again on later
            // clicks.
            if (subscriptionDialog == null) {
                subscriptionDialog = new SubscriptionDialog(this);
            }
            subscriptionDialog.show(5);
        } else if (v == backButton) {
            // Unlike the hardware back key, this button finishes for every entrance and opens the
            // main screen only for external or launch entrances.
            if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isExternalEntrance(storeEntrance) || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isLaunchEntrance(storeEntrance)) {
                ActivityLauncher.openMainScreen(this);
            }
            finish();
        } else if (v.getId() == R.id.vs) {
            BgDataUploader.uploadOperatorEvent("custom_store_cli_recommend");
            // A second click while a recommendation is running only sends the analytics event
            // above.
            if (!recommendLoading) {
                RecommendManager.getInstance().start(this, new RecommendManager.Listener() {
                    // The dialog and the cancel flag live in this listener instance, so each
                    // recommendation run keeps its own.
                    private ProgressDialog progressDialog;
                    private boolean cancelled;

                    @Override
                    public void onStart() {
                        // UI work is posted with runOnUiThread, so these callbacks can be made
                        // from any thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recommendLoading = true;
                                if (progressDialog == null) {
                                    // The dialog is created only once per run; cancelling it sets
                                    // the flag that isCancelled reports back to the manager.
                                    progressDialog = LoadingDialogs.showLoadingDialog(StoreActivity.this, true, false);
                                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            cancelled = true;
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After a user cancel the dialog is no longer showing, so it is
                                // not dismissed again, but recommendLoading is still cleared so a
                                // new run can start.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                recommendLoading = false;
                            }
                        });
                    }

                    @Override
                    public void onNoUpdate() {
                    }

                    @Override
                    public void onError() {
                        // Once the user has cancelled the dialog, a later error shows no toast.
                        if (!cancelled) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(StoreActivity.this, R.string.g9, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return cancelled;
                    }
                });
            }
        }
    }

    /**
     * Has three cases: no cached category and no request, so one is sent; a cached category, used
     * at once; or a request in flight, so only the spinner is shown. The callback reads firstPage
     * when it runs, not when the request was sent, so if the user moves from page 2 to page 3
     * during the load, page 3 is the one filled.
     */
    private void loadStoreData() {
        if (!loadingData && storeGroup == null) {
            loadingData = true;
            contentView.startCenterProgressView(firstPage);
            StoreNetUtil.getInstance().loadCategories(new DataCallback2<ArrayList<StoreCategory>>() {
                @Override
                public void onDataLoaded(int errorCode, ArrayList<StoreCategory> result, int pageIndex, int pageSize, int totalCount, boolean canLoadMore) {
                    // Nothing is touched once the activity is finishing.
                    if (!isFinishing()) {
                        loadingData = false;
                        // 1 is the success code; any other code shows the error view on the
                        // current page.
                        if (errorCode == 1) {
                            if (result == null || result.isEmpty()) {
                                contentView.showNoDataView(firstPage);
                            } else {
                                storeGroup = result.get(0);
                                // findPageIndex turns the page key and the category id into an
                                // index for getData; -1 means the page has nothing in this
                                // category, so the no-data view is shown.
                                int categoryIndex = StoreNavigator.findPageIndex(firstPage, storeGroup.getCategoryId());
                                if (categoryIndex == -1) {
                                    contentView.showNoDataView(firstPage);
                                } else {
                                    contentView.getData(firstPage, categoryIndex, 1, true);
                                }
                            }
                        } else {
                            contentView.showErrorView(firstPage);
                        }
                    }
                }
            }, this);
        } else if (storeGroup != null) {
            // Same lookup as in the callback, without a network request, because the first
            // category is cached.
            int categoryIndex = StoreNavigator.findPageIndex(firstPage, storeGroup.getCategoryId());
            if (categoryIndex == -1) {
                contentView.showNoDataView(firstPage);
            } else {
                contentView.getData(firstPage, categoryIndex, 1, true);
            }
        } else {
            // Reached only while a request is in flight; the spinner goes on the newly chosen page
            // and the pending callback fills it.
            if (loadingData) {
                contentView.startCenterProgressView(firstPage);
            } else {
                contentView.showErrorView(firstPage);
            }
        }
    }

    @Override
    public void onThemeInstalled(String packageName, boolean update) {
        super.onThemeInstalled(packageName, update);
        // Each install or uninstall callback below passes the package to the pages so items
        // showing it can update; the filter and pip callbacks pass false for the update flag.
        contentView.dealInstall(packageName, update);
    }

    @Override
    public void onThemeUninstalled(String packageName, boolean update) {
        super.onThemeUninstalled(packageName, update);
        contentView.dealUninstall(packageName, update);
    }

    @Override
    public void onStickerInstalled(String packageName, boolean update) {
        super.onStickerInstalled(packageName, update);
        contentView.dealInstall(packageName, update);
    }

    @Override
    public void onStickerUninstalled(String packageName, boolean update) {
        super.onStickerUninstalled(packageName, update);
        contentView.dealUninstall(packageName, update);
    }

    @Override
    public void onFilterInstalled(String packageName) {
        super.onFilterInstalled(packageName);
        contentView.dealInstall(packageName, false);
    }

    @Override
    public void onPipInstalled(String packageName) {
        super.onPipInstalled(packageName);
        contentView.dealInstall(packageName, false);
    }

    @Override
    public void dealPayOver(String packageName) {
        // Passes the package whose payment has finished to the pages.
        contentView.dealPayOver(packageName);
    }

    @Override
    public void clickDownload(ExtraItem item, ImageView target) {
        // Pip items are excluded here so that they reach their own branch at the end instead of
        // the filter branch.
        if (item instanceof StoreFilterItem && !(item instanceof PipStoreItem)) {
            FilterContentInfo info = FilterContentInfo.fromStoreItem((StoreFilterItem) item);
            // An installed filter is returned to the caller: result 123 with name, package and
            // return type 0, then finish. Picker, editor, launch and external entrances also go
            // back through returnToCaller with false, where the pip branch passes true.
            if (item.isInstalled()) {
                Intent intent = new Intent();
                intent.putExtra("extra_name", item.getName());
                intent.putExtra("extra_package_name", item.getPackageName());
                intent.putExtra("extra_return_type", 0);
                setResult(123, intent);
                finish();
                if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isExternalEntrance(storeEntrance)
                        || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isPickerEntrance(storeEntrance)
                        || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isLaunchEntrance(storeEntrance)
                        || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isEditorEntrance(storeEntrance)) {
                    ActivityLauncher.returnToCaller(this, false, item.getPackageName(), item.getName());
                }
            } else {
                // A paid filter downloads; an unpaid one goes to the detail screen for VIP users
                // and to payCoin for everyone else. Free filters download at once.
                if (item.needsPayment(1)) {
                    if (item.isPaid()) {
                        startDownload(info, target);
                        BgDataUploader.uploadRemarkEvent("custom_store_down_filter", "" + item.getIndex());
                    } else if (EnvUtils.isVipUser()) {
                        clickEnter(item, target, false);
                    } else {
                        payCoin(item);
                    }
                } else {
                    startDownload(info, target);
                    BgDataUploader.uploadRemarkEvent("custom_store_down_filter", "" + item.getIndex());
                }

                // Sent for every click on a filter that is not installed, whatever the branch
                // above did; the fourth slot is 1 for filters.
                BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(1), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
            }
        } else if (item instanceof PayableSticker) {
            PayableSticker sticker = (PayableSticker) item;
            // A pay type of 1 downloads inside the app through startStickerDownload; any other
            // type opens the market page at the item's download address.
            boolean fromGp = sticker.getPayType() == 1;
            boolean installed = ShareImageTools.getAppIsInstalled(this, item.getPackageName());
            // Read before setInstalled overwrites it, so the branches below use the item's earlier
            // flag, while the item now holds the package check's result.
            boolean acquired = item.isInstalled();
            sticker.setInstalled(installed);
            if (item.needsPayment(1)) {
                if (item.isPaid()) {
                    if (!acquired) {
                        DownloadTracker.trackDownloadClick();
                        if (fromGp) {
                            startStickerDownload(sticker, target);
                        } else {
                            MarketUtils.openMarketPage(this, item.getDownloadUrl());
                        }

                        BgDataUploader.uploadOperatorEvent("custom_s_cli_d_sticker");
                        BgDataUploader.uploadReferrerOnly("custom_cli_down_sticker", item.getPackageName());
                        BgDataUploader.uploadRemarkEvent("custom_store_down_sticker", "" + item.getIndex());
                        BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(2), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
                    } else {
                        // An acquired sticker opens where the store was entered from: the image
                        // editor for image-edit entrances, the sticker editor for camera
                        // entrances, otherwise it is applied directly.
                        if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isImageEditEntrance(storeEntrance)) {
                            ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, item.getPackageName());
                        } else if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isCameraEntrance(storeEntrance)) {
                            StickerLauncher.openStickerEditor(this, item.getPackageName());
                        } else {
                            ActivityLauncher.applySticker(this, item.getPackageName());
                        }
                        BgDataUploader.uploadOperatorEvent("custom_s_cli_a_sticker");
                    }
                } else {
                    // Unlike filters, an unpaid sticker has no VIP path and goes straight to
                    // payCoin; the click event uses 2 as the sticker's category.
                    payCoin(item);
                    BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(2), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
                }
            } else {
                if (!acquired) {
                    DownloadTracker.trackDownloadClick();
                    if (fromGp) {
                        startStickerDownload(sticker, target);
                    } else {
                        MarketUtils.openMarketPage(this, item.getDownloadUrl());
                    }

                    BgDataUploader.uploadOperatorEvent("custom_s_cli_d_sticker");
                    BgDataUploader.uploadReferrerOnly("custom_cli_down_sticker", item.getPackageName());
                    BgDataUploader.uploadRemarkEvent("custom_store_down_sticker", "" + item.getIndex());
                    BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(2), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
                } else {
                    if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isImageEditEntrance(storeEntrance)) {
                        ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, item.getPackageName());
                    } else if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isCameraEntrance(storeEntrance)) {
                        StickerLauncher.openStickerEditor(this, item.getPackageName());
                    } else {
                        ActivityLauncher.applySticker(this, item.getPackageName());
                    }
                    BgDataUploader.uploadOperatorEvent("custom_s_cli_a_sticker");
                }
            }
        } else if (item instanceof com.jalvanex.camera.filterstore.theme.ThemeItem) {
            // Here the package check is written to the item first and the same value drives the
            // branches, so an installed theme is applied and a missing one opens the market page.
            boolean installed = ShareImageTools.getAppIsInstalled(this, item.getPackageName());
            item.setInstalled(installed);
            if (item.needsPayment(1)) {
                if (item.isPaid()) {
                    if (!installed) {
                        DownloadTracker.trackDownloadClick();
                        MarketUtils.openMarketPage(this, item.getDownloadUrl());

                        BgDataUploader.uploadOperatorEvent("custom_s_cli_d_theme");
                        BgDataUploader.uploadReferrerOnly("custom_cli_down_theme", item.getPackageName());
                        BgDataUploader.uploadRemarkEvent("custom_store_down_theme", "" + item.getIndex());
                        BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(3), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
                    } else {
                        ThemeManager.getInstance().applyTheme(item.getPackageName());
                        // Opens the main screen after applying the theme.
                        ActivityLauncher.openMainScreen(this);

                        BgDataUploader.uploadOperatorEvent("custom_s_cli_a_theme");
                    }
                } else {
                    payCoin(item);
                    BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(3), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
                }
            } else {
                if (!installed) {
                    DownloadTracker.trackDownloadClick();
                    MarketUtils.openMarketPage(this, item.getDownloadUrl());

                    BgDataUploader.uploadOperatorEvent("custom_s_cli_d_theme");
                    BgDataUploader.uploadReferrerOnly("custom_cli_down_theme", item.getPackageName());
                    BgDataUploader.uploadRemarkEvent("custom_store_down_theme", "" + item.getIndex());
                    BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(3), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
                } else {
                    ThemeManager.getInstance().applyTheme(item.getPackageName());
                    ActivityLauncher.openMainScreen(this);
                    BgDataUploader.uploadOperatorEvent("custom_s_cli_a_theme");
                }
            }
        } else if (item instanceof PipStoreItem) {
            // Mirrors the filter branch with return type 3, returnToCaller passed true, the pip
            // remark event and category 4 in the click event.
            FilterContentInfo info = FilterContentInfo.fromPipItem((PipStoreItem) item);
            if (item.isInstalled()) {
                Intent intent = new Intent();
                intent.putExtra("extra_name", item.getName());
                intent.putExtra("extra_package_name", item.getPackageName());
                intent.putExtra("extra_return_type", 3);
                setResult(123, intent);
                finish();
                if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isExternalEntrance(storeEntrance)
                        || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isPickerEntrance(storeEntrance)
                        || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isLaunchEntrance(storeEntrance)
                        || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isEditorEntrance(storeEntrance)) {
                    ActivityLauncher.returnToCaller(this, true, item.getPackageName(), item.getName());
                }
            } else {
                if (item.needsPayment(1)) {
                    if (item.isPaid()) {
                        startDownload(info, target);
                        BgDataUploader.uploadRemarkEvent("custom_store_down_pip", "" + item.getIndex());
                    } else if (EnvUtils.isVipUser()) {
                        clickEnter(item, target, false);
                    } else {
                        payCoin(item);
                    }
                } else {
                    startDownload(info, target);
                    BgDataUploader.uploadRemarkEvent("custom_store_down_pip", "" + item.getIndex());
                }

                BgDataUploader.uploadTabPosition("n_store_cli_down", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(4), String.valueOf(1), "" + item.getIndex(), String.valueOf(-1), String.valueOf(-1));
            }
        }
    }

    @Override
    public void clickEnter(ExtraItem item, ImageView target, boolean banner) {
        // Holds the same category codes as the click events in clickDownload (1 filter, 2 sticker,
        // 3 theme, 4 pip); an item of no listed type keeps 1 and opens no screen.
        int categoryId = 1;
        if (item instanceof StoreFilterItem && !(item instanceof PipStoreItem)) {
            FilterContentInfo info = FilterContentInfo.fromStoreItem((StoreFilterItem) item);
            // Only banner clicks are uploaded below.
            if (banner) {
                // Banner and list clicks open the same detail screen and differ only in the
                // DETAIL_BANNER or DETAIL_LIST source passed on.
                StoreNavigator.openFilterItem(this, info.getContentId(), info, storeEntrance, -1, StoreNavigator.DETAIL_BANNER, item.getIndex(), target);
            } else {
                StoreNavigator.openFilterItem(this, info.getContentId(), info, storeEntrance, -1, StoreNavigator.DETAIL_LIST, item.getIndex(), target);
            }

            categoryId = 1;
        } else if (item instanceof PayableSticker) {
            if (banner) {
                StoreNavigator.openStickerItem(this, item, storeEntrance, -1, StoreNavigator.DETAIL_BANNER);
            } else {
                StoreNavigator.openStickerItem(this, item, storeEntrance, -1, StoreNavigator.DETAIL_LIST);
            }

            categoryId = 2;
        } else if (item instanceof com.jalvanex.camera.filterstore.theme.ThemeItem) {
            if (banner) {
                StoreNavigator.openThemeItem(this, item, storeEntrance, -1, StoreNavigator.DETAIL_BANNER);
            } else {
                StoreNavigator.openThemeItem(this, item, storeEntrance, -1, StoreNavigator.DETAIL_LIST);
            }

            categoryId = 3;
        } else if (item instanceof PipStoreItem) {
            FilterContentInfo info = FilterContentInfo.fromPipItem((PipStoreItem) item);
            if (banner) {
                StoreNavigator.openFilterItem(this, info.getContentId(), info, storeEntrance, -1, StoreNavigator.DETAIL_BANNER, item.getIndex(), target);
            } else {
                StoreNavigator.openFilterItem(this, info.getContentId(), info, storeEntrance, -1, StoreNavigator.DETAIL_LIST, item.getIndex(), target);
            }

            categoryId = 4;
        }

        if (banner) {
            // Records the category and the current page key; e.g. a sticker banner tapped on page
            // 2 sends category "2" and page "2".
            BgDataUploader.uploadTabPosition("n_store_cli_banner", item.getPackageName(), String.valueOf(storeEntrance), String.valueOf(categoryId), String.valueOf(firstPage), "" + item.getIndex(), null, null);
            BgDataUploader.uploadRemarkEvent("custom_store_cli_banner", "" + firstPage);
        }
    }


    @Override
    public void clickMore(StoreHeaderItem holder) {
        // The holder's tab must not be null: it is used here and again by both events at the end.
        StoreTab tab = holder.getTab();
        StoreModule module = tab.getModule();
        // Each header section opens the full list only when the current page matches it (section 1
        // on pages 1, 5 or 6, section 2 on page 2, section 3 on page 3) and the tab has a module.
        // Otherwise the banner is moved to that section's page; e.g. tapping a section 2 header
        // while on page 1 selects page 2.
        if (holder.getSection() == 1) {
            if ((firstPage == 1 ||
                    firstPage == 5 ||
                    firstPage == 6)
                    && module != null) {
                String title = tab.getTitle();
                // A module with an empty key or a tab with no title opens nothing, but the two
                // events below are still sent.
                if (!TextUtils.isEmpty(module.getKey()) && !TextUtils.isEmpty(title)) {
                    // Opens the section list built from the module key under request 3002, whose
                    // 123 result onActivityResult passes on.
                    StoreNavigator.openDetail(this, StoreUrls.buildUrl(module.getKey()), title,
                            3002, storeEntrance,
                            1);
                }
            } else {
                selectBanner.select(1);
            }
        } else if (holder.getSection() == 2) {
            if (firstPage == 2 && module != null) {
                String title = tab.getTitle();
                if (!TextUtils.isEmpty(module.getKey()) && !TextUtils.isEmpty(title)) {
                    StoreNavigator.openDetail(this, StoreUrls.buildUrl(module.getKey()), title,
                            3002, storeEntrance,
                            1);
                }

            } else {
                selectBanner.select(2);
            }
        } else if (holder.getSection() == 3) {
            if (firstPage == 3 && module != null) {
                String title = tab.getTitle();
                if (!TextUtils.isEmpty(module.getKey()) && !TextUtils.isEmpty(title)) {
                    StoreNavigator.openDetail(this, StoreUrls.buildUrl(module.getKey()), title,
                            3002, storeEntrance,
                            1);
                }
            } else {
                selectBanner.select(3);
            }
        }

        // Sent for every header tap, for any section value, with the tab id and the current page
        // key.
        BgDataUploader.uploadEntranceReferrer("custom_store_cli_more", "" + tab.getId(), "" + firstPage);
        BgDataUploader.uploadTabPosition("n_store_cli_more", String.valueOf(tab.getId()), String.valueOf(storeEntrance), null, String.valueOf(firstPage), null, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles its own requests first; if it takes the result, nothing below
        // runs.
        if (handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // A choice made in the local screen, the section list or request 1002 is passed up: name,
        // package and return type (-1 when missing) are copied into a new result 123 and this
        // screen finishes.
        if ((requestCode == 1002 || requestCode == 3001 || requestCode == 3002)
                && resultCode == 123) {
            Intent intent = new Intent();
            String packageName = data.getStringExtra("extra_name");
            String filterPackageName = data.getStringExtra("extra_package_name");
            int returnType = data.getIntExtra("extra_return_type", -1);
            intent.putExtra("extra_name", packageName);
            intent.putExtra("extra_package_name", filterPackageName);
            intent.putExtra("extra_return_type", returnType);
            setResult(123, intent);
            finish();
        } else if (requestCode == 3001 && data != null) {
            Serializable filterList = data.getSerializableExtra("extra_delete_filter_list");
            Serializable pipList = data.getSerializableExtra("extra_delete_pip_list");
            if (filterList != null) {
                // The extras are cast without a check, so they must hold ArrayList instances of
                // FilterInfo.
                ArrayList<FilterInfo> list = (ArrayList<FilterInfo>) filterList;
                int size = list.size();
                for (int index = 0; index < size; ++index) {
                    FilterInfo filter = list.get(index);
                    contentView.dealUninstall(filter.getPackageName(), false);
                }
            }

            if (pipList != null) {
                ArrayList<FilterInfo> list = (ArrayList<FilterInfo>) pipList;
                int size = list.size();
                for (int index = 0; index < size; ++index) {
                    FilterInfo pip = list.get(index);
                    contentView.dealUninstall(pip.getPackageName(), false);
                }
            }
        }
    }

    private void resetNewTag(int index) {
        // Clears the pending flag only when it points at the opened page; e.g. with pending
        // position 3, opening page 3 clears it and opening page 2 leaves it.
        if (DeviceUtils.isPending() && DeviceUtils.getPendingPosition() == index) {
            DeviceUtils.setPending(false);
        }
    }

    /**
     * Runs only for the zip import entrance. It lists the saver's directory and gives both the
     * local and cloud stores the names of the zip files found there.
     */
    private void scanLocalZipPacks() {
        if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isZipImportEntrance(storeEntrance)) {
            try {
                Toast.makeText(this, R.string.gp, Toast.LENGTH_LONG).show();
                String directory = BitmapFileSaver.getDirectory();
                File file = new File(directory);
                // list returns null when the directory is missing or unreadable; the empty list is
                // then still passed to both stores.
                String[] names = file.list();
                final ArrayList<String> packages = new ArrayList<String>();
                if (names != null) {
                    for (String name : names) {
                        if (!TextUtils.isEmpty(name) && name.endsWith(".zip")) {
                            // Strips from the first ".zip" on, e.g. "pack.zip" gives "pack" and
                            // "a.zip.zip" gives "a".
                            packages.add(name.substring(0, name.indexOf(".zip")));
                        }
                    }
                }
                FilterLocalStore.getInstance().setNames(packages);
                FilterCloudStore.getInstance().setNames(packages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();

        // The primary color fills the backgrounds; the emphasis color marks the selected tab text
        // and its indicator.
        selectBanner.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        topPanel.setBackgroundColor(getPrimaryColor());
        tabLayout.setBackgroundColor(getPrimaryColor());
        tabLayout.setTabSelectedTextColor(getEmphasisColor());
        tabLayout.setSelectedIndicatorColor(getEmphasisColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        selectBanner.doThemeChanged(getPrimaryColor(), getEmphasisColor());
        // Resets the top panel, its buttons, the title and the tab row from the current theme; it
        // runs once from initViews and again on each theme change.
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
        vipButton.setImageDrawable(getThemeDrawable(R.drawable.move_out_private_icon));
        vipButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        localButton.setImageDrawable(getThemeDrawable(R.drawable.store_local_icon));
        localButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        tabLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.store_select_banner_bg, R.drawable.primary_color));
        tabLayout.setTabSelectedTextColor(getThemeColor(R.color.store_select_banner_selected_text_color, R.color.accent_color));
        tabLayout.setSelectedIndicatorColor(getThemeColor(R.color.store_select_banner_indicator_color, R.color.accent_color));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns the ad manager back on for the same non-external entrances it was turned off for
        // in onCreate.
        if (!StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isExternalEntrance(storeEntrance)) {
            AdManager.getInstance().setActive(this, true);
        }

        // When ads may show, the banner is made visible and its animation is cached and started
        // once. When they may not, the banner is hidden and the animation is stopped and dropped,
        // so it is fetched again if ads become allowed.
        if (AdEligibility.canShowAds()) {
            bannerView.setVisibility(View.VISIBLE);
            if (loadingAnimation == null) {
                loadingAnimation = (AnimationDrawable) bannerView.getBackground();
            }

            if (!loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
        } else {
            bannerView.setVisibility(View.GONE);
            if (loadingAnimation != null) {
                if (loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }

                loadingAnimation = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reference is kept, so the next onStart restarts the same animation.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only the page is read again here: the entrance and section extras keep their
            // onCreate values, and a missing extra keeps the current page.
            firstPage = intent.getIntExtra("extra_first_page", firstPage);
            selectBanner.select(firstPage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the page views, then releases the ad manager only where onCreate and onStart
        // used it, then clears the GIF cache.
        contentView.destory();
        if (!StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isExternalEntrance(storeEntrance)) {
            AdManager.getInstance().release(this);
        }

        GifLoader.getInstance().clear();
    }

    /**
     * Gives the entrance code worked out in onCreate to callers outside this class.
     */
    public int getStoreEntrance() {
        return storeEntrance;
    }
}
