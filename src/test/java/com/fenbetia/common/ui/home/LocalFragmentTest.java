/*
 * Checks the local-story tab's folder list against the bound toy's folders held in the test
 * server's store. A pull-down refresh reloads the list from that store, so deleting a folder on
 * the server and refreshing shows the list as the toy now is. Tapping a folder opens the class
 * list with the folder's ids. Emptying the toy's members makes the same refresh report that no toy
 * is bound.
 */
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

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalFragmentTest extends AppTest {

    @Test
    public void listsTheToysFoldersAgainOnPullAndOpensOne() {
        Store.Toy toy = boundToy(loggedIn("13812345678", "secret1"), "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        click(home, R.id.btn_Local_Story);
        View page = home.mLocalFragment.getView();
        ListView folders = page.findViewById(R.id.listView);
        // The toy starts with three folders; the second one, at index 1, is the one titled with
        // the recording name that is checked for later.
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 3);
        ShadowLooper.idleMainLooper();

        // a folder goes from the toy; pulling the list down shows the toy as it is now
        ((List<?>) toy.state.get("folders")).remove(1);
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After removing index 1 and refreshing, the count drops from 3 to 2 and that folder's row
        // is gone.
        waitFor(() -> folders.getAdapter().getCount() == 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ContentFragmentTest.item(folders, "录音"));

        ContentFragmentTest.tap(ContentFragmentTest.item(folders, "我的下载"));
        Intent list = nextScreen();
        assertEquals(ClassesListActivity.class.getName(), list.getComponent().getClassName());
        // A local folder opens the class list in local mode and passes its value 31 as both sortid
        // and id, with its edittime as a string.
        assertTrue(list.getBooleanExtra("is_location", false));
        assertEquals("31", list.getStringExtra("sortid"));
        assertEquals("31", list.getStringExtra("id"));
        assertEquals("1", list.getStringExtra("edittime"));

        // the toy no longer counts as bound on the server: the list says why
        toy.members.clear();
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // With no members left on the toy, the server no longer treats it as bound, and the
        // refresh shows a toast asking the user to bind first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "请先绑定设备".equals(toast()));
    }
}
