/*
 * Drives the category track list screen under Robolectric against a stub server whose Store keeps
 * each user's and toy's state, so each test logs a user in, usually binds a toy, launches the
 * screen with an Intent from list and waits in open for the expected row count before touching
 * rows. The static helpers list, open, row, title and expand are also used by other tests in this
 * package. Each call to row idles the main looper and repopulates the ListView, so callers fetch a
 * row again after every action rather than keeping an old view. The tests then check toasts, row
 * labels, sent broadcasts and the ids stored in the stub.
 */
package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.ui.other.MemoryManageActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone set to simplified Chinese (other languages see titles in traditional characters). */
@Config(qualifiers = "zh-rCN")
public class ClassesListActivityTest extends AppTest {

    /**
     * Builds the launch Intent from the three extras the screen reads; edittime may be null, and
     * the tests below show that reopening with the same non-null edittime reuses the earlier list
     * while a changed edittime fetches it again.
     */
    static Intent list(String sortid, String sortname, String edittime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassesListActivity.class);
        intent.putExtra("sortid", sortid);
        intent.putExtra("sortname", sortname);
        intent.putExtra("edittime", edittime);
        return intent;
    }

    /** The list screen once its rows have arrived. */
    static ClassesListActivity open(Intent intent, int rows) {
        ClassesListActivity screen = start(ClassesListActivity.class, intent);
        ListView listView = screen.findViewById(R.id.listView);
        // The screen loads its rows asynchronously, so this polls until an adapter exists and
        // holds exactly rows items; with rows 0 it waits for an empty adapter, not a missing one.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == rows);
        return screen;
    }

    /** Row i as the list shows it now. */
    static View row(ClassesListActivity screen, int i) {
        ListView listView = screen.findViewById(R.id.listView);
        // Pending main-thread work runs first so that adapter changes posted by callbacks reach
        // the list before its children are rebuilt.
        ShadowLooper.idleMainLooper();
        shadowOf(listView).populateItems();
        // ListView children are counted from the first visible position, so adapter position i is
        // child i minus that offset; a position scrolled out of view gives null.
        return listView.getChildAt(i - listView.getFirstVisiblePosition());
    }

    static String title(ClassesListActivity screen, int i) {
        return ((TextView) row(screen, i).findViewById(R.id.tvName)).getText().toString();
    }

    /** Taps row i, which opens its buttons. */
    static View expand(ClassesListActivity screen, int i) {
        ListView listView = screen.findViewById(R.id.listView);
        // The row view is passed as the clicked view, with i used as both position and id.
        listView.performItemClick(row(screen, i), i, i);
        // Fetched again because the click can rebuild the children, then the first button strip
        // must be visible.
        View row = row(screen, i);
        assertEquals(View.VISIBLE, row.findViewById(R.id.Linear_arrow1).getVisibility());
        return row;
    }

    private List<Long> ids(Store.User user, String name) {
        // Gives the id list stored under name in the user's stub state, or a new empty list when
        // none is stored; the cast expects Long lists there.
        return (List<Long>) user.state.getOrDefault(name, new ArrayList<Long>());
    }

    @Test
    public void previewsOnThePhoneAndPlaysOnTheToy() {
        boundToy(loggedIn("13800000001", "secret1"), "P1001");
        ClassesListActivity screen = open(list("1", "儿歌", null), 3);
        assertEquals("小星星", title(screen, 0));

        String mp3 = server.url() + "files/xiaoxingxing.mp3";
        // ShadowMediaPlayer needs info registered for each data source it is asked to play; this
        // one is 60000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap(expand(screen, 0), R.id.btn_audition_item);
        waitFor(() -> row(screen, 0).findViewById(R.id.btn_audition_item).isSelected());

        // a .zce track is fetched, decoded and played from a temporary file
        String decoded = new File(Environment.getExternalStorageDirectory(), "chomp_temp.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(decoded), new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap(expand(screen, 1), R.id.btn_audition_item);
        // Starting the second preview clears the first row's selected state at once, before the
        // second file is ready.
        assertFalse(row(screen, 0).findViewById(R.id.btn_audition_item).isSelected());
        // Waits until the decoded temporary file passes 2000 bytes, then advances the clock 3
        // seconds so timed work queued by the screen runs before row 1 is checked.
        waitFor(() -> new File(decoded).length() > 2000);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> row(screen, 1).findViewById(R.id.btn_audition_item).isSelected());

        tap(row(screen, 1), R.id.btn_OnDemand_item);
        Intent play = null;
        // Keeps the last broadcast with the play action, so if it was sent more than once the
        // latest extras are checked.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("mp3_playsonghan".equals(broadcast.getAction())) {
                play = broadcast;
            }
        }
        assertNotNull(play);
        // Position is the tapped row, 1, while data carries all 3 tracks of the category, the
        // second being the .zce one.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("P1001", play.getStringExtra("pincode"));
        assertEquals(3, play.getStringArrayListExtra("data").size());
        assertTrue(play.getStringArrayListExtra("data").get(1).contains("liangzhilaohu.zce"));
    }

    @Test
    public void collectsAddsToTheToysListAndPushesTheCategory() {
        Store.User user = loggedIn("13800000002", "secret1");
        Store.Toy toy = boundToy(user, "P1002");
        ClassesListActivity screen = open(list("2", "睡前故事", null), 2);

        // Category 2 has two rows; row 1 is id 202, as the collections list shows after the tap.
        tap(expand(screen, 1), R.id.btn_like_item);
        waitFor(() -> "收藏成功".equals(toast()));
        assertEquals(Arrays.asList(202L), ids(user, "collections"));
        assertEquals("取消收藏", ((TextView) row(screen, 1).findViewById(R.id.act_collection_tv)).getText().toString());
        // The same button toggles: its label now reads the cancel text, so a second tap removes
        // 202 and leaves an empty list.
        tap(row(screen, 1), R.id.btn_like_item);
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertTrue(ids(user, "collections").isEmpty());

        tap(row(screen, 1), R.id.btn_download_item);
        waitFor(() -> "已加入播放列表".equals(toast()));
        assertEquals(Arrays.asList(202L), toy.state.get("playlist"));

        // After pushing the whole category the playlist is [202, 201], so 202, already added by
        // the download tap, appears once and 201 follows it.
        click(screen, R.id.push_more);
        waitFor(() -> "推送成功".equals(toast()));
        assertEquals(Arrays.asList(202L, 201L), toy.state.get("playlist"));
    }

    @Test
    public void rankingPutsTheMostCollectedFirst() {
        Store.User other = loggedIn("13800000004", "secret1");
        // One collection of 202 by a different user is enough to put that track at the top of the
        // 37-row ranking.
        other.state.put("collections", new ArrayList<>(Arrays.asList(202L)));
        boundToy(loggedIn("13800000003", "secret1"), "P1003");
        ClassesListActivity screen = open(list("17", "排行榜", null), 37);
        assertEquals("龟兔赛跑", title(screen, 0));
        assertEquals("小星星", title(screen, 1));
    }

    @Test
    public void aCloudListIsKeptUntilItsEdittimeChanges() {
        Store.User user = loggedIn("13800000005", "secret1");
        boundToy(user, "P1005");
        ClassesListActivity first = open(list("2", "睡前故事", "7"), 2);
        assertEquals("收藏", ((TextView) row(first, 0).findViewById(R.id.act_collection_tv)).getText().toString());
        // collected meanwhile on another phone
        user.state.put("collections", new ArrayList<>(Arrays.asList(201L)));

        // Same edittime "7": the earlier rows are reused, so row 0 still reads uncollected
        // although the server now holds 201 as collected.
        ClassesListActivity cached = open(list("2", "睡前故事", "7"), 2);
        assertEquals("收藏", ((TextView) row(cached, 0).findViewById(R.id.act_collection_tv)).getText().toString());
        // Edittime "8" differs, so the list is fetched again and row 0 (id 201) shows the cancel
        // label.
        ClassesListActivity fresh = open(list("2", "睡前故事", "8"), 2);
        waitFor(() -> "取消收藏".equals(((TextView) row(fresh, 0).findViewById(R.id.act_collection_tv)).getText().toString()));

        // pulling the list down asks the server again
        user.state.put("collections", new ArrayList<Long>());
        ((SmartRefreshLayout) fresh.findViewById(R.id.refreshLayout)).autoRefresh();
        // The 1-second idle lets the refresh started by autoRefresh run before the test waits for
        // the uncollected label to come back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "收藏".equals(((TextView) row(fresh, 0).findViewById(R.id.act_collection_tv)).getText().toString()));
    }

    @Test
    public void deletesFilesOnTheToyAndFreesItsMemory() {
        boundToy(loggedIn("13800000006", "secret1"), "P1006");
        MemoryManageActivity memory = start(MemoryManageActivity.class);
        // the page asks again 2 s after the toy's first answer, whenever that lands
        waitFor(() -> {
            // Each poll advances the looper one second so the page's re-query can fire.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return ((TextView) memory.findViewById(R.id.sd_free_tv)).getText().toString().endsWith("3891.25MB");
        });
        // Total 3906.25MB against free 3891.25MB means 15MB in use before the deletion.
        assertEquals("总空间3906.25MB", ((TextView) memory.findViewById(R.id.sdtotal)).getText().toString());

        // With is_location true, sortid 31 lists the three items on the toy, as the assertions
        // below show.
        Intent intent = list("31", "我的下载", "1");
        intent.putExtra("is_location", true);
        intent.putExtra("id", "31");
        ClassesListActivity screen = open(intent, 3);
        assertEquals("两只老虎", title(screen, 1));
        View row = expand(screen, 1);
        // Rows from the toy hide the preview button, and the collect button becomes delete.
        assertEquals(View.GONE, row.findViewById(R.id.btn_audition_item).getVisibility());
        assertEquals("删除", ((TextView) row.findViewById(R.id.act_collection_tv)).getText().toString());
        tap(row, R.id.btn_like_item);
        waitFor(() -> "正在删除".equals(toast()));
        // Half a second passes before the row shows its deleting marker, then 2 more seconds
        // before it leaves the list; 3 rows become 2 and the third item moves up to position 1.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> row(screen, 1).findViewById(R.id.tv_deling).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        assertEquals("三只小猪", title(screen, 1));

        // Free space rises by 1MB, from 3891.25MB to 3892.25MB, once the file is gone.
        MemoryManageActivity again = start(MemoryManageActivity.class);
        // the page asks again 2 s after the toy's first answer, whenever that lands
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return ((TextView) again.findViewById(R.id.sd_free_tv)).getText().toString().endsWith("3892.25MB");
        });
    }

    @Test
    public void swipesATextbookOnTheToyAwayToDeleteIt() {
        Store.Toy toy = boundToy(loggedIn("13800000008", "secret1"), "P1008");
        Intent intent = list("33", "点读课本", "1");
        intent.putExtra("is_location", true);
        intent.putExtra("id", "33");
        ClassesListActivity screen = open(intent, 1);
        SwipeMenuLayout row = (SwipeMenuLayout) row(screen, 0);
        assertEquals("一年级语文", title(screen, 0));
        // The swipe moves x from 300 to 150 to 10 near y 10 over 150 ms; after a 300 ms idle the
        // row is scrolled by exactly the delete button's width, so the menu is fully open.
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 150, 12, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 10, 12, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 10, 12, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(row.findViewById(R.id.btn_delete).getWidth(), row.getScrollX());

        tap(row, R.id.btn_delete);
        // Tapping delete closes the menu at once; the deleting marker and 2-second removal then
        // follow the same timing as in the download list, until no rows remain.
        assertEquals(0, row.getScrollX());
        waitFor(() -> "正在删除".equals(toast()));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> row(screen, 0).findViewById(R.id.tv_deling).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() == 0);
    }

    @Test
    public void emptyUnknownAndUnboundLists() {
        loggedIn("13800000007", "secret1");
        ClassesListActivity empty = open(list("3", "国学经典", null), 0);
        // Category 3 has no tracks, so the push bar hides and the empty page shows.
        waitFor(() -> empty.findViewById(R.id.push_download).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.pager_empty).getVisibility());

        // open is not used because sortid 99 yields no rows; the screen shows a toast and hides
        // the push bar instead.
        ClassesListActivity unknown = start(ClassesListActivity.class, list("99", "无此分类", null));
        waitFor(() -> "分类不存在".equals(toast()));
        assertEquals(View.GONE, unknown.findViewById(R.id.push_download).getVisibility());

        ClassesListActivity unbound = open(list("1", "儿歌", null), 3);
        // This user has no bound toy, so asking to play on the toy shows a dialog.
        tap(expand(unbound, 0), R.id.btn_OnDemand_item);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
