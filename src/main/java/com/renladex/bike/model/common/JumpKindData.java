/*
 * Describes where a tap should lead: a named target from JumpTarget with its parameters, or a URL
 * with title, images and display limits. It is passed between components as a Parcelable, and the
 * parcel constructor has to read fields in exactly the order writeToParcel writes them.
 * getProcessedUrl adds extra parameters from the application, but only for official links. equals
 * and hashCode use the same twelve fields, so equal instances hash alike.
 */
package com.renladex.bike.model.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringDef;

import com.renladex.bike.MainApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JumpKindData implements Parcelable {

    public String target;
    public InternalTargetParameters parameters;
    public boolean header;
    private boolean footer;
    public String url;
    public String title;
    public String imageUrl;
    public String shareImageUrl;
    public boolean isOfficial;
    public boolean authorizedOnly;

    /**
     * Marks both quantity limits as not configured; with -1 as the marker, zero and any positive
     * count stay usable as real limits.
     */
    private static final int NOT_CONFIG = -1;
    /**
     * 总共弹出的次数, 默认不做限制
     */
    public int showQuantity = NOT_CONFIG;

    /**
     * 每天弹出的次数， 默认不做限制
     */
    public int dailyShowQuantity = NOT_CONFIG;

    public static final String HOME = "Home";
    public static final String ME = "Me";
    public static final String BIKE_CHARGING_GUIDE = "BikeChargingGuide";
    public static final String USER_FAQ = "UserFAQ";
    public static final String SEASON_TICKETS = "SeasonTickets";
    public static final String PHONE_CHARGING_GUIDE = "PhoneChargingGuide";
    public static final String INVITATION = "Invitation";
    public static final String SHOW_RIDING_AREA = "ShowRidingArea";
    public static final String LIANDOU_TOP_UP = "LiandouTopUp";
    public static final String XIAO_LEI_FENG = "XiaoLeiFeng";

    /**
     * SOURCE retention means lint checks assignments, but nothing is checked at run time, so
     * target can still hold any string.
     */
    @StringDef({HOME, ME, BIKE_CHARGING_GUIDE, USER_FAQ, SEASON_TICKETS, PHONE_CHARGING_GUIDE, INVITATION, SHOW_RIDING_AREA, LIANDOU_TOP_UP, XIAO_LEI_FENG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface JumpTarget {

    }

    public JumpKindData() {
    }

    /**
     * url keeps the link exactly as given; getProcessedUrl builds the version to open from it.
     */
    public void setRawUrl(String rawUrl) {
        this.url = rawUrl;
    }

    public String getRawUrl() {
        return url;
    }

    /**
     * A non-official link returns the stored url unchanged; an official one passes through
     * appendExtraParams on every call, and the result is not cached.
     */
    public String getProcessedUrl() {
        return isOfficial ? MainApplication.getApplication().appendExtraParams(url) : url;
    }

    /**
     * Reads in writeToParcel's order: target, parameters, header, footer, isOfficial, url, title,
     * imageUrl, authorizedOnly, showQuantity, shareImageUrl, dailyShowQuantity. A field added to
     * only one side shifts every later read onto the wrong bytes.
     */
    protected JumpKindData(Parcel in) {
        target = in.readString();
        // The class loader of InternalTargetParameters lets the parcel locate its CREATOR; a null
        // written by writeParcelable reads back as null.
        parameters = in.readParcelable(InternalTargetParameters.class.getClassLoader());
        // Each boolean takes one byte, 1 for true and 0 for false, and any nonzero byte reads as
        // true.
        header = in.readByte() != 0;
        footer = in.readByte() != 0;
        isOfficial = in.readByte() != 0;
        url = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        authorizedOnly = in.readByte() != 0;
        // An unset limit of -1 comes back as -1, so it stays unset after the trip.
        showQuantity = in.readInt();
        shareImageUrl = in.readString();
        dailyShowQuantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        // flags is passed on so the nested object is written under the same flags.
        dest.writeParcelable(parameters, flags);
        dest.writeByte((byte) (header ? 1 : 0));
        dest.writeByte((byte) (footer ? 1 : 0));
        dest.writeByte((byte) (isOfficial ? 1 : 0));
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (authorizedOnly ? 1 : 0));
        dest.writeInt(showQuantity);
        dest.writeString(shareImageUrl);
        dest.writeInt(dailyShowQuantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JumpKindData> CREATOR = new Creator<JumpKindData>() {
        @Override
        public JumpKindData createFromParcel(Parcel in) {
            return new JumpKindData(in);
        }

        @Override
        public JumpKindData[] newArray(int size) {
            return new JumpKindData[size];
        }
    };

    /**
     * Compares every field by value, with null equal only to null; parameters is compared through
     * its own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JumpKindData that = (JumpKindData) o;

        if (header != that.header) return false;
        if (footer != that.footer) return false;
        if (isOfficial != that.isOfficial) return false;
        if (authorizedOnly != that.authorizedOnly) return false;
        if (showQuantity != that.showQuantity) return false;
        if (target != null ? !target.equals(that.target) : that.target != null) return false;
        if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (shareImageUrl != null ? !shareImageUrl.equals(that.shareImageUrl) : that.shareImageUrl != null)
            return false;
        if (dailyShowQuantity != that.dailyShowQuantity) return false;
        return imageUrl != null ? imageUrl.equals(that.imageUrl) : that.imageUrl == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 scheme over the fields equals compares. A boolean adds 1
        // or 0 and an int limit is added as is, so showQuantity -1 adds -1 at its step.
        int result = target != null ? target.hashCode() : 0;
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (header ? 1 : 0);
        result = 31 * result + (footer ? 1 : 0);
        result = 31 * result + (isOfficial ? 1 : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (authorizedOnly ? 1 : 0);
        result = 31 * result + showQuantity;
        result = 31 * result + (shareImageUrl != null ? shareImageUrl.hashCode() : 0);
        result = 31 * result + dailyShowQuantity;
        return result;
    }
}
