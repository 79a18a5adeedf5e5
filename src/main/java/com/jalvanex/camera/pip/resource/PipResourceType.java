package com.jalvanex.camera.pip.resource;

/**
 * Kinds of PIP resources. The trailing comments describe each kind. Reordering the constants
 * changes their ordinal values.
 */
public enum PipResourceType {
    LIGHT_FILTER,                         // 光影
    PIP_SCENE,                            // 换场景
    PIP_SCENE2,                           //换场景2
    FILTER_FRAME,                         // 滤镜边框
    FREE_COLLAGE_STYLE,                   // 拼图
    GIF_EFFECT,                           // gif
    MAG_MASK_INFO,                        // 镜面夹扣样
    MAG_COMIC_MASKGRAIN,                  // 漫画-花边
    TIEZHI,                               // 贴纸
    COMMON_FILTER,                        // 普通滤镜 -- 滤镜边框，颜色等
}
