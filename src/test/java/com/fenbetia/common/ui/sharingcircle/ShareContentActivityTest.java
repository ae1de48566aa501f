/*
 * Tests of the comment screen. The first opens it from a share's detail page: it posts a comment,
 * reads it back through the server's comment list, then hands the screen's result to the detail
 * page, which shows the new count and row. The second opens it directly with shareid and tag
 * extras. It checks that blank and overlong texts are refused and that the server stores no
 * comment.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareContentActivityTest extends ShareTest {

    /**
     * The share's comment list as the server returns it: tabletag "2", starting from comment id 0,
     * at most 20 rows.
     */
    private JsonObject comments(String share) {
        return call("shareCirCleCommentList", "shareid", share, "tabletag", "2", "commentid", "0", "pagesize", "20");
    }

    @Test
    public void postsACommentThatTheShareThenCounts() throws Exception {
        Store.User user = loggedIn("13800000051", "secret1");
        String share = shareId("乐乐讲的小兔子故事");
        SharingCircleActivity circle = openCircle();
        // The circle list holds three rows once loaded, and row 1 is opened into its detail page.
        tab(circle, 3, 3, 1).performClick();
        SharingCircleListDetailActivity detail = open(SharingCircleListDetailActivity.class, nextScreen());
        waitFor(() -> shown("暂无评论"));

        click(detail, R.id.btn_goto_share_contect);
        Intent write = nextScreen();
        ShareContentActivity screen = open(ShareContentActivity.class, write);
        assertEquals("发表评论", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        // The spaces around the text are trimmed away before posting, as the stored ctext shows.
        type(screen, R.id.ed_content, " 讲得真好 ");
        click(screen, R.id.btn_sub);
        waitFor(() -> shown("评论成功"));
        assertTrue(screen.isFinishing());
        JsonObject comment = comments(share).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("讲得真好", URLDecoder.decode(comment.get("ctext").getAsString(), "UTF-8"));
        assertEquals(user.userid, comment.get("userid").getAsString());

        // the detail counts it and shows it
        shadowOf(detail).receiveResult(write, shadowOf(screen).getResultCode(), null);
        assertEquals("1条评论", ((TextView) detail.findViewById(R.id.tv_pinglun2)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        waitFor(() -> count(list) == 1);
        assertEquals("讲得真好", text(row(list, 0), R.id.tv_pinglun_content));
    }

    @Test
    public void anEmptyOrOverlongCommentIsNotPosted() {
        loggedIn("13800000052", "secret1");
        String share = shareId("晚安 宝贝");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareContentActivity.class);
        intent.putExtra("shareid", share);
        intent.putExtra("tag", "2");
        ShareContentActivity screen = open(ShareContentActivity.class, intent);

        // Text made only of spaces counts as empty.
        type(screen, R.id.ed_content, "   ");
        click(screen, R.id.btn_sub);
        waitFor(() -> shown("评论内容不能为空"));
        assertFalse(screen.isFinishing());

        StringBuilder text = new StringBuilder();
        // 201 characters, one past the limit the expected toast names.
        for (int i = 0; i < 201; i++) {
            text.append('好');
        }
        type(screen, R.id.ed_content, text.toString());
        click(screen, R.id.btn_sub);
        // The check is made without waiting, so the refusal toast must already be shown once the
        // click's posted work has run.
        assertTrue(shown("长度不能超过200"));
        assertFalse(screen.isFinishing());
        // The comment list answers with code 10003, the same code the play history gives once
        // emptied in SharingCircleActivityTest, so neither attempt stored a comment.
        assertEquals("10003", comments(share).get("code").getAsString());
    }
}
