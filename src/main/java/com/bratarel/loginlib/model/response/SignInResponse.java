/*
 * Sign-in response whose data exposes the session id along with accessors over the signed-in
 * member and its profile that tolerate null.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.data.Member;
import com.bratarel.loginlib.util.DebugLog;

public class SignInResponse extends ResponseModel{

    public Data data;

    public static final class Data {

        private String sessionId;
        private Member member;

        public String getSessionId() {
            return sessionId;
        }

        public String getUserLoginMobile(){
            // Returns null when either the member or its profile is missing.
            if(member != null && member.profile != null){
                return member.profile.mobile;
            }
            return null;
        }

        public Profile getProfile() {
            if(member == null){
                return null;
            }
            return member.profile;
        }

        /**
         * Counts as signed in only when a member exists and is verified, so a missing or
         * unverified member yields false. The result is also written to the debug log.
         */
        public boolean isUserSignedIn(){
            DebugLog.d("isUserSignedIn() = " + (member != null && member.isVerified ));
            return member != null && member.isVerified;
        }

        public long getMemberId(){
            if(member != null && member.profile != null){
                return member.profile.memberId;
            }
            // Zero stands for no member or no profile.
            return 0;
        }
    }
}
