/*
 * Tests of the Baidu content chain: a category list opens an album list, which opens a track list,
 * whose arrow asks for the track to be played on the bound toy. Extras handed from one screen to
 * the next are checked at each step and fed into the next screen by hand. Rows react to touches
 * rather than clicks, so taps send a down and an up event straight to a row view the adapter
 * builds. Playing goes out as a broadcast, and in the last test FloatService is run by hand to
 * reach Baidu.
 */
package com.fenbetia.common.ui.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.zcservicer.FloatService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BaiduContentTest extends AppTest {

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.listView);
    }

    /**
     * Builds a fresh row with no recycled view, so the text is what the adapter shows for that
     * position without any list layout.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger put down on a row and lifted (the rows act on the touch, not on a click). */
    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The categories become the "list" extra, one row each. The token "t1001" is checked later in
     * the play broadcast.
     */
    private static Intent typeScreen(String... categories) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeActivity.class);
        intent.putExtra("filedomain", "http://127.0.0.1/baidu/");
        intent.putExtra("title", "百度内容");
        intent.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(categories)));
        intent.putExtra("access_token", "t1001");
        return intent;
    }

    @Test
    public void categoryThenAlbumThenTrackPlaysOnTheToy() throws Exception {
        boundToy(loggedIn("13812345678", "secret1"), "P1234");
        TypeActivity type = start(TypeActivity.class, typeScreen("经典儿歌", "语文"));
        // Two categories give exactly two rows.
        assertEquals(2, list(type).getAdapter().getCount());
        tap(list(type), 0);
        Intent albumIntent = nextScreen();
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        assertEquals("经典儿歌", albumIntent.getStringExtra("category"));

        // three albums a page: the screen asks for the second page itself
        AlbumActivity album = start(AlbumActivity.class, albumIntent);
        // Albums come three to a page, so a count of four proves the screen fetched the second
        // page itself. Index 3 is that page's one album.
        waitFor(() -> list(album).getAdapter() != null && list(album).getAdapter().getCount() == 4);
        assertEquals("动物儿歌", rowText(list(album), 3, R.id.text_story_type_name));
        tap(list(album), 3);
        Intent musicIntent = nextScreen();
        assertEquals(MusicListActivity.class.getName(), musicIntent.getComponent().getClassName());
        assertEquals("bd104", musicIntent.getStringExtra("albumid"));
        // The album row passes its id and its track count of 3 on to the track list.
        assertEquals(3, musicIntent.getIntExtra("track_count", 0));

        MusicListActivity music = start(MusicListActivity.class, musicIntent);
        waitFor(() -> list(music).getAdapter() != null && list(music).getAdapter().getCount() == 3);
        assertEquals("小毛驴", rowText(list(music), 1, R.id.tvName));
        // The arrow inside a freshly built row is what asks for playback.
        list(music).getAdapter().getView(1, null, list(music)).findViewById(R.id.img_arrow1).performClick();
        ShadowLooper.idleMainLooper();
        // The broadcast names the album, the token and the tapped position. Its "data" list holds
        // one JSON string per track, so index 1 is the tapped track.
        Intent play = lastBroadcast("baidu_playsonghan");
        assertEquals("bd104", play.getStringExtra("albumid"));
        assertEquals("t1001", play.getStringExtra("access_token"));
        assertEquals(1, play.getIntExtra("position", -1));
        JSONObject track = new JSONObject(play.getStringArrayListExtra("data").get(1));
        assertEquals("bd104-2", track.getString("id"));
        assertEquals("小毛驴", track.getString("name"));
    }

    @Test
    public void chineseCategoryKeepsOnlyAlbumsNamedForItAndAnUnknownOneShowsNothing() {
        // No login is needed here: the Chinese category keeps only albums named for it, leaving
        // one.
        AlbumActivity chinese = start(AlbumActivity.class, albumScreen("语文"));
        waitFor(() -> list(chinese).getAdapter() != null);
        assertEquals(1, list(chinese).getAdapter().getCount());
        assertEquals("一年级语文", rowText(list(chinese), 0, R.id.text_story_type_name));

        AlbumActivity unknown = start(AlbumActivity.class, albumScreen("恐龙"));
        // An unknown category hides the list and never sets an adapter.
        waitFor(() -> list(unknown).getVisibility() == View.GONE);
        assertEquals(null, list(unknown).getAdapter());
    }

    private Intent albumScreen(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("access_token", "t1001");
        return intent;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTrackPlaysOnTheToyOnceBaiduKnowsItIsBound() {
        Store.Toy toy = boundToy(loggedIn("13812345678", "secret1"), "A1234");
        // Overlay permission is allowed so the float service can run.
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicListActivity.class);
        intent.putExtra("category", "动物儿歌");
        intent.putExtra("albumid", "bd104");
        intent.putExtra("access_token", "t1001");
        intent.putExtra("track_count", 3);
        MusicListActivity music = start(MusicListActivity.class, intent);
        // the app server tells the toy's uuid; Baidu finds it unbound and binds it
        waitFor(() -> toy.state.get("baidu") != null && ((Map<String, Object>) toy.state.get("baidu")).containsKey("bound"));
        waitFor(() -> list(music).getAdapter() != null && list(music).getAdapter().getCount() == 3);
        // The home screen must be running, since it hands the play broadcast on to FloatService.
        start(HomeAISpeechActivity.class);

        // a toy that never reported is offline: Baidu says so
        playOnTheToy(music, 2, toy);
        waitFor(() -> "设备不在线".equals(toast()));
        // Marking the toy online in the store makes the second request succeed.
        toy.state.put("online", "1");
        playOnTheToy(music, 2, toy);
        waitFor(() -> "成功播放小燕子".equals(toast()));
        Map<String, Object> playing = (Map<String, Object>) ((Map<String, Object>) toy.state.get("baidu")).get("playing");
        assertEquals("bd104-3", playing.get("track_id"));
    }

    /** Taps a track's arrow; home hands the broadcast to FloatService, which asks Baidu to play it. */
    private static void playOnTheToy(MusicListActivity music, int position, Store.Toy toy) {
        // Clears earlier starts so getNextStartedService returns the service started by this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        list(music).getAdapter().getView(position, null, list(music)).findViewById(R.id.img_arrow1).performClick();
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), service.getComponent().getClassName());
        assertEquals(toy.udid, service.getStringExtra("baidu_deviceuuid"));
        // Robolectric does not run a started service by itself, so it is created and given one
        // start command here.
        Robolectric.buildService(FloatService.class, service).create().startCommand(0, 1);
    }
}
