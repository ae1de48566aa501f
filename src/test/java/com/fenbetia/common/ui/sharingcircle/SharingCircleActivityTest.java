package com.fenbetia.common.ui.sharingcircle;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.chat.AudioManage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sum.slike.SuperLikeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharingCircleActivityTest extends ShareTest {

    @Test
    public void ranksTheWeeksSharesListsTheCircleAndPlaysOnPhoneAndToy() throws Exception {
        Store.User user = loggedIn("13800000031", "secret1");
        Store.User other = parent("13800000032", "乐乐妈妈");
        String story = shareId("乐乐讲的小兔子故事");
        // Another parent likes the story first, so it leads the week's ranking with one like.
        call("shareCirCleListLike", "userid", other.userid, "shareid", story, "tabletag", "2");

        SharingCircleActivity screen = openCircle();
        // this week's shares, the most liked first; the one of 12 days ago is not ranked
        View first = tab(screen, 2, 2, 0);
        assertEquals("乐乐讲的小兔子故事", text(first, R.id.tv_res_name));
        assertEquals("乐乐爸爸", text(first, R.id.tv_res_content));
        assertEquals("1", text(first, R.id.tv_lick));
        // the circle: every share, the newest first
        assertEquals("晚安 宝贝", text(tab(screen, 3, 3, 0), R.id.tv_res_name));
        assertEquals("小星星", text(row(list(screen, 3), 2), R.id.tv_res_name));

        // played on the phone, then stopped
        String url = server.url() + "files/share_wanan.amr";
        // ShadowMediaPlayer needs media info registered for a data source before a player can
        // prepare it. This one gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap(row(list(screen, 3), 0), R.id.iv_icon_play);
        // The play button's selected state shows whether that row is playing; a second tap clears
        // it.
        assertTrue(row(list(screen, 3), 0).findViewById(R.id.iv_icon_play).isSelected());
        tap(row(list(screen, 3), 0), R.id.iv_icon_play);
        assertFalse(row(list(screen, 3), 0).findViewById(R.id.iv_icon_play).isSelected());

        // on the toy: without one the phone offers to bind one and asks nothing; an offline one refuses
        tap(row(list(screen, 3), 1), R.id.tv_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(user.state.get("shareplays"));
        // A newly bound toy is offline until its state's online flag is set to "1" below.
        Store.Toy toy = boundToy(user, "S1031");
        tap(row(list(screen, 3), 1), R.id.tv_share);
        waitFor(() -> shown("设备不在线"));
        assertNull(user.state.get("shareplays"));
        toy.state.put("online", "1");
        tap(row(list(screen, 3), 1), R.id.tv_share);
        waitFor(() -> shown("已推送到设备播放"));
        // The row's share counter goes up to 1 after a successful push.
        assertEquals("1", text(row(list(screen, 3), 1), R.id.tv_share));
        // Row 1 of the circle is the story, so its file is what the toy is told to play.
        assertEquals(server.url() + "files/share_gushi.amr", toy.state.get("shareplaying"));
        JsonArray history = call("shareCirClePlayHistory", "userid", user.userid, "historyid", "0", "pagesize", "20").getAsJsonArray("data");
        // The push is also the newest entry in the user's play history.
        assertEquals(story, history.get(0).getAsJsonObject().get("shareid").getAsString());
    }

    @Test
    public void likesAShareAndTakesTheLikeBack() throws Exception {
        Store.User user = loggedIn("13800000033", "secret1");
        String story = shareId("乐乐讲的小兔子故事");
        SharingCircleActivity screen = openCircle();
        // Row 1 of the three-row circle list is the story looked up above.
        tap(tab(screen, 3, 3, 1), R.id.tv_lick);
        waitFor(() -> shown("点赞成功"));
        waitFor(() -> "1".equals(text(row(list(screen, 3), 1), R.id.tv_lick)));
        assertTrue(row(list(screen, 3), 1).findViewById(R.id.tv_lick).isSelected());
        assertEquals(user.userid, likers(story).get(0).getAsJsonObject().get("userid").getAsString());

        // a second tap within 2 s only cheers ("+2" floats up) and sends nothing
        row(list(screen, 3), 1).findViewById(R.id.tv_lick).performClick();
        SuperLikeLayout cheers = screen.findViewById(R.id.super_like_layout);
        // The newest child of the like layout is the floating label of the repeat tap.
        assertEquals("+2", ((TextView) cheers.getChildAt(cheers.getChildCount() - 1)).getText().toString());
        ShadowLooper.idleMainLooper();
        // The looper is idled first, so any request the repeat tap had posted would have run. The
        // single liker shows none was sent.
        assertEquals(1, likers(story).size());

        // The 2.1 s sleep runs past the 2 s repeat window, so this tap counts as a new one and
        // takes the like back.
        Thread.sleep(2100);
        tap(row(list(screen, 3), 1), R.id.tv_lick);
        waitFor(() -> shown("取消点赞成功"));
        waitFor(() -> "0".equals(text(row(list(screen, 3), 1), R.id.tv_lick)));
        assertFalse(row(list(screen, 3), 1).findViewById(R.id.tv_lick).isSelected());
        assertEquals(0, likers(story).size());
    }

    private JsonArray likers(String shareid) {
        return call("shareCirCleListLikeUserList", "shareid", shareid, "tabletag", "2").getAsJsonArray("data");
    }

    @Test
    public void myResourcesAndPlayHistoryDeleteTheirRows() throws Exception {
        Store.User user = loggedIn("13800000034", "secret1");
        // The bound toy is set online so the push to the device below succeeds and lands in the
        // play history.
        boundToy(user, "S1034").state.put("online", "1");
        post(user, "2", server.url() + "files/share_wanan.amr", "我的录音");
        // A song shared with a source and title. It is posted after the recording, so it should
        // list first on the own page.
        call("shareCirCleUpContent", "userid", user.userid, "ftype", "1", "rfrom", "儿歌", "rtitle", "小星星", "fileid", server.url() + "files/xiaoxingxing.mp3", "filetime", "01:05", "content", "");
        String story = shareId("乐乐讲的小兔子故事");
        // The push puts the story into the user's play history, the second list on the own page.
        call("shareCirClePlayToDevice", "userid", user.userid, "pincode", "S1034", "shareid", story, "tabletag", "2", "rurl", "");

        // the avatar opens one's own page: my resources and what was played on the toy
        click(openCircle(), R.id.iv_touxiang);
        Intent own = nextScreen();
        assertEquals(2, own.getIntExtra("type3", 0));
        SharingCircleActivity screen = open(SharingCircleActivity.class, own);
        // The own page hides the search button.
        assertEquals(View.GONE, screen.findViewById(R.id.iv_search).getVisibility());
        // List 0 holds the user's two shares, newest first. List 1 holds the single play history
        // entry.
        assertEquals("我分享了一个歌曲\n小星星", text(tab(screen, 0, 2, 0), R.id.tv_name_from));
        assertTrue(text(row(list(screen, 0), 0), R.id.tv_data).endsWith("来自 儿歌"));
        assertEquals("我的录音", text(row(list(screen, 0), 1), R.id.tv_name_from));
        assertEquals("乐乐讲的小兔子故事", text(tab(screen, 1, 1, 0), R.id.tv_name_from));

        tap(row(list(screen, 0), 1), R.id.tv_del);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_ensure).performClick();
        waitFor(() -> shown("删除成功"));
        waitFor(() -> count(list(screen, 0)) == 1);
        // The deleted recording is gone from the circle too, so shareId finds nothing and returns
        // null.
        assertNull(shareId("我的录音"));

        tap(row(list(screen, 1), 0), R.id.tv_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        waitFor(() -> count(list(screen, 1)) == 0);
        // Once its last row is deleted, the play history answers with code 10003 instead of data.
        assertEquals("10003", call("shareCirClePlayHistory", "userid", user.userid, "historyid", "0", "pagesize", "20").get("code").getAsString());
        // Deleting a history row leaves the share itself in the circle.
        assertEquals(story, shareId("乐乐讲的小兔子故事"));
    }

    @Test
    public void recordsAVoiceAndSharesIt() throws Exception {
        Store.User user = loggedIn("13800000035", "secret1");
        SharingCircleActivity screen = openCircle();
        // The circle list is awaited first so that the popup opens over a loaded screen.
        tab(screen, 3, 3, 0);
        click(screen, R.id.iv_voice);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_recording).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();

        // held down for 2.5 s while the microphone records (Robolectric's recorder writes
        // nothing, so the test puts the sound into the recorder's file)
        View button = recorder.findViewById(R.id.mIvRecord);
        // The press starts with a down event on the record button, then a long click, before any
        // sound is written.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.performLongClick();
        byte[] voice = new byte[3000];
        Arrays.fill(voice, (byte) 7);
        // The recorder's current file path comes from the AudioManage singleton, so the test
        // writes the 3000 bytes of value 7 straight into the file being recorded.
        Files.write(Paths.get(AudioManage.getInstance(null).getCurrentFilePath()), voice);
        TextView time = recorder.findViewById(R.id.mTvTime);
        waitFor(() -> "3\"".equals(time.getText().toString()));
        // Releasing the button after the timer shows 3" ends the recording, and the confirm button
        // then closes the dialog.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        recorder.findViewById(R.id.ensure_tv).performClick();
        assertFalse(recorder.isShowing());

        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edit_content)).setText("宝宝唱的歌");
        edit.findViewById(R.id.btn_send).performClick();
        waitFor(() -> shown("分享成功"));
        assertFalse(edit.isShowing());
        // the circle shows it first
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        // The circle grows from its three rows to four, and the new share is row 0.
        waitFor(() -> count(list(screen, 3)) == 4);
        assertEquals("宝宝唱的歌", text(row(list(screen, 3), 0), R.id.tv_res_name));

        JsonObject mine = call("shareCirCleListMyResource", "userid", user.userid, "shareid", "0", "pagesize", "20", "tabletag", "")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("宝宝唱的歌", URLDecoder.decode(mine.get("ucontent").getAsString(), "UTF-8"));
        // The stored duration is only checked to start with "00:0", a length of a few seconds,
        // since the exact figure depends on the timed recording.
        assertTrue(mine.get("rtime").getAsString().startsWith("00:0"));
        try (InputStream in = new URL(mine.get("rurl").getAsString()).openStream()) {
            // The downloaded file must match the bytes written into the recorder's file, showing
            // that recording was uploaded as it was.
            assertArrayEquals(voice, in.readAllBytes());
        }
    }
}
