/*
 * Response shape for advertisements grouped by placement. The data field holds a count and a list
 * of groups. Each group carries a placement string, a template string and its own list of ads. The
 * AD_POSITION_ constants are the placement values that callers compare with adPosition to find the
 * group meant for a given screen.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class AdGroupsResponse extends ResponseModel {

    public Data data;

    public static class Data implements Serializable {
        /**
         * A long here, while most sibling responses use an int count.
         */
        public long count;
        public ArrayList<AdGroup> items;

        public static class AdGroup {
            /**
             * Placement value for the HomePop position, compared with adPosition as an exact
             * string.
             */
            public static final String AD_POSITION_HOME_POP = "HomePop";
            /**
             * 首页顶部banner
             */
            public static final String AD_POSITION_HOME_TOP = "HomeTop";
            /**
             * 闪屏页
             */
            public static final String AD_POSITION_FLASH_BANNER = "Flashbanner";
            /**
             * Placement value for the UnlockSuccessBottomSuspend position.
             */
            public static final String AD_POSITION_UNLOCK_SUCCESS_BOTTOM_SUSPEND = "UnlockSuccessBottomSuspend";
            /**
             * 内部广告跑马灯
             */
            public static final String AD_POSITION_HOME_MARQUEE = "HomeMarquee";
            /**
             * 首页中部banner
             */
            public static final String AD_POSITION_HOME_MIDDLE = "HomeMiddle";
            /**
             * 个人页面顶部banner
             */
            public static final String AD_POSITION_PERSONAL_TOP = "PersonalTop";
            /**
             * 个人页面底部banner
             */
            public static final String AD_POSITION_PERSONAL_BOTTOM = "PersonalBottom";
            /**
             * 启动页
             */
            public static final String AD_POSITION_AUTO_FLASH_BANNER = "AutoFlashbanner";
            /**
             * 提交反馈后消息通知框，界面展示广告
             */
            public static final String AD_POSITION_MESSAGE_IN_TIP_OFF = "MessageInTipOff";
            /**
             * Matching is by exact string, so this value and the next one must keep the spelling
             * "Messge" exactly as written to equal adPosition.
             */
            public static final String AD_POSITION_MESSAGE_IN_INVITATION = "MessgeInInvitation";
            /**
             * 上传报修图片消息通知弹出框展示广告
             */
            public static final String AD_POSITION_MESSAGE_IN_FAULT_REPORT = "MessgeInFaultReport";
            /**
             * 充值界面的充值成功banner
             */
            public static final String AD_POSITION_DEPOSIT_SUCCESS_TOP = "DepositSuccessTop";
            /**
             * Placement key of this group, expected to equal one of the AD_POSITION_ constants
             * above.
             */
            public String adPosition;
            /**
             * Template name delivered with the group; nothing in this class reads or checks it.
             */
            public String adTemplate;
            /**
             * Ads shown at this group's placement.
             */
            public ArrayList<Ads> ads;
        }
    }

}
