/*
 * Robolectric tests of AppJNIHelper's static calls, each run against a freshly set-up
 * RummyAppActivity with a fixed wifi connection. Each test shapes the environment through shadows
 * (permissions, device IDs, active network, installed packages, app-ops service), calls the
 * helper, and checks its return value, the activity it started, a dialog or a log line. Where the
 * helper does its work on the main looper, idle runs the posted tasks before the check.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.android.internal.app.IAppOpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AppJNIHelperTest {

    private RummyAppActivity activity;
    private TelephonyManager phone;

    /**
     * The MAC set here appears in the device ID test as wifi_mac with the colons dropped, and the
     * RSSI feeds the wifi signal level.
     */
    @Before
    public void launch() {
        activity = Robolectric.buildActivity(RummyAppActivity.class).setup().get();
        phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * Both the active network and the by-type entry are set, so lookups through either path agree
     * on one connected network of that type.
     */
    private void setNetwork(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        shadowOf(connectivity).setNetworkInfo(type, info);
    }

    /**
     * Runs tasks posted to the main thread; until then dialogs, clipboard writes and listener
     * updates aren't visible.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceIdJoinsModelMacUuidAndImei() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(phone).setDeviceId("356938035643809");
        // The expected ID joins model, release, the MAC aa:bb:cc:dd:ee:ff written as aabbccddeeff,
        // a 32-hex UUID and the device ID with &; quote keeps any regex characters in the model or
        // release literal.
        String prefix = "model:" + Build.MODEL + "&version_release:" + Build.VERSION.RELEASE + "&wifi_mac:aabbccddeeff&uuid:";
        String id = AppJNIHelper.getIMEI();
        assertTrue(id, id.matches(java.util.regex.Pattern.quote(prefix) + "[0-9a-f]{32}&imei:356938035643809"));
    }

    @Test
    public void zeroDeviceIdFallsBackToSlotImeiThenWifiMac() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(phone).setDeviceId("000000000000000");
        // A device ID of only zeros counts as none, and with no slot IDs set the wifi MAC takes
        // the imei place.
        assertTrue(AppJNIHelper.getIMEI().matches(".*&uuid:[0-9a-f]{32}&imei:aabbccddeeff"));
        shadowOf(phone).setDeviceId("00000000000000");
        shadowOf(phone).setDeviceId(0, "356938035643809");
        shadowOf(phone).setDeviceId(1, "356938035643817");
        // With slot IDs present, both are listed as imei1 and imei2, and slot 0 also fills imei.
        assertTrue(AppJNIHelper.getIMEI().endsWith("&imei1:356938035643809&imei2:356938035643817&imei:356938035643809"));
    }

    @Test
    public void refusedPhonePermissionShowsDialogThatOpensSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // With the permission refused and a rationale due, the call returns an empty string at
        // once and only queues the dialog.
        assertEquals("", AppJNIHelper.getIMEI());
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The game screen is made again while the dialog shows, as after a rotation: it shows again on the new one.
        RummyAppActivity again = Robolectric.buildActivity(RummyAppActivity.class).setup().get();
        assertEquals("", AppJNIHelper.getIMEI());
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the newest activity, so the dialog isn't tied to the one that
        // was replaced.
        assertEquals(again, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(again).getNextStartedActivity();
        // The positive button opens the app's details page in system settings, addressed by a
        // package URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.rummy.poker", settings.getDataString());
    }

    @Test
    public void openUrlStartsViewIntent() {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // With one activity that handles https views, a plain ACTION_VIEW with the URL is started
        // and resolves to it.
        AppJNIHelper.openURL("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        assertEquals(viewer.getClassName(), activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        AppJNIHelper.openURL("https://example.com/news");
        // Once the stock browser's component is present, the started intent names it explicitly
        // instead of leaving resolution to the system.
        assertEquals(browser, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(AppJNIHelper.isNetworkReachable());
        assertTrue(AppJNIHelper.isWifiConnected(activity));
        assertEquals(ConnectivityManager.TYPE_WIFI, AppJNIHelper.getConnectedType(activity));
        assertEquals(100, AppJNIHelper.getNetworkType());
        assertEquals(1005, AppJNIHelper.getSignalLevel());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // isMobileConnected is an instance method, so the test makes a helper object for it.
        assertTrue(new AppJNIHelper().isMobileConnected(activity));
        assertEquals(0, AppJNIHelper.getNetworkType());

        // With no active network every query reports -1, and getConnectedType also returns -1 for
        // a null context instead of failing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppJNIHelper.isNetworkReachable());
        assertEquals(-1, AppJNIHelper.getConnectedType(activity));
        assertEquals(-1, AppJNIHelper.getConnectedType(null));
        assertEquals(-1, AppJNIHelper.getNetworkType());
        assertEquals(-1, AppJNIHelper.getSignalLevel());
    }

    @Test
    public void mobileSignalLevelComesFromTheGsmReading() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(2009, AppJNIHelper.getSignalLevel());
        // This idle lets the helper's signal listener get registered before a reading is pushed;
        // the level changes only once that reading is delivered.
        idle();
        // Only the GSM part carries values (-93 dBm, bit error rate 0, timing advance unset); the
        // other technologies are left at their defaults, so the new level has to come from GSM.
        shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-93, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        idle();
        assertEquals(2001, AppJNIHelper.getSignalLevel());
    }

    @Test
    public void facebookAppInstalled() {
        // The check looks for the Facebook app package, which the test then registers through the
        // shared install helper.
        assertFalse(AppJNIHelper.isInstallPackage());
        RummyAppActivityTest.install("com.facebook.katana");
        assertTrue(AppJNIHelper.isInstallPackage());
    }

    @Test
    public void smsAllowedOnlyWhenTheAppOpIs() {
        assertTrue(AppJNIHelper.checkSMSOp());
        // Robolectric's app-ops service allows every op: this one answers MODE_IGNORED.
        ReflectionHelpers.setField(activity.getSystemService(Context.APP_OPS_SERVICE), "mService",
                Proxy.newProxyInstance(IAppOpsService.class.getClassLoader(), new Class<?>[] {IAppOpsService.class},
                        (proxy, method, args) -> AppOpsManager.MODE_IGNORED));
        // The swapped service alone turns the answer to false, with no permission changed.
        assertFalse(AppJNIHelper.checkSMSOp());
    }

    @Test
    public void clipboardTextComesBack() {
        assertEquals("", AppJNIHelper.getStrFromClip());
        AppJNIHelper.copyStrToClip("ROOM-4711");
        // The copy only takes effect once posted work has run, hence the idle before reading it
        // back.
        idle();
        assertEquals("ROOM-4711", AppJNIHelper.getStrFromClip());
    }

    @Test
    public void analyticsEventReachesTheLogger() {
        AppJNIHelper.logEvent("level_up");
        // logEvent writes "event <name>" under the AppEventsLogger tag, which the shadow log keeps
        // for reading.
        assertEquals("event level_up", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }
}
