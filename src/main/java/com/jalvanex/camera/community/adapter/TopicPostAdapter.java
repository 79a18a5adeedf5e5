/*
 * Lists a topic's posts in a RecyclerView. Each row holds the post picture loaded by Glide, a line
 * with author, likes and text, and a hidden share button. Tapping the picture hands that row's
 * share button to the OverlayController to show, unless enterType is 2 or no controller is set.
 * Tapping share dismisses the overlay and shares the post's link under the current title. Rows are
 * built in code and rebound as they scroll, so each bind resets what an earlier post left behind.
 */
package com.jalvanex.camera.community.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvanex.camera.R;
import com.jalvanex.camera.community.model.CommunityItem;
import com.jalvanex.camera.community.utils.OverlayController;
import com.jalvanex.camera.image.shareimage.ShareImageHelper;

import java.util.ArrayList;

/**
 * The posts of a topic: each row shows the post's picture (loaded from the server), its author,
 * likes and text. Tapping the picture opens the post's menu (share) as the screen's overlay; the
 * menu is not offered to a user who came from a share (enter type 2).
 */
public class TopicPostAdapter extends RecyclerView.Adapter<TopicPostAdapter.PostHolder> {
    private final Activity activity;
    /**
     * The constructor keeps the caller's list, so addItems also grows that list; setItems stores a
     * copy instead.
     */
    private ArrayList<CommunityItem> items;
    private String title;
    private final ShareImageHelper shareImageHelper;
    private OverlayController overlayController;
    /**
     * 2 turns off the picture tap; any other value leaves it on.
     */
    private int enterType = 1;

    public TopicPostAdapter(Activity activity, ArrayList<CommunityItem> items, String title, ShareImageHelper shareImageHelper) {
        this.activity = activity;
        this.items = items == null ? new ArrayList<CommunityItem>() : items;
        this.title = title;
        this.shareImageHelper = shareImageHelper;
    }

    public void setOverlayController(OverlayController overlayController) {
        this.overlayController = overlayController;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<CommunityItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<CommunityItem> items) {
        // Stores a copy, so later edits to the passed list don't change the rows; null means no
        // rows.
        this.items = items == null ? new ArrayList<CommunityItem>() : new ArrayList<CommunityItem>(items);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<CommunityItem> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        // New rows go after the old ones: with 10 rows, adding 5 notifies positions 10 to 14.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = dp(8);
        row.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The picture fills the width at a fixed 200 dp height, cropped to fit.
        row.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
        TextView text = new TextView(activity);
        row.addView(text);
        TextView share = new TextView(activity);
        share.setText(R.string.community_post_share);
        share.setGravity(Gravity.CENTER_VERTICAL);
        share.setPadding(pad, pad, pad, pad);
        // Stays hidden until the overlay shows it for a tapped picture.
        share.setVisibility(View.GONE);
        row.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40)));
        return new PostHolder(row, image, text, share);
    }

    @Override
    public void onBindViewHolder(final PostHolder holder, int position) {
        final CommunityItem item = items.get(position);
        // A null description prints as empty text, not as null.
        holder.text.setText(activity.getString(R.string.community_post_line, item.getUserName(), item.getLikes(),
                item.getDescription() == null ? "" : item.getDescription()));
        // A recycled row may still show the share button from an earlier post, so every bind hides
        // it.
        holder.share.setVisibility(View.GONE);
        Glide.with(activity).load(item.getUrl()).placeholder(R.drawable.filter_store_details_default)
                .error(R.drawable.filter_store_details_default).into(holder.image);
        // Each bind sets new listeners over the old ones, so a click always acts on the post now
        // bound.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are checked at click time, so a later setEnterType or
                // setOverlayController changes what an existing row does.
                if (enterType == 2 || overlayController == null) {
                    return;
                }
                overlayController.show(holder.share);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayController != null) {
                    overlayController.dismiss();
                }
                if (shareImageHelper != null) {
                    // The title is read at click time, so a setTitle made after binding is the one
                    // used.
                    shareImageHelper.shareLink(title, item.getUrl());
                }
            }
        });
    }

    private int dp(int value) {
        // Converts dp to pixels at the screen density, truncated to int; e.g. dp(200) is 400 px at
        // density 2.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    public static class PostHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;
        public final TextView share;

        PostHolder(View itemView, ImageView image, TextView text, TextView share) {
            super(itemView);
            this.image = image;
            this.text = text;
            this.share = share;
        }
    }
}
