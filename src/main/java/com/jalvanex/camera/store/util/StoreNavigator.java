/*
 * Builds the intents that open the store screen, the item detail screens and the local filter
 * screen; most are started for a result. Every store-screen intent comes from storeIntent, which
 * carries the first page and the store entrance. Detail intents carry three entrance codes: where
 * the store was opened, where a section list was opened, and how the detail was reached. The code
 * -1 marks an opening with no known source. The nested check classes only compare an entrance code
 * with these constants, and titles also serves as the set of page keys that findPageIndex accepts.
 */
package com.jalvanex.camera.store.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.ImageView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.filterstore.activity.FilterDetailsActivity;
import com.jalvanex.camera.filterstore.activity.MyFilterActivity;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.sticker.StickerDetailActivity;
import com.jalvanex.camera.store.activity.StoreActivity;
import com.jalvanex.camera.utils.MarketUtils;

/**
 * Opens the store and its screens with the extras they read. Store entrances say where the
 * store was opened from; detail entrances say how a detail screen was reached.
 */
public class StoreNavigator {
    /** Store entrances. */
    public static final int ENTRANCE_CAMERA = 1;
    public static final int ENTRANCE_CAMERA_STICKER = 2;
    public static final int ENTRANCE_EDITOR = 3;
    public static final int ENTRANCE_GALLERY = 4;
    public static final int ENTRANCE_PIP = 6;
    /**
     * Counted as external by isExternalEntrance, together with the two push entrances.
     */
    public static final int ENTRANCE_WECLOUD = 9;
    /**
     * Counts as a camera entrance in the checks below, alongside ENTRANCE_CAMERA and
     * ENTRANCE_CAMERA_STICKER.
     */
    public static final int ENTRANCE_CAMERA_BADGE = 12;
    public static final int ENTRANCE_PUSH = 18;
    public static final int ENTRANCE_PUSH_STICKER = 19;

    /** Detail entrances. */
    public static final int DETAIL_LIST = 1;
    public static final int DETAIL_CLOUD = 6;
    public static final int DETAIL_RECOMMEND = 10;
    public static final int DETAIL_BANNER = 11;
    /**
     * DETAIL_PUSH has the same value, 12, as ENTRANCE_CAMERA_BADGE, and DETAIL_LIST shares 1 with
     * ENTRANCE_CAMERA. The two sets overlap, so a code only has meaning alongside the extra it was
     * read from.
     */
    public static final int DETAIL_PUSH = 12;
    public static final int DETAIL_PUSH_STICKER = 13;

    /** Title of each store page key. */
    public static final SparseArray<Integer> titles = new SparseArray<Integer>();

    static {
        // Keys 1, 2, 3, 5 and 6 have titles; key 4 and any other key are unknown pages, which
        // findPageIndex rejects.
        titles.put(1, R.string.oq);
        titles.put(2, R.string.store_title_sticker);
        titles.put(3, R.string.store_title_pip);
        titles.put(5, R.string.om);
        titles.put(6, R.string.p0);
    }

    /**
     * Every store-screen opener builds its intent here, so the page and entrance extras are always
     * set under the same keys.
     */
    private static Intent storeIntent(Activity activity, int page, int entrance) {
        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("extra_first_page", page);
        intent.putExtra("extra_store_entrance", entrance);
        return intent;
    }

    public static void open(Activity activity, int requestCode, int page) {
        // Without an entrance the store is opened with -1.
        open(activity, requestCode, page, -1);
    }

    public static void open(Activity activity, int requestCode, int page, int entrance) {
        activity.startActivityForResult(storeIntent(activity, page, entrance), requestCode);
    }

    public static void open(Fragment fragment, int requestCode, int page, int entrance) {
        // Starting through the fragment routes the result to the fragment; the fragment must be
        // attached, because its activity is used to build the intent.
        fragment.startActivityForResult(storeIntent(fragment.getActivity(), page, entrance), requestCode);
    }

