// Stand-in for RxFFmpeg (not served by any registry): instead of the bundled native ffmpeg it
// runs the machine's ffmpeg/ffprobe programs, reports progress parsed from ffmpeg's output and
// can cancel the running command.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private boolean debug = false;
    private volatile Command current;

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Unlike RxFFmpeg, where this returns an RxJava Flowable of progress, this stub returns its
     * own Command; calling its subscribe starts the run at once on a new thread.
     */
    public Command runCommandRxJava(String[] cmds) {
        return new Command(cmds);
    }

    /** Cancels the running command; its subscriber gets onCancel. */
    public void exit() {
        Command c = current;
        if (c != null) {
            c.cancel();
        }
    }

    /** Returns the output of `ffprobe -hide_banner path` (stderr and stdout). */
    public String getMediaInfo(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-hide_banner", path)
                    .redirectErrorStream(true).start();
            InputStream in = p.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            p.waitFor();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "getMediaInfo", e);
            return "";
        }
    }

    private static long micros(Matcher m) {
        double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1000000);
    }

    /** One ffmpeg command; subscribe runs it on a background thread. */
    public static class Command {
        private final String[] cmds;
        private final Handler main = new Handler(Looper.getMainLooper());
        private Process process;
        private boolean cancelled = false;

        Command(String[] cmds) {
            this.cmds = cmds;
        }

        synchronized void cancel() {
            cancelled = true;
            if (process != null) {
                process.destroy();
            }
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            INSTANCE.current = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(subscriber);
                }
            }, "RxFFmpeg").start();
        }

        private void execute(final RxFFmpegSubscriber subscriber) {
            if (INSTANCE.debug) {
                Log.d(TAG, "run " + Arrays.toString(cmds));
            }
            ArrayDeque<String> tail = new ArrayDeque<>();
            int code;
            try {
                Process p;
                synchronized (this) {
                    if (cancelled) {
                        main.post(subscriber::onCancel);
                        return;
                    }
                    p = new ProcessBuilder(cmds).redirectErrorStream(true).start();
                    process = p;
                }
                // readLine 也把 ffmpeg 进度行之间的 '\r' 当作换行
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                long duration = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (INSTANCE.debug) {
                        Log.d(TAG, line);
                    }
                    tail.addLast(line);
                    if (tail.size() > 20) {
                        tail.removeFirst();
                    }
                    Matcher d = DURATION.matcher(line);
                    if (duration == 0 && d.find()) {
                        duration = micros(d);
                    }
                    Matcher t = TIME.matcher(line);
                    if (t.find()) {
                        long time = micros(t);
                        int percent = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                        main.post(() -> subscriber.onProgress(percent, time));
                    }
                }
                code = p.waitFor();
            } catch (Exception e) {
                tail.addLast(e.toString());
                code = -1;
            }
            boolean wasCancelled;
            synchronized (this) {
                wasCancelled = cancelled;
                process = null;
            }
            if (INSTANCE.current == this) {
                INSTANCE.current = null;
            }
            if (wasCancelled) {
                main.post(subscriber::onCancel);
            } else if (code == 0) {
                main.post(subscriber::onFinish);
            } else {
                StringBuilder sb = new StringBuilder("ffmpeg exited with code " + code);
                for (String s : tail) {
                    sb.append('\n').append(s);
                }
                String message = sb.toString();
                main.post(() -> subscriber.onError(message));
            }
        }
    }
}
