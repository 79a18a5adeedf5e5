package com.jalvanex.camera.filterstore.imageloade;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** An ImageView that shows the image at a URL (through Glide), with default and error images. */
public class KPNetworkImageView extends ImageView {
    private int defaultImageResId;
    private int errorImageResId;

    public KPNetworkImageView(Context context) {
        super(context);
    }

    public KPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        if (getDrawable() == null && resId != 0) {
            setImageResource(resId);
        }
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            if (defaultImageResId != 0) {
                setImageResource(defaultImageResId);
            }
            return;
        }
        Glide.with(getContext()).load(url).placeholder(defaultImageResId).error(errorImageResId).into(this);
    }
}
