/*
 * Tests FloatService, which sends a chosen track to the toy and can show an overlay for local
 * play, and FloatPlayActivity, which remote-controls the toy. A list screen's play broadcast
 * reaches the home activity, which starts the service. Each test captures that Intent and runs the
 * service with Robolectric.buildService, because Robolectric records started services without
 * running them. The stub toy's state map holds the current "play" entry (list, index, status), the
 * "history" of played ids and "pvolume", and the tests poll these and the toasts.
 */
package com.fenbetia.common.zcservicer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowSleepingSystemClock.class)
public class FloatServiceTest extends AppTest {
    /**
     * Set by each test that reads playing().
     */
    private Store.Toy toy;

    /** Home is up; a list screen asks to play data[position] on the toy. Returns the Intent home starts FloatService with. */
    private Intent playBroadcast(boolean local, String sortid, int position, String... entries) {
        Application app = RuntimeEnvironment.getApplication();
        // Earlier started services are cleared so that getNextStartedService returns the one this
        // broadcast caused.
        shadowOf(app).clearStartedServices();
        ArrayList<String> data = new ArrayList<>();
        for (String entry : entries) {
            data.add(entry);
        }
        Intent play = new Intent("mp3_playsonghan");
        play.putExtra("mis_location", local);
        play.putExtra("position", position);
        play.putStringArrayListExtra("data", data);
        play.putExtra("pincode", "A1234");
        play.putExtra("sortid", sortid);
        app.sendBroadcast(play);
        // The broadcast reaches home's receiver only when the main looper runs.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @SuppressWarnings("unchecked")
    private String playing() {
        // With no play entry the result is null. Otherwise it is the file name at the current
        // index plus the status, e.g. "xiaoxingxing.mp3 1" while playing and "两只老虎.zce 0" after
        // the pause below.
        Map<String, Object> play = (Map<String, Object>) toy.state.get("play");
        if (play == null) {
            return null;
        }
        Map<String, Object> file = ((List<Map<String, Object>>) play.get("list")).get((Integer) play.get("index"));
        return file.get("filename") + " " + play.get("status");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // This is a real down-then-up touch 50 ms apart, followed by 200 ms of looper time so that
        // the tap's posted work runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aTrackFromAListPlaysOnTheToyWhenItIsOnlineAndOverlaysAreAllowed() {
        toy = boundToy(loggedIn("13812345678", "secret1"), "A1234");
        start(HomeAISpeechActivity.class);
        String track = "{\"id\":\"101\",\"url\":\"" + server.url() + "files/xiaoxingxing.mp3\",\"name\":\"12-小星星.mp3\"}";

        // a toy that is not online can't play
        ShadowSettings.setCanDrawOverlays(true);
        // Overlays are allowed, but the toy is not yet online, so only a toast appears and no play
        // entry is made.
        Robolectric.buildService(FloatService.class, playBroadcast(false, "1", 0, track)).create().startCommand(0, 1);
        waitFor(() -> "设备不在线".equals(toast()));
        assertNull(playing());

        // without the overlay permission the service asks for nothing
        toy.state.put("online", "1");
        ShadowSettings.setCanDrawOverlays(false);
        String other = "{\"id\":\"102\",\"url\":\"" + server.url() + "files/liangzhilaohu.zce\",\"name\":\"两只老虎.zce\"}";
        // With overlays disallowed, the second track is never played. The checks below find only
        // the first track and only id 101 in the history.
        Robolectric.buildService(FloatService.class, playBroadcast(false, "1", 0, other)).create().startCommand(0, 1);

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(FloatService.class, playBroadcast(false, "1", 0, track)).create().startCommand(0, 1);
        waitFor(() -> "正在播放小星星.mp3".equals(toast()));
        assertEquals("xiaoxingxing.mp3 1", playing());
        // The history holds the track's id as a Long.
        assertEquals(Collections.singletonList(101L), toy.state.get("history"));
    }

    @Test
    public void aLocalTrackPlaysAndThePlayerScreenControlsTheToy() {
        toy = boundToy(loggedIn("13812345678", "secret1"), "A1234");
        toy.state.put("online", "1");
        start(HomeAISpeechActivity.class);
        ShadowSettings.setCanDrawOverlays(true);
        // The list is local, with two entries, and position 1 selects the second entry, 两只老虎.
        Intent service = playBroadcast(true, "31", 1, "{\"id\":\"3101\",\"name\":\"小星星.mp3\"}", "{\"id\":\"3102\",\"name\":\"两只老虎.zce\"}");
        ServiceController<FloatService> floatService = Robolectric.buildService(FloatService.class, service).create().startCommand(0, 1);
        waitFor(() -> "正在播放两只老虎".equals(toast()));
        assertEquals("两只老虎.zce 1", playing());

        // the overlay that local play shows opens the player screen
        WindowManager windows = (WindowManager) floatService.get().getSystemService(Context.WINDOW_SERVICE);
        View overlay = null;
        // The overlay is found among the windows the service added, by its float_play view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.float_play) != null) {
                overlay = view;
            }
        }
        tap(overlay.findViewById(R.id.float_play));
        Intent player = nextScreen();
        assertEquals(FloatPlayActivity.class.getName(), player.getComponent().getClassName());

