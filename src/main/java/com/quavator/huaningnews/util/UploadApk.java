/*
 * Asks the version service for this app's newest release and, when its versionCode is above the
 * installed one, shows a dialog whose update button opens the download link. The request goes
 * through NetworkUtil, so the answer and the dialog arrive on the main thread after uploadVersion
 * has returned.
 */
package com.quavator.huaningnews.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quavator.huaningnews.R;

import org.json.JSONObject;

/**
 * Checks the backend for a newer app version and offers the download.
 */
public class UploadApk {

    private static UploadApk ins;

    public static synchronized UploadApk getIns() {
        if (ins == null) {
            ins = new UploadApk();
        }
        return ins;
    }

    //检查新版本，有更新时弹框提示
    public void uploadVersion(final Activity activity) {
        JSONObject body = new JSONObject();
        // If appInfoId cannot be added, the request still goes out without it.
        try {
            body.put("appInfoId", activity.getString(R.string.app_info_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkUtil.getInstance().postJson("http://news-api.example:9001/appVersion/getNewestVersion", null, body, new NetworkUtil.RequestResponse() {
            @Override
            public void success(String res) {
                try {
                    JSONObject jo = new JSONObject(res);
                    // A missing or false "success" ends quietly with no dialog.
                    if (!jo.optBoolean("success", false)) {
                        return;
                    }
                    JSONObject data = jo.getJSONObject("data");
                    // versionCode and downloadUrl are required: getInt and getString throw when
                    // they are absent, which lands in the catch below with no dialog; a missing
                    // versionName shows as empty.
                    int versionCode = data.getInt("versionCode");
                    String versionName = data.optString("versionName");
                    final String downloadUrl = data.getString("downloadUrl");
                    int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // Only a strictly higher code prompts: server 12 over installed 11 shows the
                    // dialog, 11 over 11 does not; a finishing activity gets no dialog, since its
                    // window may already be going away.
                    if (versionCode <= current || activity.isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle("版本更新")
                            .setMessage("发现新版本 " + versionName)
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_VIEW on the link lets the system choose a browser or
                                    // another handler for the download.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so an unreachable server shows nothing.
            @Override
            public void error(String error) {
            }
        });
    }
}
