/*
 * Gathers small actions that each take the calling Activity. Most build an explicit Intent, attach
 * string or int extras under fixed keys and start one of the app's screens, while the rest hand
 * off to the push, share, social-login and media-picker libraries. Only the two screen-size
 * getters return a value. getLocationState alone keeps state: a flag in the "info" preferences. It
 * also reports back through the static MyPandoraEntryActivity.context, using its handler and isWeb
 * field, so that activity must already exist.
 */
package com.quavator.huaningnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.igexin.sdk.PushManager;
import com.luck.picture.lib.PictureSelector;
import com.quavator.huaningnews.activity.EditorActivity;
import com.quavator.huaningnews.activity.MyPandoraEntryActivity;
import com.quavator.huaningnews.activity.PictureSelectActivity;
import com.quavator.huaningnews.activity.RadioBroadcastActivity;
import com.quavator.huaningnews.activity.ShotActivity;
import com.quavator.huaningnews.activity.VideoPlayActivity;
import com.quavator.huaningnews.activity.WebviewActivity;
import com.quavator.huaningnews.robot.RobotActivity;
import com.quavator.huaningnews.util.ShareUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

	/**
	 * Holds the Activity last passed to VersionUpdate and starts out null.
	 */
	private Activity context;

	//关闭推送
	public void closePush(Activity activity) {
		PushManager.getInstance().turnOffPush(activity);//关闭推送
	}

	//打开推送
	public void openPush(Activity activity) {
		PushManager.getInstance().turnOnPush(activity);//打开推送
	}

	//分享
	public void shareToQQ(Activity activity, String title, String desc, String imgUrl, String url, int flag) {
		// A flag of 1 shares to QQ; any other value, 0 included, goes to Qzone.
		if (flag == 1) {
			ShareUtil.qqShare(activity, title, desc, imgUrl, url);
		} else {
			ShareUtil.qzoneShare(activity, title, desc, imgUrl, url);
		}
	}

	public void toFM(Activity activity) {
        activity.startActivity(new Intent(activity, RadioBroadcastActivity.class));
	}

	public void jump(Activity activity) {
		Intent intent = new Intent(activity, RobotActivity.class);
		activity.startActivity(intent);
	}


	//打开志愿活动
	public void openVolunteer(Activity activity, String url, String color, String title) {
		Intent intent = new Intent(activity, WebviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("color", color);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}


	//打开志愿活动
	public void openVolunteer(Activity activity, String url, String color, String title, String callBack) {
		Intent intent = new Intent(activity, WebviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("color", color);
		intent.putExtra("title", title);
		intent.putExtra("callBack", callBack);
		activity.startActivity(intent);
	}

	//打开志愿活动
	public void openVolunteer(Activity activity, String extra) {
		Intent intent = new Intent(activity, WebviewActivity.class);
		// A null extra opens nothing. All four keys must be present, because getString throws
		// JSONException for a missing one. So {"url":"u","color":"c","title":"t"} without userId
		// only prints a stack trace, and no screen opens.
		if (extra != null) {
			try {
				JSONObject object = new JSONObject(extra);
				String url = object.getString("url");
				String color = object.getString("color");
				String title = object.getString("title");
				String userId = object.getString("userId");
				intent.putExtra("url", url);
				intent.putExtra("color", color);
				intent.putExtra("title", title);
				intent.putExtra("userId", userId);
				activity.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}


	//推特三方登录
	public void twitterLogin(Activity activity) {
		Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		// removeAccount(true) clears any stored authorization, so each call starts a fresh login
		// instead of reusing the last one.
		twitter.removeAccount(true);
		twitter.SSOSetting(false);
		// The listener only logs the outcome; no user data or error reaches the caller.
		PlatformActionListener listener = new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				Log.e("hyy", "onComplete");
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.e("hyy", "onError");
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.e("hyy", "onCancel");
			}
		};

		twitter.setPlatformActionListener(listener);
		ShareSDK.setActivity(activity);
		// showUser(null) starts the flow only after the listener and host Activity are set.
		twitter.showUser(null);
	}

	//脸谱三方登录
	public void faceBookLogin(Activity activity) {
		// Same sequence as twitterLogin against the Facebook platform: stored authorization is
		// cleared first, and results are only logged.
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		facebook.removeAccount(true);
		facebook.SSOSetting(false);
		PlatformActionListener listener = new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				Log.e("hyy", "onComplete");
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.e("hyy", "onError");
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.e("hyy", "onCancel");
			}
		};

		facebook.setPlatformActionListener(listener);
		ShareSDK.setActivity(activity);
		facebook.showUser(null);
	}

	/**
	 * If the permission is granted, message 500 goes to MyPandoraEntryActivity's handler. If it is
	 * not, the first call records locationAsked and shows the system prompt with request code 1.
	 * Later calls prompt again while the system still offers a rationale, and otherwise show the
	 * settings dialog. Example: the first call asks and the user picks "don't ask again"; the
	 * second call finds locationAsked true and rationale false, so the dialog appears.
	 */
	public void getLocationState(final Activity activity) {
		Log.e(MyPandoraEntryActivity.class.getSimpleName(), "getLocationState");
		if (ContextCompat.checkSelfPermission(activity,
				"android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			// Once asked, a false here is treated as denied with "don't ask again". The dialog then
			// sends the user to this app's system settings page, since a request would not show.
			SharedPreferences info = activity.getSharedPreferences("info", Context.MODE_PRIVATE);
			if (info.getBoolean("locationAsked", false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
				//用户已拒绝且不再询问，引导到设置页手动授权
				Log.e(MyPandoraEntryActivity.class.getSimpleName(), "已禁止不再弹窗");
				new AlertDialog.Builder(activity).setTitle("权限提醒：")
						.setMessage("请到设置里边手动授权位置信息权限")
						.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens this app's details page in system settings, addressed by a
								// package URI built from the running package name.
								Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
								intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
								activity.startActivity(intent);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						}).show();
			} else {
				// The flag is saved before requesting. This lets the next call tell the
				// never-asked state, where rationale is also false, apart from a permanent denial.
				info.edit().putBoolean("locationAsked", true).apply();
				ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
			}
		} else {
			//权限已申请 执行相关操作
			MyPandoraEntryActivity.context.handler.sendEmptyMessage(500);
		}
		// Set on every path, including when only a prompt or the dialog was shown.
		MyPandoraEntryActivity.context.isWeb = true;
	}

	//打开文章编辑页面
	public void startEditor(Activity activity, String data) {
		Intent intent = new Intent(activity, EditorActivity.class);
		intent.putExtra("data", data);
		activity.startActivity(intent);
	}

	//app退出到后台
	public void appBack(Activity activity) {
		// With false, the task moves back only if this Activity is the root of its task; otherwise
		// nothing happens.
		activity.moveTaskToBack(false);
	}


	//版本更新
	public void	 VersionUpdate(Activity context) {
		// Only stores the Activity in the field; no update check runs here.
		this.context = context;
	}

	/**
	 * Logs the value, then forwards it to MyPandoraEntryActivity's static startParam; endParam
	 * below does the same for its counterpart.
	 */
	public void startParam(String param) {
		Log.e("startParam",param);
		MyPandoraEntryActivity.startParam(param);
	}

	public void endParam(String param) {
		Log.e("endParam",param);
		MyPandoraEntryActivity.endParam(param);
	}

	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics reports the app's usable area on the default display, which can leave out
		// system bars, so the result may be below the physical panel size.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getScreenHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	//选择照片
	public void jump2(Activity activity, int number, int type, int selectType, int recordVideoTime, int showTime) {
		// selectType 0 means capture with the camera. Permissions are requested one per call,
		// camera before audio, and the capture screen opens only once both are granted. So a first
		// call on a fresh install just asks for the camera, and the caller must call again.
		// ShotActivity returns its result under request code 102.
		if (selectType == 0) {
			if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1);

			}else if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 1);
			}else {
				Intent intent = new Intent(activity, ShotActivity.class);
				intent.putExtra("recordVideoTime", recordVideoTime);
				intent.putExtra("type", type);
				intent.putExtra("number", number);
				activity.startActivityForResult(intent, 102);
			}
		} else {
			Intent intent = new Intent(activity, PictureSelectActivity.class);
			// Type 2 caps the selection at one item whatever number was passed; other types keep
			// the caller's count. This screen is started without a result request.
			if (selectType == 2) {
				intent.putExtra("number", 1);
			} else {
				intent.putExtra("number", number);
			}
			intent.putExtra("type", type);
			intent.putExtra("selectType", selectType);
			activity.startActivity(intent);
		}
	}

	//选择文件
	public void jump2(Activity activity, int number, int type) {
		// Like the picker branch above, but it sends no selectType extra and never caps the count.
		Intent intent = new Intent(activity, PictureSelectActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	//播放视频
	public void playVideo1(Activity activity, String videoUrl, String coverImgPath) {
		// Same screen as playVideo, plus a coverImgPath extra.
		Intent intent = new Intent(activity, VideoPlayActivity.class);
		intent.putExtra("videoUrl", videoUrl);
		intent.putExtra("coverImgPath", coverImgPath);
		activity.startActivity(intent);
	}

	//播放语音
	public void playAudio(Activity activity, String media) {
		// Playback is handed to the picture-selector library's external audio player for the given
		// media string.
		PictureSelector.create(activity).externalPictureAudio(media);
	}

	//播放视频
	public void playVideo(Activity activity, String videoUrl) {
		Intent intent = new Intent(activity, VideoPlayActivity.class);
		intent.putExtra("videoUrl", videoUrl);
		activity.startActivity(intent);
	}

	//关闭应用并启动
	public void reStart(Activity activity) {
		Log.e("hyy","重启应用-----------------------");
		// The relaunch is requested before System.exit(0) ends the process, because nothing after
		// the exit runs.
		Intent intent = new Intent(activity, MyPandoraEntry.class);
		activity.startActivity(intent);
		System.exit(0);
	}

}
