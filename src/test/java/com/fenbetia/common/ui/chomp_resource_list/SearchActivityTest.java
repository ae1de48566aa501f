/*
 * Checks that search depends on the bound toy: with AS1012 bound it opens the AI track list with
 * the trimmed text as searchname, while with A1013 bound it lists matching circle shares on the
 * same screen. Both tests start from the Intent JumpActivityUtil.jumpSearch builds.
 */
package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Intent;
import android.widget.ListView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.AISpeechListActivity;
import com.fenbetia.common.ui.sharingcircle.SharingCircleListDetailActivity;
import com.fenbetia.common.util.JumpActivityUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchActivityTest extends AppTest {

    @Test
    public void anAISpeechToySearchesTheAITracks() {
        boundToy(loggedIn("13800000012", "secret1"), "AS1012");
        SearchActivity screen = start(SearchActivity.class, JumpActivityUtil.jumpSearch(RuntimeEnvironment.getApplication()));
        // An empty box is refused with a toast and opens no screen.
        click(screen, R.id.btn_search);
        assertEquals("请输入搜索内容", toast());
        assertNull(nextScreen());

        // The spaces around the text are dropped before it is passed on as searchname.
        type(screen, R.id.edit_search, " 小星星 ");
        click(screen, R.id.btn_search);
        Intent results = nextScreen();
        assertEquals(AISpeechListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("小星星", results.getStringExtra("searchname"));
    }

    @Test
    public void anotherToySearchesTheCircleAndAVoiceShareShowsItsText() {
        boundToy(loggedIn("13800000013", "secret1"), "A1013");
        SearchActivity screen = start(SearchActivity.class, JumpActivityUtil.jumpSearch(RuntimeEnvironment.getApplication()));
        ListView rows = screen.findViewById(R.id.listView);
        type(screen, R.id.edit_search, "兔子");
        click(screen, R.id.btn_search);
        // Results arrive asynchronously, so the test polls the adapter count; the one match is the
        // share's title.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("乐乐讲的小兔子故事", rows.getAdapter().getItem(0));
        // A null view is enough for performItemClick here; position 0 opens that share's detail
        // screen.
        rows.performItemClick(null, 0, 0);
        assertEquals(SharingCircleListDetailActivity.class.getName(), nextScreen().getComponent().getClassName());

        // a search that finds nothing clears the rows of the one before
        type(screen, R.id.edit_search, "恐龙");
        click(screen, R.id.btn_search);
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals("没有找到相关的分享", toast());
    }
}
