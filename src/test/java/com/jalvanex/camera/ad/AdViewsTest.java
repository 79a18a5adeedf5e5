/*
 * Builds each kind of native ad view the app uses: a gallery view from a Facebook SDK NativeAd,
 * two views from AdmobViewFactory, and a view rendered through a MoPub renderer. Each view must
 * show the loaded ad's texts. Each view's close or no-ads control is clicked, and the caller's
 * listener must fire. All listeners append to one shared list, so the last assertion checks both
 * that every click arrived and the order in which they arrived.
 */
package com.jalvanex.camera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jalvanex.camera.R;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener made by listener() adds its name here, so the order of entries matches the
     * order of clicks.
     */
    private final List<String> clicks = new ArrayList<String>();

    private View.OnClickListener listener(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    /** The texts of all TextViews under root, in order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // Depth-first walk. A TextView adds its own text and stops there, a ViewGroup adds its
        // children's texts from first to last, and any other view adds nothing. A Button is a
        // TextView, so a call-to-action label is collected too.
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static void assertShowsAd(View view) {
        List<String> texts = texts(view);
        // containsAll ignores order and extra texts, so the view may hold other labels. The found
        // list is the failure message, so a failure shows what the view actually held.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Sample ad", "A plain placeholder ad", "Install")));
    }

    @Test
    public void eachAdViewShowsTheLoadedAdAndItsCloseOrNoAdsControlReachesTheCaller() {
        com.facebook.ads.NativeAd fbAd = new com.facebook.ads.NativeAd(context, "gallery");
        fbAd.loadAd();
        GalleryAdView gallery = new GalleryAdView(context);
        gallery.load(fbAd, 300);
        gallery.setNoAdClickedListener(listener("gallery no ads"));
        assertShowsAd(gallery);
        gallery.findViewById(R.id.wc).performClick();

        GalleryAdmobAdView galleryAdmob = AdmobViewFactory.getInstance().createGalleryView(new NativeAppInstallAd(), context);
        galleryAdmob.load(300);
        galleryAdmob.setNoAdClickedListener(listener("admob no ads"));
        assertShowsAd(galleryAdmob);
        // The height passed to load(300) must end up in this child's layout params.
        assertEquals(300, galleryAdmob.findViewById(R.id.g9).getLayoutParams().height);
        galleryAdmob.findViewById(R.id.wc).performClick();

        assertShowsAd(AdmobViewFactory.getInstance().createAdView(new NativeContentAd(), context));
        AdmobView admob = AdmobViewFactory.getInstance().createAdViewWithListener(new NativeAppInstallAd(), context, true, listener("admob close"));
        assertShowsAd(admob);
        admob.findViewById(R.id.g_).performClick();

        com.mopub.nativeads.NativeAd mopubAd = new com.mopub.nativeads.NativeAd("mopub",
                new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.gu).titleId(R.id.title)
                        .textId(R.id.gc).callToActionId(R.id.dh).build()));
        AdMoPubView mopub = (AdMoPubView) mopubAd.createAdView(context, null);
        mopubAd.renderAdView(mopub);
        mopub.setCloseListener(listener("mopub close"));
        assertShowsAd(mopub);
        mopub.findViewById(R.id.g_).performClick();

        // One exact string checks that each of the four clicks reached its own listener once, in
        // the order performed.
        assertEquals("[gallery no ads, admob no ads, admob close, mopub close]", clicks.toString());
    }
}
