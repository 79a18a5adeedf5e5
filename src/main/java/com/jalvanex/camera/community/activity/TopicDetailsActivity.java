/*
 * Shows one community topic: a header with cover, rules, dates, prize and a winners link, above a
 * paged list of its posts, and lets the user add a post through an image picker, a camera or a
 * share flow. onCreate takes a topic id or a serialized topic from the intent, builds the list and
 * adapter, then requests the first post page and the winners list through StoreHttpUtil, passing
 * messageHandler. The handler tells the two replies apart by msg.arg1 and feeds them into
 * bindTopicDetails, bindWinnersText and updateList. Paging state (currentPage, totalPages,
 * loadingMore) is shared between the scroll listener, the handler and the EventBus handler, which
 * reloads or patches the list when post events arrive. onDestroy unregisters from EventBus and
 * clears the image and community caches.
 */
package com.jalvanex.camera.community.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalvanex.camera.R;
import com.jalvanex.camera.background.network.ConnectionUtils;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.community.adapter.ImagePickerPanel;
import com.jalvanex.camera.community.adapter.TopicPostAdapter;
import com.jalvanex.camera.community.model.CommunityItem;
import com.jalvanex.camera.community.model.ImageEvent;
import com.jalvanex.camera.community.bean.LocalImageItem;
import com.jalvanex.camera.community.bean.PostPageResult;
import com.jalvanex.camera.community.bean.TopicInfo;
import com.jalvanex.camera.community.baserecyclerview.AppBarOffsetListener;
import com.jalvanex.camera.community.manager.CommunityManager;
import com.jalvanex.camera.community.utils.CommunityCacheManager;
import com.jalvanex.camera.community.utils.CommunityCleaner;
import com.jalvanex.camera.community.utils.CommunityUtils;
import com.jalvanex.camera.community.utils.ForbiddenHelper;
import com.jalvanex.camera.community.utils.OverlayController;
import com.jalvanex.camera.community.utils.PostListUtils;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.filterstore.utils.ScreenUtils;
import com.jalvanex.camera.filterstore.utils.StoreHttpUtil;
import com.jalvanex.camera.image.shareimage.ShareImageHelper;
import com.jalvanex.camera.mainbanner.BannerItem;
import com.jalvanex.camera.mainbanner.BannerLauncher;
import com.jalvanex.camera.mainbanner.BannerUtils;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.camera.utils.ActivityLauncher;
import com.rey.material.widget.ProgressView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnClickListener so a single onClick serves the overlay, the picker's photo, camera
 * and cancel buttons, the camera button and the share button.
 */
