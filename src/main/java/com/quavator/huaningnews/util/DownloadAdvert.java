/*
 * Downloads an advert image over HTTP into the app's external files folder, named after the URL's
 * last path segment, then writes that local path into the advert JSON so later code reads the
 * image from disk. Any failure yields null and leaves no partial file behind.
 */
package com.quavator.huaningnews.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads an advert image to the app's external files folder.
 */
public class DownloadAdvert {

    //下载广告图片，成功后把本地路径放入 advert 的 "image"；失败返回 null
    public static JSONObject downloadAdvert(Context context, JSONObject advert, String imgUrl) {
        // Everything after the last '/' names the file, so ".../files/advert1.png" becomes
        // "advert1.png"; a URL without '/' uses the whole string.
        String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        // 与 requestAdvert 检查的路径一致：rootPath + fileName
        String filePath = context.getExternalFilesDir(null).getPath() + "/" + fileName;
        File file = new File(filePath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imgUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // A non-200 answer returns before the file is opened, so no empty file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // The advert object passed in is changed and returned itself, so callers already
            // holding it see the new "image" value.
            advert.put("image", filePath);
            return advert;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a half-written file when the copy or the JSON update throws.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
