/*
 * Lays out one CollagePathView child for each template cell. Measuring, layout and the full-size
 * export all use frameIn, which fits the ratio into a box, and pieceRect, which maps a cell's 0..1
 * fractions into that frame and applies the spacing. Setting the template, the sources or the mode
 * calls rebuild, which recreates the pieces and binds their bitmaps; spacing and rounding changes
 * only request a new layout. The tapped piece receives rotations, flips and bitmap changes. Filter
 * mode pins it as the target of filter previews. The background drawable fills only the frame, not
 * the whole view.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalvanex.camera.image.collage.templet.ClassicTemplet;
import com.jalvanex.camera.image.collage.util.CollageRatios;
import com.jalvanex.camera.utils.RectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A classic collage: the template's cells laid out in the chosen ratio over a background, one
 * {@link CollagePathView} per cell, with adjustable spacing and corner rounding (0..100). Piece i
 * shows source bitmap i. In mirror mode (mode 1) every piece shows the first bitmap, mirrored by the
 * cell's side.
 */
public class CollageRelativeLayout extends RelativeLayout {
    /** Width of the saved collage in pixels. */
    public static final int OUTPUT_WIDTH = 1080;

    /**
     * Kept in template cell order: index i maps to cell i and, outside mirror mode, to source i
     * modulo the source count.
     */
    protected final ArrayList<CollagePathView> pieces = new ArrayList<>();
    /**
     * When set from an ArrayList this holds the caller's list itself, so swapPieces reorders that
     * list too.
     */
    private ArrayList<Bitmap> sources;
    private ClassicTemplet templet;
    private CollageRatios.CollageStyle type = CollageRatios.CollageStyle.RATIO_1_1;
    /**
     * Feeds getSpacing; 100 gives a gap of 6% of the frame width.
     */
    private int distanceProgress;
    private int roundProgress;
    private int mode;
    private boolean shareOperation;
    private boolean filterMode;
    private CollagePathView selected;
    /**
     * Pinned when filter mode starts; the preview and source getters prefer it over selected.
     */
    private CollagePathView filterPiece;
    private Drawable bgDrawable = new ColorDrawable(Color.WHITE);
    private int selectColor = 0xFF2FB5E8;

