/*
 * Maps the user tab's summary: a nested UserInfo plus the balance and the moment count.
 * CacheUtils.refreshUserInfo copies it into the cache and calls getUser_info() with no null check,
 * so user_info must be present. It passes no grade, so the cached grade stays.
 */
package com.jalribex.limicampus.http.bean.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "data" of "User/mycenter": the user's own summary for the user tab.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FragmentUserReturn {
    @JsonProperty("user_info")
    UserInfo user_info;
    /**
     * If the key is absent, this stays 0, and refreshUserInfo writes that 0 over the cached cash.
     */
    @JsonProperty("money")
    double money;
    @JsonProperty("action_num")
    int action_num;

    public UserInfo getUser_info() {
        return user_info;
    }

    public double getMoney() {
        return money;
    }

    public int getAction_num() {
        return action_num;
    }

    /**
     * FragmentUser compares user_info_status with CacheUtils.IDENTITY_STATUS.checked.ordinal().
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfo {
        /**
         * CacheUtils stores this value, not identity_status, as the identity status.
         */
        @JsonProperty("user_info_status")
        int user_info_status;
        @JsonProperty("identity_status")
        int identity_status;
        @JsonProperty("true_name")
        String true_name;
        @JsonProperty("sex")
        String sex;
        @JsonProperty("head_pic")
        String head_pic;
        @JsonProperty("college")
        College college;
        /**
         * The key "school" holds the major. refreshSchool gives it the college's coid, and a null
         * here keeps the cached major.
         */
        @JsonProperty("school")
        Major school;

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

        public College getCollege() {
            return college;
        }

        public Major getSchool() {
            return school;
        }
    }
}
