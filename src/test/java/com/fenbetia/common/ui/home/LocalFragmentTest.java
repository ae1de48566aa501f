package com.fenbetia.common.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.ui.chomp_resource_list.ClassesListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocalFragmentTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheToysFoldersRefreshesOnPullAndOpensAFolder() {
        Store.Toy toy = boundToy(loggedIn("13812345678", "secret1"), "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        click(home, R.id.btn_Local_Story);
        View page = home.mLocalFragment.getView();
        ListView folders = page.findViewById(R.id.listView);
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
        ShadowLooper.idleMainLooper();

        // the toy gets a folder; pulling the list down shows it
        Map<String, Object> stories = new LinkedHashMap<>();
        stories.put("id", "33");
        stories.put("sortid", 33);
        stories.put("sortname", "故事");
        stories.put("sortimg", "");
        stories.put("edittime", "5");
        stories.put("files", new ArrayList<>());
        ((List<Map<String, Object>>) toy.state.get("localFolders")).add(stories);
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> folders.getAdapter().getCount() == 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ContentFragmentTest.tap(ContentFragmentTest.item(folders, "故事"));
        Intent list = nextScreen();
        assertEquals(ClassesListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("is_location", false));
        assertEquals("33", list.getStringExtra("sortid"));
        assertEquals("33", list.getStringExtra("id"));
        assertEquals("5", list.getStringExtra("edittime"));

        // the toy no longer counts as bound on the server: the list says why
        toy.members.clear();
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "请先绑定设备".equals(toast()));
    }
}
