/*
 * Names of request parameters and small enums of request values, grouped by feature; it holds only
 * constants, and the two enums at the end carry the value sent instead of relying on their
 * ordinal.
 */
package com.jalribex.limicampus.http;

public class HttpParam {

    /**
     * Selects which kind of upload token QiNiuUploadManager asks for.
     */
    public enum MEDIA_TYPE {
        image,
        video,
    }

    public enum MORE {
        report,
        black,
        sendmsg,
        delete
    }

    public enum MOMENT_TYPE {
        skill,      // 技能
        action      // 动态
    }

    public static final String PAGE_KEY        = "page";

    public static final String IMAGE_KEY       = "pic";
    public static final String VIDEO_KEY       = "video";
    /**
     * ID_KEY is the generic "id"; the feature keys below use their own prefixed names such as
     * "topic_id".
     */
    public static final String ID_KEY          = "id";
    public static final String VERSION_KEY     = "version";

    // others
    public static final String MONEY_KEY         = "money";
    public static final String OUT_BIZ_NO_KEY    = "out_biz_no";
    public static final String TRADE_NUM_KEY     = "trade_no";
    /**
     * Several constants share one wire name: PAY_TYPE_KEY, QINIU_TYPE_KEY and the feedback,
     * moment, topic and red type keys all send "type", so editing one leaves the others unchanged.
     */
    public static final String PAY_TYPE_KEY      = "type";
    public static final String RED_TOKEN_KEY     = "red_token";

    // token
    public static final String TOKEN_KEY     = "token";

    // login
    public static final String LOGIN_PHONE_KEY = "phone";
    /**
     * Same name as the "code" field DataProvider reads from responses, but this one is a request
     * parameter.
     */
    public static final String LOGIN_CODE_KEY  = "code";

    // signup
    public static final String PASS_KEY        = "password";
    public static final String PASS1           = "password1";
    public static final String PASS2           = "password2";
    public static final String SIGNUP_PHONE_KEY        = "phone";

    // query
    public static final String QINIU_TYPE_KEY  = "type";

    //feedback
    public static final String FEEDBACK_PHONE_KEY   = "phone";
    public static final String FEEDBACK_TYPE_KEY   = "type";
    public static final String FEEDBACK_INFO_KEY   = "info";
    public static final String FEEDBACK_PIC_KEY   = "pic";


    // moment more
    public static final String MOMENT_MORE_TYPE_KEY  = "type";

    //moment add type
    public static final String MOMENT_TYPE_KEY       = "type";
    /**
     * Moment filters send ids, for example grade as "grade_id", while the user profile keys below
     * send bare names such as "grade".
     */
    public static final String MOMENT_SKILL_KEY      = "skill_id";
    public static final String MOMENT_GENDER_KEY     = "sex";
    public static final String MOMENT_MAJOR_KEY      = "school_id";
    public static final String MOMENT_GRADE_KEY      = "grade_id";
    public static final String MOMENT_COLLEGE_KEY    = "college_id";


    //topic
    public static final String TOPIC_TITLE_KEY    = "title";
    public static final String TOPIC_ABSTRACT_KEY = "content";
    public static final String TOPIC_TYPE_KEY     = "type";
    public static final String TOPIC_ID_KEY       = "topic_id";
    public static final String TOPIC_ACTION_ID_KEY       = "topic_action_id";

    public enum TOPIC_STATUS{
        /**
         * Server values, not ordinals: SYSTEM sends 3 and NORMAL 1, so callers read getIndex().
         */
        SYSTEM(3),
        NORMAL(1);
        private int index;
        private TOPIC_STATUS(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
    }

    public enum TOPIC_LIST_TYPE{
        /**
         * getTag() gives the string sent, LATEST as "new" and HOTTEST as "hot".
         */
        LATEST("new"),
        HOTTEST("hot");
        private String tag;
        private TOPIC_LIST_TYPE(String tag) {
            this.tag = tag;
        }
        public String getTag() {
            return tag;
        }
    }

    //user
    public static final String USER_ID_KEY     = "user_id";

    public static final String USER_NAME_KEY   = "true_name";
    /**
     * Go by the wire names: USER_SCHOOL_KEY sends "college" and USER_MAJOR_KEY sends "school", the
     * reverse of their constant names.
     */
    public static final String USER_SCHOOL_KEY = "college";
    public static final String USER_MAJOR_KEY  = "school";
    public static final String USER_GRADE_KEY  = "grade";
    public static final String USER_GENDER_KEY = "sex";
    /**
     * WITHDRAW_NAME and USER_NAME_KEY both send "true_name".
     */
    public static final String WITHDRAW_ACCOUNT     = "account";
    public static final String WITHDRAW_NAME        = "true_name";

    public static final String UPDATE_DEVICE = "device";

    /**
     * Sent with a capital ID, unlike the snake_case keys used elsewhere; SCHOOL_KEY with
     * "collegeID" follows the same style.
     */
    public static final String PROVINCE_KEY  = "provinceID";

    //action
    public static final String AROUND_LNG_KEY  = "lng";
    public static final String AROUND_LAT_KEY  = "lat";
    public static final String CONTENT_KEY     = "content";


    //red
    public static final String SCHOOL_KEY     = "collegeID";
    public static final String ACTION_ID_KEY  = "action_id";
    public static final String IMAGES_KEY     = "images";
    public static final String RED_NUM_KEY    = "num";
    public static final String RED_TYPE_KEY   = "type";


    //trip
    public static final String TRIP_ID_KEY               = "weekend_id";
    public static final String TRIP_ORDER_ID_KEY         = "goods_id";
    public static final String TRIP_ORDER_NUM_KEY        = "goods_num";
    public static final String TRIP_ORDER_PAY_TYPE_KEY   = "pay_type";
    public static final String TRIP_ORDER_PHONE_KEY      = "mobile";
    public static final String TRIP_ORDER_TIME_KEY       = "time";
    public static final String TRIP_ORDER_REMARK_KEY     = "text";


}
