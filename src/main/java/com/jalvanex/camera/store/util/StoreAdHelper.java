package com.jalvanex.camera.store.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.store.view.IStorePage;

/**
 * Builds the view of an ad placed at the top of a store list. Only the ad SDK's own (offline) ads
 * are drawn here: icon, name and message; a tap opens the ad.
 */
public class StoreAdHelper {

    public static View createAdHeaderView(final Activity activity, Object adObject, IStorePage page) {
        if (!(adObject instanceof AdInfoBean)) {
            return null;
        }
        final AdInfoBean ad = (AdInfoBean) adObject;
        LinearLayout row = new LinearLayout(activity);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.store_ad_height);
        KPNetworkImageView icon = new KPNetworkImageView(activity);
        icon.setImageUrl(ad.getIcon());
        row.addView(icon, new LinearLayout.LayoutParams(height, height));
        TextView text = new TextView(activity);
        text.setText(ad.getName() + "\n" + ad.getRemdMsg());
        row.addView(text, new LinearLayout.LayoutParams(0, height, 1));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSdkApi.clickAdvertWithToast(activity, ad, "", null, false);
            }
        });
        return row;
    }
}