    public static void openStore(Activity activity, int page) {
        // A plain start: no result comes back to the caller, and the entrance is -1.
        activity.startActivity(storeIntent(activity, page, -1));
    }

    public static void openStore(Activity activity, int requestCode, int page, int entrance) {
        // Behaves exactly as open with the same four arguments.
        open(activity, requestCode, page, entrance);
    }

    /** The filter (or pip) detail; the tapped preview is handed on to show while it loads. */
    public static void openFilterItem(Activity activity, int contentId, FilterContentInfo info, int entrance,
                                      int moreEntrance, int detailEntrance, int index, ImageView target) {
        // Without a target, the holder keeps whatever drawable an earlier open stored.
        if (target != null) {
            // The drawable travels through a static field rather than the intent, so it is shared
            // across the process and replaced by each tap that has a target.
            StoreImageHolder.previewDrawable = target.getDrawable();
        }
        Intent intent = new Intent(activity, FilterDetailsActivity.class);
        intent.putExtra("extra_contentInfoBO", info);
        intent.putExtra("extra_res_type", FilterInfo.TYPE_ONLINE);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("extra_more_store_entrance", moreEntrance);
        intent.putExtra("extra_detail_store_entrance", detailEntrance);
        // The pip flag comes from the content info, so info must be non-null.
        intent.putExtra("extra_type_is_pip", info.isCloudFilter());
        // The three detail openers in this class all use request code 1002.
        activity.startActivityForResult(intent, 1002);
    }

    public static void openStickerItem(Activity activity, ExtraItem item, int entrance, int moreEntrance, int detailEntrance) {
        Intent intent = new Intent(activity, StickerDetailActivity.class);
        // The whole item is put into the intent, so ExtraItem must be Serializable or Parcelable
        // for this putExtra overload to apply.
        intent.putExtra("extra_data", item);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("extra_more_store_entrance", moreEntrance);
        intent.putExtra("extra_detail_store_entrance", detailEntrance);
        activity.startActivityForResult(intent, 1002);
    }

    /** The sticker detail of a store id, fetched by the detail screen. */
    public static void openStoreDetail(Activity activity, int mapId, int entrance, int moreEntrance, int detailEntrance) {
        Intent intent = new Intent(activity, StickerDetailActivity.class);
        // Unlike openStickerItem, no item is sent; the only identifier is extra_map_id.
        intent.putExtra("extra_map_id", mapId);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("extra_more_store_entrance", moreEntrance);
        intent.putExtra("extra_detail_store_entrance", detailEntrance);
        activity.startActivityForResult(intent, 1002);
    }

    /** A theme is an app of its own: its page in the market. */
    public static void openThemeItem(Activity activity, ExtraItem item, int entrance, int moreEntrance, int detailEntrance) {
        // Only the download URL is used; the entrance arguments are not passed on, and no result
        // comes back.
        MarketUtils.openMarketPage(activity, item.getDownloadUrl());
    }

