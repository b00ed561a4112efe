/*
 * Lets the user pick images, a video or an audio clip, uploads the picks to a remote server and
 * hands the returned URLs back to the caller. onCreate reads the intent extras, builds the dialogs
 * and the message handler, and then opens the picker; onActivityResult receives the picks and
 * starts the upload. Uploads run on ThreadManager's pool. They report back only by posting
 * numbered messages to the handler, and the handler alone drives the dialogs, the final result and
 * finish(). Videos are re-encoded with RxFFmpeg into one fixed output file before their upload,
 * and that file is deleted afterwards.
 */
package com.quavator.huaningnews.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.ValueCallback;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.quavator.huaningnews.R;
import com.quavator.huaningnews.util.GlideEngine;
import com.quavator.huaningnews.util.StatusBarFontUtil;
import com.quavator.huaningnews.util.ThreadManager;
import com.quavator.huaningnews.util.UploadUtils;
import com.quavator.huaningnews.util.VideoUtils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance serves one selection round. Its fields are read from the intent in init()
 * and then shared between the UI thread and the upload workers.
 */
@SuppressLint("HandlerLeak")
public class PictureSelectActivity extends FragmentActivity{
    /**
     * The three request codes passed to forResult; onActivityResult switches on them to choose the
     * image, video or audio upload path.
     */
    public static final int picRequestCode = 1000;
    public static final int videoRequestCode = 2000;
    public static final int audioRequestCode = 3000;

    /**
     * Created in init(). Worker threads and FFmpeg callbacks post status codes here so that all
     * dialog changes and the finish happen on the main thread.
     */
    private Handler handler = null;
    /**
     * Non-cancelable "uploading" dialog, shown on code 202, updated on 400 and dismissed on 200 or
     * 201.
     */
    private AlertDialog dialog = null;
    /**
     * Failure dialog. Its button reopens the picker, so the user can retry without leaving the
     * activity.
     */
    private AlertDialog failDialog = null;

    //视频压缩弹出框
    private ProgressDialog mProgressDialog;

    //参数
    private int number = 9;
    /**
     * Chooses the picker mode and the result delivery: 0 and 1 use selectType and push JSON to a
     * web view, while 2 and 3 pick a single image and return it through setResult.
     */
    private int type = 0;

    //生成data 为多图时,多种选择,生成类型
    private int selectType = 1;//1, img 2， video  3,audio

    /**
     * Written by the image upload worker and read once at the end of its loop; a single failed
     * file sets it false and suppresses the success message.
     */
    private Boolean uploaded = true;

    /**
     * Kept so that setData can put the "imgPath" extra on the same intent that started this
     * activity and return it with setResult.
     */
    private Intent intent = null;

    /**
     * Passed to the picker as isEnablePreviewAudio; init() sets it true on every release except
     * one whose version string is exactly "10".
     */
    private boolean isEnablePreviewAudio = false;

    /**
     * The order matters. init() must fill number, type, selectType and isEnablePreviewAudio before
     * initSelect() reads them to configure the picker.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        StatusBarFontUtil.setStatusBarMode(this, true,R.color.background);
        init();
        getWhiteStyle();
        initSelect();
    }

    @Override
    protected void onDestroy() {
        // Dismissing both dialogs here keeps a dialog that is still showing from outliving the
        // activity's window.
        super.onDestroy();
        if(dialog!=null){
            dialog.dismiss();
        }
        if(failDialog!=null){
            failDialog.dismiss();
        }

    }

    /**
     * Maps type and selectType to a picker launch. For example, type 0 with selectType 3 opens an
     * audio picker capped at 400 seconds under audioRequestCode. If neither the type nor the
     * selectType matches, nothing is opened.
     */
    private void initSelect() {
        // Types 0 and 1 allow 180-second videos or 400-second audio. Types 2 and 3 only pick
        // images, with a 60 passed as duration, and differ only in whether the bottom controls are
        // hidden.
        if(type==0||type==1){
            if(selectType==1){
                initPictureSelector(PictureMimeType.ofImage(), false, picRequestCode, 180);
            }else if(selectType==2){
                initPictureSelector(PictureMimeType.ofVideo(), false, videoRequestCode, 180);
            }else if(selectType == 3) {
                initPictureSelector(PictureMimeType.ofAudio(), false, audioRequestCode, 400);
            }
        }
        if(type==2){
            initPictureSelector(PictureMimeType.ofImage(), false, picRequestCode,60);
        }else if(type==3){
            initPictureSelector(PictureMimeType.ofImage(), true, picRequestCode, 60);
        }
    }

