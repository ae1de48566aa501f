/*
 * Robolectric tests that drive the home screen through a test server's store. The first three
 * tests cover the bottom tabs, which show fragments only when the logged-in user has a bound toy
 * and otherwise show a binding dialog. The next three cover the login that runs again after the
 * screen resumes, both its queued messages and its failure when the stored password no longer
 * matches, and the double back press that ends the process. The last test covers the app update
 * offer. Each test arranges server state through loggedIn and boundToy before calling start, so
 * the screen reads that state on its first requests.
 */
package com.fenbetia.common.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.dialog.UpdateDialog;
import com.fenbetia.common.ui.chat.ChatGlobalActivity;
import com.fenbetia.common.ui.device.BindingDeviceActivity;
import com.fenbetia.common.ui.device.DeviceFragment;
import com.fenbetia.common.ui.login_register.login4.Login4Activity;
import com.fenbetia.common.ui.personal.PersonalFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {
    private static final String PHONE = "13812345678";

    @Test
    public void tabsShowTheirScreensWhenAToyIsBound() {
        // A bound toy is what lets the toy tabs build their fragments; the next test shows the
        // same taps without one.
        boundToy(loggedIn(PHONE, "secret1"), "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        assertTrue(home.mContentFragment instanceof ContentFragment && home.mContentFragment.isVisible());

        // A tab switch shows the tapped tab's fragment and hides the one before it rather than
        // removing it, so mContentFragment still exists but reports hidden.
        click(home, R.id.btn_Local_Story);
        assertTrue(home.mLocalFragment instanceof LocalFragment && home.mLocalFragment.isVisible());
        assertTrue(home.mContentFragment.isHidden());
        click(home, R.id.btn_user);
        assertTrue(home.mPersonalFragment instanceof PersonalFragment && home.mPersonalFragment.isVisible());
        click(home, R.id.btn_device);
        assertTrue(home.mDeviceFragment instanceof DeviceFragment && home.mDeviceFragment.isVisible());
        assertTrue(home.findViewById(R.id.btn_device).isSelected());
        // The group tab opens a separate screen instead of a fragment, so the device tab keeps its
        // selected state afterwards.
        click(home, R.id.btn_group);
        assertEquals(ChatGlobalActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(home.findViewById(R.id.btn_device).isSelected());
    }

    @Test
    public void withoutAToyTheToyTabsOfferBinding() {
        loggedIn(PHONE, "secret1");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        // With no toy the tab answers with a dialog, so no local fragment is ever created.
        click(home, R.id.btn_Local_Story);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(home.mLocalFragment);
        // The selected button is btn_story, not the tapped btn_Local_Story.
        assertTrue(home.findViewById(R.id.btn_story).isSelected());
        // The dialog's confirm button leads to the binding screen.
        dialog.findViewById(R.id.button10).performClick();
        assertEquals(BindingDeviceActivity.class.getName(), nextScreen().getComponent().getClassName());

        // The group tab is refused in the same way: a new dialog appears and nothing is started.
        click(home, R.id.btn_group);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen());
    }

    @Test
    public void theLoginAfterResumingShowsTheApplyMessagesOnce() {
        Store.User user = loggedIn(PHONE, "secret1");
        boundToy(user, "A1234");
        List<Map<String, String>> messages = new ArrayList<>();
        Map<String, String> message = new LinkedHashMap<>();
        // A message of type "2" names the toy code and the sending user; the screen shows its msg
        // text and, from the dialog's negative button, opens binding.
        message.put("msgtype", "2");
        message.put("msg", "设备A1234已有管理员，请联系管理员邀请您加入");
        message.put("pcode", "A1234");
        message.put("fromuser", "1007");
        messages.add(message);
        user.state.put("messages", messages);
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        // Two seconds of main-looper time lets the login that follows resuming run; the queued
        // messages come back with its answer.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设备A1234已有管理员，请联系管理员邀请您加入", shadowOf(dialog).getMessage().toString());
        // The server empties the list once it has handed the messages out, so the dialog comes
        // from a single delivery.
        waitFor(messages::isEmpty);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BindingDeviceActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aFailedLoginAfterResumingReturnsToTheLoginScreen() {
        Store.User user = loggedIn(PHONE, "secret1");
        boundToy(user, "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        // Changing the password on the server after start makes the login on resume fail with the
        // stored one.
        user.password = "changed1";
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent login = waitForScreen();
        assertEquals(Login4Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("请重新登录", toast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        boundToy(loggedIn(PHONE, "secret1"), "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        // The first back press only shows the hint toast and leaves the screen running.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        // The second press kills the process and also broadcasts finish_karrobot_app as the last
        // broadcast sent.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("finish_karrobot_app", sent.get(sent.size() - 1).getAction());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerAppIsOfferedOnStartAndInstalledFromTheServer() throws Exception {
        boundToy(loggedIn(PHONE, "secret1"), "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        // the installed version is the newest: asking from the personal tab says so
        click(home, R.id.btn_user);
        // The version row in the personal tab asks the server on demand; at the starting version
        // code the answer is the already-newest toast.
        home.mPersonalFragment.getView().findViewById(R.id.appver_layout).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> "已是最新版本".equals(toast()));

        ((Map<String, Object>) server.store.state.get("app")).put("versionCode", 33);
        // With versionCode raised to 33 in the server's app state, a fresh start offers the update
        // by itself and fills the dialog with the server's change notes.
        start(HomeAISpeechActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("1. 修复了已知问题\n2. 优化了播放体验", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
        offer.findViewById(R.id.btn_ensure).performClick();
        // Confirming downloads the package and then fires an ACTION_VIEW intent typed as an
        // Android package archive.
        Intent install = waitForScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands in the app's external files directory as update.apk, so its bytes
        // must match what the server holds for version 33.
        File apk = new File(home.getExternalFilesDir(null), "update.apk");
        assertEquals("stand-in APK of version 33", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
