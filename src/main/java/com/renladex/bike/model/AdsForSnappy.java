/*
 * Parcelable copy of an Ads record with its dates flattened to epoch milliseconds. The constructor
 * from Ads turns each Joda DateTime into a long, and toAds rebuilds an Ads with DateTime values
 * from those longs. Parcel reading and writing follow one fixed field order. equals and hashCode
 * leave out kind, data and code.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;

import org.joda.time.DateTime;

public class AdsForSnappy implements Parcelable {
    /**
     * Ads id
     */
    public long id;
    @Deprecated
    public String kind;
    @Deprecated
    public JumpKindData data;
    public String position;
    @Deprecated
    public String code;
    public int imageIndex;
    public long effectiveDate;
    public long expiryDate;
    public int repeatTimes;
    public int repeatTimesPerDay;
    public String content;
    public String image;
    public String target;
    public String cities;

    public AdsForSnappy() {
    }

    public AdsForSnappy(Ads ads) {
        id = ads.id;
        kind = ads.kind;
        data = ads.data;
        position = ads.position;
        code = ads.code;
        imageIndex = ads.imageIndex;
        // A missing date is stored as 0. toAds then turns that 0 into a DateTime at the epoch
        // instant, not back into null.
        effectiveDate = ads.effectiveDate == null ? 0 : ads.effectiveDate.toDate().getTime();
        expiryDate = ads.expiryDate == null ? 0 : ads.expiryDate.toDate().getTime();
        repeatTimes = ads.repeatTimes;
        repeatTimesPerDay = ads.repeatTimesPerDay;
        content = ads.content;
        image = ads.image;
        target = ads.target;
        cities = ads.cities;
    }

    /**
     * Reads id, then kind, data, position and code, then the numeric and date fields, then
     * content, image, target and cities, exactly as writeToParcel writes them. Reordering either
     * side alone would misalign every later field.
     */
    protected AdsForSnappy(Parcel in) {
        this.id = in.readLong();
        this.kind = in.readString();
        this.data = in.readParcelable(JumpKindData.class.getClassLoader());
        this.position = in.readString();
        this.code = in.readString();
        this.imageIndex = in.readInt();
        this.effectiveDate = in.readLong();
        this.expiryDate = in.readLong();
        this.repeatTimes = in.readInt();
        this.repeatTimesPerDay = in.readInt();
        this.content = in.readString();
        this.image = in.readString();
        this.target = in.readString();
        this.cities = in.readString();
    }

    /**
     * Two ads are equal when id, position, imageIndex, both dates, both repeat counts, content,
     * image, target and cities all match; a null string matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsForSnappy that = (AdsForSnappy) o;
        if (imageIndex != that.imageIndex) return false;
        if (id != that.id) return false;
        if (position != null ? !position.equals(that.position) : that.position != null)
            return false;
        if (effectiveDate != that.effectiveDate) return false;
        if (expiryDate != that.expiryDate) return false;
        if (repeatTimes != that.repeatTimes) return false;
        if (repeatTimesPerDay != that.repeatTimesPerDay) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (image != null ? !image.equals(that.image) : that.image != null) return false;
        if (target != null ? !target.equals(that.target) : that.target != null) return false;
        return cities != null ? cities.equals(that.cities) : that.cities == null;
    }

    @Override
    public int hashCode() {
        // Starts from the low 32 bits of id; for example, id 4294967297 (2^32 + 1) gives 1. The
        // dates are left out of the hash, which still agrees with equals because equal objects
        // also have equal dates.
        int result = Long.valueOf(id).intValue();
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + imageIndex;
        result = 31 * result + repeatTimes;
        result = 31 * result + repeatTimesPerDay;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (cities != null ? cities.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.kind);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.position);
        dest.writeString(this.code);
        dest.writeInt(this.imageIndex);
        dest.writeLong(this.effectiveDate);
        dest.writeLong(this.expiryDate);
        dest.writeInt(this.repeatTimes);
        dest.writeInt(this.repeatTimesPerDay);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.cities);
    }

    public static final Creator<AdsForSnappy> CREATOR = new Creator<AdsForSnappy>() {
        @Override
        public AdsForSnappy createFromParcel(Parcel source) {
            return new AdsForSnappy(source);
        }

        @Override
        public AdsForSnappy[] newArray(int size) {
            return new AdsForSnappy[size];
        }
    };

    /**
     * Builds a fresh Ads from the stored fields; each long date becomes new DateTime(millis) in
     * the default time zone.
     */
    public Ads toAds() {
        Ads ads = new Ads();
        ads.id = id;
        ads.kind = kind;
        ads.data = data;
        ads.position = position;
        ads.code = code;
        ads.imageIndex = imageIndex;
        ads.effectiveDate = new DateTime(effectiveDate);
        ads.expiryDate = new DateTime(expiryDate);
        ads.repeatTimes = repeatTimes;
        ads.repeatTimesPerDay = repeatTimesPerDay;
        ads.content = content;
        ads.image = image;
        ads.target = target;
        ads.cities = cities;
        return ads;
    }

}
