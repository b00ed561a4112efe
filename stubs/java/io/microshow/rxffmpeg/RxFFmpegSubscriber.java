// Stand-in for RxFFmpeg (not served by any registry): the callbacks of one ffmpeg run,
// all called on the main thread.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    /** progress is 0..100, progressTime the position reached in microseconds. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
