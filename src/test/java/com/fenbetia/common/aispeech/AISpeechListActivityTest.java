/*
 * Robolectric tests for the AI speech screens: the home page's category rows and class tiles, the
 * category grid, an album's track list with its header and paging, the track dialog, multi-select
 * download and search mode. Where a user or toy is needed, the tests seed the StubServer through
 * the AppTest helpers. Each test starts a screen, waits for async loads to fill adapters, then
 * checks the intents, broadcasts, started services and toasts that taps produce. One test also
 * runs FloatService by hand to see the toast that follows playback on the toy.
 */
package com.fenbetia.common.aispeech;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.dialog.SharingCircleEditContentDialog;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.chomp_resource_list.ClassesListActivity;
import com.fenbetia.common.ui.chomp_resource_list.YouXuanKeTangActivity;
import com.fenbetia.common.zcservicer.FloatService;
import com.fenbetia.talkypenlibrary.util.MediaManage;
import com.http.download.DownLoadService;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AISpeechListActivityTest extends AppTest {

    /**
     * Fills only the id and title, which is all the album screen is given through the albumtype
     * extra.
     */
    private static AIHomeBean.AlbumListBean album(int id, String title) {
        AIHomeBean.AlbumListBean bean = new AIHomeBean.AlbumListBean();
        bean.album_id = id;
        bean.title = title;
        return bean;
    }

    @Test
    public void aiPageRowsOpenTheirCategoryAndAlbumsAndComeBackFromTheCache() {
        boundToy(loggedIn("13812345678", "secret1"), "AS123");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        // The row list lives in the fragment's view, which exists once start has resumed the home
        // screen.
        ListView rows = home.mContentFragment2.getView().findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Gets a row directly from the adapter, with no convertView, so its listeners can be
        // clicked without laying out the list.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("国学启蒙", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.all).performClick();
        // nextScreen takes the intent off the queue, so each later check sees only the screen
        // opened after it.
        Intent category = nextScreen();
        assertEquals(AISpeechTypeActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("国学启蒙", category.getStringExtra("category"));
        // The extra carries the category's album list, three here.
        assertEquals(3, ((List<?>) category.getSerializableExtra("albumtype")).size());

        GridView albums = row.findViewById(R.id.gridview);
        // Uses the touch-based tap below, because the tiles act on touch events.
        tap(albums.getAdapter().getView(1, null, albums));
        Intent album = nextScreen();
        assertEquals(AISpeechListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2282, ((AIHomeBean.AlbumListBean) album.getSerializableExtra("albumtype")).album_id);

        // the class tiles above the rows open a class list, or the 优选课堂 screen
        ViewPager tiles = home.mContentFragment2.getView().findViewById(R.id.viewpager);
        // Tile pages are filled after a load, so the test waits until the pager has a child.
        waitFor(() -> tiles.getChildCount() > 0);
        GridView firstPage = (GridView) tiles.getChildAt(0);
        tap(firstPage.getAdapter().getView(1, null, firstPage));
        Intent classes = nextScreen();
        assertEquals(ClassesListActivity.class.getName(), classes.getComponent().getClassName());
        // The sort id arrives as a String extra, not an int.
        assertEquals("2", classes.getStringExtra("sortid"));
        assertEquals("睡前故事", classes.getStringExtra("sortname"));
        tap(firstPage.getAdapter().getView(3, null, firstPage));
        assertEquals(YouXuanKeTangActivity.class.getName(), nextScreen().getComponent().getClassName());

        // the server says the phone's copy is current: the rows come from the cache
        assertEquals("20240301", Sp.getString("aispeechACache", ""));
        HomeAISpeechActivity again = start(HomeAISpeechActivity.class);
        ListView cached = again.mContentFragment2.getView().findViewById(R.id.listView);
        waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() == 2);
    }

    @Test
    public void categoryOpensAnAlbumWhoseHeaderAndTracksLoadPageByPage() {
        ArrayList<AIHomeBean.AlbumListBean> albums = new ArrayList<>();
        albums.add(album(2271, "经典儿歌"));
        albums.add(album(2272, "英文儿歌"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISpeechTypeActivity.class);
        intent.putExtra("category", "儿歌精选");
        // The album list is passed as a Serializable ArrayList, the type the category screen
        // reads.
        intent.putExtra("albumtype", albums);
        AISpeechTypeActivity type = start(AISpeechTypeActivity.class, intent);
        assertEquals("儿歌精选", text(type, R.id.text_title));
        GridView grid = type.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicks position 0 with no view, which goes straight to the grid's item listener.
        grid.performItemClick(null, 0, 0);
        Intent next = nextScreen();
        assertEquals(AISpeechListActivity.class.getName(), next.getComponent().getClassName());

        // Starts the album screen from the intent the grid made, so the album extra passes
        // through.
        AISpeechListActivity list = start(AISpeechListActivity.class, next);
        RecyclerView tracks = list.findViewById(R.id.recyclerview);
        // The first page holds 20 tracks; author, count and date are waited for apart from it,
        // since they can arrive after the tracks.
        waitFor(() -> tracks.getAdapter().getItemCount() == 20);
        waitFor(() -> text(list, R.id.tv_song_auth).equals("作者：童声合唱团"));
        waitFor(() -> text(list, R.id.tv_song_release_time).equals("共22集 发布时间：2019-06-01"));
        assertEquals("二十二首经典儿歌", text(list, R.id.tv_title_detail));
        // the cover, and behind it a blurred copy
        waitFor(() -> ((ImageView) list.findViewById(R.id.iv_banner_bg)).getDrawable() != null);
        assertNotNull(((ImageView) list.findViewById(R.id.iv_face)).getDrawable());

        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // The album has 22 tracks, so one load-more adds the last 2 (20 + 2).
        waitFor(() -> tracks.getAdapter().getItemCount() == 22);
        // Runs two seconds of main-looper time so delayed work from the first load-more finishes
        // before the next one starts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        refresh.autoLoadMore();
        // A third page has nothing to add, and the screen says so with a toast.
        waitFor(() -> "没有更多数据".equals(toast()));
    }

    private AISpeechListActivity albumScreen(int albumId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISpeechListActivity.class);
        intent.putExtra("albumtype", album(albumId, title));
        AISpeechListActivity screen = start(AISpeechListActivity.class, intent);
        RecyclerView tracks = screen.findViewById(R.id.recyclerview);
        // Waits for the first tracks, so rows exist when a test asks for them.
        waitFor(() -> tracks.getAdapter().getItemCount() > 0);
        return screen;
    }

    private static View row(AISpeechListActivity screen, int position, int id) {
        RecyclerView tracks = screen.findViewById(R.id.recyclerview);
        // The list is measured and laid out at 480 x 4000 so view holders get bound;
        // findViewHolderForAdapterPosition returns null for a position with no bound holder.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 480, 4000);
        return tracks.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void trackDialogAuditionsOnThePhonePlaysAndDownloadsOnTheToyAndShares() throws Exception {
        boundToy(loggedIn("13812345678", "secret1"), "P1234");
        AISpeechListActivity screen = albumScreen(2282, "唐诗三百首");
        // The arrow on row 1 opens the track's dialog instead of playing the track.
        row(screen, 1, R.id.img_arrow1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("春晓", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("时长：38秒 大小：15K", ((TextView) dialog.findViewById(R.id.tv_song_time)).getText().toString());
        // the phone's player knows the track's file as the stand-in serves it
        String url = server.url() + "files/ai/228202.mp3";
        // MediaInfo(1000, 0) gives the track a 1000 ms length and no preparation delay, so the
        // phone's player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        dialog.findViewById(R.id.rl_audition).performClick();
        // Idles so the prepare callback runs and playback has started before isPlaying is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(MediaManage.isPlaying());

        dialog.findViewById(R.id.rl_play2device).performClick();
        // Playing on the toy sends the whole loaded list as JSON strings, with the tapped index as
        // position: 1 of 3 here.
        Intent play = lastBroadcast("mp3_playsonghan");
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("P1234", play.getStringExtra("pincode"));
        assertEquals(3, play.getStringArrayListExtra("data").size());
        JSONObject second = new JSONObject(play.getStringArrayListExtra("data").get(1));
        assertEquals(228202, second.getInt("id"));
        assertEquals(url, second.getString("url"));
        assertEquals("春晓", second.getString("name"));

        dialog.findViewById(R.id.rl_download_song).performClick();
        // The download goes to DownLoadService as a JSON array held in the data extra.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        JSONObject entry = new JSONArray(download.getStringExtra("data")).getJSONObject(0);
        assertEquals("云端下载", entry.getString(DownLoadService.DOWNDIR));
        assertEquals(url, entry.getString(DownLoadService.DOWNURL));
        // The file name is the track name with .mp3 appended.
        assertEquals("春晓.mp3", entry.getString(DownLoadService.DOWNNAME));

        dialog.findViewById(R.id.rl_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharingCircleEditContentDialog);
        // Sharing closes the track dialog and opens the share dialog in its place.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void multiSelectDownloadsTheChosenTracksToTheToy() throws Exception {
        AISpeechListActivity screen = albumScreen(2272, "英文儿歌");
        click(screen, R.id.more_selector);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download_layout).getVisibility());
        click(screen, R.id.download);
        // With nothing selected, download starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Rows 0 and 2 are picked, and the entries below follow row order.
        row(screen, 0, R.id.selector).performClick();
        row(screen, 2, R.id.selector).performClick();
        click(screen, R.id.download);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        JSONArray entries = new JSONArray(download.getStringExtra("data"));
        assertEquals(2, entries.length());
        assertEquals("Twinkle Twinkle Little Star.mp3", entries.getJSONObject(0).getString(DownLoadService.DOWNNAME));
        assertEquals("Old MacDonald.mp3", entries.getJSONObject(1).getString(DownLoadService.DOWNNAME));

        click(screen, R.id.download_selector);
        // After select-all, the button reads as deselect-all, and the next download sends all 3
        // tracks.
        assertEquals(screen.getString(R.string.dis_all_selection_title), text(screen, R.id.download_text));
        click(screen, R.id.download);
        download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(3, new JSONArray(download.getStringExtra("data")).length());
    }

    @Test
    public void tappingATrackPlaysTheLoadedListOnTheToy() throws Exception {
        // The bound toy is marked online in the server's state.
        boundToy(loggedIn("13812345678", "secret1"), "A1234").state.put("online", "1");
        // The home screen is started first because, as the comment below says, it passes the play
        // request to FloatService.
        start(HomeAISpeechActivity.class);
        ShadowSettings.setCanDrawOverlays(true);
        AISpeechListActivity screen = albumScreen(2273, "摇篮曲");
        // Clears the services started while setting up, so the next started service is the one the
        // tap caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        row(screen, 1, R.id.groups).performClick();
        Intent play = lastBroadcast("mp3_playsonghan");
        // The default given is true, so the check passes only if the extra is present and false.
        assertFalse(play.getBooleanExtra("mis_location", true));
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("2273", play.getStringExtra("sortid"));
        assertEquals("小星星", new JSONObject(play.getStringArrayListExtra("data").get(1)).getString("name"));
        // home hands it to FloatService, which tells the server to play the track on the toy
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), service.getComponent().getClassName());
        // Robolectric records startService without running the service, so it is built by hand
        // with that intent and start id 1.
        Robolectric.buildService(FloatService.class, service).create().startCommand(0, 1);
        // The toast joins the play_what string and the track name.
        waitFor(() -> (screen.getString(R.string.play_what) + "小星星").equals(toast()));
    }

    @Test
    public void searchModeListsMatchingTracksAndSaysWhenThereAreNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISpeechListActivity.class);
        // A searchname extra puts the screen into search mode, which changes the title.
        intent.putExtra("searchname", "小星星");
        AISpeechListActivity screen = start(AISpeechListActivity.class, intent);
        assertEquals(screen.getString(R.string.title_activity_search_fragment), text(screen, R.id.text_title));
        RecyclerView tracks = screen.findViewById(R.id.recyclerview);
        waitFor(() -> tracks.getAdapter().getItemCount() == 2);
        assertEquals("小星星", ((TextView) row(screen, 0, R.id.tvName)).getText().toString());

        intent.putExtra("searchname", "恐龙");
        // The same intent is reused with another term, starting a new screen.
        AISpeechListActivity none = start(AISpeechListActivity.class, intent);
        waitFor(() -> "当前没有数据".equals(toast()));
        // The toast is checked first, then the list is confirmed empty.
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    /** A finger put down on a tile and lifted (the tiles act on the touch, not on a click). */
    private static void tap(View tile) {
        long now = SystemClock.uptimeMillis();
        // Down and up use the same down time 50 ms apart, at (1, 1) inside the tile.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles so work posted by the touch handling has run.
        ShadowLooper.idleMainLooper();
    }
}
