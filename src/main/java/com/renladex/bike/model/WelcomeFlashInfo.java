/*
 * Bundles ads, converted to AdsForSnappy, with a list of local path strings, and parcels both
 * lists in the order ads, then localPath.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeFlashInfo implements Parcelable {
    public List<AdsForSnappy> ads;
    public List<String> localPath;

    public WelcomeFlashInfo() {
    }

    /**
     * ads stays null when ListUtil reports the input empty, while localPath is stored as given,
     * even if null.
     */
    public WelcomeFlashInfo(List<Ads> ads, List<String> localPath) {
        if (!ListUtil.isEmpty(ads)) {
            this.ads = new ArrayList<>();
            for (Ads adsItem : ads) {
                this.ads.add(new AdsForSnappy(adsItem));
            }
        }
        this.localPath = localPath;
    }

    /**
     * Both lists are created before reading, so neither is null after unparcelling; the read order
     * must match writeToParcel, with ads before localPath.
     */
    protected WelcomeFlashInfo(Parcel in) {
        this.ads = new ArrayList<>();
        in.readList(this.ads, AdsForSnappy.class.getClassLoader());
        this.localPath = new ArrayList<>();
        in.readList(this.localPath, ClassLoader.getSystemClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.ads);
        dest.writeList(this.localPath);
    }

    public static final Creator<WelcomeFlashInfo> CREATOR = new Creator<WelcomeFlashInfo>() {
        @Override
        public WelcomeFlashInfo createFromParcel(Parcel source) {
            return new WelcomeFlashInfo(source);
        }

        @Override
        public WelcomeFlashInfo[] newArray(int size) {
            return new WelcomeFlashInfo[size];
        }
    };
}
