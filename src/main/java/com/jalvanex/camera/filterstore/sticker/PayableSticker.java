package com.jalvanex.camera.filterstore.sticker;

import com.jalvanex.camera.extra.bean.ExtraItem;

/**
 * A sticker pack the store sells or gives: installed either as an app of its own or as a
 * downloaded zip. Product type 0 = app pack, 1 = in-app (zip) pack, 3 = built in.
 */
public class PayableSticker extends ExtraItem {
    private String author;
    private String[] imageUrls;
    private String[] previewImages;
    private String[] stickers;
    private String icon;
    private int productType;
    private boolean zipInstalled;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String[] getImageUrls() { return imageUrls; }
    public void setImageUrls(String[] imageUrls) { this.imageUrls = imageUrls; }
    public String[] getPreviewImages() { return previewImages; }
    public void setPreviewImages(String[] previewImages) { this.previewImages = previewImages; }
    public String[] getStickers() { return stickers; }
    public void setStickers(String[] stickers) { this.stickers = stickers; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public int getProductType() { return productType; }
    public void setProductType(int productType) { this.productType = productType; }

    public boolean isProductType(int type) {
        return productType == type;
    }

    public void setZipInstalled(boolean zipInstalled) {
        this.zipInstalled = zipInstalled;
    }

    /** Installed as an app or as a zip. */
    @Override
    public boolean isInstalled() {
        return super.isInstalled() || zipInstalled;
    }
}
