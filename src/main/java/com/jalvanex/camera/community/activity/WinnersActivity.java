/*
 * Shows a topic's winning posts on one screen built in code, a title line above a list. The posts
 * and the title come from the launching intent. The list rows come from TopicPostAdapter, which
 * shares through the ShareImageHelper this activity creates and releases in onDestroy.
 */
package com.jalvanex.camera.community.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.community.adapter.TopicPostAdapter;
import com.jalvanex.camera.community.model.CommunityItem;
import com.jalvanex.camera.image.shareimage.ShareImageHelper;

import java.util.ArrayList;

/**
 * The winning posts of a topic (extras "list", the posts, and "title", the topic's title).
 */
public class WinnersActivity extends AppCompatActivity {
    /**
     * Created only after the posts arrive, so it stays null when the screen finishes early.
     */
    private ShareImageHelper shareImageHelper;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ArrayList<CommunityItem> winners = (ArrayList<CommunityItem>) getIntent().getSerializableExtra("list");
        String title = getIntent().getStringExtra("title");
        // Without posts there is nothing to show, so the screen closes before any view or helper
        // is made.
        if (winners == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        // 16 dp in pixels, e.g. 32 at density 2.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        shareImageHelper = new ShareImageHelper(this);
        list.setAdapter(new TopicPostAdapter(this, winners, title, shareImageHelper));
        // Height 0 with weight 1 makes the list take all the height left under the title.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareImageHelper != null) {
            shareImageHelper.release();
        }
    }
}
