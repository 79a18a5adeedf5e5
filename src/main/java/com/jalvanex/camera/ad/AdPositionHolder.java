/*
 * Lets an ad holder read and change an integer position through two accessors.
 */
package com.jalvanex.camera.ad;

/**
 * <br>类描述:广告位对象
 */
public interface AdPositionHolder {
    int getPosition();

    void setPosition(int pos);
}
