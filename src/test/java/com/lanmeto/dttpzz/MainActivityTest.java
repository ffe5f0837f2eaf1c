/*
 * Robolectric tests that start MainActivity as a user would, against the local test server. They
 * cover the consent dialog, the storage-permission flow, the server's ad switch and the update
 * check. The server process is shared by the whole class. Publicdata's static flags and the
 * default crash handler outlive a test, so reset() restores them, along with the server fields the
 * tests change.
 */
package com.lanmeto.dttpzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.dttpzz.guanggao.SplashActivity;
import com.lanmeto.dttpzz.imageview.ImageGridActivity;
import com.lanmeto.dttpzz.publics.Utils;
import com.lanmeto.dttpzz.wxapi.PaynoatActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The app's start as a user opens it, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started once for the class. Tests change its data through set(), which the server rereads on
     * each request.
     */
    private static TestServer server;
    /**
     * Saved before each test because a first start replaces the default handler, which the first
     * test checks with assertNotSame.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void keepCrashHandler() {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void reset() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        Publicdata.isShowAd = false;
        Publicdata.isShowMyAd = false;
        Publicdata.isOnlyOneAd = false;
        Publicdata.adtype = "csj";
        Publicdata.isPayNoadvertisement = false;
        // Sets the server back to ads off and version code 1, the values the other tests expect.
        server.set("guanggao", "isshow", "no");
        server.set("update", "versioncode", 1);
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Consent given on an earlier start; ads and update asked for just now unless a test wants them. */
    public static void startedBefore(boolean askAds, boolean askUpdate) {
        // bz = 1 marks consent as given. A "time" or "checkTime" of now marks that check as just
        // done, so the app skips it. Passing true leaves the timestamp unset, so the app treats
        // that check as due.
        prefs("yindao").edit().putInt("bz", 1).commit();
        if (!askAds) {
            prefs("GuangGao").edit().putLong("time", System.currentTimeMillis()).commit();
        }
        if (!askUpdate) {
            prefs("updateCheckV1").edit().putLong("checkTime", System.currentTimeMillis()).commit();
        }
    }

    /** OkHttp answers on its own thread and posts to the main looper: wait a few seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s. Each round runs the tasks posted to the main
        // looper, so network callbacks get delivered. The final assertTrue fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    public static String title(Dialog dialog) {
        // Returns null both for no dialog and for a dialog without the message_title view, so
        // callers can compare it directly with assertEquals.
        TextView title = dialog == null ? null : dialog.findViewById(R.id.message_title);
        return title == null ? null : title.getText().toString();
    }

    /** Taps one of tb1-tb5; Utils.isFastClick drops a tap under a second after the last, across tests too. */
    private static void tap(MainActivity main, int id) throws Exception {
        // The private static lastClickTime is set to 0 through reflection, so no tap counts as
        // within a second of the last.
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        main.findViewById(id).performClick();
    }

    @Test
    public void firstStartAsksConsentAndALaterStartDoesNot() throws Exception {
        // No bz is stored on a first start, so the consent dialog is the first dialog shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("隐私政策和用户协议", title(consent));

        consent.findViewById(R.id.message_bt2).performClick();
        assertFalse(consent.isShowing());
        assertEquals(1, prefs("yindao").getInt("bz", -1));
        // the picture selector's crash hook is in place, the ad config asked from the server and cached
        assertNotSame(crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        waitFor(() -> prefs("GuangGao").getLong("time", -1) > 0);
        assertFalse(main.isFinishing());

        // A second start in the same test finds bz = 1. The latest dialog is still the consent
        // one, which shows that no new dialog opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        // the update check of a later start has answered: its first answer is stored
        waitFor(() -> prefs("updateCheckV1").getInt("yinsi_version", 0) == 1);
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTwiceClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first refusal only opens a reminder. Refusing that one as well finishes the activity
        // and leaves bz unset, read back as the default -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_bt1).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", title(reminder));

        reminder.findViewById(R.id.message_bt1).performClick();
        assertTrue(main.isFinishing());
        assertEquals(-1, prefs("yindao").getInt("bz", -1));
    }

    @Test
    public void storagePermissionGatesTheFeatureButtons() throws Exception {
        // Consent is given and the ad and update checks are marked done, so only the permission
        // flow shows dialogs.
        startedBefore(false, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This file proves that a granted permission empties the cache folder.
        File old = new File(main.getExternalFilesDir("huancun"), "old.png");
        assertTrue(old.createNewFile());

        // Without the permission, tb5 shows a prompt first. Its second button asks for both
        // storage permissions with request code 1024.
        tap(main, R.id.tb5);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("提示", title(ask));
        ask.findViewById(R.id.message_bt2).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        // refused: the dialog that sends to the app's settings
        main.onRequestPermissionsResult(1024, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After a denial, the dialog's button opens this app's details page in system settings.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("打开权限", ((TextView) refused.findViewById(R.id.message_bt2)).getText().toString());
        refused.findViewById(R.id.message_bt2).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(main).getNextStartedActivity().getAction());

        // granted: the cache folder emptied, and the button opens its screen
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The shadow grants the permissions before the result is sent, so the later tap of tb5
        // finds them held and opens ImageGridActivity.
        main.onRequestPermissionsResult(1024, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(old.exists());
        tap(main, R.id.tb5);
        assertEquals(ImageGridActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsSwitchedOnByTheServerShowTheSplash() throws Exception {
        // The server turns ads on. startedBefore(true, false) leaves the ad timestamp unset, so
        // this start asks for the ad config.
        server.set("guanggao", "isshow", "yes");
        startedBefore(true, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Waits for both the cached config and the started splash activity, which may arrive in
        // separate looper rounds.
        waitFor(() -> prefs("GuangGao").getLong("time", -1) > 0 && Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs("GuangGao").getBoolean("isshow", false));
        // with ads on, the remove-ads button shows and opens the remove-ads screen
        View dsqgg = main.findViewById(R.id.dsqgg);
        assertEquals(View.VISIBLE, dsqgg.getVisibility());
        dsqgg.performClick();
        assertEquals(PaynoatActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        // Version code 2 is above the 1 that reset() restores. The version name appears in the
        // dialog's message.
        server.set("update", "versioncode", 2);
        server.set("update", "versionname", "2.0");
        startedBefore(false, true);
        Robolectric.buildActivity(MainActivity.class).setup();

        waitFor(() -> "版本更新".equals(title(ShadowDialog.getLatestDialog())));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：2.0，建议更新", ((TextView) update.findViewById(R.id.message_text)).getText().toString());
        assertEquals("不再提示", ((TextView) update.findViewById(R.id.message_bt1)).getText().toString());
    }
}
