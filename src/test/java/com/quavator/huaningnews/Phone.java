/*
 * Gives each test one prepared Robolectric phone. The constructor starts the shared backend and
 * sets the package signature and the secure device id. start and launch build activities from
 * intents, with launchNext following whichever activity the last one started. run is the only
 * thing here that advances the paused main looper. After each task it runs, it copies any new
 * script evaluated in the main screen's WebView into page, which tests read directly or through
 * pageGot.
 */
package com.quavator.huaningnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.quavator.huaningnews.activity.MyPandoraEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import backend.NewsBackend;

/**
 * Plays the phone's part for the start and the tests: the installed app's signature and device
 * id, launching the screens the app starts, and running the main looper while the backend
 * answers, keeping each JavaScript the app gives the page.
 */
public final class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Grows only, in the order run saw the scripts; tests search it after run returns or inside
     * its done check.
     */
    public final List<String> page = new ArrayList<>();
    /**
     * Compared by reference, so a script is not recorded again while the shadow keeps returning
     * the same object after tasks that evaluate nothing.
     */
    private String lastJs;

    public Phone() throws Exception {
        // start returns at once when the server already exists, so every Phone in one JVM shares a
        // single backend.
        NewsBackend.start();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a2")};
        // StatisticsTest expects this same value back as the u_cookie of a posted record.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Taps the launcher icon, with a push's pushData when given, and lets the main screen come up. */
    public MyPandoraEntryActivity start(String pushData) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent; a manifest with none makes
        // get(0) throw.
        ActivityInfo icon = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(icon.packageName, icon.name);
        if (pushData != null) {
            launch.putExtra("pushData", pushData);
        }
        launch(launch);
        // The launcher activity starts the main screen rather than being it, so the activity it
        // started is built next; the cast fails if that is another class.
        return (MyPandoraEntryActivity) launchNext();
    }

    /** Starts the activity an intent names, as the system would. */
    public Activity launch(Intent intent) throws Exception {
        // Needs an explicit component: an intent without one throws a NullPointerException here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the new activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each started activity is
     * launched at most once; with none queued, launch fails on null.
     */
    public Activity launchNext() throws Exception {
        return launch(shadowOf(app).getNextStartedActivity());
    }

    /** Runs the main looper, task by task, until done() or the real time is up; true when done. */
    public boolean run(long millis, BooleanSupplier done) throws InterruptedException {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The deadline is wall-clock time because the backend answers on its own threads, not on
        // the looper's clock.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // A zero next-task time means the queue is empty, so it sleeps briefly to let a
            // backend reply post work instead of spinning.
            if (looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
                // Read after every task, because the main screen and its WebView may only exist
                // once earlier tasks have run.
                WebView web = MyPandoraEntryActivity.context == null ? null : MyPandoraEntryActivity.context.web;
                String js = web == null ? null : shadowOf(web).getLastEvaluatedJavascript();
                if (js != null && js != lastJs) {
                    lastJs = js;
                    page.add(js);
                }
            }
        }
        // Checked once more at the deadline, so a task run in the last pass still counts.
        return done.getAsBoolean();
    }

    /**
     * Needs the opening bracket right after the name, so "appPush" does not match a longer call
     * such as "appPushList(".
     */
    public boolean pageGot(String call) {
        return page.stream().anyMatch(js -> js.startsWith(call + "("));
    }
}
