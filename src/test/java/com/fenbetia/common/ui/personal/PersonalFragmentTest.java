package com.fenbetia.common.ui.personal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.diff.MoreActivity;
import com.fenbetia.common.diff.PersonalFragment2;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.login_register.login4.Login4Activity;
import com.fenbetia.common.ui.splash.SplashActivity;
import com.fenbetia.common.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalFragmentTest extends AppTest {
    private static final String PHONE = "13812345678";

    /** The home screen's personal tab: the fragment in a plain activity, as the home shell adds it. */
    static Activity tab(Fragment fragment) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return home;
    }

    @Test
    public void showsTheServersNicknameAndAvatarAndOpensTheProfilesAndAbout() {
        Store.User user = loggedIn(PHONE, "secret1");
        user.nickname = "小明爸爸";
        user.img = server.url() + "avatar.png";
        Activity home = tab(new PersonalFragment());
        TextView name = home.findViewById(R.id.name);
        waitFor(() -> "小明爸爸".equals(name.getText().toString()));
        assertEquals(user.img, PreferenceUtil.getString(home, "userimg"));
        assertEquals("1.3.3", ((TextView) home.findViewById(R.id.version)).getText().toString());

        click(home, R.id.my_layout);
        Intent next = nextScreen();
        assertEquals(InfoUserOrToyActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("is_child", true));
        click(home, R.id.baby_layout);
        assertTrue(nextScreen().getBooleanExtra("is_child", false));
        click(home, R.id.aboutus_layout);
        assertEquals(MoreActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void loggingOutOpensTheLoginScreenAndTheAppStartsThereAgain() {
        loggedIn(PHONE, "secret1");
        Activity home = tab(new PersonalFragment());
        click(home, R.id.exit);
        assertEquals("0", Sp.getUserId());
        assertEquals(Login4Activity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(home.isFinishing());

        start(SplashActivity.class);
        assertEquals(Login4Activity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void theVariantTabShowsABackgroundForTheTimeOfDayAndLogsOutToo() {
        loggedIn(PHONE, "secret1");
        Activity home = tab(new PersonalFragment2());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int background = hour >= 6 && hour < 12 ? R.drawable.banner_center_morning
                : hour >= 12 && hour < 19 ? R.drawable.banner_center_noon : R.drawable.banner_center_night;
        ImageView image = home.findViewById(R.id.bg_image);
        assertEquals(background, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("1.3.3", ((TextView) home.findViewById(R.id.version)).getText().toString());
        click(home, R.id.baby_layout);
        assertTrue(nextScreen().getBooleanExtra("is_child", false));
        click(home, R.id.exit);
        assertEquals("0", Sp.getUserId());
        assertEquals(Login4Activity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
