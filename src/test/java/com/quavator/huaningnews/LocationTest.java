/*
 * Robolectric tests for location. With the permission granted, a fix reaches the page as a
 * getPosition call and fills MyPandoraEntryActivity.mobileData. Without it,
 * Helper.getLocationState first requests the permission and, on a later call, offers the app's
 * settings page.
 */
package com.quavator.huaningnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.quavator.huaningnews.activity.MyPandoraEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: location for the page and the statistics, and the permission it asks for. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    @Test
    public void grantedFixGoesToThePageAndMobileData() throws Exception {
        // Granted before the activity starts, so getLocationState takes the granted path.
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyPandoraEntryActivity main = phone.start(null);
        new Helper().getLocationState(main);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(24.07);
        fix.setLongitude(102.93);
        fix.setCountry("中国");
        fix.setProvince("云南省");
        fix.setCity("玉溪市");
        // Phone.run gets 3000 ms and a condition that never holds, then the fix is handed straight
        // to onLocationChanged.
        phone.run(3000, () -> false);
        main.onLocationChanged(fix);
        // Runs until the page has received getPosition or 1000 ms have passed; the call carries
        // type 0 and the raw coordinates.
        phone.run(1000, () -> phone.pageGot("getPosition"));
        assertTrue(phone.page.contains("getPosition({\"params\":{\"type\":0,\"latitude\":24.07,\"longitude\":102.93}})"));
        // mobileData stores values as strings, so 24.07 reads back as "24.07".
        assertEquals("24.07", MyPandoraEntryActivity.mobileData.get("lat"));
        assertEquals("中国", MyPandoraEntryActivity.mobileData.get("country"));
        assertEquals("云南省", MyPandoraEntryActivity.mobileData.get("province"));
        assertEquals("玉溪市", MyPandoraEntryActivity.mobileData.get("city"));
    }

    @Test
    public void notGrantedAsksOrLeadsToSettings() throws Exception {
        MyPandoraEntryActivity main = phone.start(null);
        ShadowActivity shadow = shadowOf(main);
        new Helper().getLocationState(main); // never asked before: no rationale either
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadow.getLastRequestedPermission().requestedPermissions);

        // With the rationale still false after one request, the second call shows a dialog instead
        // of asking again; its positive button opens this package's app details settings.
        shadowOf(phone.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        new Helper().getLocationState(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.quavator.huaningnews", settings.getDataString());
    }
}
