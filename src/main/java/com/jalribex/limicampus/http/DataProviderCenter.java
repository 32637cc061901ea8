/*
 * Builds the HTTP requests for the app's server endpoints and hands each one, with the caller's
 * HttpDataCallBack, to one shared DataProvider. Endpoint URLs are fixed strings formed once, when
 * the class loads, from a base address that a system property can override. Each public method
 * takes one of two paths. Some calls are sent as GET, with their parameters packed into the query
 * string by addGetParams and an empty header set. The others are sent as POST form bodies. Most
 * requests carry the current user's id and token, read from LiMiCampusApplication at the moment of
 * each call, so they reflect whoever is signed in then. Callers reach the single instance through
 * getInstance. uploadPortrait alone chains two steps: an image upload first, then a post.
 */
package com.jalribex.limicampus.http;

import android.content.Context;

import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.util.DebugUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

public class DataProviderCenter {

    /**
     * Base address for every endpoint below. The JVM system property limicampus.server replaces
     * the default when it is set. It is read only once, during class initialization, so setting
     * the property later leaves all URLs unchanged. It must stay declared above the URL fields:
     * static fields initialize in source order, and a URL built before it would begin with the
     * text null.
     */
    private static String SERVER_URL = System.getProperty("limicampus.server", "http://app.server.example/index.php");


    /**
     * Each endpoint URL is a plain concatenation of the base address and a fixed path, computed
     * once at class load. The fields are not final, but nothing in this class reassigns them.
     * Paths are sent exactly as written, including their letter case, so apps/user and apps/User
     * stay distinct strings.
     */
    private static String SIGNUP_URL = SERVER_URL + "/apps/Sms/startSendSms";

    private static String LOGIN_URL = SERVER_URL + "/apps/User/login";

    private static String UPLOAD_PORTRAIT_URL = SERVER_URL + "/apps/User/uploadUserHeadImg";

    private static String UPLOAD_NAME_GENDER_URL = SERVER_URL + "/apps/User/perfectUserBasicInfo";

    private static String GET_SCHOOL_URL = SERVER_URL + "/apps/User/collegeList";

    private static String GET_MAJOR_URL = SERVER_URL + "/apps/User/schoolList";

    private static String GET_GRADE_URL = SERVER_URL + "/apps/User/gradeList";

    private static String UPLOAD_SCHOOL_INFO_URL = SERVER_URL + "/apps/user/perfectUserInfo";

    private static String GET_SCHOOL_INFO_URL = SERVER_URL + "/apps/User/centerShowUserInfo";

    private static String MODIFY_SCHOOL_INFO_URL = SERVER_URL + "/apps/User/centerPerfectUserInfo";

    private static String GET_USER_MAIN_INFO_URL = SERVER_URL + "/apps/User/mycenter";

    private static String GET_USER_DETAIL_INFO_URL = SERVER_URL + "/apps/User/infolist";

    private static String GET_MOMENT_SELECT_ITEMS_URL = SERVER_URL + "/apps/Action/filtrateList";

    private static String GET_USER_MOMENT_LIST_URL = SERVER_URL + "/apps/Action/myActionList";


    private static String GET_MY_MOMENT_LIST_URL = SERVER_URL + "/apps/Action/myAction";

    private static String GET_COMMENT_LIST_URL = SERVER_URL + "/apps/Action/discussList";



    private static String GET_TRIP_LIST_URL = SERVER_URL + "/apps/weekend/WeekendIndex";

    private static String GET_TRIP_BRIEF_LIST_URL = SERVER_URL + "/apps/weekend/CircleList";

    private static String GET_TOPIC_COMMENT_LIST_URL = SERVER_URL + "/apps/topic/discussList";

    private static String GET_MOMENTS_URL = SERVER_URL + "/apps/Action/indexList";

    private static String FAVOR_URL = SERVER_URL + "/apps/Action/clickAction";

    private static String MORE_FUNCTION_URL = SERVER_URL + "/apps/Action/multiFunction";

