/*
 * Tests the textbook screens: the publisher list, a publisher's books and the learning-records
 * pager. The book tests cover collecting, uncollecting, downloading to a bound toy and the ranking
 * and collect tabs. The stub store keeps a user's collected book ids in the state map under
 * "textbook_collect", and the tests poll both that set and the row labels. ListView rows are read
 * by asking the adapter for a fresh view each time, so every read reflects the adapter's current
 * data. Clicks on such a view reach the listeners the adapter sets on it.
 */
package com.fenbetia.common.ui.textbook;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.http.download.DownLoadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextbookTest extends AppTest {

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.listView);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new, detached row on each call. Reading or
        // clicking a row again after each step therefore uses the latest state.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void waitForRows(Activity screen, int count) {
        // The list or its adapter may still be null while the screen loads, so both are checked
        // before the count.
        waitFor(() -> list(screen) != null && list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == count);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> collected(Store.User user) {
        // The set is absent until the first collect, so an empty set stands in for "nothing
        // collected". The cast assumes the store keeps a Set<String> there.
        Object books = user.state.get("textbook_collect");
        return books == null ? java.util.Collections.emptySet() : (Set<String>) books;
    }

    private DisplayTextBookActivity publisher(String sortid, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayTextBookActivity.class);
        // These are the same three extras the publisher list sends, as the first test asserts, so
        // the screen opens as if reached from that list.
        intent.putExtra("textbook_press", true);
        intent.putExtra("title", title);
        intent.putExtra("sortid", sortid);
        return start(DisplayTextBookActivity.class, intent);
    }

    @Test
    public void publishersListOpensAPublishersBooks() {
        loggedIn("13812345678", "secret1");
        DisplayAllBooksActivity screen = start(DisplayAllBooksActivity.class);
        waitForRows(screen, 4);
        assertEquals("二十一世纪出版社", rowText(list(screen), 1, R.id.name));
        assertEquals("2", rowText(list(screen), 1, R.id.num));
        View press = row(list(screen), 1);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at (1,1) are sent to the row. The looper is
        // then idled so anything the touch posts runs before the next screen is read.
        press.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        press.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        Intent next = nextScreen();
        assertEquals(DisplayTextBookActivity.class.getName(), next.getComponent().getClassName());
        // Row 1's publisher has sortid "44", and the title and press flag travel with it.
        assertEquals("44", next.getStringExtra("sortid"));
        assertEquals("二十一世纪出版社", next.getStringExtra("title"));
        assertTrue(next.getBooleanExtra("textbook_press", false));
    }

    @Test
    public void publishersBooksCollectUncollectAndDownloadToTheToy() throws Exception {
        Store.User user = loggedIn("13812345678", "secret1");
        boundToy(user, "P1234");
        DisplayTextBookActivity screen = publisher("43", "吉林美术出版社");
        waitForRows(screen, 3);
        assertEquals("一年级数学上册", rowText(list(screen), 1, R.id.name));
        assertEquals("吉林美术出版社", rowText(list(screen), 1, R.id.press));

        // Tapping the row's top part expands its lower panel, which holds the collect and download
        // controls.
        row(list(screen), 1).findViewById(R.id.top_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row(list(screen), 1).findViewById(R.id.down_layout).getVisibility());
        assertEquals("收藏", rowText(list(screen), 1, R.id.act_collection_tv));
        row(list(screen), 1).findViewById(R.id.collectlayout).performClick();
        // The store is checked first, then the label. The label flips to "取消收藏" only after the
        // server call returns.
        waitFor(() -> collected(user).contains("4302"));
        waitFor(() -> "取消收藏".equals(rowText(list(screen), 1, R.id.act_collection_tv)));
        row(list(screen), 1).findViewById(R.id.collectlayout).performClick();
        waitFor(() -> collected(user).isEmpty());
        waitFor(() -> "收藏".equals(rowText(list(screen), 1, R.id.act_collection_tv)));

        row(list(screen), 1).findViewById(R.id.download).performClick();
        // With a bound toy, a download starts DownLoadService. Its "data" extra is a JSON array
        // with one object per book, carrying the directory, id, URL and file name.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        JSONObject book = new JSONArray(download.getStringExtra("data")).getJSONObject(0);
        assertEquals("点读课本", book.getString(DownLoadService.DOWNDIR));
        assertEquals("4302", book.getString(DownLoadService.DOWNID));
        // The URL is the server's files/textbooks/<id>.zip, and the file name is the book title
        // plus ".zip".
        assertEquals(server.url() + "files/textbooks/4302.zip", book.getString(DownLoadService.DOWNURL));
        assertEquals("一年级数学上册.zip", book.getString(DownLoadService.DOWNNAME));

        // more → every book of the publisher at once
        click(screen, R.id.more_selector);
        click(screen, R.id.download_selector);
        click(screen, R.id.download);
        download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // All three of this publisher's books go into one array.
        assertEquals(3, new JSONArray(download.getStringExtra("data")).length());
    }

    @Test
    public void closingARowWhileItsCollectIsPendingStillMarksThatBook() {
        Store.User user = loggedIn("13812345678", "secret1");
        DisplayTextBookActivity screen = publisher("43", "吉林美术出版社");
        waitForRows(screen, 3);
        row(list(screen), 1).findViewById(R.id.top_layout).performClick();
        ShadowLooper.idleMainLooper();
        row(list(screen), 1).findViewById(R.id.collectlayout).performClick();
        // Collapsing the row right after the collect tap must not lose the pending response. Book
        // 4302 still ends up collected and labelled.
        row(list(screen), 1).findViewById(R.id.top_layout).performClick();
        waitFor(() -> collected(user).contains("4302"));
        waitFor(() -> "取消收藏".equals(rowText(list(screen), 1, R.id.act_collection_tv)));
    }

    @Test
    public void bookCollectedInTheRankingShowsUnderTheCollectTabAndLeavesIt() {
        Store.User user = loggedIn("13812345678", "secret1");
        DisplayTextBookActivity screen = publisher("44", "二十一世纪出版社");
        waitForRows(screen, 2);
        // The ranking tab lists more rows than the publisher tab. Row 2 there is book 4301.
        click(screen, R.id.rank);
        waitForRows(screen, 6);
        assertEquals("英语绘本第一辑", rowText(list(screen), 0, R.id.name));
        assertEquals("一年级语文上册", rowText(list(screen), 2, R.id.name));
        row(list(screen), 2).findViewById(R.id.collectlayout).performClick();
        waitFor(() -> collected(user).contains("4301"));

        click(screen, R.id.collect);
        // The collect tab lists only collected books, so exactly one row appears.
        waitForRows(screen, 1);
        assertEquals("一年级语文上册", rowText(list(screen), 0, R.id.name));
        assertEquals("取消收藏", rowText(list(screen), 0, R.id.act_collection_tv));
        row(list(screen), 0).findViewById(R.id.collectlayout).performClick();
        // Uncollecting on the collect tab removes the row. With zero rows, the empty view is
        // shown.
        waitForRows(screen, 0);
        assertTrue(collected(user).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pager_empty).getVisibility());
    }

    @Test
    public void failedRequestsShowTheServersMessageAndDownloadsNeedABoundToy() {
        loggedIn("13812345678", "secret1");
        // An unknown sortid makes the server answer with an error whose message is toasted, and
        // the list stays empty.
        DisplayTextBookActivity screen = publisher("99", "未知出版社");
        waitFor(() -> "出版社不存在".equals(toast()));
        assertEquals(0, list(screen).getAdapter().getCount());

        DisplayTextBookActivity known = publisher("45", "北方妇女儿童出版社");
        waitForRows(known, 1);
        // Without a bound toy, the more button opens a dialog instead of showing the download bar.
        // A row's download button starts no service.
        click(known, R.id.more_selector);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, known.findViewById(R.id.download_layout).getVisibility());
        row(list(known), 0).findViewById(R.id.download).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void learningRecordsShowRecentAndLongestReadingWithoutEmptySessions() {
        boundToy(loggedIn("13812345678", "secret1"), "P1234");
        LearningRecordsActivity screen = start(LearningRecordsActivity.class);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The fragments and their lists appear asynchronously. Three rows are expected on each
        // tab, as sessions with no reading are left out.
        waitFor(() -> visibleList(pager, 0) != null && visibleList(pager, 0).getAdapter().getCount() == 3);
        ListView recent = visibleList(pager, 0);
        assertEquals("英语绘本第一辑", rowText(recent, 0, R.id.name));
        assertEquals("一年级数学上册", rowText(recent, 1, R.id.name));
        assertEquals("2024-03-02 18:30:00-2024-03-02 18:30:45", rowText(recent, 1, R.id.time));
        assertEquals("1小时2分钟5秒", rowText(recent, 0, R.id.total_time));
        assertEquals("45秒", rowText(recent, 1, R.id.total_time));

        // Switching to the second tab and idling the looper lets its fragment be created before it
        // is looked up.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        waitFor(() -> visibleList(pager, 1) != null && visibleList(pager, 1).getAdapter().getCount() == 3);
        ListView longest = visibleList(pager, 1);
        assertEquals("英语绘本第一辑", rowText(longest, 0, R.id.name));
        assertEquals("一年级语文上册", rowText(longest, 1, R.id.name));
        assertEquals("25分钟30秒", rowText(longest, 1, R.id.total_time));
    }

    /** The list of the pager's tab at position, once its fragment has its view. */
    private static ListView visibleList(ViewPager pager, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>". The
        // item id equals the position unless getItemId is overridden.
        Fragment page = ((FragmentActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        // Until the fragment exists and has created its view, null is returned so that waitFor
        // keeps polling.
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.listView);
    }
}
