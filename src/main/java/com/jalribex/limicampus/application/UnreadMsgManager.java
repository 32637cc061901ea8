package com.jalribex.limicampus.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.TimeUtils;

import java.util.List;
import java.util.Map;

/**
 * Unread counts of the comments and likes received. A message is unread when its "time"
 * ("yyyy-MM-dd HH:mm:ss") is later than the moment its list was last cleared on this device;
 * only the first page of each server list is counted. The IM stand-in holds no chats, so there
 * is no IM unread count.
 */
public class UnreadMsgManager {

    public interface OnRefreshFavorComment {
        void onRefresh(int count);
    }

    public interface OnRefreshComment {
        void onRefresh(int count);
    }

    public interface OnRefreshFavor {
        void onRefresh(int count);
    }

    private static final String PREFS = "unread";
    private static final String KEY_COMMENT = "comment_read_";
    private static final String KEY_FAVOR = "favor_read_";

    private static int commentCount = 0;
    private static int favorCount = 0;
    // the counts last handed to the tab listeners, -1 before their first; each call reloads a list
    private static int commentHanded = -1;
    private static int favorHanded = -1;

    private static OnRefreshFavorComment onRefreshFavorComment;
    private static OnRefreshComment onRefreshComment;
    private static OnRefreshFavor onRefreshFavor;

    /**
     * The home badge: comments plus likes.
     */
    public static void setOnRefreshFavorComment(OnRefreshFavorComment listener) {
        onRefreshFavorComment = listener;
    }

    /**
     * Called with the unread comments at the next change after this, and with 0 on each clear.
     */
    public static void setOnRefreshComment(OnRefreshComment listener) {
        onRefreshComment = listener;
        commentHanded = -1;
    }

    /**
     * Called with the unread likes at the next change after this, and with 0 on each clear.
     */
    public static void setOnRefreshFavor(OnRefreshFavor listener) {
        onRefreshFavor = listener;
        favorHanded = -1;
    }

    /**
     * After the IM login: counts for the user now signed in.
     */
    public static void init() {
        commentCount = 0;
        favorCount = 0;
        refreshHomeDot();
    }

    /**
     * Reloads both counts and shows their sum on the home badge. A user who is signed out or not
     * checked gets 0 without a request, since the message lists would open login or identity
     * screens.
     */
    public static void refreshHomeDot() {
        if (!LiMiCampusApplication.isLogin()
                || CacheUtils.getIdentity_status() != CacheUtils.IDENTITY_STATUS.checked) {
            commentCount = 0;
            favorCount = 0;
            notifyHomeDot();
            return;
        }
        DataProviderCenter.getInstance().getCommentMsgList(1, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onComplete(Object content) {
                commentCount = countUnread(content.toString(), KEY_COMMENT);
                notifyHomeDot();
            }
        });
        DataProviderCenter.getInstance().getFavorMsgList(1, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onComplete(Object content) {
                favorCount = countUnread(content.toString(), KEY_FAVOR);
                notifyHomeDot();
            }
        });
    }

    /**
     * The IM unread dot: the IM stand-in holds no chats, so there is nothing to show.
     */
    public static void refreshMsgDot() {
    }

    /**
     * Ignores the IM unread messages: the IM stand-in holds none.
     */
    public static void clearIM() {
    }

    public static void clearComment() {
        markRead(KEY_COMMENT);
        commentCount = 0;
        commentHanded = -1;
        notifyHomeDot();
    }

    public static void clearFavor() {
        markRead(KEY_FAVOR);
        favorCount = 0;
        favorHanded = -1;
        notifyHomeDot();
    }

    /**
     * After the server has deleted both lists; the caller reloads them itself, and a tab whose dot
     * shows gets 0 (its list is empty by then, so the second load adds no rows).
     */
    public static void clearCommentFavor() {
        markRead(KEY_COMMENT);
        markRead(KEY_FAVOR);
        commentCount = 0;
        favorCount = 0;
        notifyHomeDot();
    }

    /**
     * Hands each tab listener its count when it differs from the one it last got, then the home
     * badge the sum.
     */
    private static void notifyHomeDot() {
        if (onRefreshComment != null && commentHanded != commentCount) {
            commentHanded = commentCount;
            onRefreshComment.onRefresh(commentCount);
        }
        if (onRefreshFavor != null && favorHanded != favorCount) {
            favorHanded = favorCount;
            onRefreshFavor.onRefresh(favorCount);
        }
        if (onRefreshFavorComment != null) {
            onRefreshFavorComment.onRefresh(commentCount + favorCount);
        }
    }

    @SuppressWarnings("rawtypes")
    private static int countUnread(String content, String key) {
        String readTime = prefs().getString(key + LiMiCampusApplication.getUserId_2(), "");
        List<Map> items = JsonUtils.getObjectListFromNode(content, "data", Map.class);
        int count = 0;
        if (items != null) {
            for (Map item : items) {
                Object time = item.get("time");
                if (time != null && time.toString().compareTo(readTime) > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void markRead(String key) {
        prefs().edit().putString(key + LiMiCampusApplication.getUserId_2(), TimeUtils.getFormatedDate2()).apply();
    }

    private static SharedPreferences prefs() {
        return LiMiCampusApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
