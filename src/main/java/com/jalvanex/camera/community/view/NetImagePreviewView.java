/*
 * Full-screen pager that previews community items, turning each into a BitmapBean (photo,
 * rotatable image, or a video keyed by id plus image URL) on a background task and handing the
 * list to an inner PagerAdapter that builds one page per bean. Photos and rotatable images load
 * through the shared CommunityCacheManager. Video pages show a Glide-loaded still with a progress
 * ring until a DownloadRecord says the file is complete; then the adapter or refreshVideo switches
 * them to playback. Pages the pager selects post an ImageEvent with the matching item on the
 * default EventBus. The beans list is read and replaced under one lock by the task's completion,
 * setData, getData, the adapter and onDestroy; the host drives onStart, onStop and onDestroy.
 */
package com.jalvanex.camera.community.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdImageView;
import com.jalvanex.camera.ad.AdmobView;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.community.holder.VideoHolder;
import com.jalvanex.camera.community.manager.CommunityManager;
import com.jalvanex.camera.community.model.CommunityItem;
import com.jalvanex.camera.community.model.DownloadRecord;
import com.jalvanex.camera.community.model.ImageEvent;
import com.jalvanex.camera.community.utils.CommunityCacheManager;
import com.jalvanex.camera.community.utils.ProgressCache;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.BitmapImageView;
import com.jalvanex.camera.image.DefaultImageLoader;
import com.jalvanex.camera.image.DepthPageTransformer;
import com.jalvanex.camera.image.ImageCacheManager;
import com.jalvanex.camera.image.ImageLoaderInterface;
import com.jalvanex.camera.image.MediaTypes;
import com.jalvanex.camera.image.PhotoView;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.PlayImageView;
import com.jalvanex.camera.image.PreViewPager;
import com.jalvanex.camera.image.RotatableImageView;
import com.jalvanex.camera.image.VideoImageView;
import com.jalvanex.camera.image.gl.TileCache;
import com.jalvanex.camera.image.gl.TileDecoderCache;
import com.jalvanex.camera.image.gl.TiledBitmapView;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.theme.CustomThemeActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages are indexed both into beans and into items, so a pager position means the same entry in
 * both lists only while every item maps to exactly one bean.
 */
public class NetImagePreviewView extends RelativeLayout implements View.OnClickListener {
    private View toolbar;
    private View topBar;
    private View bottomBar;
    private ImageView actionButton;

    private PreViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Beans backing the adapter; null until the background task or setData assigns them, and null
     * again after onDestroy.
     */
    private ArrayList<BitmapBean> beans;

    /**
     * Handed each discarded page's container so tiles of pages no longer near the current one can
     * be freed.
     */
    private TileCache tileCache;
    private TileDecoderCache tileRenderer;
    private ImageLoaderInterface imageLoader;

    private Animation showToolbarAnimation;
    private Animation hideToolbarAnimation;
    private Animation showBottomAnimation;
    private Animation hideBottomAnimation;

    private ProgressDialog progressDialog;

    private CustomThemeActivity activity;

    /**
     * Guards beans across the main-thread callbacks and the adapter so a page is never built from
     * a list being swapped or cleared.
     */
    private Object lock = new Object();

    private CommunityCacheManager imageLoadHelper;

    /**
     * True after the last drag moved the offset up, false after it moved down; only written by the
     * page-change listener.
     */
    private boolean scrollForward = true;
    /**
     * When true the toolbar field stays null and every toolbar animation or visibility change is
     * skipped.
     */
    private boolean fixedToolbar;
    private final int MSG_HIDE_CONTROLS = 291;
    private final int MSG_SET_PATH = 837;
    private final int ANIM_TOP = 1;
    private final int ANIM_BOTTOM = 2;
    private final int ANIM_THIRD = 3;

    /**
     * Source items for the pager; empty unless passed to the constructor, in which case the task
     * builds no beans and the pager stays empty.
     */
    private ArrayList<CommunityItem> items = new ArrayList<CommunityItem>();

