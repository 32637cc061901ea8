/*
 * Uploads local images and videos to Qiniu storage, fetching a fresh upload token from
 * DataProviderCenter before each file. uploadImages starts one upload per path under a generated
 * key and counts outcomes in static fields, reporting once when every upload has finished;
 * uploadVideo uploads one file and drives a progress dialog from Qiniu's percentage. All state is
 * static and reset when a batch starts, so overlapping calls share the counters, the key list and
 * the progress value.
 */
package com.jalribex.limicampus.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class QiNiuUploadManager {

    /**
     * Built on first use by getUploadManager and reused for every later upload.
     */
    private static UploadManager uploadManager;

    /**
     * Holds the most recent upload token; refreshToken writes it and each put reads it right
     * after, so every upload uses the token fetched for it unless another fetch lands in between.
     */
    static String token = "从服务端SDK获取";
    /**
     * Keys of successfully uploaded images, each with a leading slash, in the order uploads finish
     * rather than the order of pathList.
     */
    private static List<String> images = new ArrayList<>();

    /**
     * Reset by uploadImages; a batch is complete once successCount + errorCount equals the number
     * of paths.
     */
    static int successCount = 0;
    static int errorCount = 0;


    private static UploadManager getUploadManager() {

        if (uploadManager == null) {
            // The upload host is a setting when one is given.
            String upHost = System.getProperty("limicampus.upload");
            uploadManager = upHost == null ? new UploadManager()
                    : new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{upHost})).build());
        }

        return uploadManager;
    }

    /**
     * onTokenRec is called only when the token response reports success; any other answer or an
     * error calls onTokenError.
     */
    private static void refreshToken(HttpParam.MEDIA_TYPE type, final OnTokenRec onTokenRec) {
        DataProviderCenter.getInstance().getQiniuToken(type, new HttpDataCallBack() {

            @Override
            public void onError(int errorCode) {
                onTokenRec.onTokenError();
            }

            @Override
            public void onComplete(Object content) {

                if (JsonUtils.isSuccess(content.toString())) {
                    // The token is the "token" field inside the response's "data" object.
                    token = JsonUtils.getValue(JsonUtils.getJsonFromNode(content.toString(), "data"), HttpParam.TOKEN_KEY);
                    onTokenRec.onTokenRec();
                } else {
                    onTokenRec.onTokenError();
                }
            }
        });
    }

    public static void uploadImages(final Context context, List<String> pathList, final OnImagesComplete onImagesComplete) {

        // With an empty list the loop never runs, so neither onImagesComplete callback fires from
        // here.
        final int size = pathList.size();
        String date = TimeUtils.getFormatedDate();
        images.clear();
        successCount = 0;
        errorCount = 0;

        final ProgressDialog progressDialog = DialogUtils.initProssBar(context, "提示", "图片上传中", size);

        for (int i = 0; i < size; i++) {

            // Extension including the dot, for example "/a/b.jpg" gives ".jpg"; a path with no dot
            // makes lastIndexOf return -1 and substring throws.
            String fileType = pathList.get(i).substring(pathList.get(i).lastIndexOf("."));
            String timeStamp = String.valueOf(TimeUtils.getTimeMillis()/1000);
            // A random int reduced mod 10000 and zero-padded to four digits, so 42 becomes "0042";
            // with the seconds stamp this gives keys like
            // uploads/user/images/<date>/<seconds>_0042.jpg.
            String random = String.format("%04d", java.lang.Math.abs(new Random().nextInt()) % 10000);
            String key = "uploads/user/images/";
            key += (date + "/" + timeStamp + "_" + random + fileType);

            // substring(7) strips the "file://" prefix
            uploadOneImage(pathList.get(i).substring(7), key, new OnUploadComplete() {
                @Override
                public void onSuccess(String imageName) {
                    images.add("/" + imageName);
                    successCount++;
                    progressDialog.incrementProgressBy(1);
                    // Whichever callback finishes last reports for the batch; if any image failed,
                    // onError is called and the successful keys are not passed on.
                    if (successCount + errorCount == size) {
                        if (errorCount != 0) {
                            onImagesComplete.onError();
                            progressDialog.dismiss();
                        } else {
                            // Passes the shared static list itself, which the next uploadImages
                            // call clears, so keep a copy if it must outlive that.
                            onImagesComplete.onSuccess(images);
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    errorCount++;
                    DebugUtils.toast(error);
                    progressDialog.incrementProgressBy(1);

                    if (successCount + errorCount == size) {
                        onImagesComplete.onError();
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Each image triggers its own token request before its put; a token failure reaches the caller
     * as an error with a fixed message.
     */
    private static void uploadOneImage(final String path, final String key, final OnUploadComplete onUploadComplete) {

        refreshToken(HttpParam.MEDIA_TYPE.image, new OnTokenRec() {
            @Override
            public void onTokenRec() {
                getUploadManager().put(path, key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    // key here is the one given to the completion handler, which
                                    // becomes the image name recorded by uploadImages.
                                    onUploadComplete.onSuccess(key);
                                } else {
                                    onUploadComplete.onError(info.toString());
                                }
                            }
                        }, null);
            }

            @Override
            public void onTokenError() {
                onUploadComplete.onError("token异常");
            }
        });
    }

    /**
     * The key and the progress dialog are made only after a token arrives, so a token failure
     * calls onError without showing a dialog.
     */
    public static void uploadVideo(final Context context, final String path, final OnVideoComplete onVideoComplete) {

        refreshToken(HttpParam.MEDIA_TYPE.video, new OnTokenRec() {
            @Override
            public void onTokenRec() {
                String fileType = path.substring(path.lastIndexOf("."));
                String timeStamp = String.valueOf(TimeUtils.getTimeMillis()/1000);
                String random = String.format("%04d", java.lang.Math.abs(new Random().nextInt()) % 10000);
                String key = "uploads/user/videos/";
                String date = TimeUtils.getFormatedDate();
                key += (date + "/" + timeStamp + "_" + random + fileType);

                final ProgressDialog progressDialog = DialogUtils.initProssBar(context, "提示", "视频上传中", 100);

                lastProcess = 0;

                getUploadManager().put(path.substring(7), key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    onVideoComplete.onSuccess("/" + key);
                                    progressDialog.dismiss();
                                } else {
                                    DebugUtils.toast(info.error);
                                    onVideoComplete.onError();
                                    progressDialog.dismiss();
                                }
                            }
                        }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                // percent runs from 0 to 1 and the bar to 100; only the change
                                // since the last call is added, so 0.37 then 0.52 adds 37 then 15.
                                int tmp = (int) (percent * 100);
                                progressDialog.incrementProgressBy(tmp-lastProcess);
                                lastProcess = tmp;
                            }
                        }, null));
            }

            @Override
            public void onTokenError() {
                onVideoComplete.onError();
            }
        });
    }

    /**
     * Last whole percentage applied to the video progress bar; shared by all video uploads and
     * reset when each one starts.
     */
    private static int lastProcess = 0;

    private interface OnUploadComplete {
        public void onSuccess(String filePath);
        public void onError(String error);
    };

    private interface OnTokenRec {
        void onTokenRec();
        void onTokenError();
    };

    public interface OnImagesComplete {
        void onSuccess(List<String> images);
        void onError();
    }

    public interface OnVideoComplete {
        void onSuccess(String filePath);
        void onError();
    }
}
