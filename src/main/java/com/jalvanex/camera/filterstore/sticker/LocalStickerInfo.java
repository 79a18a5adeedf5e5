package com.jalvanex.camera.filterstore.sticker;

/** A sticker pack present on the device; zip packs are read from their file. */
public class LocalStickerInfo extends PayableSticker {
    private String filePath;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
}
