package com.jalribex.limicampus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.jalribex.limicampus.application.LiMiCampusApplication;

/**
 * Toasts go through the application context; dialogs need the Context of a showing activity.
 */
public class DialogUtils {

    public interface DialogCallBack {
        void onOk();

        void onCancel();
    }

    /**
     * The one waiting dialog that dismissWaitingDialog closes.
     */
    private static ProgressDialog waitingDialog;

    public static void showShortToast(String msg) {
        Toast.makeText(LiMiCampusApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast in the middle of the screen; isLong picks the long duration.
     */
    public static void showCenterToast(String msg, boolean isLong) {
        Toast toast = Toast.makeText(LiMiCampusApplication.getInstance(), msg,
                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A confirm dialog: "确定" calls onOk, "取消" calls onCancel.
     */
    public static void showDialog(Context context, String msg, DialogCallBack callBack) {
        showDialog(context, msg, "取消", "确定", callBack);
    }

    /**
     * label1 (left, negative button) calls onCancel; label2 (right, positive button) calls onOk.
     * Dismissing with back or outside calls neither.
     */
    public static void showDialog(Context context, String msg, String label1, String label2, final DialogCallBack callBack) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(label1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onCancel();
                    }
                })
                .setPositiveButton(label2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onOk();
                    }
                })
                .show();
    }

    /**
     * Shows a horizontal progress dialog from 0 to max; the caller advances and dismisses it.
     */
    public static ProgressDialog initProssBar(Context context, String title, String msg, int max) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setMax(max);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Shows a spinner until dismissWaitingDialog, replacing any waiting dialog still open.
     */
    public static void showWaitingDialog(Activity activity, String title, String msg, boolean cancelable) {
        dismissWaitingDialog();
        waitingDialog = ProgressDialog.show(activity, title, msg, true, cancelable);
    }

    /**
     * Safe to call when no waiting dialog is showing.
     */
    public static void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        waitingDialog = null;
    }
}
