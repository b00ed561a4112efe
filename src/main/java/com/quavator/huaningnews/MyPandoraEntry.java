/*
 * Entry Activity that forwards its own launch Intent, extras included, to either the stream-app
 * screen or MyPandoraEntryActivity, then finishes itself 20 ms later. Before forwarding, it passes
 * any push payload to an already running MyPandoraEntryActivity as a message with what 2 and arg1
 * 1. The startActivity override redirects any launch through this Activity that targets the
 * library's default entry class to the custom one instead.
 */
package com.quavator.huaningnews;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavator.huaningnews.activity.MyPandoraEntryActivity;

import io.dcloud.PandoraEntry;
import io.dcloud.WebAppActivity;

public class MyPandoraEntry extends PandoraEntry {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String pushData = intent.getStringExtra("pushData");
        // 输出个推透传的参数
        if (pushData != null) {
            Log.e(MyPandoraEntry.class.getSimpleName(), "离线参数:" + pushData);
        }
        //通知MyPandoraEntryActivity
        if (MyPandoraEntryActivity.context != null) {
            if (MyPandoraEntryActivity.context.handler != null) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = pushData;
                message.arg1 = 1;
                MyPandoraEntryActivity.context.handler.sendMessage(message);
            }
        }
        boolean isStreamApp = false;
        // Reading an extra can throw if the Intent's bundle cannot be unpacked; this screen then
        // closes without launching anything.
        try {
            isStreamApp = intent.getBooleanExtra("is_stream_app", false);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        if (isStreamApp) {
            // 流应用模式
            intent.setClass(this, WebAppActivity.class);
            intent.putExtra("is_stream_app", true);
        } else {
            intent.putExtra("short_cut_class_name", PandoraEntry.class.getName());
            intent.setClass(this, MyPandoraEntryActivity.class);
        }
        // Goes through the override below, so the chosen target can still be rewritten there.
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 20);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void startActivity(Intent intent) {
        // Expects an explicit Intent; the component is read without a null check.
        ComponentName comp = intent.getComponent();
        final String app = comp.getPackageName();
        String cls = comp.getClassName();
        if (cls.equals("io.dcloud.PandoraEntryActivity")) {
            // 改为启动自定义的入口Activity
            intent.setComponent(new ComponentName(app, getPackageName() + ".activity.MyPandoraEntryActivity"));
            // Clears every flag the caller set on the redirected Intent.
            intent.setFlags(0);
        }
        Log.e("mypandoraEntry", String.format("activity = %s, startActivity, activity name = %s", this, intent.getComponent().getClassName()));
        super.startActivity(intent);
    }
}
