/*
 * Shows a horizontal progress dialog that runs from 0 to 100 while a video is processed, and
 * returns it so the caller can move the bar and dismiss it. Cancelling the dialog calls
 * RxFFmpegInvoke's exit on the running command.
 */
package com.quavator.huaningnews.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * Progress dialog shown while a video is compressed.
 */
public class VideoUtils {

    //返回键取消时中止 ffmpeg
    public static ProgressDialog openProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setMessage("正在处理视频...");
        dialog.setCancelable(true);
        // Touches outside the dialog are ignored, so only the back key cancels it and leads to
        // exit().
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                RxFFmpegInvoke.getInstance().exit();
            }
        });
        dialog.show();
        return dialog;
    }
}
