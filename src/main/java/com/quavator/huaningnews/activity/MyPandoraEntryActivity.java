/*
 * Startup activity of a hybrid app built on the embedded web runtime's entry activity, also
 * listening for location fixes. On create it reads any stored splash-ad record, collects device
 * details into the static mobileData map, starts location updates if already allowed, and asks the
 * server for the current ad list. When the runtime's first page starts it takes that page's
 * WebView, removes some script bridges, downloads logo images and forwards push text; every call
 * into the page goes through the Handler and its message codes. The static methods time how long a
 * news item stays open, minus paused spans, then DES-encrypt the record, add an MD5 token and POST
 * it with Volley.
 */
package com.quavator.huaningnews.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quavator.huaningnews.R;
import com.quavator.huaningnews.util.DesUtil;
import com.quavator.huaningnews.util.DownloadAdvert;
import com.quavator.huaningnews.util.MD5Util;
import com.quavator.huaningnews.util.NetworkUtil;
import com.quavator.huaningnews.util.NotchScreenUtil;
import com.quavator.huaningnews.util.ThreadManager;
import com.quavator.huaningnews.util.UploadApk;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyPandoraEntryActivity extends PandoraEntryActivity implements AMapLocationListener {

    private String deviceModel = "";//设备机型
    private String platform = "android";//运行环境
    private String brand = "";//品牌
    private String osVersion = "";//系统版本号
    private String lang = "";//本地语言
    private int screenHeight = 0;//当前设备屏幕高度
    private int screenWidth = 0;//当前设备屏幕宽度
    /**
     * Filled from a string resource in initOther and copied into mobileData under "key", where the
     * static methods read it for encryption and the token.
     */
    private String key = "";//生成token的密钥
    private String android_id = "";//设备ID
    private String vrNewsId = null;//VR视频的新闻id

    /**
     * Reading record being built between startParam and endParam; static so the static hooks can
     * reach it without an instance.
     */
    private static JSONObject data;
    /**
     * Form fields for the reading post; endParam refills this one map each time and postData hands
     * it straight to Volley's getParams.
     */
    private static Map<String, String> param = new HashMap<>();
    /**
     * Non-null while a news item is being read: onResume and onPause log timestamps only then, and
     * endParam posts only when its argument equals this id.
     */
    private static String newsId = null;
    /**
     * Milliseconds since the epoch, taken when startParam runs.
     */
    private static Long startTime = 0L;
    private static Long endTime = 0L;
    /**
     * The submit_url from the start payload; endParam skips the post when it is null or empty.
     */
    private static String url = "";
    /**
     * Pause timestamps, paired by index with onResumeList so each pair's gap can be taken out of
     * the reading time; both lists are created in initOther.
     */
    private static List<Long> onPauseList = null;
    private static List<Long> onResumeList = null;
    /**
     * Device and location values by name, filled by initOther and onLocationChanged and read by
     * endParam and onActivityResult.
     */
    public static Map<String, String> mobileData = new HashMap<>();
    /**
     * The instance that last ran onCreate, used by the static methods for string resources.
     */
    public static MyPandoraEntryActivity context = null;
    public static boolean isPlay = false;
    public static boolean isShowTips = false;

    /**
     * One Volley queue for the whole process; initOther creates it only when it is still null.
     */
    private static RequestQueue queue;

    /**
     * The first page's WebView, set in onAppStart; Handler cases 1000 and 2 run script on it.
     */
    public WebView web;
    /**
     * Created in initOther on the thread that runs onCreate; pool threads send results here so
     * preference writes and WebView calls happen on that thread.
     */
    public Handler handler = null;
    private Intent intent = null;
    private String pushData = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    public Boolean isWeb = false;
    private Gson gson = null;
    /**
     * Created by showFull and started by Handler case 2000 just after showFull returns; cancelled
     * by the skip button, by an ad click, or in onDestroy.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * JSON text stored under "advertInfo" by Handler case 100; read once in onCreate to decide
     * whether to show the splash ad.
     */
    private String advertInfo = null;
    private String advertPath = null, advertAction = null;
    /**
     * Seconds the splash ad stays up; 4 unless the stored record's residenceTime replaces it.
     */
    private int advertTime = 4;


    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set before initOther and the ad request, which reach the activity through this static
        // field.
        context = this;
        sharedPreferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Read before initOther, because initOther uses this stored record to schedule the splash
        // ad.
        advertInfo = sharedPreferences.getString("advertInfo", null);
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Builds the Handler, fills device data and starts the ad request; later callbacks post to
        // the Handler made here.
        initOther();

        UploadApk.getIns().uploadVersion(this);
    }

    /**
     * Shows the cached ad image from advertPath in a full-screen dialog whose text view counts
     * down and skips; it builds countDownTimer but leaves starting it to the caller.
     */
    public void showFull() {
        int inScreenHeight = 0;
        try {
            // Height from NotchScreenUtil becomes the dialog's top padding; if that call throws,
            // the padding stays 0.
            inScreenHeight = NotchScreenUtil.inScreenHeight(MyPandoraEntryActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Dialog advertDialog = new Dialog(context, R.style.Dialog_Fullscreen);
        Window window = advertDialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, inScreenHeight, 0, 0);
            window.getDecorView().setBackgroundColor(Color.BLACK);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // From Android P on, the dialog may draw into the short-edge cutout and lay out behind
            // the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.setAttributes(lp);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.img_dialog, null);
        advertDialog.setContentView(view);
        advertDialog.setCancelable(true);
        advertDialog.setCanceledOnTouchOutside(true);
        advertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This is the activity's own window, not the dialog's: its alpha goes back to
                // fully opaque when the ad closes.
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });
        advertDialog.show();

        ImageView advertIv = view.findViewById(R.id.advert_iv);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels; a
        // 1080x1920 image loads as 540x960.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(advertPath, options);
        Glide.with(this).asBitmap().load(bitmap).into(advertIv).clearOnDetach();


        advertIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the ad's action URL in WebviewActivity only when the action is
                // non-empty; without one the tap does nothing.
                if (advertAction != null && !advertAction.isEmpty()) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("url", advertAction);
                    intent.putExtra("color", "");
                    intent.putExtra("title", "");
                    startActivity(intent);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        advertDialog.dismiss();
                    }
                }
            }
        });
        // This text view is both the countdown label and the skip button; a tap cancels the timer
        // and closes the dialog.
        final TextView advertClickTv = view.findViewById(R.id.click_tv);
        advertClickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                advertDialog.dismiss();
            }
        });
        // Runs advertTime seconds with a tick each second; with the default 4 that is 4000 ms in
        // total.
        countDownTimer = new CountDownTimer(advertTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("", "" + millisUntilFinished);
                // Integer division truncates, so 3999 ms shows 3; the guard keeps a final 0 from
                // being shown.
                int m = (int) (millisUntilFinished / 1000);
                if (m > 0) {
                    advertClickTv.setText(m + "");
                }
            }

            @Override
            public void onFinish() {
                // When the time runs out the dialog closes by itself, which also runs the alpha
                // reset above.
                advertDialog.dismiss();
            }
        };
    }

    /**
     * Asks the server for this app's cloud groups, downloads each group item's logo to the app's
     * external files folder on a pool thread, swaps logoUrl for the local path, and hands the
     * result to the page via Handler message 1000 after five seconds.
     */
    private void initImgCache() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appInfoId", getString(R.string.app_info_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkUtil.getInstance().postJson("http://news-api.example:9001/appCloud/getAppCloudBySort", null, jsonObject, new NetworkUtil.RequestResponse() {
            @Override
            public void success(final String res) {
                // Null or empty responses are dropped, and so are request errors.
                if (res != null && !res.isEmpty()) {
                    /**
                     * 下载图片到本地
                     */
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // App-specific external storage, so writing here needs no storage
                                // permission.
                                String path = getExternalFilesDir(null).getPath();
                                File file = new File(path);
                                // When the folder has to be created, the raw response is also
                                // queued for the page before any download.
                                if (!file.exists()) {
                                    file.mkdir();
                                    if (web != null) {
                                        Message message = Message.obtain();
                                        message.what = 1000;
                                        message.obj = res;
                                        handler.sendMessageDelayed(message, 5000);
                                    }
                                }
                                JSONObject jo = new JSONObject(res);
                                // Only a response with success true is walked; otherwise jo goes
                                // to the page unchanged below.
                                if (jo.getBoolean("success")) {
                                    JSONArray jsonArray = jo.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        JSONArray cloudList = jsonObject.getJSONArray("cloudList");
                                        for (int c = 0; c < cloudList.length(); c++) {
                                            JSONObject object = cloudList.getJSONObject(c);
                                            String logoUrl = object.getString("logoUrl");
                                            if (logoUrl != null && !logoUrl.isEmpty()) {
                                                try {
                                                    // The file name is the text after the last slash, so
                                                    // ".../img/a.png" becomes "a.png"; two logos with
                                                    // the same name share one file.
                                                    String fileName = logoUrl.substring(logoUrl.lastIndexOf("/") + 1);
                                                    URL url = new URL(logoUrl);
                                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                    conn.setConnectTimeout(5000);
                                                    conn.connect();
                                                    InputStream inputStream = conn.getInputStream();
                                                    FileOutputStream fileOutputStream = new FileOutputStream(path + "/" + fileName);
                                                    byte[] buffer = new byte[1024];
                                                    int len = 0;
                                                    while ((len = inputStream.read(buffer)) > 0) {
                                                        fileOutputStream.write(buffer, 0, len);
                                                    }
                                                    fileOutputStream.close();
                                                    inputStream.close();
                                                    // The local path replaces logoUrl only after the
                                                    // copy finishes; if the download throws, the entry
                                                    // keeps its remote URL.
                                                    object.put("logoUrl", path + "/" + fileName);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    }
                                }
                                // Sent only once web is set; Handler case 1000 passes this JSON to
                                // the page function AndroidCitizencloud.
                                if (web != null) {
                                    Message message = Message.obtain();
                                    message.what = 1000;
                                    message.obj = jo.toString();
                                    handler.sendMessageDelayed(message, 5000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Network and file work run on the shared pool, away from the thread the
                    // Handler runs on.
                    ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
                }
            }

            @Override
            public void error(String error) {

            }
        });
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onAppStart(IApp app) {
        // The runtime calls this when its app starts; only after super returns is the first page's
        // WebView fetched.
        super.onAppStart(app);

        web = SDK.obatinFirstPage(app).obtainWebview();

        // Removes the script bridges with these three names from the page's WebView.
        web.removeJavascriptInterface("searchBoxJavaBridge_");
        web.removeJavascriptInterface("accessibility");
        web.removeJavascriptInterface("accessibilityTraversal");

        WebSettings setting = web.getSettings();
        // Stops the WebView from offering to save form passwords.
        setting.setSavePassword(false);
        initImgCache();
        // Push text that came with the launching intent goes to the page as message 2 with arg1 1,
        // five seconds later so the page can load first.
        if (pushData != null && !pushData.isEmpty()) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = pushData;
            message.arg1 = 1;
            handler.sendMessageDelayed(message, 5000);
        }

        try {
            // Builds an uppercase hex SHA1 of the first signing certificate; each byte gives two
            // digits, so 0x0A becomes "0A" through the zero padding below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signature = packageInfo.signatures;
            byte[] cert = signature[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result or a storage result needs no follow-up; a camera result then asks for
        // audio recording if that is not yet granted.
        if (permissions.length == 0 || permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        } else if (permissions[0].equals(Manifest.permission.CAMERA)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        }
    }

    /**
     * 初始化
     */
    @SuppressLint("MissingPermission")
    public void initOther() {
        gson = new Gson();
        intent = getIntent();
        pushData = intent.getStringExtra("pushData");
        // Message codes: 1000 sends cloud data to the page, 2 sends push text, 500 starts
        // location, 2000 shows the splash ad, 100 saves the ad record and 101 deletes it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000: {
                        // msg.obj goes into the script call as is, so senders must pass JSON text.
                        web.evaluateJavascript("AndroidCitizencloud(" + msg.obj + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                        break;
                    }
                    case 2: {
                        if (web != null && msg != null && msg.obj != null) {
                            String pushData = null;
                            // the push text goes to the page as a JSON value, never as script
                            Object push;
                            try {
                                // nextValue reads one JSON value, which may be an object, array,
                                // string, number, boolean or null; text that cannot be read drops
                                // the message.
                                push = new JSONTokener(msg.obj.toString()).nextValue();
                            } catch (JSONException e) {
                                break;
                            }
                            // Strings are quoted and escaped again with JSONObject.quote, so text
                            // holding quotes or line breaks stays one string literal; other values
                            // print as JSON.
                            String value = push instanceof String ? JSONObject.quote((String) push) : String.valueOf(push);
                            // onAppStart sends arg1 1 for push text from the launching intent; any
                            // other arg1 passes 2 as the second argument.
                            if (msg.arg1 == 1) {
                                pushData = "appPush(" + value + ",1)";
                            } else {
                                pushData = "appPush(" + value + ",2)";
                            }
                            web.evaluateJavascript(pushData, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        }
                        break;
                    }

                    case 500: {
                        initLocation();
                        break;
                    }
                    case 2000: {
                        showFull();
                        // showFull has to run first, since it is what creates countDownTimer.
                        countDownTimer.start();
                        break;
                    }
                    case 100: {
                        // commit writes the preference at once, so the next onCreate sees the new
                        // ad record.
                        editor.putString("advertInfo", msg.obj.toString());
                        editor.commit();
                        break;
                    }
                    case 101: {
                        editor.remove("advertInfo");
                        editor.commit();
                        break;
                    }
                }
            }
        };
        // Only the first stored ad is used, and it is shown one second later only if its image
        // file still exists.
        if (advertInfo != null && !advertInfo.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(advertInfo);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject object = jsonArray.getJSONObject(0);
                    advertPath = object.getString("image");
                    advertAction = object.getString("action");
                    File file = new File(advertPath);
                    if (file.exists()) {
                        handler.sendEmptyMessageDelayed(2000, 1000);
                    }
                    // Read after the show is scheduled but before it runs on this thread, so the
                    // timer still gets this value; a missing residenceTime leaves 4.
                    advertTime = object.getInt("residenceTime");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The static queue survives a new instance; only the first onCreate builds it.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        key = getString(R.string.des_key);

        // New lists each time, so pause and resume times from an earlier instance are dropped.
        onPauseList = new ArrayList<>();
        onResumeList = new ArrayList<>();
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        brand = Build.BRAND;
        // Language and country joined with a hyphen, for example "zh-CN".
        lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Location starts here only if fine location is already granted; nothing in this method
        // asks for the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initLocation();
        }

        mobileData.put("", deviceModel);
        mobileData.put("", osVersion);
        mobileData.put("", brand);
        mobileData.put("lang", lang);
        mobileData.put("", String.valueOf(screenWidth));
        mobileData.put("", String.valueOf(screenHeight));
        mobileData.put("", platform);
        // The Android ID goes in under u_cookie, which startParam copies into every reading
        // record.
        mobileData.put("u_cookie", android_id);
        mobileData.put("key", key);

        // Runs last, since it needs the queue and the Handler set up above.
        requestAdvert();
    }

    /**
     * 高德地图
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationClientOption;

    /**
     * Starts continuous high-accuracy fixes every 10 seconds; each result arrives in
     * onLocationChanged, which stops the client once city data is known.
     */
    public void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());

        // 设置参数
        locationClientOption = new AMapLocationClientOption();

        locationClientOption.setInterval(10000);
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果
        locationClientOption.setOnceLocation(false);//是否只定位一次
        locationClient.setLocationOption(locationClientOption);
        // 为客户端设置定位监听
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    /**
     * Volley调用广告接口
     */
    public void requestAdvert() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appInfoId", context.getString(R.string.app_info_id));
            jsonObject.put("adsenseId", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest advertRequest = new JsonObjectRequest(Request.Method.POST, "http://news-api.example:9001/advert/selectAdvert",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any errorCode other than "0" changes nothing, so the stored ad
                            // record stays as it was.
                            if (response != null && response.getString("errorCode").equals("0")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONArray array = new JSONArray();
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                try {
                                                    JSONObject object = jsonArray.getJSONObject(i);
                                                    JSONObject obj = new JSONObject();
                                                    obj.put("action", object.getString("advertUrl"));
                                                    obj.put("residenceTime", object.getInt("residenceTime"));
                                                    obj.put("advertName", object.getString("advertName"));
                                                    String path = object.getString("imgPath");
                                                    // The image is cached under the last path segment of
                                                    // imgPath in the app's external files folder.
                                                    String rootPath = MyPandoraEntryActivity.context.getExternalFilesDir(null).getPath() + "/";
                                                    String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                                                    // An image already on disk is reused as is;
                                                    // otherwise DownloadAdvert.downloadAdvert is asked
                                                    // for the entry, and a null result leaves it out.
                                                    boolean isExist = fileIsExists(rootPath + fileName);
                                                    if (isExist) {
                                                        obj.put("image", rootPath + fileName);
                                                    }
                                                    JSONObject image = isExist ? obj : DownloadAdvert.downloadAdvert(MyPandoraEntryActivity.context, obj, path);
                                                    if (image != null) {
                                                        array.put(image);
                                                    }
                                                    // Sent after every item, each time with the list so
                                                    // far; the last message written holds the whole
                                                    // list.
                                                    Message message = Message.obtain();
                                                    message.what = 100;
                                                    JSONObject data = new JSONObject();
                                                    data.put("data", array);
                                                    message.obj = data.toString();
                                                    handler.sendMessage(message);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        } else {
                                            // An empty ad list sends 101, which deletes the stored
                                            // record so no splash shows next time.
                                            handler.sendEmptyMessage(101);
                                        }
                                    }
                                };
                                ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The body is JSON, so both the accept and content-type headers say so.
                HashMap<String, String> map = new HashMap<>();
                map.put("Accept", "application/json");
                map.put("Content-Type", "application/json; charset=UTF-8");
                return map;
            }
        };
        queue.add(advertRequest);
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile 文件路径
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 接收新闻阅读数据统计的位置
     */

    public static void startParam(String datas) {
        try {
            // Start time is taken before parsing; if news_id or submit_url is missing, getString
            // throws, the error is printed and the later fields are not added.
            startTime = new Date().getTime();
            data = new JSONObject(datas);
            newsId = data.getString("news_id");
            url = data.getString("submit_url");
            data.put("", mobileData.get(""));
            data.put("", mobileData.get(""));
            data.put("lang", mobileData.get("lang"));
            data.put("", mobileData.get(""));
            data.put("", mobileData.get(""));
            data.put("", mobileData.get(""));
            data.put("", mobileData.get(""));
            // The device id joins each record so reads from one device can be grouped.
            data.put("u_cookie", mobileData.get("u_cookie"));
            data.put("", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a news item closes, with its news id; a null or different id throws away the
     * record and the pause data without posting.
     */
    public static void endParam(String datas) {
        endTime = new Date().getTime();
        if (newsId == null || datas == null || !newsId.equals(datas)) {
            data = null;
            newsId = null;
            onResumeList.clear();
            onPauseList.clear();
            return;
        }
        if (data != null) {
            try {
                long time = 0L;
                // Time away is the sum of resume minus pause for each index; opened at 0, paused
                // at 10000, resumed at 25000 and closed at 40000 gives 15000 away and a duration
                // of 25000 ms.
                if (onPauseList != null && onPauseList.size() > 0) {
                    for (int i = 0; i < onPauseList.size(); i++) {
                        time += onResumeList.get(i) - onPauseList.get(i);
                    }
                }

                data.put("duration", endTime - startTime - time);
                data.put("", endTime);
                try {
                    // Location fields join the record only when onLocationChanged has stored a
                    // non-empty value.
                    if (mobileData.get("lat") != null && !mobileData.get("lat").equals("")) {
                        data.put("lat", mobileData.get("lat"));
                    }
                    if (mobileData.get("") != null && !mobileData.get("").equals("")) {
                        data.put("", mobileData.get(""));
                    }
                    if (mobileData.get("country") != null && !mobileData.get("country").equals("")) {
                        data.put("country", mobileData.get("country"));
                    }
                    if (mobileData.get("province") != null && !mobileData.get("province").equals("")) {
                        data.put("province", mobileData.get("province"));
                    }
                    if (mobileData.get("city") != null && !mobileData.get("city").equals("")) {
                        data.put("city", mobileData.get("city"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                param.put("time", String.valueOf(endTime));
                // json_data is the record encrypted with DesUtil using the key from mobileData.
                param.put("json_data", DesUtil.encrypt(data.toString(), mobileData.get("key")));

                // The token is the MD5 of the encrypted text, then the end time, then the key, all
                // joined as one string.
                String token = MD5Util.string2MD5(DesUtil.encrypt(data.toString(), mobileData.get("key")) + endTime + mobileData.get("key"));
                param.put("token", token);
                // With no submit URL it returns here, skipping both the post and the reset below.
                if (url == null || url.equals("")) {
                    return;
                }
                postData(url, param);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears state so the next startParam begins a fresh record and empty pause lists.
        data = null;
        newsId = null;
        onResumeList.clear();
        onPauseList.clear();
    }

    /**
     * Sends params as a form POST with the app id in an app_info_id header; replies and errors are
     * ignored.
     */
    public static void postData(final String url, final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app_info_id", context.getString(R.string.app_info_id));
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Uses the static queue, so initOther must have run before any post.
        queue.add(stringRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records resume times only while a news item is open, matching onPause below.
        if (newsId != null) onResumeList.add(new Date().getTime());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (newsId != null) onPauseList.add(new Date().getTime());
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running ad countdown and the location client so neither calls back after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepted when resultCode is 150 or any data came back; without a "data" extra nothing is
        // sent.
        if (requestCode == 200 && (resultCode == 150 || data != null)) {
            if (data != null && data.getStringExtra("data") != null) {
                try {
                    Map<String, String> paramsVr = new HashMap<>();

                    JSONObject jsonObject = new JSONObject(data.getStringExtra("data"));
                    String vrId = jsonObject.getString("news_id");

                    // The same id twice in a row posts only once: the second result clears
                    // vrNewsId and returns, so a third identical result posts again.
                    if (vrNewsId != null && vrNewsId.equals(vrId)) {
                        vrNewsId = null;
                        return;
                    }
                    vrNewsId = vrId;
                    String submit_url = jsonObject.getString("submit_url");
                    try {
                        if (mobileData.get("lat") != null && !mobileData.get("lat").equals("")) {
                            jsonObject.put("lat", mobileData.get("lat"));
                        }
                        if (mobileData.get("") != null && !mobileData.get("").equals("")) {
                            jsonObject.put("", mobileData.get(""));
                        }
                        if (mobileData.get("country") != null && !mobileData.get("country").equals("")) {
                            jsonObject.put("country", mobileData.get("country"));
                        }
                        if (mobileData.get("province") != null && !mobileData.get("province").equals("")) {
                            jsonObject.put("province", mobileData.get("province"));
                        }
                        if (mobileData.get("city") != null && !mobileData.get("city").equals("")) {
                            jsonObject.put("city", mobileData.get("city"));
                        }

                    } catch (Exception e) {

                    }

                    // One timestamp string is used for both the time field and the token, so the
                    // two always agree.
                    String end = String.valueOf(new Date().getTime());
                    paramsVr.put("time", end);
                    paramsVr.put("json_data", DesUtil.encrypt(jsonObject.toString(), mobileData.get("key")));

                    String tokenVr = MD5Util.string2MD5(DesUtil.encrypt(jsonObject.toString(), mobileData.get("key")) + end + mobileData.get("key"));
                    paramsVr.put("token", tokenVr);

                    postData(submit_url, paramsVr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把定位结果传给webview
     *
     * @param lat  纬度
     * @param lon  经度
     * @param type 定位类型
     */

    public void upWebLocation(double lat, double lon, int type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lon);
            JSONObject params = new JSONObject();
            params.put("params", jsonObject);

            // Goes through the static context's WebView, so it needs onAppStart to have set web.
            context.web.evaluateJavascript("getPosition(" + params.toString() + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        try {
            // Only fixes with error code 0 and non-zero latitude and longitude are used; other
            // results are ignored.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0.0
                    && aMapLocation.getLongitude() != 0.0) {
                if (isWeb) {
                    upWebLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude(), 0);
                    isWeb = true;
                }

                // Latitude is stored on every good fix, even one that lacks place names.
                mobileData.put("lat", String.valueOf(aMapLocation.getLatitude()));
                mobileData.put("", String.valueOf(aMapLocation.getLongitude()));
                // Country, province and city are stored in that order, stopping at the first one
                // missing; updates go on every 10 seconds until all three are present.
                if (aMapLocation.getCountry() == null || aMapLocation.getCountry().isEmpty()) {
                    return;
                }
                mobileData.put("country", aMapLocation.getCountry());
                if (aMapLocation.getProvince() == null || aMapLocation.getProvince().isEmpty()) {
                    return;
                }
                mobileData.put("province", aMapLocation.getProvince());
                if (aMapLocation.getCity() == null || aMapLocation.getCity().isEmpty()) {
                    return;
                }
                mobileData.put("city", aMapLocation.getCity());
                // Once the city is known the client stops and is released, so location is fetched
                // once per launch.
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
