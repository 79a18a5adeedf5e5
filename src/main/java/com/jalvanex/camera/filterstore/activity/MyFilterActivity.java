/*
 * Hosts three swipeable pages (filters, stickers and picture-in-picture) in a pager kept in step
 * with a tab strip, and opens on the page and store entrance passed in the launching intent. Both
 * the tab listener and the pager listener write the shared currentPage and refresh the title, so
 * either input keeps the other in sync. Payment helpers are created lazily on first use, static
 * purchase listeners are registered in onCreate and removed in onDestroy, and activity results are
 * offered to several handlers in a fixed order. On leaving, the filter and pip pages write into
 * one result intent, while theme, colour and sticker install events restyle the views or are
 * forwarded to the sticker page.
 */
package com.jalvanex.camera.filterstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.util.PayManager;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.pip.MyPipPage;
import com.jalvanex.camera.filterstore.sticker.LocalStickerInfo;
import com.jalvanex.camera.filterstore.sticker.MyStickerPage;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.filterstore.store.MyFilterPage;
import com.jalvanex.camera.filterstore.pager.ViewPagerAdapter;
import com.jalvanex.camera.image.PreViewPager;
import com.jalvanex.camera.purchase.PurchaseDialog;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.theme.ZipInstalledNotifyActivity;
import com.jalvanex.camera.vip.subscription.SubscriptionDialog;

import java.util.ArrayList;

public class MyFilterActivity extends ZipInstalledNotifyActivity {

    public static final String CACHE_ALL_FILTER = "cache_all_filter";  //缓存所有的滤镜

    /**
     * Page indices must match the order in which tabs are added and views are put into pagerList,
     * because tab positions and pager positions are both used directly as currentPage.
     */
    public static final int PAGE_FILTER = 0;
    public static final int PAGE_STICKER = 1;
    public static final int PAGE_PIP = 2;

    /**
     * These three helpers stay null until first needed, so every later use checks for null first.
     */
    private PayManager payManager;
    private PurchaseDialog coinPayManager;
    private SubscriptionDialog subscriptionHelper;

    /**
     * Read from the intent and set to -1 when the extra is absent; exposed through
     * getStoreEntrance.
     */
    private int storeEntrance;

    private View topPanel;
    private ImageView backButton;
    private TextView titleView;

    protected PreViewPager previewPager;
    protected ViewPagerAdapter pagerAdapter;
    protected CustomTabLayout tabLayout;
    protected ViewPager.OnPageChangeListener pageChangeListener;

