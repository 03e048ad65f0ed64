/*
 * Groups the parcelable ads for one position. The constructor taking Ads converts each item to
 * AdsForSnappy, while the other constructor stores the given list as it is.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecAdsInfo implements Parcelable {
    public String position;
    public List<AdsForSnappy> ads;

    public SpecAdsInfo() {
    }

    /**
     * When ListUtil reports the input empty, ads stays null rather than becoming an empty list.
     */
    public SpecAdsInfo(String position, List<Ads> ads) {
        this.position = position;
        if (!ListUtil.isEmpty(ads)) {
            this.ads = new ArrayList<>();
            for (Ads adsItem : ads) {
                this.ads.add(new AdsForSnappy(adsItem));
            }
        }
    }

    /**
     * The parameter order is swapped from the other constructor because List<Ads> and
     * List<AdsForSnappy> both erase to List, so two (String, List) constructors could not coexist.
     */
    public SpecAdsInfo(List<AdsForSnappy> ads, String position) {
        this.position = position;
        this.ads = ads;
    }

    /**
     * Creates a list before reading, so ads is never null after unparcelling; position must be
     * read first, matching writeToParcel.
     */
    protected SpecAdsInfo(Parcel in) {
        this.position = in.readString();
        this.ads = new ArrayList<>();
        in.readList(this.ads, AdsForSnappy.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.position);
        dest.writeList(this.ads);
    }

    public static final Creator<SpecAdsInfo> CREATOR = new Creator<SpecAdsInfo>() {
        @Override
        public SpecAdsInfo createFromParcel(Parcel source) {
            return new SpecAdsInfo(source);
        }

        @Override
        public SpecAdsInfo[] newArray(int size) {
            return new SpecAdsInfo[size];
        }
    };
}
