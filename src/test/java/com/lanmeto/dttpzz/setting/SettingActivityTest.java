/*
 * Exercises the SettingActivity rows that reach a local TestServer and the consent revocation. The
 * server starts once per class and is reset after each test. tapRow finds a row by its label among
 * the RecyclerView's laid-out children and clicks it. The h1000dp qualifier gives a tall screen,
 * so every row is laid out as a child for tapRow to find. Asynchronous answers are awaited with
 * MainActivityTest.waitFor.
 */
package com.lanmeto.dttpzz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanmeto.dttpzz.MainActivityTest.prefs;
import static com.lanmeto.dttpzz.MainActivityTest.startedBefore;
import static com.lanmeto.dttpzz.MainActivityTest.title;
import static com.lanmeto.dttpzz.MainActivityTest.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.MainActivity;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.TestServer;
import com.lanmeto.dttpzz.publics.Utils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

/** The settings rows that reach the server and the consent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingActivityTest {
    /**
     * One server serves all tests in the class, so any state set on it must be put back after each
     * test.
     */
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @After
    public void reset() throws Exception {
        // Puts back the version the server reports and clears the static back-reference. A later
        // test could otherwise see a MainActivity from an earlier one.
        server.set("update", "versioncode", 1);
        SettingActivity.mainActivity = null;
    }

    /** Taps the row with this label, as the user does. */
    private static void tapRow(SettingActivity activity, String label) throws Exception {
        // Utils.isFastClick drops a tap under a second after the last one, across tests too
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zeroing the static time makes the next tap count, even if another tap happened less than
        // a second ago.
        last.setLong(null, 0);
        RecyclerView list = activity.findViewById(R.id.setting_recyclerView);
        // Runs pending layout so the list's children exist before they are searched.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.setting_item_name);
            if (row.getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails loudly when no laid-out row has the label, instead of tapping nothing.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void checkUpdateAsksTheServer() throws Exception {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);

        // With version code 2 on the server, the check shows an update dialog whose message
        // carries the version name "2.0".
        server.set("update", "versioncode", 2);
        server.set("update", "versionname", "2.0");
        tapRow(activity, "检查更新");
        waitFor(() -> "版本更新".equals(title(ShadowDialog.getLatestDialog())));
        assertEquals("发现新版本：2.0，建议更新",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());

        // With version code 1, the same tap shows only a toast saying the app is already up to
        // date.
        server.set("update", "versioncode", 1);
        tapRow(activity, "检查更新");
        waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackIsKeptByTheServerAndAnEmptyOneRefused() throws Exception {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        tapRow(activity, "意见反馈");
        Dialog input = ShadowDialog.getLatestDialog();

        // Submitting with an empty field is refused with a toast before anything is sent.
        input.findViewById(R.id.imput_bt2).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        ((TextView) input.findViewById(R.id.imput_edit)).setText("保存太慢 & 请改进 me@mail.example");
        input.findViewById(R.id.imput_bt2).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("保存太慢 & 请改进 me@mail.example"), server.feedback());
    }

    @Test
    public void revokingPrivacyClearsConsentAndClosesTheApp() throws Exception {
        // Sets up the stored first-start state through MainActivityTest's helper before
        // MainActivity is launched.
        startedBefore(false, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.setting).performClick();
        // Building SettingActivity from the intent MainActivity really started links the two,
        // which is how revoking can also close MainActivity.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();

        tapRow(activity, "撤销个人隐私");
        ShadowDialog.getLatestDialog().findViewById(R.id.message_bt2).performClick();

        // Revoking must write -1 as "bz" in the "yindao" preferences.
        assertEquals(-1, prefs("yindao").getInt("bz", 0));
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        // After revoking, the user is sent to the system's application details screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
    }
}