    /**
     * Bound to the main looper, so posted messages run on the UI thread even when sent from
     * elsewhere.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_CONTROLS) {
                if (!fixedToolbar) {
                    // The toolbar is made GONE before its hide animation starts, while the bottom
                    // bar below starts animating first and is hidden after.
                    if (toolbar.getVisibility() == View.VISIBLE) {
                        loadAnimation(ANIM_TOP, false);
                        toolbar.setVisibility(View.GONE);
                        toolbar.startAnimation(hideToolbarAnimation);
                    }
                }
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    loadAnimation(ANIM_BOTTOM, false);
                    bottomBar.startAnimation(hideBottomAnimation);
                    bottomBar.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Non-fetching mode when isGettingData is false: a plain image loader is made and paging stays
     * disabled until setData supplies beans.
     */
    public NetImagePreviewView(PictureViewActivity activity, boolean isGettingData, boolean fixedToolBar,
            boolean isSetData, boolean isDoUIChange) {
        super(activity);
        this.activity = activity;
        this.fixedToolbar = fixedToolBar;
        initViews(isGettingData, 0, false, false);
    }

    public NetImagePreviewView(CustomThemeActivity activity, boolean fixedToolBar, int position) {
        super(activity);
        this.activity = activity;
        this.fixedToolbar = fixedToolBar;
        initViews(true, position, false, false);
    }

    /**
     * Position is the page shown once the beans are built from the given items.
     */
    public NetImagePreviewView(CustomThemeActivity activity, boolean fixedToolBar,
            int position, ArrayList<CommunityItem> items) {
        super(activity);
        this.activity = activity;
        this.fixedToolbar = fixedToolBar;
        this.items = items;
        initViews(true, position, false, false);
    }

    public NetImagePreviewView(CustomThemeActivity activity, boolean fixedToolBar, int position,
            boolean isSetData, boolean isDoUIChange) {
        super(activity);
        this.activity = activity;
        this.fixedToolbar = fixedToolBar;
        initViews(true, position, false, false);
    }

    /**
     * The pager and adapter must exist before gettingData runs, because the task's completion sets
     * the adapter and moves to the requested page.
     */
    private void initViews(boolean isGettingData, int position, boolean isSetData, boolean isDoUIChange) {
        imageLoadHelper = CommunityCacheManager.getInstance();
        tileCache = new TileCache(activity);
        LayoutInflater.from(getContext()).inflate(R.layout.bh, this, true);
        topBar = findViewById(R.id.mg);
        bottomBar = findViewById(R.id.gv);
        actionButton = (ImageView) findViewById(R.id.k3);
        // Only the top and bottom animation types load anything, so these two calls create no
        // animations.
        loadAnimation(ANIM_THIRD, true);
        loadAnimation(ANIM_THIRD, false);

        viewPager = (PreViewPager) findViewById(R.id.is);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        adapter = new ImagePagerAdapter(getContext());
        tileRenderer = new TileDecoderCache();

        if (isGettingData) {
            gettingData(position, true);
        } else {
            imageLoader = new DefaultImageLoader();
            viewPager.setPagingEnabled(false);
        }

        // The toolbar shares the top bar's view and is looked up only when it may be hidden.
        if (!fixedToolbar) {
            toolbar = findViewById(R.id.mg);
        }

        setupPager();

        doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
    }