public class TopicDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private ImageView arrowIcon;
    private TextView descriptionText;
    private LinearLayout detailsPanel;
    private ProgressView initialProgress;
    /**
     * Set by the scroll listener before it asks for the next page and cleared by hideLoading when
     * a page reply arrives, so one scroll gesture cannot send a burst of duplicate requests.
     */
    private boolean loadingMore;
    private ProgressView loadMoreProgress;
    private ImagePickerPanel imagePicker;
    private LinearLayout overlayLayout;
    private LinearLayout pickerContainer;
    private TextView prizeText;
    private LinearLayout prizeLayout;
    private LinearLayout descriptionLayout;
    private ShareImageHelper shareImageHelper;
    private LinearLayout shareButtonLayout;
    private TextView tagsText;
    private LinearLayout tagsLayout;
    private TextView periodText;
    private ImageView coverImage;
    private ImageView topicTitle;
    private LinearLayout winnersLayout;
    private TextView winnersText;
    private OverlayController overlayController;
    private RecyclerView contentList;
    private TopicPostAdapter topicAdapter;
    /**
     * Parsed from the "topicId" string extra. An empty or missing extra leaves it at 0, and
     * onCreate then copies the serialized topic's id into it.
     */
    private int topicId;
    private TopicInfo topic;
    /**
     * Both come from the latest page reply. loadPage asks for currentPage + 1, so setting
     * currentPage to 0 makes the next request fetch page 1, which updateList then treats as a
     * replacement.
     */
    private int totalPages;
    private int currentPage;
    private boolean rulesExpanded = false;
    /**
     * Read from the intent with a default of 1. A value of 2 shows the share button instead of the
     * camera button, hides the winners text and makes event 2005 close the screen.
     */
    private int enterType;
    /**
     * 0 when the picker was opened from the camera button, 1 when it was opened through a banner
     * join; onClick reads it to decide what the photo and camera buttons open.
     */
    private int pickerMode = 0;
    private ImageView cameraButton;
    /**
     * Passed unchanged to ConfirmReleaseActivity by the share button.
     */
    private String shareUrl = "";
    /**
     * Kept so that bindTopicDetails, which can run on every page reply, removes the old listener
     * before adding a new one rather than stacking them.
     */
    private AppBarOffsetListener appBarListener;
    /**
     * Handed to the two fetch calls and compared with msg.arg1 in the handler, so the two values
     * must stay different.
     */
    private static int PAGE_LOAD_TOKEN = 1001;
    private static int WINNERS_LOAD_TOKEN = 2001;
    /**
     * Set only when the activity starts with a serialized topic and no id. It is given to the
     * adapter and is preferred over the topic's title in the collapsed toolbar.
     */
    private String title;
    /**
     * Null until the winners reply arrives. A null or empty list turns the winners text into a
     * join action, otherwise it opens the winners screen.
     */
    private ArrayList<CommunityItem> winners;
    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * every reply is handled on that thread and may touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every page reply, successful or not, hides both spinners and clears loadingMore, so
            // scrolling can request again.
            if (msg.arg1 == TopicDetailsActivity.PAGE_LOAD_TOKEN) {
                TopicDetailsActivity.this.hideLoading();
            }
            // A what of 1 marks a successful reply; any other value falls through to the toast
            // branch.
            if (msg.what == 1) {
                if (msg.arg1 == TopicDetailsActivity.PAGE_LOAD_TOKEN) {
                    PostPageResult mPostPageResult = (PostPageResult) msg.obj;
                    ArrayList<CommunityItem> mCommunityItems = mPostPageResult.getItems();
                    TopicDetailsActivity.this.currentPage = mPostPageResult.getCurrentPage();
                    TopicDetailsActivity.this.totalPages = mPostPageResult.getTotalPages();
                    // When the activity was started with an id, the page reply carries the topic.
                    // It replaces the held topic, the header is rebound, and the winners text is
                    // rebuilt because it needs the topic and the views that binding finds.
                    if (TopicDetailsActivity.this.topicId != 0) {
                        TopicDetailsActivity.this.topic = mPostPageResult.getTopic();
                        TopicDetailsActivity.this.topicAdapter.setTitle(TopicDetailsActivity.this.topic.getTitle());
                        TopicDetailsActivity.this.bindTopicDetails();
                        TopicDetailsActivity.this.bindWinnersText();
                    }
                    // Runs after currentPage has been updated, because updateList uses it to
                    // choose between replacing and appending.
                    TopicDetailsActivity.this.updateList(mCommunityItems);
                } else if (msg.arg1 == TopicDetailsActivity.WINNERS_LOAD_TOKEN) {
                    PostPageResult postPageResult = (PostPageResult) msg.obj;
                    TopicDetailsActivity.this.winners = postPageResult.getItems();
                    TopicDetailsActivity.this.bindWinnersText();
                }
            } else if (TopicDetailsActivity.this.currentPage < 1 && msg.arg1 == TopicDetailsActivity.PAGE_LOAD_TOKEN) {
                Toast.makeText(TopicDetailsActivity.this.activity, TopicDetailsActivity.this.getResources().getString(R.string.dc), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ch);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (DebugLog.isEnabled()) {
            DebugLog.log("TopicDetailsActivity", "onCreate ");
        }
        this.activity = this;
        // Without a network connection the screen closes at once, before any view or request is
        // set up.
        if (!ConnectionUtils.isNetworkAvailable(this)) {
            Toast.makeText(this.activity, getResources().getString(R.string.gr), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        String topicIdExtra = intent.getStringExtra("topicId");
        if (!TextUtils.isEmpty(topicIdExtra)) {
            this.topicId = Integer.parseInt(topicIdExtra);
        }
        this.topic = (TopicInfo) intent.getSerializableExtra("topic");
        this.enterType = intent.getIntExtra("community_enter_type", 1);
        this.shareUrl = intent.getStringExtra("community_enter_share_url");
        // At least one of the id or the serialized topic is needed; with neither the screen shows
        // an error and closes.
        if (this.topicId == 0 && this.topic == null) {
            Toast.makeText(this.activity, "Error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The event name gets the topic id appended, so topic 12 sends "commu_topic_details12";
        // the plain event name is sent as well below.
        if (this.topicId == 0) {
            this.title = this.topic.getTitle();
            BgDataUploader.uploadOperatorEvent("commu_topic_details" + this.topic.getId());
        } else {
            BgDataUploader.uploadOperatorEvent("commu_topic_details" + this.topicId);
        }
        BgDataUploader.uploadOperatorEvent("commu_topic_details");
        this.overlayController = new OverlayController(this);
        this.shareImageHelper = new ShareImageHelper(this);
        // Registered here and unregistered in onDestroy; EventBus delivers ImageEvent instances to
        // onEvent.
        EventBus.getDefault().register(this);
        this.contentList = (RecyclerView) findViewById(R.id.qx);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this.activity);
        this.contentList.setLayoutManager(mLinearLayoutManager);
        this.contentList.setItemAnimator(new DefaultItemAnimator());
        setupScrollListener();
        this.loadMoreProgress = (ProgressView) findViewById(R.id.q_);
        this.initialProgress = (ProgressView) findViewById(R.id.od);
        this.initialProgress.start();
        this.overlayLayout = (LinearLayout) findViewById(R.id.nh);
        this.pickerContainer = (LinearLayout) findViewById(R.id.l4);
        this.overlayLayout.setOnClickListener(this);
        findViewById(R.id.oo).setOnClickListener(this);
        findViewById(R.id.ol).setOnClickListener(this);
        // The adapter starts empty. title is still null when the activity was started by id, and
        // the page reply later supplies the title through setTitle.
        this.topicAdapter = new TopicPostAdapter(this, new ArrayList<>(), this.title, this.shareImageHelper);
        this.topicAdapter.setOverlayController(this.overlayController);
        this.topicAdapter.setEnterType(this.enterType);
        this.contentList.setAdapter(this.topicAdapter);
        this.shareButtonLayout = (LinearLayout) findViewById(R.id.q9);
        this.cameraButton = (ImageView) findViewById(R.id.q8);
        this.cameraButton.setOnClickListener(this);
        this.shareButtonLayout.setOnClickListener(this);
        findViewById(R.id.oq).setOnClickListener(this);
        updateEntryViews(intent);
        // When started with a serialized topic, the header is bound straight from it, and its id
        // becomes topicId so the requests below and later page replies use it.
        if (this.topicId == 0) {
            this.topicId = this.topic.getId();
            bindTopicDetails();
        }
        uploadAvatarIfNeeded();
        // currentPage is 0 here, so page 1 is requested. The two replies can arrive in either
        // order: a winners reply that comes first stores the list but binds nothing while topic is
        // null, and the page reply's bindWinnersText then uses it.
        loadPage(this.topicId);
        loadWinners(this.topicId);
    }

    private void updateEntryViews(Intent intent) {
        // Reads the same extra and default as enterType rather than the field.
        if (intent.getIntExtra("community_enter_type", 1) == 2) {
            this.cameraButton.setVisibility(View.GONE);
            this.shareButtonLayout.setVisibility(View.VISIBLE);
        } else {
            this.cameraButton.setVisibility(View.VISIBLE);
            this.shareButtonLayout.setVisibility(View.GONE);
        }
    }

    private void setupScrollListener() {
        this.contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastVisibleItems = mLayoutManager.findLastVisibleItemPosition();
                // Request the next page once the end of the list comes into view
                if (!TopicDetailsActivity.this.loadingMore && mItemCount < mLastVisibleItems + 2) {
                    // The check passes once the last item is visible: with 10 items and the last
                    // visible position at 8, 10 < 10 fails; at position 9, 10 < 11 passes.
                    TopicDetailsActivity.this.loadingMore = true;
                    TopicDetailsActivity.this.loadNextPage();
                }
            }
        });
    }

    /**
     * With a logged-in user and the saved "community_forbidden_avatar" flag not set, asks
     * StoreHttpUtil to check the user's forbidden state. Runs on start and again on event 2001.
     */
    private void uploadAvatarIfNeeded() {
        String userId = CommunityUtils.getUserId();
        if (!TextUtils.isEmpty(userId) && !PrefsHelper.getBoolean("community_forbidden_avatar")) {
            StoreHttpUtil.checkForbidden(userId);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.shareImageHelper != null) {
            this.shareImageHelper.release();
        }
        EventBus.getDefault().unregister(this);
        Glide.get(this).clearMemory();
        CommunityCacheManager.getInstance().clear();
        CommunityManager.getInstance().release();
        CommunityCleaner.getInstance().clear();
    }

    /**
     * Dispatches on the event type: 2001 rechecks the user and reloads from page 1; 2002 replaces
     * the matching item in the post list and in the winners and redraws; 2005 closes the screen
     * for enter type 2 and otherwise reloads; 2006 removes the item from both lists; 2008 only
     * redraws. Other types are ignored.
     */
    public void onEvent(ImageEvent imageEvent) {
        int mEventType;
        CommunityItem mEventItem = imageEvent.getItem();
        imageEvent.getData();
        mEventType = imageEvent.getType();
        if (mEventType == 2001) {
            uploadAvatarIfNeeded();
            // Resetting to 0 makes loadPage fetch page 1, and updateList then replaces the list
            // instead of appending to it.
            this.currentPage = 0;
            loadPage(this.topic.getId());
        } else if (mEventType == 2002) {
            if (this.topicAdapter != null) {
                PostListUtils.updateItem(this.topicAdapter.getItems(), mEventItem);
                PostListUtils.updateItem(this.winners, mEventItem);
                this.topicAdapter.notifyDataSetChanged();
            }
        } else if (mEventType == 2005) {
            if (this.enterType == 2) {
                finish();
            } else {
                this.currentPage = 0;
                loadPage(this.topic.getId());
            }
        } else if (mEventType == 2006) {
            if (this.topicAdapter != null) {
                ArrayList<CommunityItem> list = PostListUtils.removeItem(this.topicAdapter.getItems(), mEventItem);
                this.topicAdapter.setItems(list);
            }
            this.winners = PostListUtils.removeItem(this.winners, mEventItem);
        } else if (mEventType == 2008 && this.topicAdapter != null) {
            this.topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the overlay and picker and builds a new ImagePickerPanel over up to four recent images
     * each time it runs. mode is stored in pickerMode for the click handler, and type is passed to
     * the panel as its jump type.
     */
    private void showPicker(int mode, int type) {
        this.overlayLayout.setVisibility(View.VISIBLE);
        this.pickerContainer.setVisibility(View.VISIBLE);
        this.pickerMode = mode;
        ListView mImagesListView = (ListView) findViewById(R.id.ok);
        mImagesListView.setVisibility(View.VISIBLE);
        ArrayList<LocalImageItem> mDatas = queryRecentImages();
        // The panel calls back through ReloadCallback, which closes the overlay and the picker.
        this.imagePicker = new ImagePickerPanel(this, mDatas, mImagesListView, this.topic.getId(), new ReloadCallback() {
            @Override
            public void onReload() {
                TopicDetailsActivity.this.hideOverlay();
            }
        });
        // Matches the four images that queryRecentImages returns at most.
        this.imagePicker.setMaxCount(4);
        this.imagePicker.setMode(mode);
        this.imagePicker.setJumpType(type);
        int mPadding = (int) getResources().getDimension(R.dimen.g1);
        this.imagePicker.setHorizontalSpacing(mPadding);
        this.imagePicker.setVerticalSpacing(mPadding);
        this.imagePicker.setItemPadding(mPadding);
        mImagesListView.setAdapter(this.imagePicker);
    }

    // Collects up to four of the most recent images whose files still exist
    private ArrayList<LocalImageItem> queryRecentImages() {
        ArrayList<LocalImageItem> mItems = new ArrayList<>();
        ContentResolver mResolver = getContentResolver();
        // "limit 100 offset 0" is appended to the sort order so at most 100 rows are read, newest
        // taken date first, with ties ordered by id. If fewer than four of those rows point at
        // existing files, fewer items are returned, and an empty list if the query gives no
        // cursor.
        Cursor mCursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                {"_id", "_data", "width", "height", "datetaken", "orientation"}, null, null,
                "datetaken DESC, _id ASC" + " limit 100 offset 0");
        if (mCursor == null) {
            return mItems;
        }
        int count = 0;
        while (mCursor.moveToNext()) {
            String mPicPath = mCursor.getString(mCursor.getColumnIndex("_data"));
            File file = new File(mPicPath);
            if (!file.exists()) {
                continue;
            } else {
                LocalImageItem mItem = new LocalImageItem();
                mItem.setPath(mPicPath);
                mItem.setWidth(mCursor.getInt(mCursor.getColumnIndex("width")));
                mItem.setHeight(mCursor.getInt(mCursor.getColumnIndex("height")));
                mItem.setOrientation(mCursor.getInt(mCursor.getColumnIndex("orientation")));
                mItems.add(mItem);
                count++;
                if (count >= 4) {
                    break;
                }
            }
        }
        mCursor.close();
        return mItems;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the overlay, then the picker, before it may leave the activity. Returning
        // without calling super skips the default back handling that would finish it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.overlayController.getState() == OverlayController.STATE_SHOWN) {
                hideOverlay();
                return false;
            } else if (this.pickerContainer.getVisibility() == View.VISIBLE) {
                // Only the two layouts are hidden here; the overlay controller is not dismissed or
                // reset as it is in hideOverlay.
                this.overlayLayout.setVisibility(View.GONE);
                this.pickerContainer.setVisibility(View.GONE);
                return false;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The single close path for the picker and overlay: it hides the picker container, dismisses
     * and resets the overlay controller, then hides the dim layout.
     */
    private void hideOverlay() {
        if (this.pickerContainer.getVisibility() == View.VISIBLE) {
            this.pickerContainer.setVisibility(View.GONE);
        }
        this.overlayController.dismiss();
        this.overlayController.reset();
        if (this.overlayLayout != null) {
            this.overlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception in a click, such as one caused by a null topic, is only printed, and the
        // click does nothing further.
        try {
            // Photo button. In mode 0 it opens the gallery for this topic. In mode 1 it launches
            // the topic banner's jump with its type, value and params, and does nothing if the
            // topic has no banner.
            if (v.getId() == R.id.ol) {
                BgDataUploader.uploadOperatorEvent("commu_td_photo");
                hideOverlay();
                if (this.pickerMode == 0) {
                    ActivityLauncher.openGallery(this, this.topic.getId());
                } else if (this.pickerMode == 1) {
                    BannerItem mBannerItem = this.topic.getBanner();
                    if (mBannerItem != null) {
                        BannerLauncher.launch(this.activity, mBannerItem.getJumpType(), mBannerItem.getJumpValue(), 2,
                                mBannerItem.getJumpParams());
                    }
                }
            } else if (v.getId() == R.id.oo) {
                BgDataUploader.uploadOperatorEvent("commu_td_camera");
                hideOverlay();
                // In mode 0, a topic camera type of 3 opens the dynamic camera and any other type
                // opens the normal camera with that type. In mode 1 the camera opens with type 0
                // and the banner's jump type as the last argument.
                if (this.pickerMode == 0) {
                    if (this.topic.getCameraType() != 3) {
                        ActivityLauncher.openCamera(this, false, this.topic.getCameraType(),
                                this.topic.getId(), -1);
                    } else {
                        ActivityLauncher.openDynamicCamera(this.activity, 0, this.topic.getId(), -1);
                    }
                } else if (this.pickerMode == 1) {
                    BannerItem bannerItem = this.topic.getBanner();
                    if (bannerItem != null) {
                        ActivityLauncher.openCamera(this.activity, false, 0, this.topic.getId(),
                                bannerItem.getJumpType());
                    }
                }
            } else if (v.getId() == R.id.oq) {
                BgDataUploader.uploadOperatorEvent("commu_td_cancel");
                hideOverlay();
            } else if (v.getId() == R.id.nh) {
                hideOverlay();
            } else if (v.getId() == R.id.q8) {
                // The camera button stores "d", the share button "s" and the join link "j" under
                // the same key before their own checks run.
                PrefsHelper.saveString("commu_photograph_default", "d");
                BgDataUploader.uploadOperatorEvent("commu_td_add");
                if (!TextUtils.isEmpty(CommunityUtils.getUserId())) {
                    // The forbidden dialog ends this branch; the picker or jump below does not
                    // run.
                    if (PrefsHelper.getBoolean("community_forbidden_public")) {
                        ForbiddenHelper.getInstance().showForbiddenDialog(this.activity);
                        BgDataUploader.uploadOperatorEvent("commu_forbidden_dialog");
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("TopicDetailsActivity", "BlacklistForbidden");
                        }
                        return;
                    }
                    // A null topic or banner opens the picker. Otherwise a banner jump type of 30,
                    // 31 or 32 skips the picker and opens a camera directly.
                    if (this.topic == null || this.topic.getBanner() == null || !isJumpType(this.topic.getBanner().getJumpType())) {
                        // The first press builds the picker. Later presses reuse it with the image
                        // list from that first query, and switch it back to mode 0 because a
                        // banner join may have left it in mode 1.
                        if (this.imagePicker == null) {
                            showPicker(0, 0);
                        } else {
                            this.pickerMode = 0;
                            this.imagePicker.setMode(this.pickerMode);
                            this.overlayLayout.setVisibility(View.VISIBLE);
                            this.pickerContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        jumpByType(this.topic.getBanner().getJumpType());
                    }
                } else {
                    CommunityUtils.showLogin();
                }
            } else if (v.getId() == R.id.q9) {
                // Share needs a logged-in user who is not forbidden; it then stores "s" and opens
                // ConfirmReleaseActivity with the share URL and topic id.
                BgDataUploader.uploadOperatorEvent("commu_td_share_post");
                if (!TextUtils.isEmpty(CommunityUtils.getUserId())) {
                    if (PrefsHelper.getBoolean("community_forbidden_public")) {
                        ForbiddenHelper.getInstance().showForbiddenDialog(this.activity);
                    } else {
                        PrefsHelper.saveString("commu_photograph_default", "s");
                        ConfirmReleaseActivity.startConfirmReleaseActivity(this.activity, this.shareUrl, this.topic.getId(), true);
                    }
                } else {
                    CommunityUtils.showLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for banner jump types 30, 31 and 32, the types that jumpByType opens a camera for.
     */
    private boolean isJumpType(int type) {
        if (type == 30 || type == 31 || type == 32) {
            return true;
        }
        return false;
    }

    /**
     * 32 opens the dynamic camera. 30 opens the normal camera with type 1 and 31 with type 2, each
     * after logging its own event. Any other type does nothing.
     */
    private void jumpByType(int type) {
        if (type == 32) {
            BgDataUploader.uploadOperatorEvent("c_jump_type_dynamic");
            ActivityLauncher.openDynamicCamera(this.activity, 0, this.topic.getId(), -1);
        } else if (type == 30 || type == 31) {
            if (type == 30) {
                BgDataUploader.uploadOperatorEvent("c_jump_type_front");
            }
            if (type == 31) {
                BgDataUploader.uploadOperatorEvent("c_jump_type_back");
            }
            ActivityLauncher.openCamera(this, false, type == 31 ? 2 : 1, this.topic.getId(), -1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does nothing while topic is null. Otherwise it uses one string when there is at least one
     * winner and another when there are none, and makes the whole text one clickable, coloured
     * span. The span's action is chosen when it is clicked, so a winners reply that arrives later
     * changes what an existing span does.
     */
    private void bindWinnersText() {
        if (this.topic != null) {
            String string = this.winners != null && this.winners.size() >= 1 ? getResources().getString(R.string.er) : getResources().getString(R.string.em);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    try {
                        // With no winners the link joins the topic. Jump types 30 to 32 go to
                        // jumpByType after a login check; banners that BannerUtils says need login
                        // go to joinTopicByBanner after a login check; any other banner joins
                        // directly. A null banner throws here and the exception is only printed.
                        if (TopicDetailsActivity.this.winners == null || TopicDetailsActivity.this.winners.size() < 1) {
                            PrefsHelper.saveString("commu_photograph_default", "j");
                            BgDataUploader.uploadOperatorEvent("commu_topic_join");
                            String userId = CommunityUtils.getUserId();
                            if (TopicDetailsActivity.this.isJumpType(TopicDetailsActivity.this.topic.getBanner().getJumpType())) {
                                if (!TextUtils.isEmpty(userId)) {
                                    TopicDetailsActivity.this.jumpByType(TopicDetailsActivity.this.topic.getBanner().getJumpType());
                                } else {
                                    CommunityUtils.showLogin();
                                }
                            } else if (BannerUtils.requiresLogin(TopicDetailsActivity.this.topic.getBanner())) {
                                if (!TextUtils.isEmpty(userId)) {
                                    TopicDetailsActivity.this.joinTopicByBanner();
                                } else {
                                    CommunityUtils.showLogin();
                                }
                            } else {
                                TopicDetailsActivity.this.joinTopicByBanner();
                            }
                        } else {
                            Intent intent = new Intent(TopicDetailsActivity.this.activity, WinnersActivity.class);
                            // The winners list is sent whole as an extra, with the topic title
                            // used as the new screen's title.
                            intent.putExtra("list", TopicDetailsActivity.this.winners);
                            intent.putExtra("title", TopicDetailsActivity.this.topic.getTitle());
                            TopicDetailsActivity.this.activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(string);
            // The click and colour spans both cover the whole text.
            ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.community_topic_top_winner)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.winnersText.setText(ssb);
            this.winnersText.setMovementMethod(LinkMovementMethod.getInstance());
            // Runs after the text is set and may hide it again; it never makes it visible.
            updateJoinButton();
        }
    }

    /**
     * BannerUtils prepares the join for this banner. When it reports ready, the picker opens in
     * mode 1 with the banner's jump type, so the photo and camera buttons follow the banner's
     * jump.
     */
    private void joinTopicByBanner() throws Exception {
        BannerUtils.prepareJoin(this.activity, 2, this.topic.getBanner(), new BannerUtils.BannerCallback() {
            @Override
            public void onReady() {
                TopicDetailsActivity.this.showPicker(1, TopicDetailsActivity.this.topic.getBanner().getJumpType());
            }
        });
    }

    /**
     * Skipped when the activity is finishing or has no topic. It may run more than once, once from
     * onCreate and again on each page reply, so each run looks up the views again, installs the
     * toolbar again and replaces the app bar listener.
     */
    private void bindTopicDetails() {
        if (!isFinishing() && this.topic != null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.qw);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.filter_store_details_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDetailsActivity.this.finish();
                }
            });
            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.qg);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.qf);
            appBarLayout.removeOnOffsetChangedListener(this.appBarListener);
            this.appBarListener = new AppBarOffsetListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, AppBarOffsetListener.OffsetState offsetState) {
                    // The title is shown only while the bar is fully collapsed; the expanded and
                    // in-between states both clear it.
                    if (offsetState == AppBarOffsetListener.OffsetState.EXPANDED) {
                        collapsingToolbar.setTitle("");
                    } else if (offsetState == AppBarOffsetListener.OffsetState.COLLAPSED) {
                        collapsingToolbar.setTitle(TextUtils.isEmpty(TopicDetailsActivity.this.title) ? TopicDetailsActivity.this.topic.getTitle() : TopicDetailsActivity.this.title);
                    } else {
                        collapsingToolbar.setTitle("");
                    }
                }
            };
            appBarLayout.addOnOffsetChangedListener(this.appBarListener);
            this.tagsText = (TextView) findViewById(R.id.qn);
            this.tagsLayout = (LinearLayout) findViewById(R.id.qm);
            this.descriptionText = (TextView) findViewById(R.id.qr);
            this.descriptionLayout = (LinearLayout) findViewById(R.id.o9);
            this.periodText = (TextView) findViewById(R.id.qs);
            this.winnersLayout = (LinearLayout) findViewById(R.id.oa);
            this.prizeText = (TextView) findViewById(R.id.qq);
            this.prizeLayout = (LinearLayout) findViewById(R.id.o7);
            this.coverImage = (ImageView) findViewById(R.id.qh);
            this.topicTitle = (ImageView) findViewById(R.id.qp);
            this.winnersText = (TextView) findViewById(R.id.qt);
            TextView titleText = (TextView) findViewById(R.id.qj);
            TextView daysLeftText = (TextView) findViewById(R.id.ql);
            ImageView daysLeftImage = (ImageView) findViewById(R.id.qk);
            this.detailsPanel = (LinearLayout) findViewById(R.id.qo);
            LinearLayout rulesToggle = (LinearLayout) findViewById(R.id.qu);
            this.arrowIcon = (ImageView) findViewById(R.id.qv);
            // The key is per topic, so topic 12 uses "community_first_enter_topic_details12". On
            // the first visit the rules panel opens and the flag is saved; on later visits and
            // later binds it starts closed.
            if (PrefsHelper.getBoolean("community_first_enter_topic_details" + this.topic.getId())) {
                this.detailsPanel.setVisibility(View.GONE);
                this.arrowIcon.setImageResource(R.drawable.community_topic_arrow_down);
                this.rulesExpanded = false;
            } else {
                this.detailsPanel.setVisibility(View.VISIBLE);
                this.arrowIcon.setImageResource(R.drawable.community_topic_arrow_up);
                this.rulesExpanded = true;
                PrefsHelper.saveBoolean("community_first_enter_topic_details" + this.topic.getId(), true);
            }
            rulesToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TopicDetailsActivity.this.rulesExpanded) {
                        TopicDetailsActivity.this.detailsPanel.setVisibility(View.GONE);
                        TopicDetailsActivity.this.arrowIcon.setImageResource(R.drawable.community_topic_arrow_down);
                    } else {
                        TopicDetailsActivity.this.detailsPanel.setVisibility(View.VISIBLE);
                        TopicDetailsActivity.this.arrowIcon.setImageResource(R.drawable.community_topic_arrow_up);
                    }
                    // Flips the flag after the views change, so it always matches what is on
                    // screen.
                    TopicDetailsActivity.this.rulesExpanded = !TopicDetailsActivity.this.rulesExpanded;
                }
            });
            // Empty description, start time, tags or prize hide their section.
            if (TextUtils.isEmpty(this.topic.getDescription())) {
                this.descriptionLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(this.topic.getStartTime())) {
                this.winnersLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(this.topic.getTags())) {
                this.tagsLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(this.topic.getPrize())) {
                this.prizeLayout.setVisibility(View.GONE);
            }
            // A status above 1 hides the countdown. Otherwise the days left choose the text: -1
            // shows a fixed string without the icon, 0 or less and above 3 hide both views, (0,1]
            // shows "1 day left", (1,2] "2 day left" and (2,3] "3 day left". For example, 1.5
            // gives "2 day left" and 3.5 hides it.
            if (this.topic.getStatus() > 1) {
                daysLeftText.setVisibility(View.GONE);
                daysLeftImage.setVisibility(View.GONE);
            } else {
                float mLeft = CommunityUtils.getDaysLeft(this.topic.getStartTime(), this.topic.getEndTime());
                if (mLeft == -1.0f) {
                    String mEndString = getResources().getString(R.string.en);
                    daysLeftText.setText(mEndString);
                    daysLeftImage.setVisibility(View.GONE);
                } else if (mLeft <= 0.0f || mLeft > 3.0f) {
                    daysLeftText.setVisibility(View.GONE);
                    daysLeftImage.setVisibility(View.GONE);
                } else if (mLeft <= 0.0f || mLeft > 1.0f) {
                    if (mLeft > 1.0f && mLeft <= 2.0f) {
                        daysLeftText.setText("2 day left");
                    } else if (mLeft > 2.0f && mLeft <= 3.0f) {
                        daysLeftText.setText("3 day left");
                    }
                } else {
                    daysLeftText.setText("1 day left");
                }
            }
            titleText.setText(this.topic.getTitle());
            this.periodText.setText(CommunityUtils.formatDate(this.topic.getStartTime()) + " - " +
                    CommunityUtils.formatDate(this.topic.getEndTime()));
            this.descriptionText.setText(this.topic.getDescription());
            this.tagsText.setText(this.topic.getTags());
            this.prizeText.setText(this.topic.getPrize());
            // The winners and prize sections depend on status alone: shown for status 1 or below,
            // hidden above it.
            if (this.topic.getStatus() <= 1) {
                this.winnersLayout.setVisibility(View.VISIBLE);
                this.prizeLayout.setVisibility(View.VISIBLE);
            } else {
                this.winnersLayout.setVisibility(View.GONE);
                this.prizeLayout.setVisibility(View.GONE);
            }
            // A topic with status 1 whose time period is not current loses the camera button.
            if (this.topic.getStatus() == 1 && !CommunityUtils.isInPeriod(this.topic.getStartTime(),
                    this.topic.getEndTime())) {
                this.cameraButton.setVisibility(View.GONE);
            }
            // The cover falls back to the same default drawable while loading and on error.
            Glide.with(this.activity).load(this.topic.getCoverUrl()).placeholder(R.drawable.filter_store_details_default
            ).error(R.drawable.filter_store_details_default).into(this.coverImage);
            // The header image loads as a bitmap so its size can be set. A portrait image narrower
            // than the screen keeps its size; any other image is scaled to screen width. With a
            // 1080 screen, a 2160×1000 image gets scale 2 and becomes 1080×500, and a 600×900
            // image stays 600×900.
            Glide.with(this.activity).load(this.topic.getImageUrl()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    int reWidth = resource.getWidth();
                    int reHeight = resource.getHeight();
                    // Scale landscape or oversized images down to the screen width
                    if (resource.getWidth() < resource.getHeight() && resource.getWidth() < ScreenUtils.getScreenWidth()) {
                        reWidth = resource.getWidth();
                        reHeight = resource.getHeight();
                    } else {
                        float mScale = Float.valueOf(resource.getWidth()).floatValue() / ScreenUtils.getScreenWidth();
                        reWidth = ScreenUtils.getScreenWidth();
                        reHeight = (int) (reHeight / mScale);
                    }
                    int mPadding = (int) TopicDetailsActivity.this.getResources().getDimension(R.dimen.fm);
                    // Twice the padding is taken off each dimension, so 1080×500 with padding 20
                    // gives 1040×460; the aspect ratio is not kept exactly.
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(reWidth - (mPadding * 2), reHeight - (mPadding * 2));
                    TopicDetailsActivity.this.topicTitle.setLayoutParams(mLayoutParams);
                    TopicDetailsActivity.this.topicTitle.setImageBitmap(resource);
                }
            });
        }
    }

    /**
     * Hides the winners text for enter type 2 or when BannerUtils reports that joining is not
     * enabled for the topic's banner.
     */
    private void updateJoinButton() {
        if (this.enterType == 2) {
            this.winnersText.setVisibility(View.GONE);
        }
        if (this.topic != null && !BannerUtils.isJoinEnabled(this.topic.getBanner())) {
            this.winnersText.setVisibility(View.GONE);
        }
    }

    /**
     * Passed to ImagePickerPanel; here it closes the overlay when the panel calls onReload.
     */
    public interface ReloadCallback {
        void onReload();
    }

    /**
     * The reply comes back to messageHandler with WINNERS_LOAD_TOKEN in arg1.
     */
    private void loadWinners(int topicId) {
        StoreHttpUtil.fetchWinners(topicId, this.messageHandler, WINNERS_LOAD_TOKEN);
    }

    /**
     * Asks for the page after currentPage, so 0 gives page 1 and 3 gives page 4. The reply comes
     * back with PAGE_LOAD_TOKEN in arg1.
     */
    private void loadPage(int topicId) {
        int requestPage = this.currentPage + 1;
        StoreHttpUtil.fetchTopicDetails(topicId, this.messageHandler, PAGE_LOAD_TOKEN, requestPage);
    }

    /**
     * Requests only while pages remain, for example currentPage 2 of 3, and shows the bottom
     * spinner until hideLoading runs for the reply.
     */
    private void loadNextPage() {
        if (this.currentPage < this.totalPages) {
            this.loadMoreProgress.setVisibility(View.VISIBLE);
            this.loadMoreProgress.start();
            loadPage(this.topic.getId());
        }
    }

    /**
     * Called on every page reply. It clears loadingMore and stops and hides both spinners,
     * null-checking each.
     */
    private void hideLoading() {
        this.loadingMore = false;
        if (this.initialProgress != null) {
            this.initialProgress.setVisibility(View.GONE);
            this.initialProgress.stop();
        }
        if (this.loadMoreProgress != null) {
            this.loadMoreProgress.setVisibility(View.GONE);
            this.loadMoreProgress.stop();
        }
    }

    /**
     * Page 1 replaces the adapter's items, and any other page is appended, so a reload that resets
     * currentPage to 0 starts the list over.
     */
    private void updateList(ArrayList<CommunityItem> items) {
        if (this.currentPage == 1) {
            this.topicAdapter.setItems(items);
        } else {
            this.topicAdapter.addItems(items);
        }
    }
}
