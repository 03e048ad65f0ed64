/*
 * Holds the user's profile, riding totals, deposit and credit state, and season-ticket timing as
 * parsed from a response. Season-ticket time lives in seasonTicketCountDown as seconds.
 * calculatedSeasonTicketCountDown recomputes it from the seasonTicketExpiry string against the
 * device clock. hasSeasonTicket tests that value, and displaySeasonText turns it into a styled
 * days/hours/minutes label through GoBikeHtml and string resources. The nickname and portrait
 * getters read from LoginLibrary rather than from the fields of the same names.
 */
package com.renladex.bike.model.response;

import android.content.Context;
import android.text.Spanned;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.LoginLibrary;

import org.joda.time.DateTime;

/**
 * user info with history bike riding info
 */
public class UserInfo {
    public String id;
    public String nickName;// 昵称
    public String portraitUrl;
    public String freeDuration;
    public String freeDurationToday;
    /**
     * Riding totals are kept as strings and default to "0" when nothing sets them.
     */
    public String distanceRode = "0";
    public String durationRode = "0";
    @Deprecated
    public String overdraft = "0";
    public int couponsCount;// personal's bind coupons count

    public boolean hasForegiftRecord = true;
    /**
     * Gson maps this from the JSON key foregiftStatus.
     */
    @SerializedName("foregiftStatus")
    public ForegiftRefundStatus foregiftRefundStatus;
    public String creditAmount;
    public String creditPoint;
    public String credentialCode;//identity code
    public double seasonTicketCountDown;// 同票剩余时间 单位秒
    public String seasonTicketExpiry;// 同票过期时间

    /**
     * 本地差值
     */
    public long difWithServerTime = 0;

    /**
     * 罚单
     */
    public int parkingFineCount;
    /**
     * Counts as valid only above 30 seconds remaining, so exactly 30 or a negative countdown after
     * expiry means no ticket.
     */
    public boolean hasSeasonTicket() {
        return seasonTicketCountDown > 30; //大于半分钟是有效通票
    }

    public DepositAccount depositAccount;

    public static class DepositAccount {
        public double availableAmount;

        public boolean isLocked = false;
    }

    public DepositAccount foregiftAccount;

    public enum ForegiftRefundStatus{//押金状态
        Refunding,//退款中
        Unpaid,//未缴纳押金
        Paid//已缴纳押金
    }