        FloatPlayActivity screen = start(FloatPlayActivity.class, player);
        TextView name = screen.findViewById(R.id.name);
        ImageView play = screen.findViewById(R.id.play);
        waitFor(() -> "两只老虎".equals(name.getText().toString()));
        // getCreatedFromResId shows which icon is set. The pause icon means the toy is playing.
        assertEquals(R.drawable.remotecontrol2_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(screen, R.id.play);
        waitFor(() -> "已暂停".equals(toast()));
        assertEquals("两只老虎.zce 0", playing());
        // taps within 2 s of a command are dropped
        click(screen, R.id.next);
        assertEquals("两只老虎.zce 0", playing());
        // Three seconds of looper time pass the 2 s window, after which the play icon returns and
        // next takes effect.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> R.drawable.btn_play == shadowOf(play.getDrawable()).getCreatedFromResId());
        click(screen, R.id.next);
        waitFor(() -> "三只小猪.mp3 1".equals(playing()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> "三只小猪".equals(name.getText().toString()));
        click(screen, R.id.volume_add);
        // The volume button raises the toy's stored volume.
        waitFor(() -> "9".equals(toy.state.get("pvolume")));
        // Destroying the service runs its teardown at the end of the test.
        floatService.destroy();
    }

    @Test
    public void nextAndPrevOnTheOverlayAloneDoNothing() {
        toy = boundToy(loggedIn("13812345678", "secret1"), "A1234");
        ShadowSettings.setCanDrawOverlays(true);
        // the device page's player button starts the service for the overlay alone
        Intent overlayOnly = new Intent(RuntimeEnvironment.getApplication(), FloatService.class);
        // The service is started with only the start_mode extra.
        overlayOnly.putExtra("start_mode", -1);
        ServiceController<FloatService> floatService = Robolectric.buildService(FloatService.class, overlayOnly).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) floatService.get().getSystemService(Context.WINDOW_SERVICE);
        View overlay = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.next) != null) {
                overlay = view;
            }
        }
        tap(overlay, R.id.next);
        tap(overlay, R.id.prev);
        // Neither button on an overlay started this way creates a play entry on the toy.
        assertNull(playing());
        floatService.destroy();
    }

    @Test
    public void withNothingPlayingThePlayerSaysSoAndCloses() {
        boundToy(loggedIn("13812345678", "secret1"), "A1234");
        // Started with no extras while the toy plays nothing, the player hides its text and
        // toasts.
        FloatPlayActivity screen = start(FloatPlayActivity.class);
        waitFor(() -> "设备当前没有播放".equals(toast()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.text_layout).getVisibility());
        click(screen, R.id.play);
        // With nothing local playing, the play button only toasts.
        assertEquals("当前没有播放本地歌曲", toast());
        assertFalse(screen.isFinishing());
        // The screen closes only after 2 s of looper time, not right after the toast.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
