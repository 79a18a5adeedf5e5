package com.jalvanex.camera.camera.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvanex.camera.theme.CustomThemeActivity;

/**
 * A page of the main screen. It takes its theme from the hosting CustomThemeActivity and hears
 * when it is hidden or shown again (onHiddenChanged / onVisibleChanged).
 */
public abstract class BaseFragment extends Fragment {
    private boolean stateActive = true;

    /** Whether the page is the one showing. */
    public boolean isStateActive() {
        return stateActive;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        stateActive = !hidden;
        if (hidden) {
            onHiddenChanged();
        } else {
            onVisibleChanged();
        }
    }

    /** The page went out of sight. */
    public void onHiddenChanged() {
    }

    /** The page came back into sight. */
    public void onVisibleChanged() {
    }

    /** The host's theme changed: the page re-skins its views. */
    public void onThemeChanged() {
    }

    /** The host's colours changed. */
    public void onColorChanged() {
    }

    /** A click on one of the page's buttons, routed by the host. */
    public void clickedButton(View view) {
    }

    private CustomThemeActivity themeActivity() {
        return (CustomThemeActivity) getActivity();
    }

    public Drawable getThemeDrawable(int resId) {
        return themeActivity().getThemeDrawable(resId);
    }

    public Drawable getThemeBackground(int resId, int defaultResId) {
        return themeActivity().getThemeDrawable(resId, defaultResId);
    }

    public int getThemeColor(int resId, int defaultResId) {
        return themeActivity().getThemeColor(resId, defaultResId);
    }

    public int getPrimaryColor() {
        return themeActivity().getPrimaryColor();
    }

    public int getEmphasisColor() {
        return themeActivity().getEmphasisColor();
    }
}
