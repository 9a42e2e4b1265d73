/*
 * Robolectric tests of RummyAppActivity's screen and of the calls the game makes into it. Each
 * test starts from a fully set-up activity, and effects that go back to native code are checked
 * through log lines under the GameNative tag, read in order by nativeLog. Work the activity posts
 * to the main thread is run by idle before each check, and two tests poll with short sleeps for
 * work that finishes in real time or off the main thread.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.share.widget.LikeView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RummyAppActivityTest {

    private ActivityController<RummyAppActivity> controller;
    private RummyAppActivity activity;
    private FrameLayout frame;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(RummyAppActivity.class).setup();
        activity = controller.get();
        // The content view's first child is the game's frame: the GL surface at index 0, the logo
        // at 1, and views added later, such as the like button, at the end.
        frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the GameNative messages in the order they were logged; tests compare them with the
     * expected callback name and arguments.
     */
    static List<String> nativeLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameNative")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Registers a bare PackageInfo so that installed-package checks find it; AppJNIHelperTest uses
     * it too.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensGameScreenWithSurfaceAndLogo() {
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(frame.getChildAt(1) instanceof ImageView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void closeLogoFadesItOutAndRemovesIt() throws InterruptedException {
        ImageView logo = (ImageView) frame.getChildAt(1);
        activity.onCloseLogoActivity();
        // The fade runs in real time, so the loop sleeps and idles, giving up after 500 rounds of
        // 10 ms, about 5 s; the logo ends fully transparent and detached.
        for (int i = 0; i < 500 && logo.getParent() != null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNull(logo.getParent());
        assertEquals(0, logo.getImageAlpha());
    }

    @Test
    public void volumeKeysStepMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Each key press is consumed and moves music volume by one step: 5, then 6, then 4 after
        // two presses down.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void albumPictureReachesTheGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.startAlbumSelection(2);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, album.requestCode);
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());

        // The picker is built from the same intent, so it sees the type extra 2 that the game
        // passed.
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picked URI is backed by three bytes, so the copied file must hold exactly 3.
        shadowOf(picker.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        String path = result.getStringExtra("imageUrl");
        assertEquals(3, Files.readAllBytes(new File(path).toPath()).length);

        shadowOf(activity).receiveResult(album.intent, shadowOf(picker).getResultCode(), result);
        // A cancel reports -1 as the path, and the type 2 is reported even when no result intent
        // comes back at all.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, new Intent().putExtra("type", 2));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        List<String> log = nativeLog();
        assertEquals("albumSelectionCallback " + path + " 2", log.get(log.size() - 3));
        assertEquals("albumSelectionCallback -1 2", log.get(log.size() - 2));
        assertEquals("albumSelectionCallback -1 2", log.get(log.size() - 1));
    }

    @Test
    public void albumAsksForStoragePermissionFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without storage permission only the permission request is started; the album isn't
        // opened.
        activity.startAlbumSelection(2);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void facebookPageOpensInAppOrWeb() {
        // Without the Facebook app the web URL is opened; once the app is installed, an fb scheme
        // URI built from the page id 42 is opened instead.
        activity.openFaceBookApp("https://www.facebook.com/page", "42");
        assertEquals("https://www.facebook.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
        install("com.facebook.katana");
        activity.openFaceBookApp("https://www.facebook.com/page", "42");
        assertEquals("fb://page/42", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void smsIsSentInPartsAndItsResultReachesTheGame() throws Exception {
        StringBuilder text = new StringBuilder();
        // Forty "partN " pieces make 270 characters (10 of 6 plus 30 of 7), more than one SMS
        // holds, so the text goes out in several parts.
        for (int i = 0; i < 40; i++) {
            text.append("part").append(i).append(' ');
        }
        // divideMessage asks a telephony service, which Robolectric lacks, for the default subscription.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        activity.sendSMS("5551234", text.toString());
        // With SEND_SMS refused nothing is sent, the permission is requested and the game hears a
        // generic failure right away.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("sendSMSResultCallback " + SmsManager.RESULT_ERROR_GENERIC_FAILURE, nativeLog().get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        activity.sendSMS("5551234", text.toString());
        ArrayList<String> parts = SmsManager.getDefault().divideMessage(text.toString());
        assertTrue(parts.size() > 1);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sent.getDestinationAddress());
        // The recorded text is the last of the parts, which shows the message went out split.
        assertEquals(parts.get(parts.size() - 1), sent.getText());

        // Sending the sent-status intent with a result code delivers it as the send report, and
        // the game receives that code unchanged.
        sent.getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
        idle();
        assertEquals("sendSMSResultCallback " + SmsManager.RESULT_ERROR_NO_SERVICE,
                nativeLog().get(nativeLog().size() - 1));
    }

    @Test
    public void storePageOnlyWithPlayServicesAndStoreUrl() {
        // The store page needs both Play services installed and a store URL other than the string
        // "null"; otherwise the web URL opens.
        activity.showWebView("https://example.com/game", "market://details?id=com.rummy.poker");
        assertEquals("https://example.com/game", shadowOf(activity).getNextStartedActivity().getDataString());
        install("com.google.android.gms");
        activity.showWebView("https://example.com/game", "null");
        assertEquals("https://example.com/game", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.showWebView("https://example.com/game", "market://details?id=com.rummy.poker");
        // The store intent is started from the application, not the activity, and is bound to the
        // store app's package.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.rummy.poker", store.getDataString());
    }

    @Test
    public void likeButtonIsAddedShownMovedAndRemoved() {
        activity.createFBLikeButton("https://www.facebook.com/page");
        // Each step (creating, showing, moving, removing) is checked only after an idle has run
        // the posted work.
        idle();
        LikeView like = (LikeView) frame.getChildAt(frame.getChildCount() - 1);
        activity.showFBLikeButton(0);
        idle();
        assertEquals(View.INVISIBLE, like.getVisibility());
        activity.showFBLikeButton(1);
        activity.setFBLikeButtonPosition(10, 100);
        idle();
        assertEquals(View.VISIBLE, like.getVisibility());
        assertEquals(65, like.getPaddingTop());
        activity.removeFBLikeButton();
        idle();
        assertNull(like.getParent());
    }

    @Test
    public void pushRegistrationNeedsPlayServices() throws InterruptedException {
        // Without Play services this first call sends nothing: the final check finds only one
        // native message.
        activity.startGoogleMsgReg();
        install("com.google.android.gms");
        activity.startGoogleMsgReg();
        String regId = "";
        // Registration finishes off the main thread, so the loop polls the saved id for up to
        // about 5 s.
        for (int i = 0; i < 500 && regId.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
            regId = activity.getSharedPreferences("RummyAppActivity", Context.MODE_PRIVATE)
                    .getString(RummyAppActivity.PROPERTY_REG_ID, "");
        }
        assertFalse(regId.isEmpty());
        assertEquals(List.of("nativeSendGoogleMsgRegid2Server " + regId), nativeLog());
    }

    @Test
    public void batteryLevelReachesTheGameOnlyWhenItChanges() {
        // The repeated 50 produces no second callback; only a change of level reaches the game.
        for (int level : new int[] {50, 50, 40}) {
            activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
            idle();
        }
        assertEquals(List.of("nativeOnBatteryChanged 50", "nativeOnBatteryChanged 40"), nativeLog());
        controller.pause().stop().destroy();
    }
}
