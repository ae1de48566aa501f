/*
 * Checks which page and title the guide screen loads from its intent, reading the WebView's last
 * loaded URL through its Robolectric shadow.
 */
package com.fenbetia.common.ui.other;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.util.JumpActivityUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserGuideActivityTest extends AppTest {

    /**
     * Returns the URL the screen last asked its WebView to load.
     */
    private static String loaded(UserGuideActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void showsTheGuidePageItIsGivenOrItsOwn() {
        // The intent built by jumpUserGuide loads the guide page under the https guide host.
        UserGuideActivity guide = start(UserGuideActivity.class, JumpActivityUtil.jumpUserGuide(RuntimeEnvironment.getApplication()));
        assertEquals("帮助", ((TextView) guide.findViewById(R.id.text_title)).getText().toString());
        assertEquals("https://guide.example/wxpage/others/userguide.aspx", loaded(guide));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGuideActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("adurl", "file:///sdcard/page.html");
        UserGuideActivity other = start(UserGuideActivity.class, intent);
        assertEquals("隐私政策", ((TextView) other.findViewById(R.id.text_title)).getText().toString());
        // An intent carrying its own title and adurl keeps the title. The page loaded, however, is
        // the fixed userguide.html page, not the given file URL.
        assertEquals("http://www.storybox.example/wxpage/others/userguide.html", loaded(other));
    }
}
