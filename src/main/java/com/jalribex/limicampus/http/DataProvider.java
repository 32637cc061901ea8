/*
 * Wraps the OkHttpUtils GET, key-value POST, JSON POST, PUT and DELETE calls so that every result
 * reaches the caller's HttpDataCallBack on the main thread through one shared Handler. Failures
 * are first handed to ErrorCode.showError and then passed on unchanged. Only getProvider and
 * postProvider inspect a successful body: a "code" of 1000 opens the login screen, and a "data"
 * value matching the unchecked or checking identity status opens the student-info or checking
 * screen, each reporting CODE_NO_PERMISSION instead of the content. The other three methods hand
 * the content through as received.
 */
package com.jalribex.limicampus.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.login.CheckingActivity;
import com.jalribex.limicampus.activity.login.LoginActivity;
import com.jalribex.limicampus.activity.user.ModifyStudentInfoActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.JsonUtils;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class DataProvider {

    /**
     * Bound to the main looper; posting every callback here lets the screens started below and the
     * callers' UI code run on the main thread, whatever thread OkHttpUtils answers on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    public void getProvider(String url, final Headers headers, final HttpDataCallBack<Object> callBack) {

        // Only the wrapping callback talks to OkHttpUtils; callBack is invoked later from
        // mHandler, never from inside this method. callBack.onComplete runs only for responses
        // that pass the login and identity checks, otherwise callBack.onError gets a code.
        OkHttpUtils.get(url, headers, new HttpDataCallBack() {
            @Override
            public void onError(final int errorCode) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // showError posts its own toast to the main thread, so the toast appears
                        // after this runnable and the caller's onError have finished.
                        ErrorCode.showError(errorCode);
                        callBack.onError(errorCode);
                    }
                });
            }

            @Override
            public void onComplete(final Object content) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both fields are read from the same body text; code is tested first, so
                        // an expired login wins over any identity status.
                        int code = JsonUtils.getIntValue(content.toString(), "code");
                        int data = JsonUtils.getIntValue(content.toString(), "data");
                        // 1000: login expired
                        if (code == 1000) {
                            Intent intent = new Intent();
                            intent.setClass(LiMiCampusApplication.getInstance(), LoginActivity.class);
                            // Needed because the activity is started from the application context,
                            // which has no task of its own.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LiMiCampusApplication.getInstance().startActivity(intent);
                            // Animates on whatever activity is in front, so the login screen
                            // slides up over it.
                            LiMiCampusApplication.getCurrentActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                            // The caller gets CODE_NO_PERMISSION instead of the body; no toast is
                            // shown on this path.
                            callBack.onError(ErrorCode.CODE_NO_PERMISSION);
                        } else if (data == CacheUtils.IDENTITY_STATUS.unchecked.ordinal()) {
                            Intent intent = new Intent();
                            intent.setClass(LiMiCampusApplication.getInstance(), ModifyStudentInfoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LiMiCampusApplication.getInstance().startActivity(intent);
                            callBack.onError(ErrorCode.CODE_NO_PERMISSION);
                        } else if (data == CacheUtils.IDENTITY_STATUS.checking.ordinal()) {
                            Intent intent = new Intent();
                            intent.setClass(LiMiCampusApplication.getInstance(), CheckingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LiMiCampusApplication.getInstance().startActivity(intent);
                            callBack.onError(ErrorCode.CODE_NO_PERMISSION);
                        } else {
                            // Only on this branch does the caller see the response body.
                            callBack.onComplete(content);
                        }
                    }
                });

            }
        });

    }

    /**
     * for POST key-value
     *
     * @param url
     * @param requestBody
     * @param callBack
     */
    public void postProvider(final String url, RequestBody requestBody, final HttpDataCallBack callBack) {

        // Key-value POST with the same code and identity checks as getProvider, except that two
        // endpoints keep their code-1000 responses.
        OkHttpUtils.postKeyValue(url, requestBody, new HttpDataCallBack() {
            @Override
            public void onError(final int errorCode) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ErrorCode.showError(errorCode);
                        callBack.onError(errorCode);
                    }
                });
            }

            @Override
            public void onComplete(final Object content) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        int code = JsonUtils.getIntValue(content.toString(), "code");
                        int data = JsonUtils.getIntValue(content.toString(), "data");
                        // 1000: login expired
                        if (code == 1000) {
                            // For a URL ending in /apps/User/mycenter or /apps/Im/getToken an
                            // expired-login answer is delivered as ordinary content with no
                            // redirect, leaving the caller to read code 1000 itself; every other
                            // URL goes to the login screen.
                            if (url.endsWith("/apps/User/mycenter")) {
                                callBack.onComplete(content);
                            } else if (url.endsWith("/apps/Im/getToken")) {
                                callBack.onComplete(content);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(LiMiCampusApplication.getInstance(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LiMiCampusApplication.getInstance().startActivity(intent);
                                LiMiCampusApplication.getCurrentActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                                callBack.onError(ErrorCode.CODE_NO_PERMISSION);
                            }
                        } else if (data == CacheUtils.IDENTITY_STATUS.unchecked.ordinal()) {
                            // Reached only when code is not 1000, so the two passed-through
                            // endpoints skip the identity checks too.
                            Intent intent = new Intent();
                            intent.setClass(LiMiCampusApplication.getInstance(), ModifyStudentInfoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LiMiCampusApplication.getInstance().startActivity(intent);
                            callBack.onError(ErrorCode.CODE_NO_PERMISSION);
                        } else if (data == CacheUtils.IDENTITY_STATUS.checking.ordinal()) {
                            Intent intent = new Intent();
                            intent.setClass(LiMiCampusApplication.getInstance(), CheckingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LiMiCampusApplication.getInstance().startActivity(intent);
                            callBack.onError(ErrorCode.CODE_NO_PERMISSION);
                        } else {
                            callBack.onComplete(content);
                        }
                    }
                });

            }
        });

    }

    /**
     * for post json
     * @param url
     * @param headers
     * @param jsonData
     * @param callBack
     */
    public void postDataProvider(String url, Headers headers, String jsonData, final HttpDataCallBack callBack) {

        // JSON POST: the body is passed to onComplete without the code or identity checks, so
        // callers must handle code 1000 and identity states themselves.
        OkHttpUtils.postJson(url, headers, jsonData, new HttpDataCallBack() {
            @Override
            public void onError(final int errorCode) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ErrorCode.showError(errorCode);
                        callBack.onError(errorCode);
                    }
                });
            }

            @Override
            public void onComplete(final Object content) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callBack.onComplete(content);
                    }
                });

            }
        });

    }

    public void putDataProvider(String url, Headers headers, String jsonData, final HttpDataCallBack callBack) {

        // PUT with a JSON body; like postDataProvider, it delivers content unchecked and only
        // toasts transport errors.
        OkHttpUtils.put(url, headers, jsonData, new HttpDataCallBack() {
            @Override
            public void onError(final int errorCode) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ErrorCode.showError(errorCode);
                        callBack.onError(errorCode);
                    }
                });
            }

            @Override
            public void onComplete(final Object content) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callBack.onComplete(content);
                    }
                });

            }
        });

    }

    /**
     * for delete
     * @param url
     * @param headers
     * @param callBack
     */
    public void deleteProvider(String url, Headers headers, final HttpDataCallBack callBack) {

        // DELETE with headers; content is delivered unchecked, as in putDataProvider.
        OkHttpUtils.delete(url, headers, new HttpDataCallBack() {
            @Override
            public void onError(final int errorCode) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ErrorCode.showError(errorCode);
                        callBack.onError(errorCode);
                    }
                });
            }

            @Override
            public void onComplete(final Object content) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callBack.onComplete(content);
                    }
                });

            }
        });

    }

}
