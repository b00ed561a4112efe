package com.quavator.huaningnews.robot;

import android.app.Activity;

//Robot 页面, 只显示清单中的标题
public class RobotActivity extends Activity {
}