    private MyFilterPage filterPage;
    private MyStickerPage stickerPage;
    private MyPipPage pipPage;
    /**
     * This default is overwritten in onCreate before initViews reads it to choose the starting
     * tab.
     */
    protected int currentPage = PAGE_FILTER;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e0);
        BgDataUploader.uploadOperatorEvent("fstore_my");
        Intent intent = getIntent();
        // With no extra the activity opens on the sticker page (1), not the filter page, and this
        // must run before initViews, which uses currentPage.
        currentPage = intent.getIntExtra("extra_first_page", PAGE_STICKER);
        storeEntrance = intent.getIntExtra("extra_store_entrance", -1);
        initViews();
        // These listeners are registered through static methods and unregistered with the same
        // instances in onDestroy, so the two calls must stay paired.
        PayManager.addPayCallback(payCallback);
        PurchaseDialog.addListener(coinPayListener);

        StoreNetUtil.getInstance().refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each page updates its local count every time the activity leaves the foreground.
        filterPage.updateLocalNum();
        stickerPage.updateLocalNum();
        pipPage.updateLocalNum();
    }

    private void initViews() {
        topPanel = findViewById(R.id.ux);

        backButton = (ImageView) findViewById(R.id.v5);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The filter and pip pages each add their data to one shared intent that
                        // becomes the RESULT_OK result, and the sticker page adds nothing;
                        // onKeyDown repeats these steps for the back key.
                        filterPage.backAction(intent);
                        pipPage.backAction(intent);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
        );

        titleView = (TextView) findViewById(R.id.v6);
        previewPager = (PreViewPager) findViewById(R.id.ng);
        tabLayout = (CustomTabLayout) findViewById(R.id.uy);
        // The tabs are added in the order filter, sticker, pip, which matches PAGE_FILTER,
        // PAGE_STICKER and PAGE_PIP.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.og));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ov));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ot));

        tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // The tab position becomes currentPage and the pager scrolls smoothly to it, and
                // its onPageSelected then stores the same value again.
                currentPage = tab.getPosition();
                previewPager.setCurrentItem(currentPage, true);
                updateTitle();
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });
        // The tab layout supplies this listener and it is added after the activity's own pager
        // listener, so swiping the pager also moves the tab strip.
        pageChangeListener = tabLayout.createOnPageChangeListener();
        ArrayList<View> pagerList = new ArrayList<View>(4);

        // The pages are inflated without a parent so the adapter can attach them to the pager
        // later, and each cast requires the root of its layout to be that page class.
        filterPage = (MyFilterPage) getLayoutInflater().inflate(R.layout.fv, null,
                false);
        pagerList.add(filterPage);
        stickerPage = (MyStickerPage) getLayoutInflater().inflate(R.layout.fx, null, false);
        pagerList.add(stickerPage);
        pipPage = (MyPipPage) getLayoutInflater().inflate(R.layout.fw, null, false);
        pagerList.add(pipPage);

        // A page's index in pagerList is its pager position and its tab position.
        pagerAdapter = new ViewPagerAdapter(pagerList);
        previewPager.setAdapter(pagerAdapter);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offsetPercent, int offset) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        previewPager.addOnPageChangeListener(pageChangeListener);

        // The pager starts at item 0 and fires no page event when the adapter is set, so the
        // starting page is fed to the tab listener directly.
        pageChangeListener.onPageSelected(currentPage);
        // The first tab is already selected, so opening on it fires no selection: set its title here.
        updateTitle();
        // Theme resources are applied only after topPanel, backButton, titleView and tabLayout
        // have been looked up, since onThemeChanged uses all of them.
        onThemeChanged();
    }

    /**
     * Any currentPage outside 0 to 2 leaves the title unchanged.
     */
    public void updateTitle() {
        if (currentPage == PAGE_FILTER) {
            titleView.setText(R.string.on);
        } else if (currentPage == PAGE_STICKER) {
            titleView.setText(R.string.op);
        } else if (currentPage == PAGE_PIP) {
            titleView.setText(R.string.oo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handlers are tried in order, the first one that returns true consumes the result,
        // and the empty branches only stop the chain.
        if (subscriptionHelper != null && subscriptionHelper.handleActivityResult(requestCode, resultCode, data)) {
        } else if (stickerPage != null && stickerPage.dealOnActivityResult(requestCode, resultCode, data)) {
        } else if (requestCode == 0x3EA && resultCode == 123) {
            Intent toHotBoard = new Intent();
            String gallery_name = data.getStringExtra("extra_name");
            String gallery_package_name = data.getStringExtra("extra_package_name");
            int type = data.getIntExtra("extra_return_type", -1);
            toHotBoard.putExtra("extra_name", gallery_name);
            toHotBoard.putExtra("extra_package_name", gallery_package_name);
            toHotBoard.putExtra("extra_return_type", type);
            setResult(123, toHotBoard);
            finish();
        } else if (requestCode == 0x3F1 && payManager != null) {
            payManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayManager.removePayCallback(payCallback);
        PurchaseDialog.removeListener(coinPayListener);
        // Each helper is released only if it was created lazily during this activity's life.
        if (payManager != null) {
            payManager.release();
        }
        if (coinPayManager != null) {
            coinPayManager.release();
        }

        // stickerPage is always set once onCreate has run initViews, so it is not null-checked
        // here.
        stickerPage.destory();

        if (subscriptionHelper != null) {
            subscriptionHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            filterPage.backAction(intent);
            pipPage.backAction(intent);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first call creates the PayManager and later calls reuse it, and onActivityResult depends
     * on that instance for request 0x3F1.
     */
    public void pay(ExtraItem item) {
        if (payManager == null) {
            payManager = new PayManager(this);
        }
        payManager.pay(item);
    }

    /**
     * The dialog and its action listener are set up once, on the first coin purchase.
     */
    public void payCoin(ExtraItem item) {
        if (coinPayManager == null) {
            coinPayManager = new PurchaseDialog(this);
            coinPayManager.setListener(coinPayCallback);
        }

        coinPayManager.show(item);
    }

    private PayManager.PayCallback payCallback = new PayManager.PayCallback() {
    };

    /**
     * This work is posted to the UI thread before the sticker page view is touched.
     */
    private PurchaseDialog.PurchaseListener coinPayListener = new PurchaseDialog.PurchaseListener() {
        @Override
        public void onPurchased(final Object item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (item != null && item instanceof ExtraItem) {
                        // Only PayableSticker items are passed to the sticker page, and any other
                        // ExtraItem is ignored here.
                        if (item instanceof PayableSticker) {
                            stickerPage.dealPayOver((ExtraItem) item);
                        }
                    }
                }
            });
        }

        @Override
        public void onPurchaseFailed(Object item) {

        }
    };

    /**
     * Action 0 shows the subscription dialog with argument 13, creating it once, and action 1 with
     * an ExtraItem goes to pay() and logs an event, while every other action is ignored.
     */
    private PurchaseDialog.ActionListener coinPayCallback = new PurchaseDialog.ActionListener() {
        @Override
        public void onAction(int action, Object item) {
            if (action == 0) {
                if (subscriptionHelper == null) {
                    subscriptionHelper = new SubscriptionDialog(MyFilterActivity.this);
                }
                subscriptionHelper.show(13);
            } else if (action == 1) {
                if (item instanceof ExtraItem) {
                    pay((ExtraItem) item);
                    BgDataUploader.uploadOperatorEvent("custom_my_cli_b_theme");
                }
            }
        }
    };

    /**
     * The theme drawables set in onThemeChanged are replaced with flat colours: the primary colour
     * for the top panel and tab background, and the emphasis colour for the selected tab text and
     * indicator.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();

        int emphasis_color = getEmphasisColor();
        int color = getPrimaryColor();
        topPanel.setBackgroundColor(color);
        tabLayout.setTabSelectedTextColor(emphasis_color);
        tabLayout.setSelectedIndicatorColor(emphasis_color);
        tabLayout.setBackgroundColor(color);
    }

    /**
     * Theme resources are applied again to the top panel, back button, title and tab strip, and
     * initViews calls this once so the first draw is themed.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.my_store_top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.my_store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));

        tabLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.my_store_select_banner_bg, R.drawable.primary_color));
        tabLayout.setTabTextColor(getThemeColor(R.color.my_store_select_banner_text_color));
        tabLayout.setTabSelectedTextColor(getThemeColor(R.color.my_store_select_banner_selected_text_color, R.color.accent_color));
        tabLayout.setSelectedIndicatorColor(getThemeColor(R.color.my_store_select_banner_indicator_color, R.color.accent_color));
    }

    @Override
    public void onCurrentThemeUpdated(String packageName) {
        super.onCurrentThemeUpdated(packageName);
    }


    @Override
    public void onThemeUninstalled(String packageName, boolean isCurrentTheme) {
        super.onThemeUninstalled(packageName, isCurrentTheme);
    }

    @Override
    public void onThemeInstalled(String packageName, boolean isCurrentTheme) {
        super.onThemeInstalled(packageName, isCurrentTheme);

    }

    @Override
    public void onStickerUninstalled(String packageName, boolean isCurrent) {
        super.onStickerUninstalled(packageName, isCurrent);
        // After the base class handles the event, the package name is passed on so the sticker
        // list matches what is installed.
        stickerPage.dealUninstall(packageName);
    }

    @Override
    public void onStickerInstalled(String packageName, boolean isCurrentTheme) {
        super.onStickerInstalled(packageName, isCurrentTheme);
        stickerPage.dealInstall(packageName);
    }

    public int getStoreEntrance() {
        return storeEntrance;
    }

    public interface FilterSelectedListener {
        public void onFilterSelected(FilterInfo filterInfo);
    }

    public interface StickerSelectedListener {
        public void onStickerSelected(LocalStickerInfo localStickerInfo);
    }

}
