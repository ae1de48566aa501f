/*
 * Tests for the settings screen: the about and policy rows open their screens, and account
 * deletion goes through a confirm dialog, a server call and a logout. A deletion is only sent once
 * the dialog's confirm button is pressed. A cancel, or a refusal from the server, leaves both the
 * stored user and the logged-in state as they were.
 */
package com.fenbetia.common.diff;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.login_register.login4.Login4Activity;
import com.fenbetia.common.ui.other.UserGuideActivity;
import com.common.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MoreActivityTest extends AppTest {
    private static final String PHONE = "13812345678";

    /**
     * Taps the delete-account row and presses confirm on the dialog it opens, which sends the
     * deletion.
     */
    private static void confirm(MoreActivity screen) {
        click(screen, R.id.rl_privacy2);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_ensure).performClick();
    }

    @Test
    public void aboutRowsOpenTheAboutScreenItsWebsiteAndThePolicy() {
        loggedIn(PHONE, "secret1");
        MoreActivity more = start(MoreActivity.class);
        click(more, R.id.rl_privacy);
        Intent policy = nextScreen();
        assertEquals(UserGuideActivity.class.getName(), policy.getComponent().getClassName());
        // The policy row opens the guide screen with the policy address passed as "adurl".
        assertEquals("http://sites.example/peninfo/", policy.getStringExtra("adurl"));
        click(more, R.id.rl_aboutme);
        assertEquals(AboutMeActivity2.class.getName(), nextScreen().getComponent().getClassName());

        AboutMeActivity2 about = start(AboutMeActivity2.class);
        click(about, R.id.url_tv);
        Intent site = nextScreen();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The website row opens the system viewer on Config.WWW_HTTP_PATH, not an in-app screen.
        assertEquals(Uri.parse(Config.WWW_HTTP_PATH), site.getData());
        click(about, R.id.Layoutxy);
        assertEquals(UserGuideActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndLogsOut() {
        Store.User user = loggedIn(PHONE, "secret1");
        boundToy(user, "P0001");
        MoreActivity more = start(MoreActivity.class);
        confirm(more);
        // The deletion answers asynchronously, so the test waits for the login screen to be
        // started.
        Intent login = waitForScreen();
        assertEquals(Login4Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("账号已注销", toast());
        // The server drops both the user record and the user's membership of the bound toy.
        assertFalse(server.store.users.containsKey(PHONE));
        assertFalse(server.store.toys.get("P0001").members.contains(user.userid));
        // A logout leaves "0" as the stored user id.
        assertEquals("0", Sp.getUserId());
        assertTrue(more.isFinishing());
    }

    @Test
    public void aRefusedDeletionOrACancelKeepsTheUserLoggedIn() {
        Store.User user = loggedIn(PHONE, "secret1");
        MoreActivity more = start(MoreActivity.class);
        click(more, R.id.rl_privacy2);
        // Cancelling sends nothing, so the user is still on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(server.store.users.containsKey(PHONE));

        // The stored account is changed to one the server lacks, so the deletion request is
        // refused with the unknown-account toast.
        Sp.setString("account", "13900000000");
        confirm(more);
        waitFor(() -> "账号不存在".equals(toast()));
        assertTrue(server.store.users.containsKey(PHONE));
        assertEquals(user.userid, Sp.getUserId());
        assertNull(nextScreen());
        assertFalse(more.isFinishing());
    }
}
