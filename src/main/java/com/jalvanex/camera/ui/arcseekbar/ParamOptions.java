package com.jalvanex.camera.ui.arcseekbar;

/**
 * The choices of one manual camera parameter, shown on a scale.
 */
public abstract class ParamOptions {

    public interface Option {
        int getIconResId();

        String getLabel();
    }

    public abstract Option getOption(int position);

    public abstract int getCount();

    public abstract int getMaxCount();
}
