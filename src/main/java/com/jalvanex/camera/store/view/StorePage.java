/*
 * Shows one store category as a scrolling list and mixes in a native ad and a banner header.
 * getData asks StoreNetUtil for a page, and loadCallback picks the current category, the single or
 * grid layout and the other sections. doFinishRequest then builds adapter rows (layoutItems for
 * single, setCategoryItems for grid) and shows either the list or the failure view. pageSelect
 * starts the ad load once, and showAd places the ad either as a row before the third section
 * header or as a list header view. The deal* methods update paid and installed flags on the rows
 * already shown.
 */
package com.jalvanex.camera.store.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mopub.nativeads.NativeAd;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.WeakAdDataListener;
import com.jalvanex.camera.ad.wrapper.AdItem;
import com.jalvanex.camera.ad.wrapper.AdmobContentAdWrapper;
import com.jalvanex.camera.ad.wrapper.AdmobInstallAdWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.ad.wrapper.FillerAdWrapper;
import com.jalvanex.camera.ad.wrapper.MoPubAdWrapper;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.bean.StatisticEvent;
import com.jalvanex.camera.extra.util.DataCallback2;
import com.jalvanex.camera.extra.util.LocalStickerRegistry;
import com.jalvanex.camera.extra.util.PurchaseRecordManager;
import com.jalvanex.camera.filterstore.sticker.AdCloseListener;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.filterstore.theme.ThemeItem;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.store.adapter.StoreAdapter;
import com.jalvanex.camera.store.theme.StoreThemeItem;
import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.store.pip.PipStoreItem;
import com.jalvanex.camera.store.module.StoreCategory;
import com.jalvanex.camera.store.module.StoreModuleItem;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.store.module.StoreTab;
import com.jalvanex.camera.store.util.StoreAdHelper;
import com.jalvanex.camera.store.util.StoreCallback;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jalvanex.camera.store.view.item.BannerGroupData;
import com.jalvanex.camera.store.view.item.BannerItemData;
import com.jalvanex.camera.store.view.item.StoreAdItem;
import com.jalvanex.camera.store.view.item.StoreHeaderItem;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class StorePage extends IStorePage{
    /**
     * Other categories with layout type 2 from the last refresh, not counting the current one; in
     * the single layout each becomes a section of rows.
     */
    protected ArrayList<StoreCategory> categories;
    /**
     * Page total of the current category, recomputed after every successful load; getData refuses
     * non-refresh pages above it.
     */
    private int pageCount;
    /**
     * Last page that loaded successfully; getData only requests pages greater than this.
     */
    private int currentPage;
    /**
     * 1 for single (sectioned) and 2 for grid, taken from the current category's layout type;
     * while it is still 0, doFinishRequest builds no rows.
     */
    private int type;
    private final int typeSingle = 1;
    private final int typeGrid = 2;
    protected Activity activity;
    private IStorePage.ItemClickListener pageListener;
    protected ProgressView centerProgress;
    protected ProgressView bottomProgress;
    protected LinearLayout emptyView;
    /**
     * Shared by network replies and setShowData, so preloaded data follows the same rules as
     * fetched data.
     */
    protected DataCallback2<ArrayList<StoreCategory>> loadCallback = new DataCallback2<ArrayList<StoreCategory>>() {
        @Override
        public void onDataLoaded(int result, ArrayList<StoreCategory> categoryModuleInfoList, int categoryId, int page, int totalCount, boolean isRefresh) {
            // Cleared first so that onLoadMore can issue the next request even if this one failed.
            loading = false;
            stopLoadMore();
            // Only result 1 changes the page state; any other result still reaches
            // doFinishRequest, which keeps whatever rows the adapter already has.
            if (result == 1) {
                if (isRefresh) {
                    // On refresh the category whose id matches becomes current and sets the
                    // layout, and the others are kept only if their layout type is 2. Example: ids
                    // 5 (layout 1), 7 (layout 2) and 9 (layout 1) with categoryId 5 give current
                    // 5, single type and categories [7]. If no id matches, currentCategory keeps
                    // its previous value.
                    int iSize = categoryModuleInfoList.size();
                    categories = new ArrayList();
                    for (int i = 0; i < iSize; i++) {
                        StoreCategory category = categoryModuleInfoList.get(i);
                        if (category.getId() == categoryId) {
                            currentCategory = category;
                            if (currentCategory.getLayoutType() == 1) {
                                setType(typeSingle);
                            } else if (currentCategory.getLayoutType() == 2) {
                                setType(typeGrid);
                            }
                        } else {
                            if (category.getLayoutType() == 2) {
                                categories.add(category);
                            }
                        }
                    }
                } else {
                    // Load-more data is merged only in grid mode, and only the first returned
                    // category's items are appended to the current category, so setCategoryItems
                    // later rebuilds rows from every page so far. In single mode the extra page is
                    // dropped.
                    if (categoryModuleInfoList != null && !categoryModuleInfoList.isEmpty()) {
                        if (getType() == typeGrid) {
                            if (currentCategory != null && currentCategory.getId() == categoryId) {
                                currentCategory.getItems().addAll(categoryModuleInfoList.get(0).getItems());
                            }
                        }
                    }
                }
                pageCount = currentCategory == null ? 0 : currentCategory.getPageCount();
                currentPage = page;
            }
            // Runs for every result, so the progress views are always stopped.
            doFinishRequest(result, currentCategory, categories, categoryId, page, totalCount, isRefresh);
        }
    };
    /**
     * When true, the ad load waits for the first pageSelect instead of happening at construction.
     */
    private boolean pendingSelect = false;
    private int adPosition;
    private String adTag;
    /**
     * Kept in a field so the listener handed to AdManager2 inside WeakAdDataListener stays
     * referenced by this page.
     */
    private AdSdkManager.ILoadAdvertDataListener adListener;
    /**
     * The ad objects below are filled by loadAd; the UI-thread step checks them in a fixed
     * priority order.
     */
    private com.facebook.ads.NativeAd fbNativeAd;
    private NativeContentAd nativeContentAd;
    private NativeAppInstallAd nativeAppInstallAd;
    private AdInfoBean adInfo;
    private NativeAd moPubNativeAd;
    private SdkAdSourceAdWrapper sdkAdWrapper;
    private BaseModuleDataItemBean adDataItem;
    /**
     * Ad view placed as a list header, used only when listLayout is true; removeAdView prefers it
     * over the ad row.
     */
    private View adHeaderView;
    private StoreBannerHeaderView bannerHeader;
    private StoreBannerHeaderView.BannerClickListener bannerClickListener;
    /**
     * Rows given to the adapter. Each rebuild replaces the list, and showAd inserts the ad row
     * into it.
     */
    private ArrayList<BannerItemData> items;
    /**
     * Set by buildItems: true only for a grid category whose groups hold one item each.
     */
    private boolean listLayout;
    /**
     * Ad row built once the ad arrives and reused on later rebuilds.
     */
    private StoreAdItem adItem;
    /**
     * Stops showAd from adding the ad twice; reset whenever a rebuild drops rows that held the ad.
     */
    private boolean adShown;
    private AdCloseListener stickerListener;
    private StoreCallback storeCallback;
    protected StoreCategory currentCategory;
    protected StoreAdapter adapter;
    protected boolean loading = false;
    protected StoreListView listView;
    /** The module list ("more") this page shows instead of a store category, or null. */
    private String moduleUrl;

    /**
     * The context must be an Activity because it is cast directly. initView runs before init
     * because init attaches the adapter to the list view found there.
     */
    public StorePage(Context context, @NonNull IStorePage.ItemClickListener listener, StoreCallback callback,
                     boolean pendingSelect, int position, String tag) {
        super(context);
        activity = (Activity) getContext();
        pageListener = listener;
        storeCallback = callback;
        this.pendingSelect = pendingSelect;
        adPosition = position;
        adTag = tag;
        listLayout = false;
        initView();
        init();
    }

    @Override
    protected void onFinishInflate() {
         super.onFinishInflate();
    }

    /**
     * The empty view doubles as a retry button that hands the tap to storeCallback.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.k8, this, true);
        setBackgroundColor(Color.WHITE);
        listView = (StoreListView) findViewById(R.id.ab5);
        centerProgress = (ProgressView) findViewById(R.id.kj);
        bottomProgress = (ProgressView) findViewById(R.id.tj);
        emptyView = (LinearLayout) findViewById(R.id.v_);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                storeCallback.onRetryClick();
            }
        });
        // Pull-to-refresh does nothing here; load-more asks for the page after currentPage, and
        // getData decides whether it is allowed.
        listView.setOnLoadListener(new StoreListView.LoadListener() {
            @Override
            public void onRefresh(StoreListView listView) {}

            @Override
            public void onLoadMore(StoreListView listView) {
                if (currentCategory == null) {
                    return;
                }
                getData(currentCategory.getId(), currentPage + 1, false);
            }
        });
    }

    /**
     * Resets paging to 0 so the first getData with page 1 passes the currentPage check. Closing a
     * sticker ad removes the ad view or row.
     */
    public void init() {
        currentPage = 0;
        pageCount = 0;
        items = new ArrayList<BannerItemData>();
        stickerListener = new AdCloseListener() {
            @Override
            public void onAdClose() {
                removeAdView();
            }
        };
        adapter = new StoreAdapter(activity, items, pageListener, stickerListener);
        listView.setAdapter(adapter);
        bannerClickListener = new StoreBannerHeaderView.BannerClickListener() {
            @Override
            public void onBannerClick(StoreModuleItem item) {
                if (item == null) {
                    return;
                }
                clickBanner(item.getExtraItem());
            }
        };
    }

    @Override
    public void getData(int categroyId, int pageIndex, boolean isRefresh) {
        if (loading) {
            return;
        }
        if (currentPage < pageIndex) {
            if ((pageIndex <= pageCount) || isRefresh) {
                if (isRefresh) {
                    startCenterProgressView();
                } else {
                    startBottomProgressView();
                }
                // Set before the request and cleared only in loadCallback, so overlapping scrolls
                // cannot start a second request.
                loading = true;
                // A module list loads its own pages, whatever category the store hands it.
                if (moduleUrl != null) {
                    // The early return keeps the category request from being sent as well.
                    StoreNetUtil.getInstance().requestModule(loadCallback, moduleUrl, pageIndex, isRefresh);
                    return;
                }
                StoreNetUtil.getInstance().requestData(loadCallback, activity,
                        categroyId, pageIndex, 0, isRefresh);
            }
        }
    }

    /**
     * Takes effect only for getData calls made after it.
     */
    public void setModuleUrl(String url) {
        moduleUrl = url;
    }

    public void stopLoadMore() {
        listView.stopLoadMore();
    }

    /**
     * The category argument is the current category, and the categories argument is the section
     * list. Rows are rebuilt only on success with a known current category, so a failed load-more
     * leaves the earlier rows in place.
     */
    public void doFinishRequest(int result, StoreCategory category,
                                ArrayList<StoreCategory> categories, int category_id, int page, int totalCount, boolean isRefresh) {
        if (isRefresh) {
            stopCenterProgressView();
        } else {
            stopBottomProgressView();
        }
        if ((result == 1) && (category != null)) {
            if (getType() == typeSingle) {
                if ((categories != null) && !categories.isEmpty()) {
                    layoutItems(categories);
                }
            } else if (getType() == typeGrid) {
                setCategoryItems(category);
            }
        }

        // An empty adapter after any result shows the retry view. Otherwise showAd gets another
        // chance, because the ad may have arrived before any rows existed.
        if (adapter.getCount() == 0) {
            showFailureView();
        } else {
            showAd(adItem);
            showListView();
        }
    }

    /**
     * The banner category (type 13 or 1) is kept out of the rows; if several match, the last one
     * wins. Every other category with items adds a header row followed by its grouped rows.
     */
    private void layoutItems(ArrayList<StoreCategory> categoryList) {
        // the last category of type 13 or 1 supplies the banner header
        StoreCategory bannerCategory = null;
        ArrayList<BannerItemData> data;
        ArrayList<BannerItemData> tempItems = new ArrayList<BannerItemData>();
        int size = categoryList.size();
        for (int i = 0; i < size; i++) {
            StoreCategory category = categoryList.get(i);
            if (category.getCategoryType() == 13 || category.getCategoryType() == 1) {
                bannerCategory = category;
                continue;
            }
            if (category.getItems() != null) {
                data = buildItems(category, true);
                tempItems.addAll(data);
            }
        }

        if (bannerCategory != null) {
            ArrayList<StoreModuleItem> listBanner = bannerCategory.getItems();
            if ((listBanner != null) && !listBanner.isEmpty()) {
                ArrayList<StoreModuleItem> bannerList = filterBanners(listBanner);
                if (bannerList.size() > 0) {
                    // The header view is created once and later calls only replace its data.
                    // Adding it is wrapped by detaching and reattaching the adapter. If the
                    // filtered banner list is empty, an existing header keeps its old banners.
                    if (bannerHeader == null) {
                        bannerHeader = new StoreBannerHeaderView(getContext());
                        bannerHeader.setBannerClickListener(bannerClickListener);
                        listView.setAdapter(null);
                        listView.addHeaderView(bannerHeader);
                        listView.setAdapter(adapter);
                        bannerHeader.setData(bannerList);
                    } else {
                        bannerHeader.setData(bannerList);
                    }
                }
            }
        }
        // The old rows held the ad, but the new rows will not, so adShown is reset and the later
        // showAd in doFinishRequest puts it back. A header-view ad is never in items, so it stays
        // marked as shown.
        if ((adItem != null) && items.contains(adItem)) {
            adShown = false;
        }
        items = tempItems;
        adapter.setListLayout(listLayout);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid path: the rows are built without headers from the current category, whose items already
     * include every loaded page. If the category has no items, the previous rows stay.
     */
    private void setCategoryItems(StoreCategory category) {
        if (category.getItems() != null) {
            ArrayList<BannerItemData> items = buildItems(category, false);
            if ((adItem != null) && this.items.contains(adItem)) {
                adShown = false;
            }
            this.items = items;
            adapter.setListLayout(listLayout);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a category's items into group rows of composite_num extras each. With layoutHeader
     * true it also adds a header row in front. It also sets listLayout as a side effect, which
     * later calls to showAd and the adapter read.
     */
    private ArrayList<BannerItemData> buildItems(StoreCategory category, boolean layoutHeader) {
        ArrayList<BannerItemData> itemsList = new ArrayList<BannerItemData>();
        BannerGroupData bannerItemData = new BannerGroupData();
        ArrayList<ExtraItem> extras = new ArrayList<ExtraItem>();
        ArrayList<StoreModuleItem> listModule = category.getItems();
        int categoryType = category.getCategoryType();
        int size = listModule.size();
        int composite_num = StoreNavigator.getCompositeNum(categoryType);
        // 1 = theme, 2 = sticker, 3 = filter
        int type = 1;
        // Example: a grid category whose composite_num is 1 sets listLayout true, so the ad later
        // goes into a header view instead of a row.
        if (!layoutHeader && composite_num == 1) {
            listLayout = true;
        } else {
            listLayout = false;
        }
        ExtraItem extra;
        StoreModuleItem moduleItem;
        for (int i = 0; i < size; i++) {
            moduleItem = listModule.get(i);
            // Only the first item's class sets the type, and every group in this
            // category takes that type. If the first item matches none of the three classes, type
            // stays 1.
            if (i == 0) {
                ExtraItem first = moduleItem.getExtraItem();
                if (first instanceof StoreThemeItem) {
                    type = 1;
                } else if (first instanceof PayableSticker) {
                    type = 2;
                } else if (first instanceof StoreFilterItem) {
                    type = 3;
                }
            }
            extra = moduleItem.getExtraItem();
            extras.add(extra);
            // Items are packed into groups of composite_num. A group closes when (i + 1) is a
            // multiple of composite_num, or at the last item if it is still partly filled. For
            // example, 7 items with composite_num 3 give groups of 3, 3 and 1. When the size is an
            // exact multiple, the first branch closes the last group, so the else-if never adds it
            // twice.
            if ((i + 1) % composite_num == 0) {
                bannerItemData.setType(type);
                bannerItemData.setExtras(extras);
                bannerItemData.setCompositeNum(composite_num);
                itemsList.add(bannerItemData);
                bannerItemData = new BannerGroupData();
                extras = new ArrayList<ExtraItem>();
            } else if (i == size - 1) {
                bannerItemData.setType(type);
                bannerItemData.setExtras(extras);
                bannerItemData.setCompositeNum(composite_num);
                itemsList.add(bannerItemData);
            }
        }
        // The header row goes at index 0 and holds the current category's tab with this category's
        // id, which may be null if none matches. Example: a filter category whose first item is a
        // StoreFilterItem gives its groups type 3 but its header type 1.
        if (layoutHeader) {
            StoreHeaderItem headItem = new StoreHeaderItem();
            int index = category.getId();
            StoreTab module = findModule(index);
            headItem.setTab(module);
            itemsList.add(0, headItem);
            // clickMore reads the section's store page (1 filters, 2 stickers, 3 pips), not the item type.
            headItem.setType(type == 2 ? 2 : size > 0 && listModule.get(0).getExtraItem() instanceof PipStoreItem ? 3 : 1);
        }

        return itemsList;
    }

    /**
     * A linear search for the first tab with this id, or null if there is none; it needs
     * currentCategory to be set, which doFinishRequest checks before building rows.
     */
    private StoreTab findModule(int index) {
        StoreTab result = null;
        ArrayList<StoreTab> modules = currentCategory.getTabs();
        int size = modules.size();
        for (int i = 0; i < size; i++) {
            StoreTab module = modules.get(i);
            if (module.getId() == index) {
                result = module;
                break;
            }
        }
        return result;
    }

    /**
     * Keeps only non-null items with a non-empty banner URL, in their original order. An empty
     * result means no header is created or updated.
     */
    private ArrayList<StoreModuleItem> filterBanners(@NonNull ArrayList<StoreModuleItem> banners) {
        int size = banners.size();
        ArrayList<StoreModuleItem> resultList = new ArrayList<StoreModuleItem>(size);
        for (int i = 0; i < size; i++) {
            StoreModuleItem module = banners.get(i);
            if (module == null || TextUtils.isEmpty(module.getBannerUrl())) {
                continue;
            }
            resultList.add(module);
        }
        return resultList;
    }

    @Override
    public void showErrorView() {
        showFailureView();
    }

    @Override
    public void showNoDataView() {
        showFailureView();
    }

    /**
     * Only group rows are searched; header and ad rows are skipped. Every unpaid extra with this
     * package name is marked paid, and the adapter is refreshed once. The purchase is recorded
     * even when no shown row matched.
     */
    @Override
    public void dealPayOver(String productId) {
        int size = adapter.getCount();
        boolean notifyChanged = false;
        for (int i = 0; i < size; i++) {
            BannerItemData itemData = adapter.getItemData(i);
            if (itemData instanceof BannerGroupData) {
                ArrayList<ExtraItem> extras = ((BannerGroupData) itemData).getExtras();
                int len = extras.size();
                for (int j = 0; j < len; j++) {
                    ExtraItem item = extras.get(j);
                    if (item.getPackageName().equals(productId) && !item.isPaid()) {
                        item.setPaid(true);
                        notifyChanged = true;
                    }
                }
            }
        }
        if (notifyChanged) {
            adapter.notifyDataSetChanged();
        }
        PurchaseRecordManager.getInstance().addPurchased(productId);
    }

    /**
     * For stickers, isSticker chooses the zip flag or the installed flag, and the match always
     * counts. Other items count only if they were not installed yet. downItem ends as the last
     * match. Only a zip install adds the sticker to LocalStickerRegistry.
     */
    @Override
    public void dealInstall(String packageName, boolean isSticker) {
        int size = adapter.getCount();
        boolean stickerChanged = false;
        ExtraItem downItem = null;
        for (int i = 0; i < size; i++) {
            BannerItemData item = adapter.getItemData(i);
            if (item instanceof BannerGroupData) {
                ArrayList<ExtraItem> extrasList = ((BannerGroupData) item).getExtras();
                int len = extrasList.size();
                for (int j = 0; j < len; j++) {
                    ExtraItem downloadItem = extrasList.get(j);
                    if (downloadItem.getPackageName().equals(packageName)) {
                        if (downloadItem instanceof PayableSticker) {
                            if (isSticker) {
                                ((PayableSticker) downloadItem).setZipInstalled(true);
                                stickerChanged = true;
                            } else {
                                ((PayableSticker) downloadItem).setInstalled(true);
                            }
                            downItem = downloadItem;
                        } else {
                            if (!downloadItem.isInstalled()) {
                                downloadItem.setInstalled(true);
                                downItem = downloadItem;
                            }
                        }
                    }
                }
            }
        }

        if (downItem != null) {
            adapter.notifyDataSetChanged();
            if (downItem instanceof ThemeItem) {
                PurchaseRecordManager.getInstance().onThemeInstalled(downItem);
            } else if (downItem instanceof PayableSticker) {
                if (stickerChanged) {
                    LocalStickerRegistry.getInstance().add(StatisticEvent.create(downItem.getName(),
                            downItem.getPackageName(), downItem.getResourceUrl(), downItem.isPaid()));
                }
            }
        }
    }

    /**
     * Mirrors dealInstall with the flags cleared. A theme is reported by package name, and a
     * sticker leaves LocalStickerRegistry only when its zip flag was cleared.
     */
    @Override
    public void dealUninstall(String packageName, boolean isSticker) {
        int size = adapter.getCount();
        ExtraItem removedItem = null;
        for (int i = 0; i < size; i++) {
            BannerItemData item = adapter.getItemData(i);
            if (item instanceof BannerGroupData) {
                ArrayList<ExtraItem> extrasList = ((BannerGroupData) item).getExtras();
                int len = extrasList.size();
                for (int j = 0; j < len; j++) {
                    ExtraItem downloadItem = extrasList.get(j);
                    if (downloadItem.getPackageName().equals(packageName)) {
                        if (downloadItem instanceof PayableSticker) {
                            if (isSticker) {
                                ((PayableSticker) downloadItem).setZipInstalled(false);
                            } else {
                                ((PayableSticker) downloadItem).setInstalled(false);
                            }
                            removedItem = downloadItem;
                        } else {
                            if (downloadItem.isInstalled()) {
                                downloadItem.setInstalled(false);
                                removedItem = downloadItem;
                            }
                        }
                    }
                }
            }
        }

        if (removedItem != null) {
            adapter.notifyDataSetChanged();
            if (removedItem instanceof ThemeItem) {
                PurchaseRecordManager.getInstance().onThemeUninstalled(packageName);
            } else if (removedItem instanceof PayableSticker && isSticker) {
                LocalStickerRegistry.getInstance().remove(packageName, 0);
            }
        }
    }

    @Override
    public void setShowData(int result, ArrayList<StoreCategory> values,
                            int category_id, int page, int totalCount, boolean isRefresh) {
        // Goes through loadCallback so loading is cleared and the layout rules match a network
        // reply.
        loadCallback.onDataLoaded(result, values, category_id, page, totalCount, isRefresh);
    }

    @Override
    public void pageSelect() {
        // The ad loads only on the first selection after construction with pendingSelect true; the
        // flag is then cleared so later selections load nothing.
        if (pendingSelect) {
            adShown = false;
            loadAd(adPosition, adTag);
            pendingSelect = false;
        }
    }

    @Override
    public void pageUnselect() {
    }

    /**
     * The listener fills the ad fields and then builds the ad row on the UI thread. Only the first
     * ad wrapper of an SDK reply is used. For other replies, the first offline ad is used if it
     * has an icon.
     */
    private void loadAd(final int position, final String tag) {
        adListener = new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean bean) {
                if (bean != null) {
                    if (bean.getAdType() == 2) {
                        SdkAdSourceAdInfoBean infoBean = bean.getSdkAdSourceAdInfoBean();
                        adDataItem = bean.getModuleDataItemBean();
                        if (infoBean != null) {
                            List<SdkAdSourceAdWrapper> sourceAdWrapperList = infoBean.getAdViewList();
                            sdkAdWrapper = (sourceAdWrapperList != null && !sourceAdWrapperList.isEmpty()) ? sourceAdWrapperList.get(0) : null;
                            Object adObject = sdkAdWrapper != null ? sdkAdWrapper.getAdObject() : null;
                            if (adObject instanceof com.facebook.ads.NativeAd) {
                                if (DebugLog.isDebug()) {
                                    DebugLog.d(activity.getClass().getSimpleName(), "商店 Native广告位FB广告加载成功");
                                }
                                fbNativeAd = (com.facebook.ads.NativeAd) adObject;
                            } else if (adObject instanceof NativeContentAd) {
                                if (DebugLog.isDebug()) {
                                    DebugLog.d(activity.getClass().getSimpleName(), "商店 Native广告位NativeContentAd广告加载成功");
                                }
                                nativeContentAd = (NativeContentAd) adObject;
                            } else if (adObject instanceof NativeAppInstallAd) {
                                if (DebugLog.isDebug()) {
                                    DebugLog.d(activity.getClass().getSimpleName(), "商店 Native广告位NativeAppInstallAd广告加载成功");
                                }
                                nativeAppInstallAd = (NativeAppInstallAd) adObject;
                            } else if (adObject instanceof NativeAd) {
                                if (DebugLog.isDebug()) {
                                    DebugLog.d(activity.getClass().getSimpleName(), "商店 Native广告位MoPubNativeAd广告加载成功");
                                }
                                moPubNativeAd = (NativeAd) adObject;
                                // MoPub shows and clicks are reported from its own event listener,
                                // so the UI-thread step does not report a show for it.
                                moPubNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                                    @Override
                                    public void onImpression(View view) {
                                        if (sdkAdWrapper != null && adDataItem != null) {
                                            AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adDataItem,
                                                    sdkAdWrapper, tag);
                                        }
                                    }

                                    @Override
                                    public void onClick(View view) {
                                        if (sdkAdWrapper != null && adDataItem != null) {
                                            AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adDataItem,
                                                    sdkAdWrapper, tag);
                                        }
                                    }
                                });
                            }
                        }
                    } else if ((bean.getAdInfoList() != null) && !bean.getAdInfoList().isEmpty()) {
                        if ((bean.getAdInfoList().get(0) != null)
                                && (bean.getAdInfoList().get(0).getIcon() != null)) {
                            adInfo = bean.getAdInfoList().get(0);
                            if (DebugLog.isDebug()) {
                                DebugLog.d(getClass().getSimpleName(),
                                        "商店 Native广告位离线广告加载成功" + adInfo.getModuleId());
                            }
                        }
                    }

                    // Nothing is built if the activity is finishing. The row is built through
                    // runOnUiThread because showAd changes the list and its adapter.
                    if (!activity.isFinishing()) {
                        if ((fbNativeAd != null) || (nativeContentAd != null)
                                || (nativeAppInstallAd != null) || adInfo != null
                                || moPubNativeAd != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AdItem adWrapper = null;
                                    // The Facebook ad wins only if it reports loaded. Otherwise
                                    // the order is AdMob content, AdMob install, offline ad and
                                    // MoPub, and only the first one present becomes the row.
                                    if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
                                        adWrapper = new FacebookAdWrapper(fbNativeAd);
                                        if (sdkAdWrapper != null && adDataItem != null) {
                                            AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adDataItem,
                                                    sdkAdWrapper, tag);
                                        }
                                    } else if (nativeContentAd != null) {
                                        adWrapper = new AdmobContentAdWrapper(nativeContentAd);
                                        if (sdkAdWrapper != null && adDataItem != null) {
                                            AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adDataItem,
                                                    sdkAdWrapper, tag);
                                        }
                                    } else if (nativeAppInstallAd != null) {
                                        adWrapper = new AdmobInstallAdWrapper(nativeAppInstallAd);
                                        if (sdkAdWrapper != null && adDataItem != null) {
                                            AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adDataItem,
                                                    sdkAdWrapper, tag);
                                        }
                                    } else if (adInfo != null) {
                                        adWrapper = new FillerAdWrapper(adInfo);
                                        AdSdkApi.showAdvert(CameraApp.getApplication(), adInfo, adTag, "");
                                    } else if (moPubNativeAd != null) {
                                        adWrapper = new MoPubAdWrapper(moPubNativeAd);
                                    }
                                    if (adWrapper != null) {
                                        adItem = new StoreAdItem();
                                        adItem.setAd(adWrapper);
                                        // Type -1 marks the ad row apart from the group types 1 to
                                        // 3 that buildItems sets.
                                        adItem.setType(-1);
                                        showAd(adItem);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean bean) {
            }

            @Override
            public void onAdFail(int statusCode) {
            }

            @Override
            public void onAdShowed(Object object) {
            }

            @Override
            public void onAdClicked(Object object) {
                // A click reports the statistic and removes the header ad view; any exception here
                // is dropped so the click callback never throws.
                try {
                    if (sdkAdWrapper != null && adDataItem != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adDataItem,
                                sdkAdWrapper, tag);
                    }
                    if (!activity.isFinishing()) {
                        if (adHeaderView != null) {
                            listView.removeHeaderView(adHeaderView);
                        }
                    }
                    if (DebugLog.isDebug()) {
                        DebugLog.d(activity.getClass().getSimpleName(), "商店 Native广告位SDK广告onAdClicked()");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClosed(Object object) {
            }
        };
        AdManager2.getInstance().loadAdaptiveBannerById(new WeakAdDataListener(adListener),
                position, tag);
    }

    /**
     * In row layouts the ad goes just before the third header. Example: rows H,G,G,H,G,H,G reach
     * the third header at index 5, so the ad is inserted at 5. With fewer than three headers, as
     * in grid, it is appended. With no rows nothing happens and adShown stays false, so a later
     * doFinishRequest can retry.
     */
    private void showAd(StoreAdItem item) {
        if ((item == null) || adShown) {
            return;
        }
        int size = items.size();
        if (size > 0) {
            if (!listLayout) {
                int headerCount = 0;
                for (int i = 0; i < size; i++) {
                    BannerItemData data = items.get(i);
                    if (data instanceof StoreHeaderItem) {
                        headerCount++;
                    }
                    if (headerCount == 3) {
                        items.add(i, item);
                        adapter.notifyDataSetChanged();
                        adShown = true;
                        return;
                    }
                }
                items.add(item);
                adapter.notifyDataSetChanged();
                adShown = true;
            } else {
                // In list layout the ad becomes a header view; adShown is set only if
                // StoreAdHelper returned a view.
                adHeaderView = StoreAdHelper.createAdHeaderView(activity, item.getAd().getAdObject(), this);
                if (adHeaderView != null) {
                    listView.setAdapter(null);
                    listView.addHeaderView(adHeaderView);
                    listView.setAdapter(adapter);
                    adShown = true;
                }
            }
        }
    }

    /**
     * Refreshes the adapter only when the row was actually in items.
     */
    private void removeAd(StoreAdItem item) {
        if ((item != null) && items.remove(item)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destory() {
        if (fbNativeAd != null) {
            removeAd(adItem);
            fbNativeAd.destroy();
        }
        if (nativeContentAd != null) {
            removeAd(adItem);
            nativeContentAd.destroy();
        }
        if (nativeAppInstallAd != null) {
            removeAd(adItem);
            nativeAppInstallAd.destroy();
        }
        if (adInfo != null) {
            removeAd(adItem);
        }
        if (moPubNativeAd != null) {
            removeAd(adItem);
            moPubNativeAd.destroy();
        }
        if (bannerHeader != null) {
            bannerHeader.destroy();
        }
    }

    /**
     * A header-view ad takes precedence; otherwise the ad row is removed. Nothing changes once the
     * activity is finishing.
     */
    public void removeAdView() {
        if (!activity.isFinishing()) {
            if (adHeaderView != null) {
                listView.removeHeaderView(adHeaderView);
            } else if (adItem != null) {
                removeAd(adItem);
            }
        }
    }

    /**
     * Also stops the center spinner, since a failed first load would otherwise leave it running
     * over the retry view.
     */
    public void showFailureView() {
        stopCenterProgressView();
        listView.setVisibility(View.GONE);
        View v = emptyView.findViewById(R.id.va);
        ((ImageView)v).setImageResource(R.drawable.filter_store_no_network);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showListView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void startCenterProgressView() {
        // The retry view is hidden so the spinner is not drawn over it while a refresh runs.
        emptyView.setVisibility(View.GONE);
        centerProgress.setVisibility(View.VISIBLE);
        centerProgress.start();
    }

    @Override
    public void stopCenterProgressView() {
        centerProgress.setVisibility(View.GONE);
        centerProgress.stop();
    }

    @Override
    public void startBottomProgressView() {
        bottomProgress.setVisibility(View.VISIBLE);
        bottomProgress.start();
    }

    @Override
    public void stopBottomProgressView() {
        bottomProgress.setVisibility(View.GONE);
        bottomProgress.stop();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void clickBanner(ExtraItem extraItem) {
        // Banner taps go to the same listener as item taps, passing no view argument.
        pageListener.onItemClick(extraItem, null, true);
    }
}