    /**
     * The task builds beans off the main thread and, on completion, installs the adapter at index
     * and posts the event for that page; index must be below the bean count and the item count.
     */
    public AsyncTask<String, Integer, ArrayList<BitmapBean>> getGettingDataTask(final int index, final boolean isTakePhotoing) {
        return new AsyncTask<String, Integer, ArrayList<BitmapBean>>() {
            @Override
            protected ArrayList<BitmapBean> doInBackground(String... params) {
                ArrayList<BitmapBean> list = new ArrayList<BitmapBean>();

                list = buildBitmapBeans();

                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> result) {
                // The lock keeps getCount and instantiateItem from seeing beans while it is
                // replaced.
                synchronized (lock) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    beans = result;
                    // An empty result leaves the pager without an adapter, so no page and no event
                    // appear.
                    if (beans == null || beans.size() == 0) {
                    } else {
                        int pagePos = index;

                        if (viewPager != null) {
                            viewPager.setAdapter(adapter);
                            viewPager.setCurrentItem(pagePos);
                        }
                        notifyPageSelected(pagePos);
                    }
                }
            }
        };
    }

    /**
     * Width, height and rotation start at zero and the date is the build time, since community
     * items carry none of these.
     */
    private ArrayList<BitmapBean> buildBitmapBeans() {
        ArrayList<BitmapBean> bitmapBeans = new ArrayList<BitmapBean>();
        for (CommunityItem item : items) {
            BitmapBean bean = new BitmapBean();
            bean.mWidth = 0;
            bean.mHeight = 0;
            bean.mDate = System.currentTimeMillis();
            bean.mDegree = 0;
            if (item.getType() == CommunityItem.TYPE_VIDEO) {
                bean.mType = MediaTypes.VIDEO;
                // Video path packs id and item URL with a double underscore: id 42 and URL
                // clip.jpg give 42__clip.jpg, which instantiateItem and refreshVideo split back
                // into 42 and clip.jpg.
                bean.mPath = item.getId() + "__" + item.getUrl();
                bitmapBeans.add(bean);
            } else if (item.getType() == CommunityItem.TYPE_IMAGE) {
                bean.mType = 1;//图片
                bean.mPath = item.getUrl();
                bitmapBeans.add(bean);
            } else if (item.getType() == CommunityItem.TYPE_OTHER) {
                bean.mType = MediaTypes.ROTATABLE_IMAGE;
                bean.mPath = item.getUrl();
                bitmapBeans.add(bean);
            }
        }
        return bitmapBeans;
    }

    /**
     * Tracks drag direction: while dragging, an offset that goes from 120 to 180 pixels sets
     * scrollForward true, one going from 180 to 120 sets it false, and equal offsets leave it
     * unchanged.
     */
    private void setupPager() {
        actionButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int mLastOffsetPx = 0;
            boolean mIsDragging = false;

            @Override
            public void onPageSelected(int pos) {
                notifyPageSelected(pos);
            }

            @Override
            public void onPageScrolled(int position,
                    float positionOffset, int positionOffsetPixels) {
                if (mIsDragging) {
                    if (mLastOffsetPx > positionOffsetPixels) {
                        scrollForward = false;
                    } else if (mLastOffsetPx < positionOffsetPixels) {
                        scrollForward = true;
                    }
                }
                // Stored even when not dragging, so the first drag event compares against the
                // latest settled offset.
                mLastOffsetPx = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle and settling both end the drag, so offset changes during a fling do not
                // flip the direction.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mIsDragging = true;
                } else {
                    mIsDragging = false;
                }
            }
        });

        // Runs before the task's completion sets the adapter, which then moves to the requested
        // position.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.k3) {
        }
    }

    /**
     * Only the playable page at the current position is restarted; neighbours kept alive by the
     * pager stay stopped.
     */
    public void onStart() {
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                PlayImageView playImageView = (PlayImageView) view;
                if (playImageView.getPosition() == viewPager.getCurrentItem()) {
                    playImageView.start();
                }
            }
        }
    }

    /**
     * Stops every playable page in the pager, current or not.
     */
    public void onStop() {
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                PlayImageView playImageView = (PlayImageView) view;
                playImageView.stop();
            }
        }
    }

    /**
     * Tiles are recycled before the adapter is detached, while the pager still holds its child
     * views; the loader and tile decoder are released after the lock is left.
     */
    public void onDestroy() {
        ImageCacheManager.getInstance().setReadyCallback(null);
        synchronized (lock) {
            if (viewPager != null) {
                recycleTiles();
                viewPager.setAdapter(null);
            }

            if (beans != null) {
                beans.clear();
                beans = null;
            }
        }

        // imageLoader is always set in initViews, by gettingData or the else branch, so it is
        // non-null here.
        imageLoader.release();
        tileRenderer.clear();
    }

    // Recycle the images of all TiledBitmapViews in the pager.
    private void recycleTiles() {
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewPager.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child instanceof TiledBitmapView) {
                ((TiledBitmapView) child).getImageView().recycle();
            }
        }
    }

    /**
     * Toolbar animations are loaded once and reused, while bottom-bar animations are reloaded on
     * every call; all run for 200 milliseconds.
     */
    private void loadAnimation(int animType, boolean isShow) {
        if (animType == ANIM_TOP) {
            if (!fixedToolbar) {
                if (isShow) {
                    if (showToolbarAnimation == null) {
                        showToolbarAnimation = AnimationUtils.loadAnimation(activity, R.anim.k);
                        showToolbarAnimation.setDuration(200);
                    }
                } else {
                    if (hideToolbarAnimation == null) {
                        hideToolbarAnimation = AnimationUtils.loadAnimation(activity, R.anim.l);
                        hideToolbarAnimation.setDuration(200);
                    }
                }
            }
        } else if (animType == ANIM_BOTTOM) {
            if (isShow) {
                showBottomAnimation = AnimationUtils.loadAnimation(activity, R.anim.af);
                showBottomAnimation.setDuration(200);
            } else {
                hideBottomAnimation = AnimationUtils.loadAnimation(activity, R.anim.ag);
                hideBottomAnimation.setDuration(200);
            }
        }
    }

    /**
     * Called from onPageSelected and after the task installs the adapter; setData posts no event.
     */
    private void notifyPageSelected(int currentItem) {
        postImageEvent(currentItem);
    }

    /**
     * 发送当前页面对应条目的事件
     */
    private void postImageEvent(int currentItem) {

        // Indexes items with the pager position, so it throws if position is past the end of
        // items.
        CommunityItem item = items.get(currentItem);
        ImageEvent event = new ImageEvent();
        event.setEventType(2004);
        event.setItem(item);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns a new list holding the same bean objects, or null when no beans are set; changes to
     * the list do not touch the adapter's data.
     */
    public ArrayList<BitmapBean> getData() {
        synchronized (lock) {
            ArrayList<BitmapBean> list = null;
            if (beans != null) {
                int size = beans.size();
                list = new ArrayList<BitmapBean>(size);
                for (int i = 0; i < size; i++) {
                    list.add(beans.get(i));
                }
            }
            return list;
        }
    }

    /**
     * Falls back to page 0 when no pager exists.
     */
    public int getPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * Null or empty beans, or a first bean without a path, finish the host activity instead of
     * showing an empty pager.
     */
    public void setData(ArrayList<BitmapBean> beans) {
        synchronized (lock) {
            this.beans = beans;
            if (this.beans == null || this.beans.size() == 0) {
                activity.finish();
            } else {
                viewPager.setPagingEnabled(true);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);

                BitmapBean bitmapBean = this.beans.get(0);
                if (bitmapBean != null && bitmapBean.mPath != null) {
                    // The title is the last path segment: /photos/a.jpg gives a.jpg, and a path
                    // with no separator is used whole.
                    int idx = bitmapBean.mPath.lastIndexOf(File.separator);
                    String title = idx == -1 ? bitmapBean.mPath : bitmapBean.mPath.substring(idx + 1, bitmapBean.mPath.length());
                    Message message = Message.obtain(handler, MSG_SET_PATH, title);
                    handler.sendMessage(message);
                } else {
                    activity.finish();
                }
            }
        }
    }

    /**
     * A fresh loader is made on every call, replacing any earlier one.
     */
    public void gettingData(int position, boolean isTakePhotoing) {
        this.imageLoader = new DefaultImageLoader();
        getGettingDataTask(position, isTakePhotoing).executeOnExecutor(AsyncTask.executor, CameraSettings.getDataPath());
    }

    /**
     * Bars that were not found in the layout are skipped.
     */
    public void doColorUIChange(int color, int colorLight) {
        if (topBar != null) {
            topBar.setBackgroundColor(color);
        }
        if (bottomBar != null) {
            bottomBar.setBackgroundColor(color);
        }
    }

    public void doThemeChanged(int colorPrimary, int colorEmphasis) {
    }

    /**
     * Because getItemPosition answers POSITION_NONE after this, every live page is destroyed and
     * rebuilt.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For a video, the local file of its download record is returned, or an empty string when no
     * record exists; other types return the item URL.
     */
    public String getCurrentUrl() {
        String ret;

        int position = viewPager.getCurrentItem();
        CommunityItem item = items.get(position);
        if (item.getType() == CommunityItem.TYPE_VIDEO) {
            DownloadRecord record = CommunityManager.getInstance().getRecord(item.getId());
            if (record != null) {
                ret = record.getLocalPath();
            } else {
                ret = "";
            }

        } else {
            ret = item.getUrl();
        }

        return ret;
    }

    /**
     * Only acts when the record belongs to the current page's video and has a known total size.
     */
    public void refreshVideo(DownloadRecord record) {
        if (record != null) {
            int position = viewPager.getCurrentItem();
            // Video pages receive their position as view id in instantiateItem, which is how this
            // lookup finds the current page.
            View viewPagerView = viewPager.findViewById(position);
            if (DebugLog.isEnabled()) {
                DebugLog.log("NetImagePreviewView", position + " __ " + viewPagerView + " , " +
                        viewPager.findViewById(position));
            }
            // The id is the part before the double underscore in the bean path, so updates for
            // other videos are ignored.
            if (!beans.get(position).mPath.split("__")[0].equals(record.getId())) {
                return;
            }

            // The positive total size guard also keeps the percentage below from dividing by zero.
            if (record.getTotalSize() > 0) {
                if (record.getStatus() == DownloadRecord.STATUS_DONE) {
                    // 下载完成，改为播放视频
                    TextureVideoView videoView = (TextureVideoView) viewPagerView.findViewById(R.id.nt);
                    android.widget.ImageView imageView = (android.widget.ImageView) viewPagerView.findViewById(R.id.nu);
                    CircularProgressBar progressBar = (CircularProgressBar) viewPagerView.findViewById(R.id.nv);
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    videoView.setVisibility(View.VISIBLE);

                    videoView.setVideoPath(record.getLocalPath());
                    videoView.start();
                } else {
                    // 正在下载中
                    CircularProgressBar progressBar = (CircularProgressBar) viewPagerView.findViewById(R.id.nv);
                    long totalSize = record.getTotalSize();
                    long downloadedSize = record.getDownloadedSize();
                    // Percentage of the download: 512 of 2048 bytes gives 512 times 100 over 2048,
                    // which is 25.
                    progressBar.setProgress((int) (downloadedSize * 100 / totalSize));
                }
            }
        }
    }

    /**
     * Builds one view per bean, picking the view type from the bean's media type, and uses that
     * view as the page key.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        /**
         * Only notifyDataSetChanged assigns this field, always to -1, so getItemPosition answers
         * POSITION_NONE for every page.
         */
        private int cachedPosition = -1;

        public ImagePagerAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            cachedPosition = -1;
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (cachedPosition == -1) {
                return POSITION_NONE;
            }
            int viewPosition = POSITION_NONE;
            if (object instanceof VideoImageView) {
                viewPosition = ((VideoImageView) object).getPosition();
            } else if (object instanceof AdImageView) {
                AdImageView adImageView = (AdImageView) object;
                viewPosition = adImageView.getPosition();
            } else if (object instanceof BitmapImageView) {
                BitmapImageView bitmapImageView = (BitmapImageView) object;
                viewPosition = bitmapImageView.getPosition();
            } else if (object instanceof TiledBitmapView) {
                TiledBitmapView tiledBitmapView = (TiledBitmapView) object;
                viewPosition = tiledBitmapView.getPosition();
            } else if (object instanceof AdmobView) {
                AdmobView admobView = (AdmobView) object;
                viewPosition = admobView.getPosition();
            } else if (object instanceof PlayImageView) {
                PlayImageView controller = (PlayImageView) object;
                viewPosition = controller.getPosition();
            }
            // With cachedPosition at -1 the early return above is taken, so this comparison is not
            // reached.
            return viewPosition != cachedPosition ? POSITION_UNCHANGED : POSITION_NONE;
        }

        /**
         * Playback stops before the view leaves the container, and a tiled view frees its bitmap
         * once removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            if (view instanceof PlayImageView) {
                PlayImageView controller = (PlayImageView) view;
                controller.stop();
            }

            container.removeView(view);
            if (view instanceof TiledBitmapView) {
                TiledBitmapView tiledView = (TiledBitmapView) view;
                tiledView.recycle();
            }
            // Recycling is keyed to the pager's current page, not the one being destroyed.
            tileCache.recycle(container, viewPager.getCurrentItem());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = null;
            synchronized (lock) {
                // Throws if beans is null or position is out of range; getCount keeps the pager
                // within bounds while beans are set.
                BitmapBean bitmapBean = beans.get(position);
                int type = bitmapBean.mType;
                if (MediaTypes.isPhoto(type)) {
                    PhotoView photoView = new PhotoView(context);
                    String title = bitmapBean.mPath;
                    imageLoadHelper.loadImage(title, photoView);

                    // The current page is appended last so it draws above its neighbours, which go
                    // to index 0 beneath it.
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(photoView);
                    } else {
                        container.addView(photoView, 0);
                    }
                    page = photoView;
                } else if (MediaTypes.isRotatable(type)) {
                    String title = bitmapBean.mPath;
                    RotatableImageView rotatableView = new RotatableImageView(context);
                    page = rotatableView;
                    imageLoadHelper.loadImage(activity, false, title, rotatableView);

                    if (viewPager.getCurrentItem() == position) {
                        container.addView(page);
                    } else {
                        container.addView(page, 0);
                    }
                } else if (MediaTypes.isVideo(type)) {
                    // Video pages come from a layout whose ad container is hidden and whose video
                    // area fills the page.
                    page = LayoutInflater.from(context).inflate(R.layout.bq, null);
                    View adContainer = page.findViewById(R.id.nq);
                    adContainer.setVisibility(View.GONE);

                    final RelativeLayout layout = (RelativeLayout) page.findViewById(R.id.ns);
                    layout.setVisibility(View.VISIBLE);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    TextureVideoView videoView = (TextureVideoView) page.findViewById(R.id.nt);
                    final android.widget.ImageView imageView = (android.widget.ImageView) page.findViewById(R.id.nu);
                    CircularProgressBar progressBar = (CircularProgressBar) page.findViewById(R.id.nv);

                    String url = bitmapBean.mPath;
                    // The packed path yields the id for download lookup and the URL loaded as the
                    // still image.
                    final String id = url.split("__")[0];
                    String showImageUrl = url.split("__")[1];


                    // A default image shows until Glide delivers the bitmap into the same view.
                    imageView.setImageResource(R.drawable.filter_store_details_default);

                    Glide.with(activity)
                            .load(showImageUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    imageView.setImageBitmap(resource);
                                }
                            });


                    // 判断视频是否已经下载成功
                    boolean shouldDownload = true;
                    // Playback starts only for a finished record whose file exists with exactly
                    // the recorded size; any other case falls through to the download view.
                    DownloadRecord record = CommunityManager.getInstance().getRecord(id);
                    if (record != null) {
                        if (record.getStatus() == DownloadRecord.STATUS_DONE) {
                            File videoFile = new File(record.getLocalPath());
                            long totalSize = record.getTotalSize();
                            if (videoFile.exists() && videoFile.length() == totalSize) {
                                shouldDownload = false;
                                imageView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                videoView.setVisibility(View.VISIBLE);

                                videoView.setVideoPath(record.getLocalPath());
                                videoView.start();

                            }
                        }
                    }

                    // The still and progress ring stay visible with the cached progress, and the
                    // views are stored in ProgressCache under the id so download progress can
                    // update this page.
                    if (shouldDownload) {
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        int progress = ProgressCache.getInstance().getProgress(id);
                        progressBar.setProgress(progress);
                        videoView.setTag(id);

                        //缓存 ProgressBar
                        VideoHolder holder = new VideoHolder();
                        holder.videoView = videoView;
                        holder.progressBar = progressBar;
                        holder.imageView = imageView;
                        holder.layout = layout;
                        ProgressCache.getInstance().put(id, holder);
                    }

                    // The position becomes the page id so refreshVideo can find this view by
                    // position.
                    page.setId(position);
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(page);
                    } else {
                        container.addView(page, 0);
                    }

                }
            }
            return page;
        }

        @Override
        public int getCount() {
            synchronized (lock) {
                // Zero while beans is null keeps the pager empty before data arrives and after
                // onDestroy.
                return beans == null ? 0 : beans.size();
            }
        }
    }

}