    public CollageRelativeLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, and the background is drawn there.
        setWillNotDraw(false);
    }

    public CollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setType(CollageRatios.CollageStyle type) {
        this.type = type;
        requestLayout();
    }

    public void setTemplet(ClassicTemplet templet) {
        this.templet = templet;
        rebuild();
    }

    public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
        sources = bitmaps;
        rebuild();
    }

    public void setSourceBitmaps(Bitmap... bitmaps) {
        setSourceBitmaps(new ArrayList<>(Arrays.asList(bitmaps)));
    }

    /** 0: one photo per cell; 1: mirror, every cell shows the first photo. */
    public void setMode(int mode) {
        this.mode = mode;
        rebuild();
    }

    /** When set, turning and flipping act on every piece at once. */
    public void setShareOperation(boolean shareOperation) {
        this.shareOperation = shareOperation;
    }

    public void setDistanceProgress(int progress) {
        distanceProgress = progress;
        requestLayout();
    }

    public int getDistanceProgress() {
        return distanceProgress;
    }

    public void setRoundProgress(int progress) {
        roundProgress = progress;
        requestLayout();
    }

    public int getRoundProgress() {
        return roundProgress;
    }

    public void setBgDrawable(Drawable drawable) {
        bgDrawable = drawable;
        invalidate();
    }

    public void setBgResource(int resId) {
        setBgDrawable(getResources().getDrawable(resId));
    }

    public int getTempletNumber() {
        return getCellCount();
    }

    protected int getCellCount() {
        // Returns 0 before a template is set, so rebuild then creates no pieces.
        return templet == null ? 0 : templet.getCount();
    }

    protected RectF getCell(int index) {
        return templet.getCell(index);
    }

    protected float getRatio() {
        return type.ratio;
    }

    protected CollagePathView createPiece() {
        return new CollagePathView(getContext());
    }

    /** The gap between pieces for a collage frameWidth wide. */
    protected float getSpacing(float frameWidth) {
        // Example: a frame 1000 px wide at progress 50 gives 1000 * 0.06 * 50 / 100 = 30 px.
        return frameWidth * 0.06f * distanceProgress / 100f;
    }

    protected float getCornerRadius(RectF piece) {
        // At 100 the radius is half the shorter side, so the short sides become fully round; a
        // 200x100 piece at 50 gets 25.
        return Math.min(piece.width(), piece.height()) / 2f * roundProgress / 100f;
    }

    protected void rebuild() {
        // The selection and filter state belong to the old pieces, so they are dropped together
        // with them.
        removeAllViews();
        pieces.clear();
        selected = null;
        filterPiece = null;
        filterMode = false;
        // With no sources the layout stays empty even when a template is set, which also keeps
        // bindBitmaps from reading an empty list.
        if (sources == null || sources.isEmpty()) {
            return;
        }
        for (int i = 0; i < getCellCount(); i++) {
            CollagePathView piece = createPiece();
            RectF cell = getCell(i);
            if (mode == 1) {
                // Cells starting at or past the middle are mirrored: in a 2x2 grid the right
                // column flips horizontally and the bottom row vertically.
                piece.setMirror(cell.left >= 0.5f, cell.top >= 0.5f);
            }
            pieces.add(piece);
            addView(piece);
        }
        bindBitmaps();
    }

    private void bindBitmaps() {
        for (int i = 0; i < pieces.size(); i++) {
            // Mirror mode uses bitmap 0 everywhere; otherwise indices wrap, so 4 cells with 3
            // sources show 0, 1, 2, 0.
            pieces.get(i).setBitmap(sources.get(mode == 1 ? 0 : i % sources.size()));
        }
    }

    public void invalidateCollage() {
        // Rebinding resets every piece to the source list, replacing bitmaps set through
        // changeBitmap and any filter preview.
        if (sources != null && !sources.isEmpty()) {
            bindBitmaps();
        }
        invalidate();
    }

    /** The collage area inside a w x h box: the largest rect of the ratio, centred. */
    private RectF frameIn(float w, float h) {
        float ratio = getRatio();
        // The ratio is width over height: a 1000x800 box at 1.5 gives fw = min(1000, 1200) = 1000
        // and fh ≈ 667, leaving about 67 px above and below.
        float fw = Math.min(w, h * ratio);
        float fh = fw / ratio;
        return new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
    }

    private RectF pieceRect(int index, RectF frame) {
        RectF cell = getCell(index);
        float gap = getSpacing(frame.width());
        RectF r = new RectF(frame.left + cell.left * frame.width(), frame.top + cell.top * frame.height(),
                frame.left + cell.right * frame.width(), frame.top + cell.bottom * frame.height());
        // Each side first moves in by half the gap, so neighbouring pieces end up a full gap
        // apart; sides on the frame edge (fraction 0 or 1, within 0.001) move in another half,
        // making the outer margin equal to the inner gap.
        r.inset(gap / 2, gap / 2);
        r.left += cell.left < 0.001f ? gap / 2 : 0;
        r.top += cell.top < 0.001f ? gap / 2 : 0;
        r.right -= cell.right > 0.999f ? gap / 2 : 0;
        r.bottom -= cell.bottom > 0.999f ? gap / 2 : 0;
        return r;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The layout takes the full size its parent offers; each piece is measured EXACTLY at its
        // rounded rect size, so it agrees with the bounds set in onLayout.
        setMeasuredDimension(w, h);
        RectF frame = frameIn(w, h);
        for (int i = 0; i < pieces.size(); i++) {
            RectF r = pieceRect(i, frame);
            pieces.get(i).measure(MeasureSpec.makeMeasureSpec(Math.round(r.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(r.height()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The frame and rects are worked out again from the final size, in the same way as in
        // onMeasure.
        RectF frame = frameIn(r - l, b - t);
        for (int i = 0; i < pieces.size(); i++) {
            RectF rect = pieceRect(i, frame);
            CollagePathView piece = pieces.get(i);
            piece.layout(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
            // The radius is worked out per piece, so pieces of different sizes get different radii
            // at the same progress.
            piece.setRadius(getCornerRadius(rect));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF frame = frameIn(getWidth(), getHeight());
        // Bounds are set on every draw because the frame moves whenever the view's size changes.
        bgDrawable.setBounds(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right),
                Math.round(frame.bottom));
        bgDrawable.draw(canvas);
    }

    /** The collage at {@link #OUTPUT_WIDTH} pixels wide, drawn from the sources, not the screen. */
    public Bitmap getCollageBitmap() {
        // The height follows the ratio: at 0.75 the output is 1080 x 1440.
        RectF frame = new RectF(0, 0, OUTPUT_WIDTH, OUTPUT_WIDTH / getRatio());
        Bitmap bitmap = Bitmap.createBitmap(OUTPUT_WIDTH, Math.round(frame.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bgDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bgDrawable.draw(canvas);
        for (int i = 0; i < pieces.size(); i++) {
            RectF r = pieceRect(i, frame);
            canvas.save();
            canvas.translate(r.left, r.top);
            // Each piece draws at output size through the same drawPiece used on screen, so its
            // current rotation, flips and shown bitmap are included.
            pieces.get(i).drawPiece(canvas, r.width(), r.height(), getCornerRadius(r));
            canvas.restore();
        }
        // The export set bgDrawable's bounds to the output size; the redraw sets them back to the
        // on-screen frame in onDraw.
        invalidate();
        return bitmap;
    }

    CollagePathView findPieceAt(float x, float y) {
        for (CollagePathView piece : pieces) {
            // Coordinates are in this layout's space; right and bottom edges are exclusive, and
            // the first hit in pieces order wins.
            if (x >= piece.getLeft() && x < piece.getRight() && y >= piece.getTop() && y < piece.getBottom()) {
                return piece;
            }
        }
        return null;
    }

    /** Swaps the photos of two pieces, in the source list as well. */
    void swapPieces(CollagePathView a, CollagePathView b) {
        int i = pieces.indexOf(a);
        int j = pieces.indexOf(b);
        // Mirror mode is left alone, and so is any piece with no source of its own: with fewer
        // sources than cells, only the first sources.size() pieces can swap.
        if (mode == 1 || i < 0 || j < 0 || i >= sources.size() || j >= sources.size()) {
            return;
        }
        Collections.swap(sources, i, j);
        bindBitmaps();
    }

    void selectPiece(CollagePathView piece) {
        for (CollagePathView p : pieces) {
            // Passing null clears every outline.
            p.setPieceSelected(p == piece, selectColor);
        }
        selected = piece;
    }

    public void cancelSelectEdit() {
        selectPiece(null);
    }

    public void setAllViewNotInChange() {
        for (CollagePathView piece : pieces) {
            piece.setInChange(false);
        }
    }

    public boolean isInFilterMode() {
        return filterMode;
    }

    /** Entering filter mode fixes the selected piece as the one previews go to; leaving drops the preview. */
    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
        if (filterMode) {
            // The piece selected on entry stays the preview target even if another piece is tapped
            // while filtering.
            filterPiece = selected;
        } else if (filterPiece != null) {
            // Leaving restores the source bitmap, so an uncommitted preview disappears;
            // changeBitmap(src, dst) clears filterPiece first when a result is kept.
            filterPiece.setShownBitmap(filterPiece.getSourceBitmap());
            filterPiece = null;
        }
    }

    public void setFilterBitmap(Bitmap bitmap) {
        CollagePathView piece = filterPiece != null ? filterPiece : selected;
        if (piece != null) {
            piece.setShownBitmap(bitmap);
        }
    }

    public Bitmap getCurrentSourceBitmap() {
        CollagePathView piece = filterPiece != null ? filterPiece : selected;
        return piece == null ? null : piece.getSourceBitmap();
    }

    /** Puts dst in the piece showing src; returns that piece's index, or -1. */
    public int changeBitmap(Bitmap src, Bitmap dst) {
        for (int i = 0; i < pieces.size(); i++) {
            // Pieces are matched by identity and the first match wins; in mirror mode every piece
            // holds the same bitmap, so only piece 0 changes.
            if (pieces.get(i).getSourceBitmap() == src) {
                pieces.get(i).setBitmap(dst);
                filterPiece = null;
                filterMode = false;
                return i;
            }
        }
        return -1;
    }

    /** Puts the bitmap in the selected piece; returns its index, or -1 when none is selected. */
    public int changeBitmap(Bitmap bitmap) {
        // indexOf(null) returns -1, so nothing changes when no piece is selected.
        int index = pieces.indexOf(selected);
        if (index >= 0) {
            selected.setBitmap(bitmap);
        }
        return index;
    }

    public void rotation(int degree) {
        for (CollagePathView piece : pieces) {
            // With shareOperation every piece turns; otherwise only the selected one turns, and
            // none when nothing is selected.
            if (shareOperation || piece == selected) {
                piece.rotate(degree);
            }
        }
    }

    public void flip(boolean horizontal) {
        for (CollagePathView piece : pieces) {
            if (shareOperation || piece == selected) {
                piece.flip(horizontal);
            }
        }
    }

    public RectF getViewRect() {
        return RectUtils.getViewRect(this);
    }

    /** The union of the pieces' bounds, in this view's coordinates. */
    public RectF getAllChildRect() {
        RectF all = new RectF();
        for (CollagePathView piece : pieces) {
            // The rect starts empty, and union takes the first piece's bounds as they are; with no
            // pieces the result stays (0, 0, 0, 0).
            all.union(piece.getLeft(), piece.getTop(), piece.getRight(), piece.getBottom());
        }
        return all;
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Reselecting repaints the existing outline in the new colour.
        selectColor = emphasisColor;
        if (selected != null) {
            selectPiece(selected);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void destory() {
        // Clearing the pieces and sources makes later calls such as invalidateCollage find nothing
        // to bind.
        removeAllViews();
        pieces.clear();
        selected = null;
        filterPiece = null;
        sources = null;
    }
}
