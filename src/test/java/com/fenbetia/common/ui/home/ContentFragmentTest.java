/*
 * Tests the home content pages of HomeAISpeechActivity against the stub server: a banner, category
 * tiles on a ViewPager, a textbook grid and a list of rows. For the toy pincode "A1234" the tests
 * use mContentFragment, and for "AS123" the AI page held in mContentFragment2. Each test waits for
 * the adapters to fill, then taps items and checks the class and extras of the next launched
 * intent. tap sends raw touch events to views that react to a touch, while item and find locate a
 * laid-out child by its exact text. One test trims the stub's home data, and one loads the AI page
 * from a cached copy.
 */
package com.fenbetia.common.ui.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.AISpeechContentFragment;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.chomp_resource_list.ClassesListActivity;
import com.fenbetia.common.ui.chomp_resource_list.YouXuanKeTangActivity;
import com.fenbetia.common.ui.textbook.DisplayTextBookActivity;
import com.fenbetia.common.util.ACache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContentFragmentTest extends AppTest {

    /** A finger down and up on the view, as the tiles of the home grids take a tap. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms later at the same point (1,1)
        // inside the view; idling the main looper then runs the work the touch posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The row or tile (the child of an adapter view) that shows the text, or null. */
    static View item(ViewGroup list, String text) {
        // Only children that are laid out are searched, so a tile on a ViewPager page that is not
        // attached is not found and null comes back.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean find(View view, String text) {
        // The whole text must equal the target exactly; partial matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void storyPageShowsTheServersContentAndATileOpensItsList() {
        boundToy(loggedIn("13812345678", "secret1"), "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        View page = home.mContentFragment.getView();
        // The banner's first child is cast to a ViewPager so its adapter count can be checked.
        ViewGroup banner = (ViewGroup) ((ViewGroup) page.findViewById(R.id.convenientBanner)).getChildAt(0);
        GridView textbooks = page.findViewById(R.id.list_textbook);
        ListView rows = page.findViewById(R.id.listView);
        waitFor(() -> ((ViewPager) banner).getAdapter().getCount() == 3 && textbooks.getAdapter().getCount() == 4);
        // 300 ms more main-looper time runs delayed work before the row count and visibility of
        // the list are checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, rows.getVisibility());

        // a banner of type 3 opens the category it names
        banner.getChildAt(0).performClick();
        Intent list = nextScreen();
        assertEquals(ClassesListActivity.class.getName(), screen(list));
        assertEquals("1", list.getStringExtra("sortid"));

        // a tile takes the server's id and edit time of the category of that name
        ViewPager tiles = page.findViewById(R.id.viewpager);
        // Child 0 of the tile pager is searched first; "语言启蒙" is expected to carry sortid "23" and
        // the server's edit time, while "宝贝英语" carries sortid "8" and no edittime extra.
        tap(item((ViewGroup) tiles.getChildAt(0), "语言启蒙"));
        list = nextScreen();
        assertEquals(ClassesListActivity.class.getName(), screen(list));
        assertEquals("23", list.getStringExtra("sortid"));
        assertEquals("20240303120000", list.getStringExtra("edittime"));
        tap(item((ViewGroup) tiles.getChildAt(0), "宝贝英语"));
        list = nextScreen();
        assertEquals("8", list.getStringExtra("sortid"));
        assertNull(list.getStringExtra("edittime"));
        tap(item((ViewGroup) tiles.getChildAt(0), "优选课堂"));
        assertEquals(YouXuanKeTangActivity.class.getName(), screen(nextScreen()));
        tiles.setCurrentItem(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View idioms = null;
        // A ViewPager's child order need not follow page position, so every attached page is
        // searched for the tile after the switch.
        for (int i = 0; i < tiles.getChildCount() && idioms == null; i++) {
            idioms = item((ViewGroup) tiles.getChildAt(i), "成语课堂");
        }
        tap(idioms);
        list = nextScreen();
        assertEquals("24", list.getStringExtra("sortid"));
        assertEquals("成语课堂", list.getStringExtra("sortname"));

        // Textbook tiles react to performClick, unlike the pager tiles that need tap.
        item(textbooks, "锦程文化").performClick();
        Intent books = nextScreen();
        assertEquals(DisplayTextBookActivity.class.getName(), screen(books));
        assertEquals("46", books.getStringExtra("sortid"));
    }

    @Test
    public void aHomeDisplayOfOnlyTheTextbookRowStillShowsIt() {
        Map<?, ?> display = (Map<?, ?>) server.store.state.get("homeDisplay");
        ((List<?>) display.get("baiduResult")).subList(1, 3).clear();
        boundToy(loggedIn("13812345678", "secret1"), "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        GridView textbooks = home.mContentFragment.getView().findViewById(R.id.list_textbook);
        waitFor(() -> textbooks.getAdapter().getCount() == 4);
    }

    @Test
    public void aToyWhosePinHasSSecondGetsTheAiPage() {
        // The pincode "AS123" has S as its second character, and the activity is expected to show
        // the AI page.
        boundToy(loggedIn("13812345678", "secret1"), "AS123");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        assertTrue(home.mContentFragment2 instanceof AISpeechContentFragment && home.mContentFragment2.isVisible());
        View page = home.mContentFragment2.getView();
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.convenientBanner)).getChildAt(0);
        GridView textbooks = page.findViewById(R.id.list_textbook);
        waitFor(() -> banner.getAdapter().getCount() == 3 && textbooks.getAdapter().getCount() == 4);
        banner.getChildAt(0).performClick();
        assertEquals(ClassesListActivity.class.getName(), screen(nextScreen()));
        item(textbooks, "二十一世纪").performClick();
        Intent books = nextScreen();
        assertEquals(DisplayTextBookActivity.class.getName(), screen(books));
        assertEquals("44", books.getStringExtra("sortid"));
    }

    @Test
    public void anAiRowOfTwoAlbumsShowsTwoCells() {
        // the server says the phone's copy is current, and the cached copy's one row has two albums
        Sp.setString("aispeechACache", "20240301");
        ACache.get(RuntimeEnvironment.getApplication(), "aispeechACache").put("aispeechACache",
                "{\"code\":\"success\",\"data\":[{\"category\":\"儿歌精选\",\"albumList\":"
                        + "[{\"album_id\":2271,\"title\":\"经典儿歌\"},{\"album_id\":2272,\"title\":\"英文儿歌\"}]}]}");
        boundToy(loggedIn("13812345678", "secret1"), "AS123");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        ListView rows = home.mContentFragment2.getView().findViewById(R.id.listView);
        // The adapter is checked for null first, because the list has no adapter until its data
        // arrives.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, rows.getVisibility());
        GridView albums = shownRow(rows, 0).findViewById(R.id.gridview);
        assertEquals(2, albums.getAdapter().getCount());
        // The second album cell must show the second title of the cached row.
        assertEquals("英文儿歌", text(albums.getChildAt(1), R.id.item_name));
    }
}
