/*
 * Tests the share-circle search screen, reached from the circle's search icon, and the general
 * search screen. Hot keywords come from the server's search counts, so a test seeds them by
 * calling the search API directly. The tests then check the chip order, the result panel,
 * empty-input and no-hit handling, and that a result opens the detail screen with its bean.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.chomp_resource_list.SearchActivity;
import com.fenbetia.common.util.JumpActivityUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SharingCircleSearchActivityTest extends ShareTest {

    private SharingCircleSearchActivity openSearch() {
        // The circle is opened fresh, and the Intent its search icon starts is used to launch the
        // search screen.
        click(openCircle(), R.id.iv_search);
        return open(SharingCircleSearchActivity.class, nextScreen());
    }

    /** The hot keyword chips, in order. */
    private static List<TextView> chips(SharingCircleSearchActivity screen) {
        List<TextView> chips = new ArrayList<>();
        ViewGroup tags = screen.findViewById(R.id.lfyt_tag);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each chip is a child layout with a txtName label. The click listener sits on that
            // child, which is why the test clicks the label's parent.
            chips.add(tags.getChildAt(i).findViewById(R.id.txtName));
        }
        return chips;
    }

    @Test
    public void hotKeywordsSearchTheCircle() {
        loggedIn("13800000061", "secret1");
        Store.User other = parent("13800000062", "乐乐妈妈");
        // Two searches for the same word by another user make it the most searched keyword, ahead
        // of the store's other hot words.
        for (int i = 0; i < 2; i++) {
            call("shareCirCleSearch", "userid", other.userid, "shareid", "0", "pagesize", "20", "tabletag", "", "keyword", "故事");
        }
        SharingCircleSearchActivity screen = openSearch();
        // Chips arrive from the server asynchronously; three are expected.
        waitFor(() -> chips(screen).size() == 3);
        // the most searched first
        List<String> words = new ArrayList<>();
        for (TextView chip : chips(screen)) {
            words.add(chip.getText().toString());
        }
        assertEquals(Arrays.asList("故事", "儿歌", "晚安"), words);

        ((View) chips(screen).get(0).getParent()).performClick();
        // Clicking a chip runs a search for its word. The result panel then replaces the chips.
        RecyclerView results = screen.findViewById(R.id.recyclerview);
        waitFor(() -> count(results) == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lfyt_tag).getVisibility());
        // The count label reports how many results are loaded so far.
        assertEquals("已加载1个搜索结果,上拉可加载更多", ((TextView) screen.findViewById(R.id.tv_result_count)).getText().toString());
        assertEquals("乐乐讲的小兔子故事", text(row(results, 0), R.id.tv_res_name));

        row(results, 0).performClick();
        Intent detail = nextScreen();
        assertEquals(SharingCircleListDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the clicked share as a serializable bean under "data".
        assertEquals("乐乐讲的小兔子故事", ((com.fenbetia.common.model.SharingcircleLiseBean) detail.getSerializableExtra("data")).ucontent);
    }

    @Test
    public void aSearchNeedsWordsAndMayFindNothing() {
        loggedIn("13800000063", "secret1");
        SharingCircleSearchActivity screen = openSearch();
        // With an empty box, only a prompt toast appears.
        click(screen, R.id.btn_search);
        assertEquals(true, shown("请输入搜索内容"));

        type(screen, R.id.edit_search, "恐龙");
        click(screen, R.id.btn_search);
        waitFor(() -> shown("没有找到相关的分享"));
        // A search with no hits keeps the result panel hidden and leaves the hot-keyword chips
        // visible.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lfyt_tag).getVisibility());
    }

    @Test
    public void aSearchThatFindsNothingClearsTheLastResults() {
        loggedIn("13800000065", "secret1");
        SharingCircleSearchActivity screen = openSearch();
        RecyclerView results = screen.findViewById(R.id.recyclerview);
        type(screen, R.id.edit_search, "儿歌");
        click(screen, R.id.btn_search);
        waitFor(() -> count(results) == 1);

        // The second search finds nothing, and the same RecyclerView must be emptied rather than
        // keep the first search's row.
        type(screen, R.id.edit_search, "恐龙");
        click(screen, R.id.btn_search);
        waitFor(() -> shown("没有找到相关的分享"));
        assertEquals(0, count(results));
    }

    @Test
    public void theSearchScreenWithoutAnAIToyFindsShares() {
        loggedIn("13800000064", "secret1");
        // JumpActivityUtil.jumpSearch builds the Intent for the general search screen, which is
        // started with it.
        SearchActivity screen = open(SearchActivity.class, JumpActivityUtil.jumpSearch(RuntimeEnvironment.getApplication()));
        type(screen, R.id.edit_search, "儿歌");
        click(screen, R.id.btn_search);
        ListView titles = screen.findViewById(R.id.listView);
        // This screen lists titles in a ListView whose adapter items are the title strings
        // themselves.
        waitFor(() -> titles.getAdapter().getCount() == 1);
        assertEquals("小星星", titles.getAdapter().getItem(0));
        shadowOf(titles).performItemClick(0);
        assertEquals(SharingCircleListDetailActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
