/*
 * Tests the device tab of the home screen against a toy whose state the test server keeps in
 * toy.state. deviceTab logs a user in, binds the toy, sets its online flag and opens the tab, then
 * waits until the first status is shown. tap finds a module's tile by name and presses it with
 * real touch events. The tests change toy.state on the server and advance the main looper by 20 s
 * so the tab picks up the change. They then check the texts, icons, toasts and screens shown, and
 * the state written back to the toy.
 */
package com.fenbetia.common.ui.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.dao.ProdctBean;
import com.fenbetia.common.dialog.RecordBellDialog;
import com.fenbetia.common.model.RefreDeviceUiBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.chat.AudioManage;
import com.fenbetia.common.ui.chat.ChatGlobalActivity;
import com.fenbetia.common.ui.clock.BiologyClockActivity;
import com.fenbetia.common.util.PreferenceUtil;
import com.http.download.RemoteControlService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceFragmentTest extends AppTest {
    private static final String PINCODE = "TOY000000000000123";
    private Store.Toy toy;

    /** The home screen with the device tab open, its first status shown. */
    private HomeAISpeechActivity deviceTab(String online) {
        Store.User user = loggedIn("13800000001", "secret1");
        toy = boundToy(user, PINCODE);
        // Online is kept as the string "1" or "0", not as a boolean.
        toy.state.put("online", online);
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        click(home, R.id.btn_device);
        TextView status = home.findViewById(R.id.device_status);
        // An empty status means the tab has not yet shown a server answer.
        waitFor(() -> status.getText().length() > 0);
        return home;
    }

    /** Presses and releases the grid tile of a module, as a finger would. */
    private static void tap(Activity activity, String module) {
        GridView grid = activity.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        // A linear search over the adapter's ProdctBean items by display name; a missing name
        // throws AssertionError so a renamed module fails loudly.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ProdctBean) adapter.getItem(i)).getName().equals(module)) {
                View tile = adapter.getView(i, null, grid);
                // The tiles react to touch rather than to performClick, so a down and an up are
                // sent; idling then runs what they posted.
                tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no module " + module);
    }

    private static int shownIcon(Activity activity, int id) {
        // Compared against R.drawable ids to tell which battery icon is shown.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheToysStateAndHoldsOrdersWhileItIsOffline() {
        HomeAISpeechActivity home = deviceTab("1");
        TextView status = home.findViewById(R.id.device_status);
        assertEquals("当前设备在线", status.getText().toString());
        assertEquals(R.drawable.elect_3, shownIcon(home, R.id.elec_icon));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_unbind).getVisibility());

        toy.state.put("online", "0");
        // Twenty seconds of looper time lets the tab refresh from the server and see the toy go
        // offline.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> "设备不在线".equals(status.getText().toString()));
        assertEquals(R.drawable.elect_0, shownIcon(home, R.id.elec_icon));
        tap(home, "远程录播");
        // While offline the command is refused on the phone with a toast, and no monitor entry is
        // written to the toy.
        assertEquals("设备不在线", toast());
        assertNull(toy.state.get("monitor"));

        // unbound, as the server leaves it (a login answered late then brings no pin code back)
        toy.members.clear();
        server.store.userById(toy.admin).pincode = "";
        Sp.setPincode("");
        // an answer to a poll sent while the toy was bound may still land: the next poll says unbound
        waitFor(() -> {
            // Each round advances the clock again, because a stale answer may first repaint the
            // old state.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            return "未绑定设备".equals(status.getText().toString());
        });
        assertEquals(View.GONE, home.findViewById(R.id.tv_unbind).getVisibility());
    }

    @Test
    public void aRefreshWhileAnotherScreenIsOnTopLeavesNoPollBehindTheClosedTab() {
        loggedIn("13800000001", "secret1");
        // After setup the tab is open. The screen is paused and stopped to put another screen on
        // top, then destroyed after the refresh event. The test passes if the clock can run 20 s
        // with nothing thrown.
        ActivityController<HomeAISpeechActivity> home = Robolectric.buildActivity(HomeAISpeechActivity.class).setup();
        click(home.get(), R.id.btn_device);
        home.pause().stop();
        // a screen on top of it tells the device tab to refresh, then the home screen is closed
        EventBus.getDefault().post(new RefreDeviceUiBean());
        home.destroy();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }

    @Test
    public void setsTheVolumeAndFlipsTheSwitches() {
        HomeAISpeechActivity home = deviceTab("1");
        tap(home, "设备音量");
        AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = volume.findViewById(R.id.seekbar);
        // The dialog opens at the volume the toy reports.
        assertEquals(8, bar.getProgress());
        bar.setProgress(12);
        // setProgress alone fires no stop-tracking call, so the listener is invoked as the end of
        // a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("75%", ((TextView) volume.findViewById(R.id.volume_value)).getText().toString());
        // Lets any send the volume change posts run before the server's pvolume is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitFor(() -> "12".equals(toy.state.get("pvolume")));

        tap(home, "灯光控制");
        waitFor(() -> "处理成功".equals(toast()));
        assertEquals("1", toy.state.get("light"));

        // Child lock is turned on server-side first, and the test waits until the app's saved copy
        // reads "1", so the tap flips it from 1 to 0.
        toy.state.put("childkey", "1");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> "1".equals(PreferenceUtil.getString(home, "childkey")));
        tap(home, "童锁开关");
        waitFor(() -> "0".equals(toy.state.get("childkey")));
    }

    @Test
    public void startsRemoteRecordingAndVoiceChat() {
        HomeAISpeechActivity home = deviceTab("1");
        tap(home, "远程录播");
        // The first tap starts monitoring on the toy and opens the chat screen; the second only
        // reports that the order was sent.
        Intent chat = waitForScreen();
        assertEquals(ChatGlobalActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(toy.state.containsKey("monitor"));
        tap(home, "远程录播");
        assertEquals("监听指令已发送", toast());

        tap(home, "开启语聊");
        waitFor(() -> "1".equals(toy.state.get("yuliao")));
        waitFor(() -> "语聊已开启".equals(toast()));
    }

    @Test
    public void upgradesTheToyWhenTheServerHasNewerFirmware() {
        HomeAISpeechActivity home = deviceTab("1");
        tap(home, "设备升级");
        // The update dialog appears only after the server's version answer, so it is waited for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否更新？1.1", ((TextView) update.findViewById(R.id.text_loading)).getText().toString());
        update.findViewById(R.id.button10).performClick();
        waitFor(() -> !update.isShowing());
        // Confirming sets the toy's v8711 entry to the offered 1.1; a second check then finds no
        // newer version.
        assertEquals("1.1", toy.state.get("v8711"));

        tap(home, "设备升级");
        waitFor(() -> "已是最新版本".equals(toast()));
    }

    @Test
    public void recordsAndSendsAnEmergencyCall() throws Exception {
        HomeAISpeechActivity home = deviceTab("1");
        tap(home, "紧急呼叫");
        RecordBellDialog dialog = (RecordBellDialog) ShadowDialog.getLatestDialog();
        assertEquals("发送成功", ((TextView) dialog.findViewById(R.id.ensure_tv)).getText().toString());
        View record = dialog.findViewById(R.id.mIvRecord);
        // A down event puts the record view in a press before the long click starts recording; the
        // timer is then waited on to reach 3".
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.performLongClick();
        TextView time = dialog.findViewById(R.id.mTvTime);
        waitFor(() -> "3\"".equals(time.getText().toString()));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // the recorder has no microphone here: the voice it would have written
        File voice = new File(AudioManage.getInstance(null).getCurrentFilePath());
        // The file starts with the AMR header so it passes as a recording.
        Files.write(voice.toPath(), "#!AMR\n voice".getBytes());

        dialog.findViewById(R.id.ensure_tv).performClick();
        waitFor(() -> !dialog.isShowing());
        String url = (String) toy.state.get("emergencyCall");
        // Sending uploads the voice under the server's files/ path, stores that URL on the toy and
        // deletes the local file.
        assertTrue(url.startsWith(server.url() + "files/"));
        assertFalse(voice.exists());
    }

    @Test
    public void opensTheScreensOfTheModules() {
        HomeAISpeechActivity home = deviceTab("1");
        tap(home, "绑定设备");
        // These screens open at once on a tap, so the started intent is read without waiting.
        Intent binding = nextScreen();
        assertEquals(BindDeviceActivity.class.getName(), binding.getComponent().getClassName());
        BindDeviceActivity bindMenu = start(BindDeviceActivity.class, binding);
        tap(bindMenu, "绑定设备");
        assertEquals(BindingDeviceActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(bindMenu, "邀请成员");
        assertEquals(InvitingMembersActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(bindMenu, "家庭成员");
        assertEquals(AdminActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(bindMenu, "设备管理");
        assertEquals(ToyManageActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(home, "生物钟");
        assertEquals(BiologyClockActivity.class.getName(), nextScreen().getComponent().getClassName());
        home.findViewById(R.id.tv_unbind).performClick();
        assertEquals(AdminActivity.class.getName(), nextScreen().getComponent().getClassName());

        // the phone and the toy on one Wi-Fi: the LAN control screens open
        com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid = null;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FamilyWiFi");
        shadowOf((WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Map<String, String> wifi = new HashMap<>();
        wifi.put("ssid", "FamilyWiFi");
        wifi.put("pwd", "happy2024");
        wifi.put("ip", "127.0.0.1");
        wifi.put("port", "9000");
        toy.state.put("wifi", wifi);
        tap(home, "行走控制");
        assertEquals(WalkingControlActivity.class.getName(), waitForScreen().getComponent().getClassName());
        // Opening walking control stores the toy's IP from its wifi entry in this static, used by
        // the control screens.
        assertEquals("127.0.0.1", RemoteControlService.WIFI_YAN_IP);
        tap(home, "编程");
        assertEquals(ProgrammingActivity.class.getName(), waitForScreen().getComponent().getClassName());
    }
}
