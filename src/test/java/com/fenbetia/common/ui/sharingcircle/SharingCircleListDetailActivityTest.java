/*
 * Robolectric tests drive the share-circle detail screen against a stub server whose Store holds
 * the users, toys and shares. Each test seeds that store through inherited helpers, opens the
 * circle, taps a row to reach the detail screen, and then asserts on its views, toasts and the
 * store's state. The first test covers comment paging, liking, pushing to the toy, phone playback
 * and the result that the back key sends to the circle. The second test covers shielding an author
 * and the shield-list entry.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.CommentBean;
import com.fenbetia.common.ui.sharingcircle.adapter.SharingCircleDetailAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharingCircleListDetailActivityTest extends ShareTest {

    /** Taps the circle's row at position; the detail it opens, and the Intent that opened it. */
    private SharingCircleListDetailActivity openDetail(SharingCircleActivity circle, int rows, int position, Intent[] opened) {
        tab(circle, 3, rows, position).performClick();
        // The launching Intent is kept in the caller's one-element array because the method can
        // return only the activity. The first test needs that same Intent later, so that
        // receiveResult can match the result to the original request.
        opened[0] = nextScreen();
        return open(SharingCircleListDetailActivity.class, opened[0]);
    }

    /**
     * Reads a TextView of the detail screen. The one-argument shown(String) used elsewhere is a
     * different, inherited helper.
     */
    private static String shown(SharingCircleListDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static PopupWindow more(SharingCircleListDetailActivity detail) {
        // The latest popup is the one this click showed only if the click opens it synchronously.
        // Otherwise the application shadow returns an older popup, or null.
        click(detail, R.id.iv_more);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void pagesCommentsShowsLikersAndLikesAndPlaysTheShare() {
        Store.User user = loggedIn("13800000041", "secret1");
        // The toy is marked online before the push step further down.
        boundToy(user, "S1041").state.put("online", "1");
        Store.User author = parent("13800000042", "豆豆妈妈");
        String share = post(author, "2", server.url() + "files/share_wanan.amr", "豆豆的儿歌");
        // With 25 comments and a first page of 20, the first load shows comments 25 down to 6. One
        // load-more adds the remaining 5 (25 - 20), and a second load-more finds none.
        for (int i = 1; i <= 25; i++) {
            call("shareCirCleCommentUp", "userid", author.userid, "shareid", share, "tabletag", "2", "content", "评论 " + i);
        }
        // The author's own like makes the likers list start at 1, so the user's like below brings
        // it to 2.
        call("shareCirCleListLike", "userid", author.userid, "shareid", share, "tabletag", "2");

        SharingCircleActivity circle = openCircle();
        Intent[] opened = new Intent[1];
        SharingCircleListDetailActivity detail = openDetail(circle, 4, 0, opened);
        assertEquals("豆豆妈妈", shown(detail, R.id.tv_author));
        assertEquals("豆豆的儿歌", shown(detail, R.id.tv_share_connect));

        // the newest 20 comments, the author's marked; pulling up brings the rest, then no more
        RecyclerView comments = detail.findViewById(R.id.recyclerview);
        // Comments load asynchronously, so the count is polled rather than read at once.
        waitFor(() -> count(comments) == 20);
        assertEquals("评论 25", text(row(comments, 0), R.id.tv_pinglun_content));
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.tv_data).getVisibility());
        assertEquals("25条评论", shown(detail, R.id.tv_pinglun2));
        SmartRefreshLayout refresh = detail.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> count(comments) == 25);
        // Index 24 is the 25th and last row. It holds the oldest comment, which confirms the
        // newest-first order across both pages.
        CommentBean last = ((SharingCircleDetailAdapter) comments.getAdapter()).getData().get(24);
        assertEquals("评论 1", last.ctext);
        // The previous load-more settles before the next one is triggered.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        refresh.autoLoadMore();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> shown("没有更多评论了"));
        assertEquals(25, count(comments));

        // who likes it, then the user too
        RecyclerView likers = detail.findViewById(R.id.recyclerviewlike);
        waitFor(() -> likers.getVisibility() == View.VISIBLE && count(likers) == 1);
        click(detail, R.id.tv_lick);
        waitFor(() -> count(likers) == 2 && "2".equals(shown(detail, R.id.tv_lick)));
        assertTrue(detail.findViewById(R.id.tv_lick).isSelected());

        // played on the toy, and on the phone
        click(detail, R.id.tv_push);
        waitFor(() -> shown("已推送到设备播放"));
        assertEquals("1", shown(detail, R.id.tv_push));
        // ShadowMediaPlayer plays a data source only after media info has been registered for it.
        // This one has a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/share_wanan.amr"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(detail, R.id.tv_res_time);
        // Compound drawables are ordered left, top, right, bottom. Index 2 is therefore the
        // right-hand icon, which animates while the share plays.
        assertTrue(((AnimationDrawable) ((TextView) detail.findViewById(R.id.tv_res_time)).getCompoundDrawables()[2]).isRunning());

        // back: the circle's row shows the new counts
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key both finishes the screen and sets REFRENUM as its result code.
        assertTrue(detail.isFinishing());
        assertEquals(SharingCircleListDetailActivity.REFRENUM, shadowOf(detail).getResultCode());
        // Robolectric does not hand one activity's result to another, so it is delivered by hand.
        // The stored launching Intent lets the circle match the result to its request.
        shadowOf(circle).receiveResult(opened[0], shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        View row = row(list(circle, 3), 0);
        // The like count (2), comment count (25) and push count (1) from the detail screen now
        // appear on the circle's row.
        assertEquals(Arrays.asList("2", "25", "1"), Arrays.asList(text(row, R.id.tv_lick), text(row, R.id.tv_pinglun), text(row, R.id.tv_share)));
        assertTrue(row.findViewById(R.id.tv_lick).isSelected());
    }

    @Test
    public void shieldsTheAuthorButNotOneself() {
        Store.User user = loggedIn("13800000043", "secret1");
        Store.User author = parent("13800000044", "豆豆妈妈");
        post(author, "2", server.url() + "files/share_wanan.amr", "豆豆的儿歌");
        post(user, "2", server.url() + "files/share_gushi.amr", "我的故事");
        SharingCircleActivity circle = openCircle();
        Intent[] opened = new Intent[1];

        // The user's share was posted last and shows first, so position 0 is the user's own share.
        SharingCircleListDetailActivity own = openDetail(circle, 5, 0, opened);
        more(own).getContentView().findViewById(R.id.tv_shield).performClick();
        assertTrue(shown("您不能屏蔽自己哦"));
        // Shielding oneself stops at the toast; no confirmation dialog may be showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        SharingCircleListDetailActivity other = openDetail(circle, 5, 1, opened);
        more(other).getContentView().findViewById(R.id.tv_shield).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        waitFor(() -> shown("屏蔽成功"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The store records the shielded author ids per user under "shielded".
        assertEquals(Arrays.asList(author.userid), user.state.get("shielded"));
        // the circle reloads without the author's shares
        waitFor(() -> count(list(circle, 3)) == 4);
        assertEquals("我的故事", text(row(list(circle, 3), 0), R.id.tv_res_name));
        assertEquals("晚安 宝贝", text(row(list(circle, 3), 1), R.id.tv_res_name));

        // The same popup's other entry opens the shield list. getBooleanExtra defaults to true
        // here, so the assertion also fails if the extra is missing.
        more(other).getContentView().findViewById(R.id.tv_shield_list).performClick();
        Intent list = nextScreen();
        assertEquals(LocalVoiceUploadActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.getBooleanExtra("isLocalFile", true));
    }
}
