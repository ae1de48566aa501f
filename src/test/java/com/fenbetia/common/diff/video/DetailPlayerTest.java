/*
 * Tests of the two video screens built on GSYVideoPlayer. DetailPlayer looks a video code up on
 * the server, shows its title and text, and plays it. DetailPlayerActivity plays a URL and keeps
 * its place in the VideoInstance singleton, so a later floating start can resume there. Playback
 * time moves only as the main looper is idled, so positions are checked against the idled time.
 */
package com.fenbetia.common.diff.video;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.model.PauseEvent;
import com.fenbetia.common.util.ControlUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailPlayerTest extends AppTest {
    private static final String PHONE = "13812345678";

    /**
     * Idles 300 ms so preparation can finish, waits for the playing state, then idles the given
     * time. With Duration.ZERO it only waits for playback to begin.
     */
    private static void play(GSYVideoPlayer player, Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING);
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The user taps the player's start button (the stand-in's third child, at its centre). */
    private static void tapStart(GSYVideoPlayer player) {
        // Clicks the player's child at index 2; the tests rely on that click to start playback.
        player.getChildAt(2).performClick();
    }

    @Test
    public void aVideoCodeOpensThePlayerThatLooksTheVideoUpAndPlaysIt() {
        loggedIn(PHONE, "secret1");
        // A video code passed to gotoVideo starts DetailPlayer with the code in the intent.
        ControlUtils.getInstance().gotoVideo("sanzijing1", RuntimeEnvironment.getApplication());
        Intent intent = nextScreen();
        assertEquals(DetailPlayer.class.getName(), intent.getComponent().getClassName());
        DetailPlayer screen = start(DetailPlayer.class, intent);
        // The title only appears once the lookup has answered.
        waitFor(() -> "三字经 第一课".equals(text(screen, R.id.text_title)));
        assertEquals("　　人之初，性本善。性相近，习相远。", text(screen, R.id.tv_content));
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
        LandLayoutVideo player = screen.findViewById(R.id.detail_player);
        play(player, Duration.ofSeconds(2));
        // Two seconds of idled looper time must put the position at 2000 ms or later.
        assertTrue(player.getCurrentPositionWhenPlaying() >= 2000);

        // a video message that comes in while this one plays replaces it
        PauseEvent next = new PauseEvent();
        next.vcode = "sanzijing2";
        // The assertion right after post needs the screen to finish during the post call itself
        // and start a player for the new code.
        EventBus.getDefault().post(next);
        assertTrue(screen.isFinishing());
        assertEquals("sanzijing2", nextScreen().getStringExtra("VCODE"));
    }

    @Test
    public void aScreenClosedBeforeTheLookupAnswersPlaysNothing() {
        loggedIn(PHONE, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPlayer.class).putExtra("VCODE", "sanzijing1");
        LandLayoutVideo player;
        // the server is slow to answer: the user closes the screen first
        synchronized (server.store) {
            ActivityController<DetailPlayer> screen = Robolectric.buildActivity(DetailPlayer.class, intent).setup();
            player = screen.get().findViewById(R.id.detail_player);
            screen.pause().stop().destroy();
        }
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The normal state means playback never started, even though the lookup answered after the
        // screen was gone.
        assertEquals(GSYVideoPlayer.CURRENT_STATE_NORMAL, player.getCurrentState());
    }

    @Test
    public void anUnknownVideoCodeShowsTheServersMessageAndNoPlayer() {
        loggedIn(PHONE, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPlayer.class).putExtra("VCODE", "nosuch");
        DetailPlayer screen = start(DetailPlayer.class, intent);
        waitFor(() -> "视频不存在".equals(toast()));
        // With an unknown code the whole player area is hidden and the player is never started.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_detail_player).getVisibility());
        assertEquals(GSYVideoPlayer.CURRENT_STATE_NORMAL, ((LandLayoutVideo) screen.findViewById(R.id.detail_player)).getCurrentState());
    }

    @Test
    public void theUrlPlayerKeepsItsPlaceAndResumesThereAsAFloatingVideo() {
        String url = server.url() + "files/sanzijing1.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPlayerActivity.class)
                .putExtra("URL", url).putExtra("VIDEONAME", "三字经");
        ActivityController<DetailPlayerActivity> first = Robolectric.buildActivity(DetailPlayerActivity.class, intent).setup();
        LandLayoutVideo player = first.get().findViewById(R.id.detail_player);
        tapStart(player);
        play(player, Duration.ofSeconds(3));
        // The singleton records the URL, the title and the playing state of the current video.
        assertEquals(url, VideoInstance.getInstance().getPlayUrl());
        assertEquals("三字经", VideoInstance.getInstance().getTitle());
        assertTrue(VideoInstance.getInstance().isInPlayingState());
        // The position is taken after three idled seconds, and the 2000 ms bound leaves a second
        // of slack.
        int position = VideoInstance.getInstance().getPosition();
        assertTrue(position >= 2000);
        // The first screen is destroyed; what the singleton holds is what the second start resumes
        // from.
        first.pause().stop().destroy();

        // A copy of the same intent with FLOATVIDEO set to true asks the screen to resume rather
        // than start over.
        DetailPlayerActivity again = start(DetailPlayerActivity.class, new Intent(intent).putExtra("FLOATVIDEO", true));
        LandLayoutVideo resumed = again.findViewById(R.id.detail_player);
        tapStart(resumed);
        play(resumed, Duration.ZERO);
        // The resumed player must start at or after the saved position, not at zero.
        assertTrue(resumed.getCurrentPositionWhenPlaying() >= position);
    }
}
