package com.quavator.huaningnews.activity;

import android.app.Activity;

//FM 页面, 只显示清单中的标题
public class RadioBroadcastActivity extends Activity {
}
