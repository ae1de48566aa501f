/*
 * Robolectric tests of the personal tab in two forms. The home screen's tab is reached by logging
 * in, binding a toy and pressing the user button. The variant fragment is hosted alone in a bare
 * Activity. The tests check that the server's nickname and avatar reach the tab and the
 * preferences, and that its rows open the profile and about screens with the expected is_child
 * extra. They check that logging out clears the user id and sends both the tab and a fresh app
 * launch to login. For the variant, they check that its banner follows the hour of day and that an
 * update check shows the update dialog.
 */
package com.fenbetia.common.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.dialog.UpdateDialog;
import com.fenbetia.common.diff.MoreActivity;
import com.fenbetia.common.diff.PersonalFragment2;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.login_register.login4.Login4Activity;
import com.fenbetia.common.ui.splash.SplashActivity;
import com.fenbetia.common.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalFragmentTest extends AppTest {
    private static final String PHONE = "13812345678";

    /** The home screen with its personal tab chosen; returns the tab's view. */
    private View personalTab(Store.User user) {
        // A toy is bound before the home screen starts. The returned view comes from the fragment
        // the activity holds in mPersonalFragment, after the user button has selected that tab.
        boundToy(user, "A1234");
        HomeAISpeechActivity home = start(HomeAISpeechActivity.class);
        click(home, R.id.btn_user);
        return home.mPersonalFragment.getView();
    }

    /** The variant tab, which no home shell of this build shows: in a plain activity. */
    private static Activity variantTab() {
        // setup() takes the bare Activity through create, start and resume, so the fragment added
        // next joins a running screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found as soon as this
        // returns. getFragmentManager is the framework manager, so PersonalFragment2 must be a
        // framework fragment, not a support one.
        home.getFragmentManager().beginTransaction().add(android.R.id.content, new PersonalFragment2()).commitNow();
        return home;
    }

    private static void click(View tab, int id) {
        tab.findViewById(id).performClick();
        // Work a click posts to the main looper only runs when the looper is idled, so this runs
        // it before the caller checks the outcome.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheServersNicknameAndAvatarAndOpensTheProfilesAndAbout() {
        Store.User user = loggedIn(PHONE, "secret1");
        user.nickname = "小明爸爸";
        user.img = server.url() + "avatar.png";
        View tab = personalTab(user);
        TextView name = tab.findViewById(R.id.name);
        // The nickname is filled in from the server's answer some time after the tab appears, so
        // the test polls for it rather than reading it once.
        waitFor(() -> "小明爸爸".equals(name.getText().toString()));
        assertEquals(user.img, PreferenceUtil.getString(tab.getContext(), "userimg"));
        assertEquals("1.3.3", ((TextView) tab.findViewById(R.id.version)).getText().toString());

        click(tab, R.id.my_layout);
        Intent next = nextScreen();
        assertEquals(InfoUserOrToyActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // check instead of passing by accident.
        assertFalse(next.getBooleanExtra("is_child", true));
        click(tab, R.id.baby_layout);
        assertTrue(nextScreen().getBooleanExtra("is_child", false));
        click(tab, R.id.aboutus_layout);
        assertEquals(MoreActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void loggingOutOpensTheLoginScreenAndTheAppStartsThereAgain() {
        View tab = personalTab(loggedIn(PHONE, "secret1"));
        Activity home = (Activity) tab.getContext();
        click(tab, R.id.exit);
        // Logging out leaves the stored user id as "0".
        assertEquals("0", Sp.getUserId());
        assertEquals(Login4Activity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A fresh start of the splash screen also goes to login, which shows that the logout
        // outlived the finished home screen.
        start(SplashActivity.class);
        assertEquals(Login4Activity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theVariantTabShowsABackgroundForTheTimeOfDayChecksForUpdatesAndLogsOut() {
        loggedIn(PHONE, "secret1");
        Activity home = variantTab();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // This mirrors the fragment's choice by hour: 6 to 11 gives morning, 12 to 18 gives noon,
        // and anything else gives night. For example, hour 19 or hour 3 both give the night
        // banner.
        int background = hour >= 6 && hour < 12 ? R.drawable.banner_center_morning
                : hour >= 12 && hour < 19 ? R.drawable.banner_center_noon : R.drawable.banner_center_night;
        ImageView image = home.findViewById(R.id.bg_image);
        assertEquals(background, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("1.3.3", ((TextView) home.findViewById(R.id.version)).getText().toString());
        click(home, R.id.baby_layout);
        assertTrue(nextScreen().getBooleanExtra("is_child", false));

        ((Map<String, Object>) server.store.state.get("app")).put("versionCode", 33);
        click(home, R.id.appver_layout);
        // The looper's clock moves on half a second so that work the check posts with a delay can
        // run before the test waits for the dialog.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        click(home, R.id.exit);
        assertEquals("0", Sp.getUserId());
        assertEquals(Login4Activity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
