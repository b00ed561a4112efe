/*
 * Robolectric tests for the Helper bridge. setUp starts the main screen through Phone, and each
 * test calls Helper methods with it, then checks what followed: started intents, permission
 * requests, push state, ShareSDK log lines and a stored field. started and logged are shared
 * checks, and grant plays the user answering a permission prompt.
 */
package com.quavator.huaningnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.igexin.sdk.PushManager;
import com.luck.picture.lib.PicturePlayAudioActivity;
import com.quavator.huaningnews.activity.EditorActivity;
import com.quavator.huaningnews.activity.MyPandoraEntryActivity;
import com.quavator.huaningnews.activity.PictureSelectActivity;
import com.quavator.huaningnews.activity.RadioBroadcastActivity;
import com.quavator.huaningnews.activity.ShotActivity;
import com.quavator.huaningnews.activity.VideoPlayActivity;
import com.quavator.huaningnews.activity.WebviewActivity;
import com.quavator.huaningnews.robot.RobotActivity;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 9 to 21: what the page asks of the bridge (Helper) with the main screen up. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * One Helper serves every call within a test; VersionUpdate's effect is read back from this
     * same object.
     */
    private final Helper helper = new Helper();
    private MyPandoraEntryActivity main;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Phone.start(null) gives the running main activity; its shadow records started intents
        // and permission requests.
        main = new Phone().start(null);
        shadow = shadowOf(main);
    }

    private Intent started(Class<?> screen) {
        // Pops the oldest unread started intent, so repeated calls must follow the order of the
        // Helper calls; a start that never happened fails on the null intent.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private boolean logged(String tag, String msg) {
        // Requires an exact message match under the tag, so any change in the logged wording
        // breaks these checks.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void pushOffAndOn() {
        helper.closePush(main);
        assertFalse(PushManager.getInstance().isPushTurnedOn(main));
        helper.openPush(main);
        assertTrue(PushManager.getInstance().isPushTurnedOn(main));
    }

    @Test
    public void shareGoesToQqForFlagOneElseQzone() {
        // Flag 1 routes to QQ and anything else, here 2, to QZone; an empty image URL still shows
        // in the log as "image=".
        helper.shareToQQ(main, "标题", "摘要", "http://media-host.example:9001/files/advert1.png", "http://news-api.example:9001/n/1", 1);
        helper.shareToQQ(main, "标题2", "摘要", "", "http://news-api.example:9001/n/2", 2);
        assertTrue(logged("ShareSDK", "QQ share title=标题 text=摘要 image=http://media-host.example:9001/files/advert1.png url=http://news-api.example:9001/n/1"));
        assertTrue(logged("ShareSDK", "QZone share title=标题2 text=摘要 image= url=http://news-api.example:9001/n/2"));
    }

    @Test
    public void twitterAndFacebookLoginAskThePlatformAndHearItsAnswer() {
        helper.twitterLogin(main);
        helper.faceBookLogin(main);
        // Idling the main looper runs the callbacks the logins posted, after which each login has
        // logged one "onCancel" under "hyy", two in all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("ShareSDK", "Twitter showUser null"));
        assertTrue(logged("ShareSDK", "Facebook showUser null"));
        assertEquals(2, ShadowLog.getLogsForTag("hyy").stream().filter(l -> l.msg.equals("onCancel")).count());
    }

    @Test
    public void screensOpen() {
        // Each Helper call starts exactly one screen, consumed in order by started; the extras
        // carry the editor text, the video URL and the cover path.
        helper.toFM(main);
        started(RadioBroadcastActivity.class);
        helper.jump(main);
        started(RobotActivity.class);
        helper.startEditor(main, "正文");
        assertEquals("正文", started(EditorActivity.class).getStringExtra("data"));
        helper.playVideo(main, "http://media-host.example:9001/v.mp4");
        assertEquals("http://media-host.example:9001/v.mp4", started(VideoPlayActivity.class).getStringExtra("videoUrl"));
        helper.playVideo1(main, "http://media-host.example:9001/v.mp4", "/sdcard/cover.png");
        assertEquals("/sdcard/cover.png", started(VideoPlayActivity.class).getStringExtra("coverImgPath"));
        helper.playAudio(main, "/sdcard/a.mp3");
        // Audio opens the picture library's audio player rather than a screen of this app.
        started(PicturePlayAudioActivity.class);
    }

    @Test
    public void volunteerOpensWebviewButNotOnNullOrPartialJson() {
        // Three forms are covered: url, color and title; the same plus a callBack; and a single
        // JSON string whose userId is passed on.
        helper.openVolunteer(main, "http://v.example/1", "#FF0000", "志愿");
        Intent intent = started(WebviewActivity.class);
        assertEquals("http://v.example/1", intent.getStringExtra("url"));
        assertEquals("#FF0000", intent.getStringExtra("color"));
        assertEquals("志愿", intent.getStringExtra("title"));
        helper.openVolunteer(main, "http://v.example/2", "", "t", "cb");
        assertEquals("cb", started(WebviewActivity.class).getStringExtra("callBack"));
        helper.openVolunteer(main, "{\"url\":\"http://v.example/3\",\"color\":\"\",\"title\":\"t\",\"userId\":\"u9\"}");
        assertEquals("u9", started(WebviewActivity.class).getStringExtra("userId"));

        // Null input and JSON without userId start nothing, so no intent is left after the last
        // started call.
        helper.openVolunteer(main, null);
        helper.openVolunteer(main, "{\"url\":\"http://v.example/4\",\"color\":\"\",\"title\":\"t\"}");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void appBackScreenSizeAndVersionUpdate() throws Exception {
        helper.appBack(main);
        // appBack moves the task to the background instead of finishing the activity.
        assertTrue(shadow.isTaskMovedToBack());
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, helper.getScreenWidth(main));
        assertEquals(metrics.heightPixels, helper.getScreenHeight(main));
        helper.VersionUpdate(main);
        // VersionUpdate must keep the activity in Helper's private "context" field; renaming that
        // field breaks this reflective check.
        java.lang.reflect.Field kept = Helper.class.getDeclaredField("context");
        kept.setAccessible(true);
        assertSame(main, kept.get(helper));
    }

    /** The user grants what was asked, and the system answers the activity. */
    private void grant(String permission) {
        // Granting in the shadow application alone does not notify the activity, so a result
        // intent with the platform's extra keys is built and fed to
        // Activity.dispatchRequestPermissionsResult through reflection, with request code 1.
        shadowOf(main.getApplication()).grantPermissions(permission);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void shootAsksCameraThenAudioThenOpensShotForResult102() {
        // With nothing granted, mode 3 asks for CAMERA first, and RECORD_AUDIO is asked only after
        // CAMERA is granted; ShotActivity opens only on a fresh jump2 call once both are held.
        helper.jump2(main, 3, 0, 0, 15, 0);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.CAMERA);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.RECORD_AUDIO);
        helper.jump2(main, 3, 0, 0, 15, 0);
        ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(ShotActivity.class.getName(), shot.intent.getComponent().getClassName());
        assertEquals(102, shot.requestCode);
        // recordVideoTime 15 comes from jump2's fourth argument and is the extra
        // ShotActivity.initPictureSelector reads.
        assertEquals(15, shot.intent.getIntExtra("recordVideoTime", 0));
    }

    @Test
    public void pickOpensSelectorAndSelectTypeTwoAllowsOne() {
        helper.jump2(main, 5, 1, 1, 0, 0);
        assertEquals(5, started(PictureSelectActivity.class).getIntExtra("number", 0));
        // selectType 2 caps number at 1 although 5 was asked; the two-argument jump2 sets no
        // selectType at all.
        helper.jump2(main, 5, 0, 2, 0, 0);
        Intent video = started(PictureSelectActivity.class);
        assertEquals(1, video.getIntExtra("number", 0));
        assertEquals(2, video.getIntExtra("selectType", 0));
        helper.jump2(main, 4, 1);
        Intent files = started(PictureSelectActivity.class);
        assertEquals(4, files.getIntExtra("number", 0));
        assertFalse(files.hasExtra("selectType"));
    }

    @Test
    public void reStartStartsTheLauncherThenExits() {
        SecurityManager before = System.getSecurityManager();
        // System.exit is turned into a SecurityException so the test JVM keeps running,
        // checkPermission allows everything else, and the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            helper.reStart(main);
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The launcher screen must already have been started when exit(0) was attempted.
        started(MyPandoraEntry.class);
    }
}
