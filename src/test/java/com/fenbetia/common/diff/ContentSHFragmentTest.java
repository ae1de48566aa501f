/*
 * Robolectric tests for the book list fragment. Each test logs a phone in, hosts the fragment in a
 * bare activity and waits for the first page of four titles to arrive. It then drives the list
 * through paging, searching and taps on a row, including the storage-permission prompt and the
 * bind check. Titles are read from the list's items past its header views, so the assertions index
 * books rather than headers.
 */
package com.fenbetia.common.diff;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.model.ShHomeListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentSHFragmentTest extends AppTest {
    private static final String PHONE = "13812345678";

    /**
     * Adds the framework fragment with commitNow, so its views exist on the activity as soon as
     * this returns and tests can find them at once.
     */
    private static Activity page(android.app.Fragment fragment) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return home;
    }

    /**
     * Starts at getHeaderViewsCount so header rows are skipped. Every remaining item is cast to
     * ShHomeListBean, so any other item type would throw.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            titles.add(((ShHomeListBean) list.getItemAtPosition(i)).bname);
        }
        return titles;
    }

    @Test
    public void listsBooksPageByPageSearchesAndOpensABookPage() {
        Store.User user = loggedIn(PHONE, "secret1");
        boundToy(user, "P0001");
        Activity home = page(new ContentSHFragment());
        ListView list = home.findViewById(R.id.listView);
        // Loading is asynchronous, so the test polls for the size instead of asserting right after
        // creation.
        waitFor(() -> titles(list).size() == 4);
        assertEquals("On the Ocean Floor", titles(list).get(0));
        ((SmartRefreshLayout) home.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Load-more appends a second page of two books to the first four, so the last one sits at
        // index 5.
        waitFor(() -> titles(list).size() == 6);
        assertEquals("Gets Baked in a Cake", titles(list).get(5));

        // The search bar only becomes visible after the collapsed search row is tapped.
        click(home, R.id.rl_search1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_search2).getVisibility());
        EditText search = home.findViewById(R.id.et_search);
        search.setText("恐龙");
        // The search fires on the IME search action, not on text change, and its reply replaces
        // the list with the single match.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(list).size() == 1);
        assertEquals("In the Time of the Dinosaurs", titles(list).get(0));

        // the first tap asks for the storage permission; the book opens from then on
        list.performItemClick(null, 1, 0);
        // The latest dialog is the storage prompt. Cancelling it must start nothing, which the
        // null screen checks.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("未开启存储权限,文件无法进行存储!建议开启", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertNull(nextScreen());
        // The same row tapped again now opens the book page.
        list.performItemClick(null, 1, 0);
        Intent book = nextScreen();
        assertEquals(WebContentActivity.class.getName(), book.getComponent().getClassName());
        // The book URL carries the book id, the toy code bound above as pcode, and the user's id
        // as openid.
        Uri url = Uri.parse(book.getStringExtra("URL"));
        assertEquals("74", url.getQueryParameter("bookid"));
        assertEquals("P0001", url.getQueryParameter("pcode"));
        assertEquals(user.userid, url.getQueryParameter("openid"));

        // The web screen loads exactly the URL from its "URL" extra, and back finishes it.
        WebContentActivity web = start(WebContentActivity.class, book);
        assertEquals(book.getStringExtra("URL"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void loadingMoreAfterASearchListsOnlyMatchingBooks() {
        loggedIn(PHONE, "secret1");
        Activity home = page(new ContentSHFragment());
        ListView list = home.findViewById(R.id.listView);
        waitFor(() -> titles(list).size() == 4);
        EditText search = home.findViewById(R.id.et_search);
        // five of the six titles hold "the": a first page of four, then one more
        search.setText("the");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search reply must land first, so that load-more asks for the next page of the search
        // rather than of the full list.
        waitForRequests();
        ((SmartRefreshLayout) home.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Waiting for growth and then for all requests means any extra page that arrived would
        // push the count past five and fail.
        waitFor(() -> titles(list).size() > 4);
        waitForRequests();
        assertEquals(5, titles(list).size());
        assertEquals("Inside the Human Body", titles(list).get(4));
    }

    @Test
    public void withStorageAlreadyAllowedATappedBookOpens() {
        // Granted before the fragment exists, so no prompt is ever shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Store.User user = loggedIn(PHONE, "secret1");
        boundToy(user, "P0001");
        Activity home = page(new ContentSHFragment());
        ListView list = home.findViewById(R.id.listView);
        waitFor(() -> titles(list).size() == 4);
        // the first tap starts the days in which books open; with storage allowed nothing is asked
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 1, 0);
        Intent book = nextScreen();
        assertNotNull(book);
        assertEquals(WebContentActivity.class.getName(), book.getComponent().getClassName());
    }

    @Test
    public void aSearchWithoutResultsSaysSoAndAnUnboundPhoneIsSentToBind() {
        loggedIn(PHONE, "secret1");
        Activity home = page(new ContentSHFragment());
        ListView list = home.findViewById(R.id.listView);
        waitFor(() -> titles(list).size() == 4);
        EditText search = home.findViewById(R.id.et_search);
        search.setText("火星");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows a toast and leaves the previous four books in place.
        waitFor(() -> "未搜索到内容".equals(toast()));
        assertEquals(4, titles(list).size());

        // No toy is bound in this test: after the storage prompt is cancelled, the second tap
        // opens no book and the latest dialog stays up instead.
        list.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        list.performItemClick(null, 1, 0);
        assertNull(nextScreen());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theWebFragmentShowsItsBookPage() {
        // The web fragment loads its page while being added, so the URL can be read right after
        // commitNow.
        Activity home = page(new WebContentSHFragment());
        String loaded = shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("71", Uri.parse(loaded).getQueryParameter("bookid"));
    }
}
