package com.jalvanex.camera.community.model;

/**
 * A change to a community post, sent over EventBus. Types: 2001 the user posted (reload), 2002 a
 * post changed, 2004 a post is shown in the preview, 2005 a post was released, 2006 a post was
 * deleted, 2008 redraw.
 */
public class ImageEvent {
    private int type;
    private CommunityItem item;
    private Object data;

    public int getType() {
        return type;
    }

    public void setEventType(int type) {
        this.type = type;
    }

    public CommunityItem getItem() {
        return item;
    }

    public void setItem(CommunityItem item) {
        this.item = item;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