    /** A section's full list: the store screen with one page of the module's items, under the section's title. */
    public static void openDetail(Activity activity, String url, String title, int requestCode, int entrance, int page) {
        Intent intent = storeIntent(activity, page, entrance);
        // The intent is the same one a store open builds, plus the module URL and the title; the
        // page travels as extra_first_page, the key a normal store open uses for its first page.
        intent.putExtra("extra_module_url", url);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The user's own filters (index 0), stickers (1) and pips (2). */
    public static void openLocalFilters(Activity activity, int index, int entrance, int requestCode) {
        Intent intent = new Intent(activity, MyFilterActivity.class);
        // The index reuses the extra_first_page key that the store screen reads, here choosing 0
        // for filters, 1 for stickers or 2 for pips.
        intent.putExtra("extra_first_page", index);
        intent.putExtra("extra_store_entrance", entrance);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The server category of a store page: the root category's id plus the page key. */
    public static int findPageIndex(int page, int rootCategoryId) {
        // For example, page 3 under root 200 gives 203, while page 4 has no title and gives -1
        // whatever the root.
        return titles.get(page) == null ? -1 : rootCategoryId + page;
    }

    /** Items per row for a category type: banner categories (1, 13) one, others three. */
    public static int getCompositeNum(int categoryType) {
        // For example, type 13 gives one item per row and type 2 gives three.
        return categoryType == 1 || categoryType == 13 ? 1 : 3;
    }

    /**
     * Groups of static predicates on entrance codes; several are aliases that give the same result
     * as another predicate.
     */
    public static class StoreEntranceChecks {
        public static class EntranceSourceChecks {
            public static boolean isExternalEntrance(int e) {
                // The WeCloud entrance and both push entrances count as external; the camera,
                // editor and gallery entrances do not.
                return e == ENTRANCE_WECLOUD || e == ENTRANCE_PUSH || e == ENTRANCE_PUSH_STICKER;
            }

            /** Opened by another app (none does so yet). */
            public static boolean isLaunchEntrance(int e) {
                return false;
            }

            /** Opened to import filter zips (no caller yet). */
            public static boolean isZipImportEntrance(int e) {
                return false;
            }

            /** Opened to pick an item for another app (no caller yet). */
            public static boolean isPickerEntrance(int e) {
                return false;
            }

            public static boolean isEditorEntrance(int e) {
                return e == ENTRANCE_EDITOR;
            }

            public static boolean isImageEditEntrance(int e) {
                // Gives the same result as isEditorEntrance: only code 3 matches.
                return isEditorEntrance(e);
            }

            public static boolean isFromEdit(int e) {
                return isEditorEntrance(e);
            }

            public static boolean isCameraEntrance(int e) {
                // Three codes count as camera: the plain camera, its sticker entrance and its
                // badge.
                return e == ENTRANCE_CAMERA || e == ENTRANCE_CAMERA_STICKER || e == ENTRANCE_CAMERA_BADGE;
            }

            public static boolean isFromCamera(int e) {
                return isCameraEntrance(e);
            }

            public static boolean isFromGallery(int e) {
                return e == ENTRANCE_GALLERY;
            }

            public static boolean isFromPip(int e) {
                return e == ENTRANCE_PIP;
            }
        }

        /** Entrances of a section's full list ("more"); only the store opens it (entrance -1). */
        public static class StoreMoreEntry {
            /**
             * Applies the store's camera test to the more-list's entrance code; a store-opened
             * list with -1 gives false.
             */
            public static boolean isFromCameraMore(int e) {
                return EntranceSourceChecks.isCameraEntrance(e);
            }

            public static boolean isFromEditMore(int e) {
                return EntranceSourceChecks.isEditorEntrance(e);
            }
        }

        public static class EntranceKindChecks {
            /**
             * These compare detail entrance codes, so pass the detail extra rather than the store
             * entrance; for example, 11 means banner here but matches no store entrance.
             */
            public static boolean isFromBanner(int e) {
                return e == DETAIL_BANNER;
            }

            public static boolean isFromList(int e) {
                return e == DETAIL_LIST;
            }

            public static boolean isFromPush(int e) {
                // Both push kinds, 12 and 13, count as push.
                return e == DETAIL_PUSH || e == DETAIL_PUSH_STICKER;
            }

            public static boolean isFromCloud(int e) {
                return e == DETAIL_CLOUD;
            }

            public static boolean isEditorEntrance(int e) {
                // Though grouped with the detail checks, this compares store entrance constants: 3
                // counts as editor here, while as a detail code 3 matches no constant.
                return EntranceSourceChecks.isEditorEntrance(e);
            }

            public static boolean isCameraEntrance(int e) {
                return EntranceSourceChecks.isCameraEntrance(e);
            }
        }
    }
}
