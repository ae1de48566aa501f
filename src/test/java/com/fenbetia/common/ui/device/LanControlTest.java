/*
 * Tests control of the toy over the local network and downloads pushed to it. Before each test,
 * setup clears the static Wi-Fi and IP values left by earlier tests, sets the phone's SSID, binds
 * a user to the server's toy and makes bindService return RemoteControlService's binder. toyOn
 * puts the toy on a network; commands and keepAlives read the frames it received, and the download
 * tests run DownLoadService by hand. Control commands reach the toy only when it shares the
 * phone's Wi-Fi, while downloads then go direct and otherwise through the server.
 */
package com.fenbetia.common.ui.device;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.talkypenlibrary.util.LogUtils;
import com.http.download.DownLoadService;
import com.http.download.RemoteControlService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanControlTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toyBoundAndPhoneOnFamilyWifi() {
        // These statics live for the whole JVM, so without clearing one test's Wi-Fi or toy IP
        // would carry into the next.
        LogUtils.WifiSsid = null;
        LogUtils.wifiManager = null;
        LogUtils.wifiinfo = null;
        RemoteControlService.WIFI_YAN_IP = null;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FamilyWiFi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Store.User user = loggedIn("13800000002", "secret2");
        boundToy(user, server.toy.pincode);
        // the service the control screens bind
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteControlService.class),
                Robolectric.setupService(RemoteControlService.class).onBind(null));
    }

    /** The toy is on that Wi-Fi and, as the device tab leaves it after getDeviceWifiInfo, the app knows its address. */
    private void toyOn(String ssid, String password) {
        // The third argument is passed empty; "joined" is the answer the test expects for a
        // successful join.
        assertEquals("joined", server.toy.join(ssid, password, ""));
    }

    private static void press(Activity screen, int id) {
        // Down and up with one timestamp make a tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The command bytes of the control frames the toy received, keep-alives left out. */
    private List<String> commands() {
        List<String> commands = new ArrayList<>();
        // Locked on the list because the toy's side appends frames on another thread.
        synchronized (server.toy.frames) {
            for (byte[] frame : server.toy.frames) {
                if (frame.length == 36 && frame[2] != 0x40) {
                    // Bytes 2 and 3 print as two hex digits each, e.g. 0x0E, 0x0E gives "0E 0E"; a
                    // negative byte prints as its unsigned form such as "FF".
                    commands.add(String.format("%02X %02X", frame[2], frame[3]));
                }
            }
        }
        return commands;
    }

    private int keepAlives() {
        synchronized (server.toy.frames) {
            return (int) server.toy.frames.stream().filter(frame -> frame.length == 36 && frame[2] == 0x40).count();
        }
    }

    /**
     * Opens a control screen whose connection is reported only after the first keep-alive tick
     * (4 s) would have come: the main looper's queue stays locked, so the message waits.
     */
    private static <T extends Activity> ActivityController<T> startSlowlyConnected(Class<T> screen) throws InterruptedException {
        synchronized (Looper.getMainLooper().getQueue()) {
            ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
            // 4500 ms is half a second past the 4 s keep-alive tick, so the tick comes before the
            // connection is reported.
            Thread.sleep(4500);
            return controller;
        }
    }

    @Test
    public void walkingControlSendsEachButtonToTheToy() throws Exception {
        toyOn("FamilyWiFi", "happy2024");
        RemoteControlService.WIFI_YAN_IP = "127.0.0.1";
        ActivityController<WalkingControlActivity> controller = startSlowlyConnected(WalkingControlActivity.class);
        WalkingControlActivity screen = controller.get();
        waitFor(() -> "连接成功".equals(toast()));
        // Buttons are pressed only after a keep-alive has reached the toy.
        waitFor(() -> keepAlives() > 0);

        press(screen, R.id.h_btn_shang);
        press(screen, R.id.h_go_stop);
        press(screen, R.id.h_go_stop);
        press(screen, R.id.h_btn_tiaowu);
        screen.findViewById(R.id.h_btn_back).performClick();
        // Expected order: a "31 31" frame before each command and one after back. The two stop
        // presses give 02 01 then 02 02, and back sends 7F 7F.
        List<String> sent = Arrays.asList("04 04", "31 31", "02 01", "31 31", "02 02", "31 31", "0E 0E", "31 31", "7F 7F");
        waitFor(() -> commands().size() >= sent.size());
        assertEquals(sent, commands());
        // The toy's side counts refused frames; none must be refused.
        assertEquals(0, server.toy.rejected);
        controller.destroy();
        // Destroying the screen must unbind the control service.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void programmingSendsDirectionsOnlyAfterStart() throws Exception {
        toyOn("FamilyWiFi", "happy2024");
        RemoteControlService.WIFI_YAN_IP = "127.0.0.1";
        ActivityController<ProgrammingActivity> controller = startSlowlyConnected(ProgrammingActivity.class);
        ProgrammingActivity screen = controller.get();
        waitFor(() -> "连接成功".equals(toast()));
        waitFor(() -> keepAlives() > 0);

        press(screen, R.id.p_h_btn_shang);
        press(screen, R.id.p_h_btn_kaishi);
        press(screen, R.id.p_h_btn_zuo);
        press(screen, R.id.p_h_btn_zhixing);
        // The direction pressed before start is absent; only the expected frames in this order may
        // arrive.
        List<String> sent = Arrays.asList("31 31", "03 03", "31 31", "06 06", "31 31", "08 08", "31 31");
        waitFor(() -> commands().size() >= sent.size());
        assertEquals(sent, commands());
        controller.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aButtonReachesNothingWhenTheToyIsOnAnotherNetwork() {
        toyOn("Neighbour-5G", "n3ighb0ur");
        WalkingControlActivity screen = start(WalkingControlActivity.class);
        waitFor(() -> "连接失败".equals(toast()));

        press(screen, R.id.h_btn_shang);
        waitFor(() -> true);
        // On another network the buttons send nothing to the toy.
        assertTrue(server.toy.frames.isEmpty());
    }

    private byte[] trackOnServer(String name) throws Exception {
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps, so values repeat only every 256 bytes: i = 37 gives 259, stored as
            // 3.
            bytes[i] = (byte) (i * 7);
        }
        Files.write(new File(server.uploads, name).toPath(), bytes);
        return bytes;
    }

    /** What the lists' download button does, then lets the service run until it stops. */
    private void pushDownload(String url) {
        // A JSON list with one item; down_name has a prefix before the file name, yet the toy and
        // the broadcasts see song.mp3.
        DownLoadService.startDownLoadService(app, "[{\"down_dir\":\"云端下载\",\"down_name\":\"故事-" + "song.mp3\",\"down_url\":\"" + url + "\",\"down_id\":\"77\"}]", false);
        // The started intent is taken from the shadow, and the service is created and given its
        // start command by hand with start id 1.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        waitFor(() -> {
            // Each round runs 100 ms of main-looper time until the service stops itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(service).isStoppedBySelf();
        });
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Only the app's broadcast_ actions are kept, each with its name extra appended when
            // present.
            if (broadcast.getAction().startsWith("broadcast_")) {
                actions.add(broadcast.getAction() + (broadcast.hasExtra("name") ? " " + broadcast.getStringExtra("name") : ""));
            }
        }
        return actions;
    }

    @Test
    public void pushDownloadStreamsTheFileToTheToyOverTheLan() throws Exception {
        toyOn("FamilyWiFi", "happy2024");
        byte[] track = trackOnServer("song.mp3");
        pushDownload(server.url() + "files/song.mp3");

        assertArrayEquals(track, server.toy.files.get("song.mp3"));
        assertEquals(Arrays.asList("broadcast_download_start_success song.mp3", "broadcast_download_finish song.mp3"), broadcasts());
    }

    @Test
    public void pushDownloadGoesThroughTheServerWhenTheToyIsOnAnotherNetwork() throws Exception {
        toyOn("Neighbour-5G", "n3ighb0ur");
        byte[] track = trackOnServer("song.mp3");
        pushDownload(server.url() + "files/song.mp3");

        assertArrayEquals(track, server.toy.files.get("song.mp3"));
        assertTrue(broadcasts().contains("broadcast_download_finish song.mp3"));
        // The file still arrives, but through the server, with no frames sent over the LAN.
        assertTrue(server.toy.frames.isEmpty());
    }
}
