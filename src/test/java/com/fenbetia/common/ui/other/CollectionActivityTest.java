/*
 * Tests for the collection screen and the play-list fragment, with the user's collections and the
 * toy's playlist kept as id lists in the test server's store. The helpers wait for the list
 * adapter to reach a row count and then lay out rows so their child views can be tapped. The tests
 * push tracks to the toy, remove collections (including two taps sent before either answer
 * arrives) and delete from the toy's playlist. They also cover an empty history and a user with no
 * bound toy.
 */
package com.fenbetia.common.ui.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectionActivityTest extends AppTest {

    /**
     * Waits until the screen's list has an adapter holding exactly the given number of rows, then
     * returns the list.
     */
    private static ListView waitForRows(View screen, int rows) {
        ListView listView = screen.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == rows);
        return listView;
    }

    /**
     * Robolectric does not lay out a ListView by itself, so after idling the main looper,
     * populateItems creates the row views. Without it, getChildAt would return null.
     */
    private static View row(ListView listView, int i) {
        ShadowLooper.idleMainLooper();
        shadowOf(listView).populateItems();
        return listView.getChildAt(i);
    }

    /** The play list fragment of the given type, alone on a screen. */
    private static FragmentActivity playList(String type) {
        // The fragment runs inside a plain FragmentActivity. commitNow adds it synchronously, so
        // its views exist when this returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlayListFragment fragment = new PlayListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void pushesAddsToTheToysListAndUncollects() {
        Store.User user = loggedIn("13800000021", "secret1");
        Store.Toy toy = boundToy(user, "P1021");
        // Collections are stored as [201, 101]; the list shows them reversed, so row 0 is 101 and
        // row 1 is 201.
        user.state.put("collections", new ArrayList<>(Arrays.asList(201L, 101L)));
        CollectionActivity screen = start(CollectionActivity.class);
        assertEquals("我的收藏", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        ListView listView = waitForRows(screen.getWindow().getDecorView(), 2);
        assertEquals("小星星", ((TextView) row(listView, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("取消收藏", ((TextView) row(listView, 1).findViewById(R.id.act_collection_tv)).getText().toString());

        // Clicking row 1 first opens its item actions, and the download button then adds track 201
        // alone to the toy's playlist.
        listView.performItemClick(row(listView, 1), 1, 1);
        tap(row(listView, 1), R.id.btn_download_item);
        waitFor(() -> "已加入播放列表".equals(toast()));
        assertEquals(Arrays.asList(201L), toy.state.get("playlist"));
        // The push-all action sends every collected track, so 101 joins 201 and the playlist
        // becomes [201, 101].
        click(screen, R.id.right_tv);
        waitFor(() -> "推送成功".equals(toast()));
        assertEquals(Arrays.asList(201L, 101L), toy.state.get("playlist"));

        // Removing row 0 (track 101) leaves one row and a collections list of [201].
        tap(row(listView, 0), R.id.btn_like_item);
        waitFor(() -> "已取消收藏".equals(toast()));
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(Arrays.asList(201L), user.state.get("collections"));
    }

    @Test
    public void uncollectsTwoRowsTappedBeforeTheFirstAnswer() {
        Store.User user = loggedIn("13800000025", "secret1");
        user.state.put("collections", new ArrayList<>(Arrays.asList(201L, 101L)));
        CollectionActivity screen = start(CollectionActivity.class);
        ListView listView = waitForRows(screen.getWindow().getDecorView(), 2);
        View first = row(listView, 0).findViewById(R.id.btn_like_item);
        View second = row(listView, 1).findViewById(R.id.btn_like_item);
        // Both taps happen before either request is answered, so each one must still remove its
        // own track. Both ids must go from the server and both rows from the list.
        first.performClick();
        second.performClick();
        waitFor(() -> ((List<?>) user.state.get("collections")).isEmpty());
        waitFor(() -> listView.getAdapter().getCount() == 0);
    }

    @Test
    public void deletesFromTheToysPlayList() {
        Store.User user = loggedIn("13800000022", "secret1");
        Store.Toy toy = boundToy(user, "P1022");
        toy.state.put("playlist", new ArrayList<>(Arrays.asList(101L, 102L, 201L)));
        FragmentActivity host = playList("0");
        ListView listView = waitForRows(host.getWindow().getDecorView(), 3);

        // This button puts the list into selection mode, which shows the check boxes. Checking row
        // 1 marks track 102 for deletion.
        host.findViewById(R.id.cancel_iv).performClick();
        ((CheckBox) row(listView, 1).findViewById(R.id.cb)).setChecked(true);
        host.findViewById(R.id.del_tv).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        waitFor(() -> listView.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(101L, 201L), toy.state.get("playlist"));
        // With 102 deleted from [101, 102, 201], row 1 now shows track 201.
        assertEquals("三只小猪", ((TextView) row(listView, 1).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void anEmptyHistoryAndNoToy() {
        boundToy(loggedIn("13800000023", "secret1"), "P1023");
        // Type "1" lists the play history; an empty one ends in a toast. Type "0" for a user with
        // no toy asks for binding instead.
        playList("1");
        waitFor(() -> "暂无播放记录".equals(toast()));

        loggedIn("13800000024", "secret1");
        playList("0");
        waitFor(() -> "请先绑定设备".equals(toast()));
    }
}
