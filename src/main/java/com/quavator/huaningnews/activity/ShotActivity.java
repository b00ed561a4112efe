/*
 * Reuses the parent selector's setup hook but swaps in PictureSelector.openCamera, so a captured
 * photo or video comes back under the same requestCode the parent is waiting for.
 */
package com.quavator.huaningnews.activity;

import com.luck.picture.lib.PictureSelector;
import com.quavator.huaningnews.R;
import com.quavator.huaningnews.util.GlideEngine;

//拍照/录像: 用相机代替相册, 结果由 PictureSelectActivity 上传返回
public class ShotActivity extends PictureSelectActivity {

    @Override
    public void initPictureSelector(int selectMode, boolean isHideSelect, int requestCode, int duration) {
        // 由父类 onCreate 调用, 此处直接读 intent
        int recordVideoTime = getIntent().getIntExtra("recordVideoTime", duration);
        // Captures go through a free-form crop and compression at cut-out quality 50 before
        // returning, and isHideSelect decides whether the bottom controls show.
        PictureSelector.create(this)
                .openCamera(selectMode)
                .theme(R.style.picture_white_style)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .recordVideoSecond(recordVideoTime)// 录像最长秒数
                .enableCrop(true)
                .freeStyleCropEnabled(true)
                .setRequestedOrientation(1)
                .compress(true)
                .cutOutQuality(50)
                .scaleEnabled(true)
                .hideBottomControls(isHideSelect)
                .forResult(requestCode);
    }
}
