/*
 * Holds one media item or ad page as public fields that ImageUtils fills from cursor rows or file
 * bounds. The loaders read it for decoding. A single private adType tells an ad page from media,
 * and its setters overwrite it, so a bean is at most one ad kind. The Parcelable pair writes and
 * reads the same ten fields in the same order. equals and hashCode identify media by uri first,
 * then by path, and treat ads as unequal to anything but themselves.
 */
package com.jalvanex.camera.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media item (image, GIF or video) of a folder, the private box or an album; also an ad page
 * of the preview pager when one of the ad flags is set.
 */
public class BitmapBean implements Parcelable {

    /**
     * The stored ad codes: 0 means media, and each other value is one ad kind; only the is/set
     * pairs read or write them.
     */
    private static final int AD_NONE = 0;
    private static final int AD_FACEBOOK = 1;
    private static final int AD_ADMOB = 2;
    private static final int AD_NATIVE_CONTENT = 3;
    private static final int AD_NATIVE_APP_INSTALL = 4;
    private static final int AD_FILLER = 5;
    private static final int AD_MOPUB = 6;

    public int mId;
    public String mPath;
    public Uri mUri;
    public long mDate;
    public int mDegree;
    public int mType;
    /** False once the item failed to load. */
    public boolean mIsAble = true;
    /** -1 or 0: unknown. */
    public int mWidth = -1;
    public int mHeight = -1;

    /**
     * Parcelled with the other fields, so an ad page stays an ad after passing through an Intent
     * or saved state.
     */
    private int adType = AD_NONE;

    public BitmapBean() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; inserting a field in
     * only one place shifts every later value.
     */
    protected BitmapBean(Parcel in) {
        mId = in.readInt();
        mPath = in.readString();
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mDate = in.readLong();
        mDegree = in.readInt();
        mType = in.readInt();
        // The boolean travels as an int, 1 or 0, since it is written with writeInt.
        mIsAble = in.readInt() != 0;
        mWidth = in.readInt();
        mHeight = in.readInt();
        adType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPath);
        dest.writeParcelable(mUri, flags);
        dest.writeLong(mDate);
        dest.writeInt(mDegree);
        dest.writeInt(mType);
        dest.writeInt(mIsAble ? 1 : 0);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(adType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };

    public boolean isAd() {
        return adType != AD_NONE;
    }

    public boolean isFaceBookAd() {
        return adType == AD_FACEBOOK;
    }

    public void setIsFaceBookAd() {
        adType = AD_FACEBOOK;
    }

    public boolean isAdmobAd() {
        return adType == AD_ADMOB;
    }

    public void setIsAdmobAd() {
        adType = AD_ADMOB;
    }

    public boolean isNativeContentAd() {
        return adType == AD_NATIVE_CONTENT;
    }

    public void setIsNativeContentAd() {
        adType = AD_NATIVE_CONTENT;
    }

    public boolean isNativeAppInstallAd() {
        return adType == AD_NATIVE_APP_INSTALL;
    }

    public void setIsNativeAppInstallAd() {
        adType = AD_NATIVE_APP_INSTALL;
    }

    public boolean isFillerAd() {
        return adType == AD_FILLER;
    }

    public void setIsFillerAd() {
        adType = AD_FILLER;
    }

    public boolean isMoPubAd() {
        return adType == AD_MOPUB;
    }

    public void setIsMoPubAd() {
        adType = AD_MOPUB;
    }

    /** Two beans are the same media item when they name the same uri (or, without one, the same path). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BitmapBean)) {
            return false;
        }
        BitmapBean other = (BitmapBean) o;
        // An ad is equal only to the very same object, caught above, so two ad pages never match
        // even with equal paths.
        if (isAd() || other.isAd()) {
            return false;
        }
        // When either side has a uri, both must have equal uris. A bean with a uri never equals
        // one that has only the same path.
        if (mUri != null || other.mUri != null) {
            return mUri != null && mUri.equals(other.mUri);
        }
        // Two beans that both have no uri and no path are unequal unless they are the same object.
        return mPath != null && mPath.equals(other.mPath);
    }

    @Override
    public int hashCode() {
        // Uses the same order as equals (uri, then path), so equal media beans always get equal
        // hashes; beans with neither hash to 0.
        return mUri != null ? mUri.hashCode() : (mPath != null ? mPath.hashCode() : 0);
    }
}