    /**
     * Reads the caller's extras, with defaults of 9 items, type 0 and images. It then builds both
     * dialogs and the handler that turns worker status codes into UI actions.
     */
    private void init(){
        if (!Build.VERSION.RELEASE.equals("10")) {
            isEnablePreviewAudio = true;
        }
        intent = getIntent();
        number = intent.getIntExtra("number", 9);
        type = intent.getIntExtra("type", 0);
        selectType = intent.getIntExtra("selectType",1);

        dialog   = new AlertDialog.Builder(this).setCancelable(false).setTitle("提示:").setMessage("上传中...").create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        failDialog = new AlertDialog.Builder(this).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                failDialog.dismiss();
                // After a failed upload the picker is opened again with the same settings, so the
                // user starts the selection over.
                initSelect();
            }
        }).setTitle("提示:").setMessage("上传失败,请重试").create();
        failDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Each message code stands for one step of the upload flow; the workers and the FFmpeg
        // callbacks are the only senders.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The final success message. Its obj carries the JSON string, which setData
                    // delivers before the activity finishes.
                    case 200:// 上传成功
                        String json = msg.obj.toString();
                        Log.e("sss", json);
                        setData(json);
                        dialog.dismiss();
                        finish();
                        break;
                    // Sent before every single file upload; the isShowing check keeps repeated
                    // 202s during a multi-image loop from re-showing the dialog.
                    case 202:// 上传中
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        break;
                    // Hides the uploading dialog on the image failure paths, just before the 300
                    // that shows the failure dialog.
                    case 201:// 上传完成
                        dialog.dismiss();
                        break;
                    // obj is a counter such as "2/5", built by the image loop after each file that
                    // succeeded.
                    case 400:// 上传中
                        dialog.setMessage("上传中..." + msg.obj.toString());
                        break;
                    case 300://上传失败
                        failDialog.setMessage("上传失败,请重试");
                        failDialog.show();
                        break;
                    // Sent by compressVideo before encoding starts. The dialog it opens is the one
                    // that onProgress updates and the FFmpeg callbacks cancel.
                    case 401:
                        mProgressDialog = VideoUtils.openProgressDialog(PictureSelectActivity.this);
                        break;
                    // Sent when the encode is canceled, so that the picker reopens.
                    case 405:
                        initSelect();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Re-encodes the chosen video and then uploads the result. The output always goes to
     * result.mp4 in one fixed folder, and "-y" lets each run overwrite the file left by an earlier
     * one. Progress, cancel and error are reported through mProgressDialog and the handler.
     */
    public void compressVideo(String path) {
        Log.e("hyy",path);

        // 指定输出路径
        handler.sendEmptyMessage(401);
        // mkdir creates only this last folder level and does nothing if it already exists.
        File file = new File("/storage/emulated/0/1/");
        if(!file.exists()){
            file.mkdir();
        }
        // The command sets a 2097k video bitrate, 30 fps and libx264 with the superfast preset, so
        // encoding speed is chosen over the best compression.
        String[] cmds = new String[]{"ffmpeg","-y","-i",path,"-b","2097k","-r","30","-vcodec","libx264","-preset","superfast","/storage/emulated/0/1/result.mp4"};
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmds)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if(mProgressDialog!=null){
                            mProgressDialog.cancel();
                        }
                        // The progress dialog is closed before code 202 shows the uploading
                        // dialog, so only one of the two is visible at a time.
                        Message uploading = Message.obtain();
                        uploading.what = 202;
                        handler.sendMessage(uploading);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                String url_path = "http://media-host.example:9001/activities/videoUpload";
                                // The handler is passed in here, unlike in the image loop, so
                                // UploadUtils can post its own messages during the transfer.
                                String response = UploadUtils.uploadFile(url_path,"/storage/emulated/0/1/result.mp4", new File("/storage/emulated/0/1/result.mp4"),handler);
                                // The encoded file is removed whatever the upload result, so a
                                // later run starts without a stale output.
                                deleteFiles("/storage/emulated/0/1/result.mp4");
                                Message result = Message.obtain();
                                // The response counts as a success only if it parses as JSON with
                                // "success" true. Then the whole object goes to setData through
                                // code 200; an empty, unparsable or unsuccessful response becomes
                                // code 300.
                                if (response != null && !response.isEmpty()) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        if (object.getBoolean("success")) {
                                            result.what = 200;
                                            result.obj = object.toString();
                                        } else {
                                            result.what = 300;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        result.what = 300;
                                    }
                                } else {
                                    result.what = 300;
                                }

                                handler.sendMessage(result);
                            }

                        };
                        // The upload runs on the pool because onFinish must not block while the
                        // network call is made.
                        ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if(mProgressDialog!=null){
                            mProgressDialog.setProgress(progress);
                            mProgressDialog.setMessage("正在处理视频...");
                        }

                    }

                    @Override
                    public void onCancel() {
                        if(mProgressDialog!=null){
                            mProgressDialog.cancel();
                        }
                        // Canceling the encode sends the user back to the picker rather than
                        // ending the activity.
                        handler.sendEmptyMessage(405);
                    }

                    @Override
                    public void onError(String message) {
                        Log.e("hyy",message);
                        if(mProgressDialog!=null){
                            mProgressDialog.cancel();
                        }
                        failDialog.setMessage("处理失败，请重试");
                        failDialog.show();
                    }
                });

    }

    /**
     * Deletes only when the path is an existing regular file; the log line is written either way.
     */
    public void deleteFiles(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        Log.e("hyy",path+"----------------------删除");
    }

    /**
     * Builds an FFmpeg argument list that applies a boxblur of 5:1 to the whole video, so every
     * frame is blurred. It writes to the same fixed result.mp4 path that compressVideo uses.
     */
    public String[] getBoxblur(String path){
        //        boxblur：给视频加马赛克。通过指定马赛克快的大小，可以将某个区域打上马赛克。

        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(path);
        cmdlist.append("-vf");
        cmdlist.append("boxblur=5:1");
        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append("/storage/emulated/0/1/result.mp4");
        return cmdlist.build();
    }


    /**
     * Receives the picker's result and starts the upload that matches the request code. Success or
     * failure is delivered later through the handler, not from this method.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list of picks is read before resultCode is checked. An empty or null list calls
        // finish(), and a result that is not OK also finishes.
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        if(selectList==null||selectList.size()==0){
            finish();
        }
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case picRequestCode:
                    // Uploads the images one by one, in selection order, so the URLs in array line
                    // up with the picks. The first failure stops the loop, and no partial result
                    // is sent.
                    Runnable uploadImages = new Runnable(){
                        @Override
                        public void run() {
                            String path;
                            for (int i = 0; i < selectList.size(); i++) {
                                // The Android Q copy path is preferred; the plain path is used
                                // when that one is empty.
                                path = selectList.get(i).getAndroidQToPath();
                                if (path == null || path.isEmpty()) {
                                    path = selectList.get(i).getPath();
                                }
                                handler.sendEmptyMessage(202);
                                try {
                                    String compressImgPath = selectList.get(i).getCompressPath();
                                    String cutPath = selectList.get(i).getCutPath();
                                    Log.i("ttt","压缩::"+selectList.get(i).getCompressPath());
                                    Log.i("ttt","原图::"+selectList.get(i).getPath());
                                    Log.i("ttt","裁剪::"+selectList.get(i).getCutPath());
                                    // The path is chosen from three candidates, and the last
                                    // non-empty one wins: compressed over cropped over base. For
                                    // example, an image that was cropped and then compressed
                                    // uploads its compressed file.
                                    String imgPath = path;
                                    if(cutPath!=null&&!cutPath.isEmpty()){
                                        imgPath = cutPath;
                                    }
                                    if (compressImgPath!=null&&!compressImgPath.equals("")){
                                        imgPath = compressImgPath;
                                    }
                                    String url_path = "http://media-host.example:9001/activities/fileUpload";


                                    // A null handler is passed here, so the per-file progress
                                    // comes only from the 400 message built below.
                                    String response = UploadUtils.uploadFile(url_path, imgPath, new File(imgPath),null);
                                    Message progress = Message.obtain();
                                    if (response != null && !response.isEmpty()) {
                                        JSONObject object = new JSONObject(response);
                                        if (object.getBoolean("success")) {
                                            progress.what = 400;
                                            // The counter uses i + 1, so the third of five files
                                            // shows "3/5".
                                            progress.obj = (i + 1) + "/" + selectList.size();
                                            handler.sendMessage(progress);

                                            // Only the first URL of each response's data array is
                                            // kept, giving one URL per file.
                                            JSONArray urls = object.getJSONArray("data");
                                            String url = urls.getString(0);
                                            array.put(url);

                                            uploaded = true;
                                        } else {
                                            // A rejected upload sends 201 and then 300, so the
                                            // uploading dialog is closed before the retry dialog
                                            // appears.
                                            handler.sendEmptyMessage(201);
                                            handler.sendEmptyMessage(300);
                                            uploaded = false;
                                            break;
                                        }
                                    } else {
                                        handler.sendEmptyMessage(300);
                                        uploaded = false;
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(201);
                                    handler.sendEmptyMessage(300);
                                    uploaded = false;
                                    break;
                                }
                            }
                            if (uploaded) {
                                try {
                                    object.put("status",true);
                                    // The result has the shape {"status":true,"data":[url,...]},
                                    // which setData either passes to the page's script unchanged
                                    // or reads data[0] from.
                                    object.put("data",array);
                                    Message message = Message.obtain();
                                    message.what = 200;
                                    message.obj = object.toString();
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    ThreadManager.THREAD_POOL_EXECUTOR.execute(uploadImages);
                    break;
                case videoRequestCode:
                    // Only the first pick is used, even if more than one video was allowed.
                    LocalMedia media = selectList.get(0);
                    String videoFilePath = media.getAndroidQToPath();
                    if (videoFilePath == null || videoFilePath.isEmpty()) {
                        videoFilePath = media.getPath();
                    }
                    // The media info is only logged before compression starts.
                    Log.e("hyy",RxFFmpegInvoke.getInstance().getMediaInfo(videoFilePath));
                    compressVideo(videoFilePath);
                    break;
                case audioRequestCode:
                    // Uploads the first audio pick without re-encoding it and parses the response
                    // with the same rules as the video path.
                    Runnable uploadAudio = new Runnable() {
                        @Override
                        public void run() {
                            LocalMedia audio = selectList.get(0);
                            // Three path sources are tried in turn, from the real path to the
                            // Android Q copy to the plain path. If all three are empty, the
                            // activity finishes without uploading anything.
                            String path = audio.getRealPath();
                            if (path == null || path.isEmpty()) {
                                path = audio.getAndroidQToPath();
                            }
                            if (path == null || path.isEmpty()) {
                                path = audio.getPath();
                            }
                            if (path == null || path.isEmpty()) {
                                finish();
                                return;
                            }
                            Log.e("hyy",path);
                            Message uploading = Message.obtain();
                            uploading.what = 202;
                            handler.sendMessage(uploading);
                            String url_path = "http://media-host.example:9001/activities/fileUpload";
                            // The handler is passed in, so UploadUtils can post its own progress
                            // messages during the transfer.
                            String response = UploadUtils.uploadFile(url_path, path, new File(path),handler);
                            Message result = Message.obtain();
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getBoolean("success")) {
                                        result.what = 200;
                                        result.obj = object.toString();
                                    } else {
                                        result.what = 300;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    result.what = 300;
                                }
                            } else {
                                result.what = 300;
                            }

                            handler.sendMessage(result);
                        }

                    };
                    ThreadManager.THREAD_POOL_EXECUTOR.execute(uploadAudio);
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Delivers the success JSON in one of two ways. Single-image types 2 and 3 return it to the
     * caller as an extra, while types 0 and 1 call a JavaScript function on
     * MyPandoraEntryActivity.context.web.
     */
    private void setData(String json){
        if(type == 2||type==3){//单图
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("data");
                // Only the first URL is returned in single-image mode. If the JSON cannot be
                // parsed, the activity still finishes, just without setting a result.
                String data = array.get(0).toString();
                intent.putExtra("imgPath",data);
                // The result code is 200, not RESULT_OK, so the caller has to check for 200 to
                // read "imgPath".
                setResult(200,intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        // If the static context or its web view is gone, the result is dropped silently; the
        // handler still finishes the activity right after this call.
        if(MyPandoraEntryActivity.context == null||MyPandoraEntryActivity.context.web==null){
            return;
        }
        if(type==0){
            // The JSON text is placed into the script as a literal argument, with selectType as
            // the second argument. Type 0 calls getImgs and type 1 calls WZImgBoxs; the callback
            // only logs.
            MyPandoraEntryActivity.context.web.evaluateJavascript("getImgs("+json+","+selectType+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e("hyy","getImgs----------------------------");
                }
            });
        }else if(type==1){
            MyPandoraEntryActivity.context.web.evaluateJavascript("WZImgBoxs("+json+","+selectType+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e("hyy","WZImgBoxs----------------------------");
                }
            });
        }

    }


    private PictureParameterStyle mPictureParameterStyle;
    private PictureCropParameterStyle mCropParameterStyle;

    /**
     * Fills the white theme objects for the picker list and for cropping; the colors and drawables
     * all come from app resources.
     */
    private void getWhiteStyle() {
        // 白色主题
        mPictureParameterStyle = new PictureParameterStyle();
        mPictureParameterStyle.isChangeStatusBarFontColor = true; // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isOpenCompletedNumStyle = false;// 是否打开右下角已完成(0/9)样式
        mPictureParameterStyle.isOpenCheckNumStyle = false;//是否打开数字选择模式,如果开启将不会显示点选效果
        mPictureParameterStyle.pictureStatusBarColor = Color.parseColor("#FFFFFF"); // 自定义状态栏颜色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#FFFFFF"); // 自定义标题栏背景颜色
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.ic_orange_arrow_up; // 标题向上箭头
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.ic_orange_arrow_down; // 标题向下箭头
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval; // 相册列表勾选圆点样式
        mPictureParameterStyle.pictureLeftBackIcon = R.drawable.ic_back_arrow; // 列表标题栏左侧返回按钮图标
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(this,R.color.app_color_black); // 标题文字颜色
        mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(this,R.color.app_color_black); // 标题栏右侧文字颜色
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector; // 图片/视频选择框样式
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(this,R.color.picture_color_fa); // 选择相册目录背景色
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval; // 图片选择数量样式
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(this,R.color.picture_color_fa632d); //图片预览上方 文字样式
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(this,R.color.picture_color_9b); // 已选图片预览数量样式
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(this,R.color.picture_color_fa632d); // 选择图片预览文字颜色
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this,R.color.picture_color_9b); //未选择图片预览文字颜色
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(this,R.color.picture_color_white); // 预览界面底部背景色
        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_checkbox; // 原图控制按钮样式
        mPictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(this,R.color.app_color_53575e); // 原图文字颜色

        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_black_delete; // 预览界面外部自定义预览控制删除按钮样式
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;// 预览界面外部自定义预览控制删除可见状态

        // 裁剪主题
        mCropParameterStyle = new PictureCropParameterStyle(
                ContextCompat.getColor(this,R.color.app_color_white),
                ContextCompat.getColor(this,R.color.app_color_white),
                ContextCompat.getColor(this,R.color.app_color_black),
                mPictureParameterStyle.isChangeStatusBarFontColor);
    }


    /**
     * Opens the gallery for one media kind. number caps the selection, duration becomes the
     * maximum video length in seconds, and isHideSelect hides the bottom controls. The result
     * comes back to onActivityResult under requestCode.
     */
    public void initPictureSelector(int selectMode,boolean isHideSelect,int requestCode,int duration) {

        // Cropping and compression are both turned on, which is why onActivityResult checks the
        // cut and compress paths before the original path.
        PictureSelector.create(this)
                .openGallery(selectMode)
                .theme(R.style.picture_white_style)//主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
                .isWeChatStyle(false)// 是否开启微信图片选择风格
                .isCamera(false)// 是否显示拍照按钮
                .maxSelectNum(number)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .videoMaxSecond(duration)
                .videoMinSecond(1)
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .previewImage(true)// 是否可预览图片 true or false
                .isEnablePreviewAudio(isEnablePreviewAudio) // 是否可播放音频 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽 true or false
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isOriginalImageControl(false)
                .compress(true)      //选普通图片时是否压缩
                .cutOutQuality(50)// 裁剪输出质量 类型int
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .circleDimmedLayer(false)// 设置圆形裁剪
                .hideBottomControls(isHideSelect)
                .forResult(requestCode);//结果回调onActivityResult code

    }
}
