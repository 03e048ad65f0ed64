/*
 * Describes one advertisement placed at a named screen position, with its image, target, content,
 * validity dates, repeat counts and cities. The Position class lists the position strings the
 * field is compared against. equals and hashCode both work over the same eleven fields.
 * writeToParcel and the Parcel constructor move every field, including the deprecated ones,
 * through a Parcel in one fixed order so an ad can be flattened and rebuilt.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.common.JumpKindData;

import org.joda.time.DateTime;

public class Ads implements Parcelable {

    /**
     * Values are exact, case-sensitive strings, including the Messge spelling of the last two, so
     * comparisons against position should use these constants rather than retyped text.
     */
    public static class Position {
        public static final String AD_POSITION_HOME_TOP = "HomeTop";
        public static final String AD_POSITION_HOME_TOP2 = "HomeTop2";
        public static final String AD_POSITION_HOME_POP = "HomePop";
        public static final String AD_POSITION_DEPOSIT_SUCCESS_TOP = "DepositSuccessTop";
        public static final String AD_POSITION_HOME_MARQUEE = "HomeMarquee";
        public static final String AD_POSITION_HOME_MIDDLE = "HomeMiddle";
        public static final String AD_POSITION_RIDING_MARQUEE = "RidingMarquee";
        public static final String AD_POSITION_PERSONAL_TOP = "PersonalTop";
        public static final String AD_POSITION_PERSONAL_BOTTOM = "PersonalBottom";
        public static final String AD_POSITION_UNLOCK_SUCCESS_BOTTOM_SUSPEND
                              = "UnlockSuccessBottomSuspend";
        public static final String AD_POSITION_FLASH_BANNER = "Flashbanner";
        public static final String AD_POSITION_AUTO_FLASH_BANNER = "AutoFlashbanner";
        public static final String AD_POSITION_MESSAGE_IN_TIP_OFF = "MessageInTipOff";
        public static final String AD_POSITION_MESSAGE_IN_FAULT_REPORT = "MessgeInFaultReport";
        public static final String AD_POSITION_MESSAGE_IN_INVITATION = "MessgeInInvitation";
    }
    /**
     * Zero marks repeatTimes and repeatTimesPerDay as not configured; both fields start at this
     * value until the response sets them.
     */
    public static final int NOT_CONFIG = 0;

    public long id;
    @Deprecated
    public String kind;
    @Deprecated
    public JumpKindData data;
    /**
     * <pre>指定广告位置。取值：
     *  * &nbsp;
     *  * &nbsp;• &nbsp;HomeTop &nbsp;首页顶部幻灯片浏览
     *  * &nbsp;• &nbsp;HomeMiddle 首页中间幻灯片浏览
     *  * &nbsp;• &nbsp;DepositSuccessTop 押金充值成功提示
     *  * &nbsp;• &nbsp;HomeMarquee 首页信息板内容
     *  * &nbsp;• &nbsp;RidingMarquee 开锁行程信息板内容
     *  * &nbsp;• &nbsp;Flashbanner 右上角活动
     *  * &nbsp;• &nbsp;PersonalTop 个人中心顶部
     *  * &nbsp;• &nbsp;PersonalBottom 个人中心底部
     *  * &nbsp;• &nbsp;UnlockSuccessBottomSuspend 开锁成功底部悬浮
     *  * &nbsp;• &nbsp;AutoFlashbanner 右上角自动消失活动
     *  * &nbsp;• &nbsp;MessageInTipOff 留言板
     * &nbsp;• &nbsp;MessgeInFaultReport 故障报修留言
     * &nbsp;• &nbsp;MessgeInInvitation 我的邀请码留言
     * </pre>
     */
    public String position;
    public int imageIndex;
    @Deprecated
    public String code;
    public DateTime effectiveDate;
    public DateTime expiryDate;
    /**
     * 轮播图一组多张，重复次数
     */
    public int repeatTimes = NOT_CONFIG;
    /**
     * 每天启动重复次数
     */
    public int repeatTimesPerDay = NOT_CONFIG;
    public String content;
    public String image;
    public String target;
    /**
     * 城市
     */
    public String cities;

    public Ads() {
    }

    /**
     * Two ads are equal when they are the same class and agree on id, imageIndex, position, both
     * dates, both repeat counts, content, image, target and cities. The deprecated kind, data and
     * code fields take no part. Object fields are compared null-safely, so two nulls count as a
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Ads ads = (Ads) o;

        if (id != ads.id) {
            return false;
        }
        if (imageIndex != ads.imageIndex) {
            return false;
        }
        if (position != null ? !position.equals(ads.position) : ads.position != null) {
            return false;
        }
        if (effectiveDate != null ? !effectiveDate.equals(ads.effectiveDate)
                                  : ads.effectiveDate != null) {
            return false;
        }
        if (expiryDate != null ? !expiryDate.equals(ads.expiryDate) : ads.expiryDate != null) {
            return false;
        }
        if (repeatTimes != ads.repeatTimes) {
            return false;
        }
        if (repeatTimesPerDay != ads.repeatTimesPerDay) {
            return false;
        }
        if (content != null ? !content.equals(ads.content) : ads.content != null) {
            return false;
        }
        if (image != null ? !image.equals(ads.image) : ads.image != null) {
            return false;
        }
        if (target != null ? !target.equals(ads.target) : ads.target != null) {
            return false;
        }
        // The last check returns the cities comparison directly: equal strings or both null give
        // true.
        return !(cities != null ? !cities.equals(ads.cities) : ads.cities != null);
    }

    /**
     * Folds the same eleven fields that equals checks with the multiply-by-31 step, so equal ads
     * always hash alike; each null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = 0;
        // The long id is cut to its low 32 bits: id 4294967297 (2^32 + 1) contributes 1, the same
        // as id 1.
        result = 31 * result + Long.valueOf(id).intValue();
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + imageIndex;
        result = 31 * result + (effectiveDate != null ? effectiveDate.hashCode() : 0);
        result = 31 * result + (expiryDate != null ? expiryDate.hashCode() : 0);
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

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Adding,
     * removing or reordering a field here needs the same change there, or every later field is
     * read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.kind);
        // The nested jump data is written as a Parcelable with the same flags; the constructor
        // reads it back with JumpKindData's class loader.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.position);
        dest.writeString(this.code);
        dest.writeInt(this.imageIndex);
        // The Joda DateTime values go through Java serialization, and a null date is written and
        // read back as null.
        dest.writeSerializable(this.effectiveDate);
        dest.writeSerializable(this.expiryDate);
        dest.writeInt(this.repeatTimes);
        dest.writeInt(this.repeatTimesPerDay);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.cities);
    }

    /**
     * Rebuilds an ad by reading each value in exactly the order writeToParcel wrote it.
     */
    protected Ads(Parcel in) {
        this.id = in.readLong();
        this.kind = in.readString();
        this.data = in.readParcelable(JumpKindData.class.getClassLoader());
        this.position = in.readString();
        this.code = in.readString();
        this.imageIndex = in.readInt();
        // readSerializable returns Serializable, so the value is cast back to DateTime.
        this.effectiveDate = (DateTime) in.readSerializable();
        this.expiryDate = (DateTime) in.readSerializable();
        this.repeatTimes = in.readInt();
        this.repeatTimesPerDay = in.readInt();
        this.content = in.readString();
        this.image = in.readString();
        this.target = in.readString();
        this.cities = in.readString();
    }

    /**
     * Android rebuilds Ads from a Parcel through this static CREATOR, either one instance at a
     * time or as a sized array.
     */
    public static final Parcelable.Creator<Ads> CREATOR = new Parcelable.Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel source) {
            return new Ads(source);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };
}