    /**
     * Builds the season-ticket label from seconds rounded up to whole minutes. Under 1 hour shows
     * minutes. Under 24 hours shows hours, or hours and minutes. From 24 hours it shows days and
     * hours, days only, or exactly one day as 24 via the hour template. With pickForMyCoin the
     * alternate template is used, and a drawable id is passed ahead of the numbers.
     */
    public Spanned displaySeasonText(Context context, boolean pickForMyCoin) {
        // E.g. 90061 s gives ceil(1501.02) = 1502 minutes, 25 hours, 2 leftover minutes and 1 day.
        int totalMinutes = (int) Math.ceil(seasonTicketCountDown / 60);
        int totalHours = totalMinutes / 60;

        // Leftover minutes matter only once there is a full hour; below that, minutes equals
        // totalMinutes.
        int minutes = totalMinutes;
        if (totalHours>0){
            minutes = totalMinutes % 60;
        }

        int totalDays = totalHours / 24;

        // replaceFirst treats the placeholder key as a regex, so its braces are escaped to match
        // literally. Each replaceFirst then swaps the next occurrence for a unit word, in template
        // order.
        String keyReal = context.getString(R.string.TimeUnitKey);
        keyReal = keyReal.replace("{", "\\{");
        keyReal = keyReal.replace("}", "\\}");

        int stringId = R.string.main_season_ticks_time_only_hour;
        if (totalDays > 0) {//大于等于一天（24小时）
            // Exactly one day (86400 s, so 1440 minutes and 24 hours) uses the hour template with
            // 24. Two whole days go to the days-only branch.
            if (totalDays == 1 && minutes == 0 && totalHours %24 == 0) {//只有一天整
                stringId = R.string.main_season_ticks_time_only_hour;
                String model = context.getString(pickForMyCoin ? R.string.seasonticks_time_only_hour : stringId);
                model = model.replaceFirst(keyReal, context.getString(R.string.All_W16));
                Object[] values = new Object[]{R.drawable.tongpiao_date, totalHours};
                return pickForMyCoin ? GoBikeHtml.fromHtml(context, model, values)
                        : GoBikeHtml.fromHtml(context, model, totalHours);
            } else {
                // Leftover minutes are dropped here, so 90061 s shows 1 day 1 hour without the 2
                // minutes.
                int hours = totalHours % 24;
                //几天几时
                if (hours > 0) {
                    stringId = R.string.P2_0_S4_2;
                    String model = context.getString(pickForMyCoin ? R.string.P2_11_S1_2 : stringId);
                    String replaceFirst = model.replaceFirst(keyReal, context.getString(R.string.All_W17));
                    model = replaceFirst;
                    replaceFirst = model.replaceFirst(keyReal, context.getString(R.string.All_W16));
                    model = replaceFirst;
                    Object[] values = new Object[]{R.drawable.tongpiao_date, totalDays, hours};
                    return pickForMyCoin ? GoBikeHtml.fromHtml(context, model, values)
                            : GoBikeHtml.fromHtml(context, model, totalDays, hours);
                } else {//几天
                    stringId = R.string.main_season_ticks_time_only_day;
                    String model = context.getString(pickForMyCoin ? R.string.seasonticks_time_only_day : stringId);
                    model = model.replaceFirst(keyReal, context.getString(R.string.All_W17));
                    Object[] values = new Object[]{R.drawable.tongpiao_date, totalDays};
                    return pickForMyCoin ? GoBikeHtml.fromHtml(context, model, values)
                            : GoBikeHtml.fromHtml(context, model, totalDays);
                }
            }
        } else {
            // E.g. 3000 s gives 50 minutes.
            if (totalHours < 1) {//小于1小时
                stringId = R.string.main_season_ticks_time_only_min;
                String model = context.getString(pickForMyCoin ? R.string.seasonticks_time_only_min : stringId);
                model = model.replaceFirst(keyReal, context.getString(R.string.All_W15));
                Object[] values = new Object[]{R.drawable.tongpiao_date, totalMinutes};
                return pickForMyCoin ? GoBikeHtml.fromHtml(context, model, values)
                        : GoBikeHtml.fromHtml(context, model, totalMinutes);
            } else {//大于等于1小时
                // E.g. 7200 s gives 2 hours; 7500 s goes to the branch below as 2 hours 5 minutes.
                if (minutes == 0) {//只有整小时
                    stringId = R.string.main_season_ticks_time_only_hour;
                    String model = context.getString(pickForMyCoin ? R.string.seasonticks_time_only_hour : stringId);
                    model = model.replaceFirst(keyReal, context.getString(R.string.All_W16));
                    Object[] values = new Object[]{R.drawable.tongpiao_date, totalHours};
                    return pickForMyCoin ? GoBikeHtml.fromHtml(context, model, values)
                            : GoBikeHtml.fromHtml(context, model, totalHours);
                } else {//大于整小时，几时几分
                    stringId = R.string.main_season_ticks_time_max_hour;
                    String model = context.getString(pickForMyCoin ? R.string.seasonticks_time_max_hour : stringId);
                    // The first key gets the hour unit and the second the minute unit, matching
                    // the hours-then-minutes argument order.
                    model = model.replaceFirst(keyReal, context.getString(R.string.All_W16));
                    model = model.replaceFirst(keyReal, context.getString(R.string.All_W15));
                    Object[] values = new Object[]{R.drawable.tongpiao_date, totalHours, minutes};
                    return pickForMyCoin ? GoBikeHtml.fromHtml(context, model, values)
                            : GoBikeHtml.fromHtml(context, model, totalHours, minutes);
                }
            }
        }
    }

    /**
     * Sets the countdown to whole seconds from now until the parsed expiry. Both instants are cut
     * to seconds before subtracting, and the difference is cast to int. An expiry one hour ahead
     * gives 3600. A past expiry gives a negative value, which hasSeasonTicket treats as none.
     * difWithServerTime is not applied.
     */
    public static void calculatedSeasonTicketCountDown(UserInfo userInfo) {
        DateTime createdAt = new DateTime(userInfo.seasonTicketExpiry);
        DateTime now = DateTime.now();
        userInfo.seasonTicketCountDown = (int) ((createdAt.getMillis() / 1000 - now.getMillis() / 1000));
    }

    /**
     * Returns LoginLibrary's nickname, not the nickName field.
     */
    public String getNickName() {
        return LoginLibrary.getInstance().getNickName();
    }

    /**
     * Returns LoginLibrary's portrait, not the portraitUrl field.
     */
    public String getPortraitUrl() {
        return LoginLibrary.getInstance().getPortrait();
    }

}
