/*
 * Builds a one-row grid of magazine page thumbnails from the registry list keyed by how many
 * source photos the collage activity holds. Tapping a thumbnail records it as selected and
 * refreshes the grid so only it is highlighted. It then hands the callback a freshly drawn
 * background bitmap with the tapped position and the template's ratio. init must run once the view
 * sits in a CollageActivity, since it casts the context and reads its bitmap list.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvanex.camera.image.collage.CollageActivity;
import com.jalvanex.camera.image.collage.adapter.CollageAdapter;
import com.jalvanex.camera.image.collage.templet.MagazineTemplet;
import com.jalvanex.camera.image.collage.templet.MagazineTempletRegistry;
import com.jalvanex.camera.image.collage.util.MagazineCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazine bar: one thumbnail per magazine page for the collage's photo count. A pick draws
 * the page's background art and hands it on with the page's index and ratio.
 */
public class MagazineTempletBar extends LinearLayout {
    /** Width in pixels of the background art handed to the layout. */
    private static final int BG_WIDTH = 1080;
    public GridView mListView;
    public MagazineListAdapter mMagazineListAdapter;
    private MagazineCallback callback;

    public MagazineTempletBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MagazineCallback callback) {
        this.callback = callback;
        // The photo count picks the template list, so the registry must hold a list for this
        // count.
        int count = ((CollageActivity) getContext()).mSourceBitmaps.size();
        mMagazineListAdapter = new MagazineListAdapter(MagazineTempletRegistry.TEMPLETS.get(count));
        mListView = new GridView(getContext());
        // One column per template keeps every thumbnail in a single row.
        mListView.setNumColumns(mMagazineListAdapter.getCount());
        mListView.setAdapter(mMagazineListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MagazineTemplet templet = mMagazineListAdapter.dataList.get(position);
                mMagazineListAdapter.selected = position;
                // Redrawing every cell clears the old highlight and shows the new one.
                mMagazineListAdapter.notifyDataSetChanged();
                // A new background bitmap is drawn on each tap.
                MagazineTempletBar.this.callback.onTempletSelected(createBackground(templet), position, templet.getRatio());
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The page art: the page colour with a darker title band across the top. */
    static Bitmap createBackground(MagazineTemplet templet) {
        // Height is the width divided by the ratio: a ratio of 0.75 gives round(1080 / 0.75) =
        // 1440 px.
        int height = Math.round(BG_WIDTH / templet.getRatio());
        Bitmap bg = Bitmap.createBitmap(BG_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        canvas.drawColor(templet.getBgColor());
        Paint band = new Paint();
        band.setColor(0x33000000);
        // The band covers the top 4 percent of the page, e.g. 57.6 px of a 1440 px page, in
        // translucent black over the page colour.
        canvas.drawRect(0, 0, BG_WIDTH, height * 0.04f, band);
        return bg;
    }

    public class MagazineListAdapter extends BaseAdapter {
        public List<MagazineTemplet> dataList;
        /**
         * -1 means no thumbnail is highlighted until the first tap.
         */
        private int selected = -1;

        MagazineListAdapter(List<MagazineTemplet> dataList) {
            // A separate copy, so later changes to either list do not reach the other.
            this.dataList = new ArrayList<>(dataList);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only if it is an ImageView; otherwise a new one is built.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            // 56 dp in pixels, e.g. 112 px at density 2, used for both the cell height and the
            // thumbnail size.
            int size = Math.round(56 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, size));
            MagazineTemplet templet = dataList.get(position);
            // The transparent background for unselected cells also clears a highlight left on a
            // recycled view.
            view.setBackgroundColor(position == selected ? 0x662FB5E8 : 0);
            view.setImageBitmap(CollageAdapter.createThumb(templet.getRatio(), size, 0xFFBDBDBD, null, templet.getSlots()));
            return view;
        }
    }
}