    private static String TOPIC_MORE_FUNCTION_URL = SERVER_URL + "/apps/topic/multiFunction";

    private static String ADD_COMMENT_URL = SERVER_URL + "/apps/Action/discussAction";

    private static String ADD_TOPIC_COMMENT_URL = SERVER_URL + "/apps/topic/discussAction";

    private static String UPDATE_PASSWORD_URL = SERVER_URL + "/apps/user/paymentCodeaction";

    private static String GET_LABEL_URL = SERVER_URL + "/apps/Publish/skillList";

    private static String GET_CASH_RECORD_URL = SERVER_URL + "/apps/user/myrecord";

    private static String GRAB_ENVELOP_URL = SERVER_URL + "/apps/Publish/getRedPacked";

    private static String OPEN_ENVELOP_URL = SERVER_URL + "/apps/Publish/openRedPacked";

    private static String GET_MY_BALANCE_URL = SERVER_URL + "/apps/User/mycash";

    private static String NEW_MOMENT_URL = SERVER_URL + "/apps/Publish/publishDynamic";

    private static String NEW_TOPIC_MOMENT_URL = SERVER_URL + "/apps/topic/addTopicAction";

    private static String NEW_TOPIC_URL = SERVER_URL + "/apps/topic/addtopic";

    private static String NEW_RED_ENVELOP_URL = SERVER_URL + "/apps/Publish/sendRedpacket";

    private static String GET_QINIU_TOKEN_URL = SERVER_URL + "/apps/Qiniuyun/getUploadToken";

    private static String WITHDRAW_URL = SERVER_URL + "/apps/Pay/withdrawCash";

    private static String GET_ORDER_SIGN_URL = SERVER_URL + "/apps/Pay/getRechargeOrderInfo";

    private static String CANCEL_CASH_URL = SERVER_URL + "/apps/Publish/cancelDynamic";

    private static String CHECK_DEPOSITE_SUCCESS_URL = SERVER_URL + "/apps/Pay/getPayStaus";

    private static String CHECK_ORDER_SUCCESS_URL = SERVER_URL + "/apps/Pay/getOnlinePayStaus";

    private static String GET_IM_TOKEN = SERVER_URL + "/apps/Im/getToken";

    private static String APP_UPDATE_URL = SERVER_URL + "/apps/Update/appStart";

    private static String FEEDBACK_URL = SERVER_URL + "/apps/user/feedBack";

    private static String GET_ALL_TOPIC_URL = SERVER_URL + "/apps/topic/allTopicList";

    private static String SET_TOPIC_DISINCLINE = SERVER_URL + "/apps/topic/unlikeTopic";

    private static String GET_THE_TOPIC_LIST = SERVER_URL + "/apps/topic/oneTopicList";

    private static String TOPIC_FAVOR_URL = SERVER_URL + "/apps/topic/clickAction";

    private static String GET_PEOPLE_AROUND_URL = SERVER_URL + "/apps/near/nearUserList";

    private static String POST_SIGN_URL = SERVER_URL + "/apps/near/updateContent";

    private static String GET_SIGN_URL = SERVER_URL + "/apps/near/editContent";

    private static String POST_USER_LOCATION_URL = SERVER_URL + "/apps/near/addSite";

    private static String CLEAR_USER_LOCATION_URL = SERVER_URL + "/apps/near/clearLocation";

    private static String GET_TRIP_DETAIL_URL = SERVER_URL + "/apps/weekend/weekendinfo";

    private static String POST_TRIP_ORDER_URL = SERVER_URL + "/apps/weekend/orderAction";

    private static String GET_ORDER_LIST_URL = SERVER_URL + "/apps/user/myOrderList";

    private static String GET_MSG_FAVOR_URL = SERVER_URL + "/apps/Message/clickList";

    private static String GET_MSG_COMMENT_URL = SERVER_URL + "/apps/Message/commentList";

