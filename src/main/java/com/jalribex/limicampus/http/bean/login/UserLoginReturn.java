/*
 * Maps the login answer in two layers: the outer status and msg, and a nested Data for the
 * signed-in user. CacheUtils.refreshUserInfo calls getData().getId() with no null check, so an
 * answer that lacks data or id cannot be passed to it.
 */
package com.jalribex.limicampus.http.bean.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The whole answer of "User/login", envelope included.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLoginReturn {
    @JsonProperty("status")
    String status;
    @JsonProperty("msg")
    String msg;
    @JsonProperty("data")
    Data data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * user_info_status: 0 name step, 1 school step, anything else done. identity_status: the
     * ordinal of CacheUtils.IDENTITY_STATUS (0 unchecked, 1 checking, 2 checked, 3 failed).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("id")
        String id;
        @JsonProperty("token")
        String token;
        /**
         * A missing key leaves 0, which is the name step.
         */
        @JsonProperty("user_info_status")
        int user_info_status;
        /**
         * CacheUtils.getIdentity_status uses this value as an index into IDENTITY_STATUS.values(),
         * so only 0 to 3 are valid. A missing key leaves 0, which reads as unchecked.
         */
        @JsonProperty("identity_status")
        int identity_status;
        @JsonProperty("true_name")
        String true_name;
        @JsonProperty("sex")
        String sex;
        @JsonProperty("head_pic")
        String head_pic;

        public String getId() {
            return id;
        }

        /**
         * This is the app's own token, not the IM one: IMUserManager sends it to the server to get
         * the IM token.
         */
        public String getToken() {
            return token;
        }

        public int getUser_info_status() {
            return user_info_status;
        }

        public int getIdentity_status() {
            return identity_status;
        }

        public String getTrue_name() {
            return true_name;
        }

        public String getSex() {
            return sex;
        }

        public String getHead_pic() {
            return head_pic;
        }
    }
}
