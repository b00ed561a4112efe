/*
 * Uploads one file as a multipart/form-data POST with a single "file" part, streams it in chunks,
 * can report percentage progress to a Handler, and returns the server's reply text on HTTP 200.
 * Every failure, from a missing file to a bad status or an exception, returns null, and any
 * connection that was opened is disconnected in the finally block.
 */
package com.quavator.huaningnews.util;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Multipart file upload (part "file") with optional progress messages.
 */
public class UploadUtils {

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * 上传文件，HTTP 200 时返回应答文本，否则返回 null。
     * handler 不为空时，写入过程中发送 what=400、obj="45%" 的进度消息（百分比变化时才发）。
     */
    public static String uploadFile(String url, String path, File file, Handler handler) {
        // A null or missing file returns before any connection is made.
        if (file == null || !file.exists()) {
            return null;
        }
        // A random UUID serves as the boundary, so it is unlikely to appear inside the file bytes,
        // where it would split the part.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Chunked streaming sends the body as it is written, instead of buffering the whole
            // file in memory to learn its length.
            conn.setChunkedStreamingMode(8192);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // The part header is the boundary line, a Content-Disposition naming the part "file"
            // with the file's own name, a content type, then the blank line that separates headers
            // from the bytes.
            String head = PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END
                    + LINE_END;
            out.write(head.getBytes("UTF-8"));

            long total = file.length();
            long written = 0;
            int lastPercent = -1;
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    written += len;
                    // total > 0 avoids dividing by zero, so an empty file sends no progress; the
                    // long product written * 100 does not overflow for large files.
                    if (handler != null && total > 0) {
                        // With 20000 bytes and full 8192-byte reads, this gives 40, 81, then 100;
                        // a message is sent only when the value differs from the last one, so a
                        // large file sends at most one message per percent.
                        int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            Message msg = Message.obtain();
                            msg.what = 400;
                            msg.obj = percent + "%";
                            handler.sendMessage(msg);
                        }
                    }
                }
            } finally {
                in.close();
            }
            // The closing delimiter is the boundary with a trailing "--", which marks the end of
            // the last part.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // The status is read only after the body is closed, since getResponseCode waits for
            // the request to complete.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            // The reply is decoded as UTF-8 whatever charset the response declares.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
