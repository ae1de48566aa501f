package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Intent;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.AISpeechListActivity;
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
        click(screen, R.id.btn_search);
        assertEquals("请输入搜索内容", toast());
        assertNull(nextScreen());

        type(screen, R.id.edit_search, " 小星星 ");
        click(screen, R.id.btn_search);
        Intent results = nextScreen();
        assertEquals(AISpeechListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("小星星", results.getStringExtra("searchname"));
    }
}