    private static String CLEAR_MSG_URL = SERVER_URL + "/apps/Message/clearMessage";


    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static DataProviderCenter instance = null;

    /**
     * The single transport object. Every request method hands it a URL, plus headers or a body,
     * and the callback; it is created once, together with this center.
     */
    private DataProvider mDataProvider ;

    /**
     * Returns the shared center, building it on first use. Every later call gets the same object
     * and, with it, the same DataProvider.
     */
    public static DataProviderCenter getInstance(){
        if (instance == null){
            instance = new DataProviderCenter();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private DataProviderCenter(){
        mDataProvider = new DataProvider();
    }

    /**
     * Posts only the phone number, with no id or token, to SIGNUP_URL. login later sends the same
     * phone field together with a code.
     */
    public void getCode(String phone, final HttpDataCallBack callBack ){
        RequestBody requestBody = new FormBody.Builder()
                .add("phone",phone)
                .build();
        mDataProvider.postProvider(SIGNUP_URL, requestBody, callBack);
    }

    /**
     * GET request: id and token go into the query string rather than a form body. Headers are
     * built empty, as in every GET in this class, so DataProvider receives no extra headers.
     */
    public void getSchoolInfo( final HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id",LiMiCampusApplication.getUserId_2());
        param.put("token",LiMiCampusApplication.getUserToken());
        String url = addGetParams(GET_SCHOOL_INFO_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Posts phone and code together. This class does not touch the reply, which goes straight to
     * callBack.
     */
    public void login(String phone,String code, final HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("phone",phone)
                .add("code",code)
                .build();
        mDataProvider.postProvider(LOGIN_URL, requestBody, callBack);
    }

    /**
     * Two-step call. The image at photoUrl is first uploaded through QiNiuUploadManager, and only
     * after that succeeds is the profile endpoint sent a request. The context is used only by the
     * uploader.
     */
    public void uploadPortrait(final Context context, String photoUrl, final HttpDataCallBack callBack){
        // The uploader takes a list, so the single path is wrapped in a one-element list.
        final List<String> list = new ArrayList<String>();
        list.add(photoUrl);
        QiNiuUploadManager.uploadImages(context, list, new QiNiuUploadManager.OnImagesComplete() {
            // This list parameter shadows the outer one and holds what the uploader returns. Only
            // its first element is sent, so it must contain at least one entry.
            @Override
            public void onSuccess(List<String> list) {
                // id and token are read here, when the upload finishes, not when uploadPortrait
                // was called. The first returned string goes out as images, with a fixed type of
                // head.
                RequestBody requestBody = new FormBody.Builder()
                        .add("id",LiMiCampusApplication.getUserId_2())
                        .add("token",LiMiCampusApplication.getUserToken())
                        .add("images",list.get(0))
                        .add("type","head")
                        .build();
                mDataProvider.postProvider(UPLOAD_PORTRAIT_URL, requestBody, callBack);
            }

            // An upload failure ends the flow. The profile request is never sent, and the caller
            // receives ErrorCode.CODE_EXCEPTION through its own onError.
            @Override
            public void onError() {
                callBack.onError(ErrorCode.CODE_EXCEPTION);
            }
        });

    }

    /**
     * Posts name under the key true_name and gender under the key sex, beside id and token.
     */
    public void uploadNameGender(String name, String gender, final HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("true_name",name)
                .add("sex",gender)
                .build();
        mDataProvider.postProvider(UPLOAD_NAME_GENDER_URL, requestBody, callBack);
    }

    /**
     * The parameter names differ from the form keys: schoolID goes out as college, majorID as
     * school and gradeID as grade. The same schoolID is what getMajorList sends as collegeID.
     */
    public void uploadSchoolInfo(String schoolID, String majorID, String gradeID, final HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("college",schoolID)
                .add("school",majorID)
                .add("grade",gradeID)
                .build();
        mDataProvider.postProvider(UPLOAD_SCHOOL_INFO_URL, requestBody, callBack);
    }

    /**
     * Sends name, gender and the three school fields in one request to a separate endpoint.
     * schoolID, majorID and gradeID map to college, school and grade, just as in uploadSchoolInfo.
     */
    public void modifySchoolInfo(String name, String gender,String schoolID, String majorID, String gradeID, final HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("true_name",name)
                .add("sex",gender)
                .add("college",schoolID)
                .add("school",majorID)
                .add("grade",gradeID)
                .build();
        mDataProvider.postProvider(MODIFY_SCHOOL_INFO_URL, requestBody, callBack);
    }

    /**
     * Although it only fetches data, this is a POST with id and token in the form body.
     */
    public void getUserMainInfo(final HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .build();
        mDataProvider.postProvider(GET_USER_MAIN_INFO_URL, requestBody, callBack);
    }

    /**
     * Same body as getUserMainInfo, sent to a different endpoint.
     */
    public void getUserDetailInfo(final HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .build();
        mDataProvider.postProvider(GET_USER_DETAIL_INFO_URL, requestBody, callBack);
    }

    /**
     * Needs no sign-in data. The only query parameter is provinceID with a fixed value, so the URL
     * becomes GET_SCHOOL_URL followed by ?provinceID=510000.
     */
    public void getSchoolList(HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("provinceID", "510000");
        String url = addGetParams(GET_SCHOOL_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * schoolID is sent under the key collegeID, for example collegeID=12 for schoolID 12.
     */
    public void getMajorList(String schoolID, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("collegeID", schoolID);
        String url = addGetParams(GET_MAJOR_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * No parameters at all, so GET_GRADE_URL is requested unchanged, without a ? appended.
     */
    public void getGradeList(HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        mDataProvider.getProvider(GET_GRADE_URL, headers, callBack);
    }

    /**
     * The query is built as ?id=...&token=..., with each value URL-encoded by addGetParams.
     */
    public void getMomentSelectItems(HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        String url = addGetParams(GET_MOMENT_SELECT_ITEMS_URL,param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * id is the signed-in user, while user_id is the user whose list is requested. type is sent in
     * its toString() form and page as decimal text. Because the map is a LinkedHashMap, keys
     * appear in the query in the order they were put.
     */
    public void getUserMomentList(int page, HttpParam.MOMENT_TYPE type, String userId, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("type", type.toString());
        param.put("user_id", userId);
        param.put("page", String.valueOf(page));
        String url = addGetParams(GET_USER_MOMENT_LIST_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Same as getUserMomentList but without type or user_id, sent to a different endpoint.
     */
    public void getMyMomentList(int page, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page", String.valueOf(page));
        String url = addGetParams(GET_MY_MOMENT_LIST_URL,param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * actionId is sent as action_id, and page as decimal text; page 2, for example, adds page=2 at
     * the end of the query.
     */
    public void getCommentList(int page, String actionId, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("action_id", actionId);
        param.put("page",String.valueOf(page));
        String url = addGetParams(GET_COMMENT_LIST_URL,param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Unlike getCommentList, only id is sent, with no token, and the item key is topic_action_id.
     */
    public void getTopicCommentList(int page, String actionId, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("topic_action_id",actionId);
        param.put("page",String.valueOf(page));
        String url = addGetParams(GET_TOPIC_COMMENT_LIST_URL,param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Any filter argument that is null is left out of the query entirely rather than sent empty.
     * Example: collegeId 12 with every other filter null gives
     * ?id=..&token=..&page=1&type=..&college_id=12. majorId goes out as school_id, matching the
     * naming in uploadSchoolInfo.
     */
    public void getMomentsFilter(int page, HttpParam.MOMENT_TYPE type, String collegeId, String majorId, String gradeId, String gender, String skillId,  HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page",String.valueOf(page));
        param.put("type",type.toString());
        if (collegeId != null)
            param.put("college_id",collegeId);
        if (majorId != null)
            param.put("school_id",majorId);
        if (gradeId != null)
            param.put("grade_id",gradeId);
        if (gender != null)
            param.put("sex",gender);
        if (skillId != null)
            param.put("skill_id",skillId);
        String url = addGetParams(GET_MOMENTS_URL,param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Posts the item id under action_id. No favor state is kept in this class; each call is an
     * independent post.
     */
    public void favor(String actionId, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("action_id",actionId)
                .build();
        mDataProvider.postProvider(FAVOR_URL, requestBody, callBack);
    }

    /**
     * Topic counterpart of favor, keyed by topic_action_id and sent to TOPIC_FAVOR_URL.
     */
    public void topicFavor(String topicActionId, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("topic_action_id",topicActionId)
                .build();
        mDataProvider.postProvider(TOPIC_FAVOR_URL, requestBody, callBack);
    }

    /**
     * type is sent as its toString() value. userId goes out as user_id, beside the caller's own
     * id.
     */
    public void moreFuntion(String userId, String actionId, HttpParam.MORE type, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("action_id",actionId)
                .add("type",type.toString())
                .add("user_id",userId)
                .build();
        mDataProvider.postProvider(MORE_FUNCTION_URL, requestBody, callBack);
    }

    /**
     * Same body as moreFuntion, with topic_action_id in place of action_id, sent to the topic
     * endpoint.
     */
    public void moreFuntionTopic(String userId, String topicActionId, HttpParam.MORE type, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("topic_action_id",topicActionId)
                .add("type",type.toString())
                .add("user_id",userId)
                .build();
        mDataProvider.postProvider(TOPIC_MORE_FUNCTION_URL, requestBody, callBack);
    }

    /**
     * comment is sent under the key content; FormBody form-encodes it.
     */
    public void postComment(String actionId, String comment, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("action_id",actionId)
                .add("content",comment)
                .build();
        mDataProvider.postProvider(ADD_COMMENT_URL, requestBody, callBack);
    }

    /**
     * Topic variant of postComment, keyed by topic_action_id.
     */
    public void postTopicComment(String topicActionId, String comment, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("topic_action_id",topicActionId)
                .add("content",comment)
                .build();
        mDataProvider.postProvider(ADD_TOPIC_COMMENT_URL, requestBody, callBack);
    }

    /**
     * code and both password fields are sent exactly as given. Nothing in this class compares
     * password1 with password2.
     */
    public void updatePassword(String code, String password1, String password2, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("code",code)
                .add("password1",password1)
                .add("password2",password2)
                .build();
        mDataProvider.postProvider(UPDATE_PASSWORD_URL, requestBody, callBack);
    }

    /**
     * Plain GET of the skill label list, with no parameters and no ? appended.
     */
    public void getSkillLabel(HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        mDataProvider.getProvider(GET_LABEL_URL, headers, callBack);
    }

    /**
     * Paged GET carrying id, token and page.
     */
    public void getCashRecordList(int page, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page",String.valueOf(page));
        String url = addGetParams(GET_CASH_RECORD_URL,param);
        mDataProvider.getProvider(url, headers, callBack);
    }
    
    /**
     * A null redToken stops here: a toast is shown and no request is sent, so callBack is never
     * invoked on that path. Callers waiting on the callback need to handle that case themselves.
     */
    public void grabEnvelop(String redToken, HttpDataCallBack callBack){
        if (redToken == null) {
            DebugUtils.toast("没有红包");
        }else{
            RequestBody requestBody = new FormBody.Builder()
                    .add("id",LiMiCampusApplication.getUserId_2())
                    .add("token",LiMiCampusApplication.getUserToken())
                    .add("red_token",redToken)
                    .build();
            mDataProvider.postProvider(GRAB_ENVELOP_URL, requestBody, callBack);
        }
    }

    /**
     * Same body as grabEnvelop, sent to OPEN_ENVELOP_URL.
     */
    public void openEnvelop(String redToken, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("red_token",redToken)
                .build();
        mDataProvider.postProvider(OPEN_ENVELOP_URL, requestBody, callBack);
    }

    /**
     * Balance fetch sent as a POST carrying only id and token.
     */
    public void getMyCash(HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .build();
        mDataProvider.postProvider(GET_MY_BALANCE_URL, requestBody, callBack);
    }


    /**
     * Each argument maps to the form key of the same name: content, red_token, skill_id, images
     * and video, added in that order after id and token.
     */
    public void newMoment(String content, String red_token, String skill_id, String images, String video, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("content",content)
                .add("red_token",red_token)
                .add("skill_id", skill_id)
                .add("images",images)
                .add("video",video)
                .build();
        mDataProvider.postProvider(NEW_MOMENT_URL, requestBody, callBack);
    }

    /**
     * topicId is sent as topic_id and image under the key pic.
     */
    public void newTopicMoment(String topicId, String content, String image, HttpDataCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("id", LiMiCampusApplication.getUserId_2())
                .add("token", LiMiCampusApplication.getUserToken())
                .add("content", content)
                .add("topic_id", topicId)
                .add("pic",image)
                .build();
        mDataProvider.postProvider(NEW_TOPIC_MOMENT_URL, requestBody, callBack);
    }

    /**
     * Posts content and title together with id and token.
     */
    public void newTopic(String title, String content, HttpDataCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("content",content)
                .add("title",title)
                .build();
        mDataProvider.postProvider(NEW_TOPIC_URL, requestBody, callBack);
    }

    /**
     * When either debug flag in DebugUtils is on, money and num are overwritten before the body is
     * built. The request then asks for 0.01 and 1 regardless of what the caller passed. Both flags
     * set the same values, so the order of the two checks does not matter. tradeNum goes out as
     * trade_no.
     */
    public void newRedEnvelop(String money, String num, String type, String password, String tradeNum, HttpDataCallBack callBack){
        if (DebugUtils.alipayDebug){
            money = "0.01";
            num = "1";
        }
        if (DebugUtils.weichatDebug){
            money = "0.01";
            num = "1";
        }
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("money",money)
                .add("num", num)
                .add("type",type)
                .add("password",password)
                .add("trade_no",tradeNum)
                .build();
        mDataProvider.postProvider(NEW_RED_ENVELOP_URL, requestBody, callBack);
    }

    /**
     * Posts redToken as red_token to CANCEL_CASH_URL.
     */
    public void cancelRedEnvelop(String redToken, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("red_token",redToken)
                .build();
        mDataProvider.postProvider(CANCEL_CASH_URL, requestBody, callBack);
    }

    /**
     * Asks GET_QINIU_TOKEN_URL for an upload token for the given media type, which is sent as its
     * toString() value.
     */
    public void getQiniuToken(HttpParam.MEDIA_TYPE type, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("type",type.toString())
                .build();
        mDataProvider.postProvider(GET_QINIU_TOKEN_URL, requestBody, callBack);
    }

    /**
     * accountName is sent as true_name, the same key used for the user's name in uploadNameGender.
     * money, code and account go under their own names.
     */
    public void withdraw(String money, String code, String account, String accountName, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("code",code)
                .add("money",money)
                .add("account",account)
                .add("true_name",accountName)
                .build();
        mDataProvider.postProvider(WITHDRAW_URL, requestBody, callBack);
    }

    /**
     * Posts money and type; the endpoint's reply, including any order data, arrives through
     * callBack.
     */
    public void getOrderInfoSigned(String money, String type, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("money",money)
                .add("type",type)
                .build();
        mDataProvider.postProvider(GET_ORDER_SIGN_URL, requestBody, callBack);
    }

    /**
     * order_no is sent under the key out_biz_no, together with the payment type.
     */
    public void getDepositeState(String order_no, String type, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("out_biz_no",order_no)
                .add("type",type)
                .build();
        mDataProvider.postProvider(CHECK_DEPOSITE_SUCCESS_URL, requestBody, callBack);
    }

    /**
     * Uses the same out_biz_no key as getDepositeState but sends no type, and goes to
     * CHECK_ORDER_SUCCESS_URL.
     */
    public void getOrderPayState(String order_no, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("out_biz_no",order_no)
                .build();
        mDataProvider.postProvider(CHECK_ORDER_SUCCESS_URL, requestBody, callBack);
    }


    /**
     * Appends params to url as a query string in the map's insertion order. Keys are written raw,
     * while values are URL-encoded as UTF-8, so the value a b&c becomes a+b%26c. Example: {id=7,
     * page=2} yields url?id=7&page=2. An empty map yields url followed by a bare ?.
     */
    private static String addGetParams(String url, LinkedHashMap<String,String> params){
        // keySet and values of the same LinkedHashMap iterate in the same order. Advancing both
        // once per loop therefore pairs each key with its own value.
        Iterator<String> keys = params.keySet().iterator();
        Iterator<String> values = params.values().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        for (int i = 0; i < params.size(); i++) {
            String value = null;
            try {
                // If encoding throws, value stays null and the pair is written as key=null. A null
                // map value makes the encoder throw, so it ends up written the same way.
                value = URLEncoder.encode(values.next(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringBuffer.append(keys.next() + "=" + value);
            // The separator is skipped after the last pair, so the string never ends in &.
            if (i != params.size() - 1) {
                stringBuffer.append("&");
            }
        }
        return url + stringBuffer.toString();
    }

    /**
     * Unlike most calls here, id and token come from the arguments instead of
     * LiMiCampusApplication.
     */
    public void getIMToken(String id, String token, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .add("token", token)
                .build();
        mDataProvider.postProvider(GET_IM_TOKEN, requestBody, callBack);
    }

    /**
     * Sends no user identity. device is fixed to android, and version is the caller's current
     * version text.
     */
    public void appUpdate(String curVersion, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("device", "android")
                .add("version", curVersion)
                .build();
        mDataProvider.postProvider(APP_UPDATE_URL, requestBody, callBack);
    }

    /**
     * type is converted to decimal text, and images is sent under the key pic.
     */
    public void feedBack(int type, String info, String images, String phone, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id", LiMiCampusApplication.getUserId_2())
                .add("token", LiMiCampusApplication.getUserToken())
                .add("type", String.valueOf(type))
                .add("info", info)
                .add("phone", phone)
                .add("pic", images)
                .build();
        mDataProvider.postProvider(FEEDBACK_URL, requestBody, callBack);
    }

    /**
     * Paged topic list carrying id but no token.
     */
    public void getAllTopics(int page, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("page", String.valueOf(page));
        String url = addGetParams(GET_ALL_TOPIC_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Posts topicId as topic_id along with id and token.
     */
    public void setTopicDisincline(String topicId, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id", LiMiCampusApplication.getUserId_2())
                .add("token", LiMiCampusApplication.getUserToken())
                .add("topic_id", topicId)
                .build();
        mDataProvider.postProvider(SET_TOPIC_DISINCLINE, requestBody, callBack);
    }

    /**
     * type is a plain String here and is sent unchanged, unlike the enum-typed type arguments
     * elsewhere.
     */
    public void getTopicList(String topicId, String type, int page, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page", String.valueOf(page));
        param.put("topic_id", topicId);
        param.put("type", type);
        String url = addGetParams(GET_THE_TOPIC_LIST, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * sex is added only for gender 0 or 1; any other value, such as -1 or 2, leaves that filter
     * out. lat and lng are caller-formatted strings, URL-encoded into the query.
     */
    public void getPeopleAround(int gender, int page, String lat, String lng, HttpDataCallBack callBack) {
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page", String.valueOf(page));
        param.put("lat", lat);
        param.put("lng", lng);
        if (gender == 1 || gender == 0) {
            param.put("sex", String.valueOf(gender));
        }
        String url = addGetParams(GET_PEOPLE_AROUND_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * GET carrying only id and token, sent to GET_SIGN_URL.
     */
    public void getSign(HttpDataCallBack callBack) {
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        String url = addGetParams(GET_SIGN_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * sign is posted under the key content to POST_SIGN_URL.
     */
    public void uploadSign(String sign, HttpDataCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("id", LiMiCampusApplication.getUserId_2())
                .add("token", LiMiCampusApplication.getUserToken())
                .add("content", sign)
                .build();
        mDataProvider.postProvider(POST_SIGN_URL, requestBody, callBack);
    }

    /**
     * latitude and longitude go out as lat and lng, the same keys that getPeopleAround uses.
     */
    public void uploadLocation(String latitude, String longitude, HttpDataCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("id", LiMiCampusApplication.getUserId_2())
                .add("token", LiMiCampusApplication.getUserToken())
                .add("lat", latitude)
                .add("lng", longitude)
                .build();
        mDataProvider.postProvider(POST_USER_LOCATION_URL, requestBody, callBack);
    }

    /**
     * Sent as a GET with id and token in the query, not as a form body.
     */
    public void clearLocation(HttpDataCallBack callBack) {
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        String url = addGetParams(CLEAR_USER_LOCATION_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Needs no sign-in data; only page is sent.
     */
    public void getTripList(int page, HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("page", String.valueOf(page));
        String url = addGetParams(GET_TRIP_LIST_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * The map stays empty, so addGetParams returns GET_TRIP_BRIEF_LIST_URL with a bare ? appended.
     */
    public void getTripBriefList(HttpDataCallBack callBack){
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        String url = addGetParams(GET_TRIP_BRIEF_LIST_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * tripId is sent as weekend_id, with no sign-in data.
     */
    public void getTripDetail(String tripId, HttpDataCallBack callBack) {
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("weekend_id", tripId);
        String url = addGetParams(GET_TRIP_DETAIL_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Despite the get prefix, this posts an order. tripId goes out as goods_id, num as goods_num,
     * remark as text, phone as mobile and type as pay_type.
     */
    public void getTripOrder(String tripId, String num, String remark, String time, String phone, String type, HttpDataCallBack callBack){
        RequestBody requestBody = new FormBody.Builder()
                .add("id",LiMiCampusApplication.getUserId_2())
                .add("token",LiMiCampusApplication.getUserToken())
                .add("goods_id", tripId)
                .add("goods_num", num)
                .add("text", remark)
                .add("time", time)
                .add("mobile", phone)
                .add("pay_type", type)
                .build();
        mDataProvider.postProvider(POST_TRIP_ORDER_URL, requestBody, callBack);
    }

    /**
     * Paged GET carrying id, token and page, sent to GET_ORDER_LIST_URL.
     */
    public void getOrderList(int page, HttpDataCallBack callBack) {
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page", String.valueOf(page));
        String url = addGetParams(GET_ORDER_LIST_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Same paged query as getCommentMsgList, sent to the favor message endpoint.
     */
    public void getFavorMsgList(int page, HttpDataCallBack callBack) {
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page", String.valueOf(page));
        String url = addGetParams(GET_MSG_FAVOR_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * Same paged query as getFavorMsgList, sent to the comment message endpoint.
     */
    public void getCommentMsgList(int page, HttpDataCallBack callBack) {
        Headers headers = new Headers.Builder().build();
        LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
        param.put("id", LiMiCampusApplication.getUserId_2());
        param.put("token", LiMiCampusApplication.getUserToken());
        param.put("page", String.valueOf(page));
        String url = addGetParams(GET_MSG_COMMENT_URL, param);
        mDataProvider.getProvider(url, headers, callBack);
    }

    /**
     * type is fixed at 0; this method sends no other value for it.
     */
    public void clearMessage(HttpDataCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("id", LiMiCampusApplication.getUserId_2())
                .add("token", LiMiCampusApplication.getUserToken())
                .add("type", "0")
                .build();
        mDataProvider.postProvider(CLEAR_MSG_URL, requestBody, callBack);
    }


}
