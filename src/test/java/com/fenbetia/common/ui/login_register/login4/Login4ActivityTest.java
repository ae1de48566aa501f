/*
 * Tests for the combined login, register, code-login and reset-password screen against the test
 * server's store. Each flow switches the screen's mode with a link, fills the fields and presses
 * the same btn_regist button. After a registration or reset, that button logs in. The askCode
 * helper fetches a fresh text code for each step. Results are checked on the server's users, the
 * values the app keeps (userId, account, password) and the next started screen.
 */
package com.fenbetia.common.ui.login_register.login4;

import android.content.Intent;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.wifi.newwifi.ReadboySelectBindActivity;
import com.fenbetia.common.util.PreferenceUtil;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class Login4ActivityTest extends AppTest {
    private static final String PHONE = "13812345678";

    /**
     * Requests a code for the phone and returns the one the server stored for it.
     */
    private String askCode(Login4Activity screen, String phone) {
        type(screen, R.id.edit_account, phone);
        // Removing the old code first means the wait below can only end on a newly issued code.
        // Without it, a second call would return at once with the previous code.
        server.store.codes.remove(phone);
        click(screen, R.id.btn_get_code);
        waitFor(() -> server.store.codes.containsKey(phone));
        // Also waiting for the button to turn disabled makes sure the screen has handled the
        // server's answer before the test types on.
        waitFor(() -> !screen.findViewById(R.id.btn_get_code).isEnabled());
        return server.store.codes.get(phone);
    }

    @Test
    public void getsCodeRegistersThenLogsInWithPasswordAndCode() {
        Login4Activity screen = start(Login4Activity.class);
        screen.findViewById(R.id.tv_regist).performClick();
        String code = askCode(screen, PHONE);
        type(screen, R.id.edit_code, code);
        type(screen, R.id.edit_password, "secret1");
        // In register mode the button creates the user with the typed password; the success toast
        // then comes while the screen stays open.
        click(screen, R.id.btn_regist);
        waitFor(() -> server.store.users.containsKey(PHONE));
        waitFor(() -> "注册成功!".equals(toast()));
        assertEquals("secret1", server.store.users.get(PHONE).password);

        // After registering, the same button now logs in, using a newly requested code and the
        // password.
        code = askCode(screen, PHONE);
        type(screen, R.id.edit_code, code);
        type(screen, R.id.edit_password, "secret1");
        click(screen, R.id.btn_regist);
        Intent home = waitForScreen();
        assertEquals(HomeAISpeechActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(server.store.users.get(PHONE).userid, Sp.getString("userId"));
        // A password login keeps the phone as the account and the password for later automatic
        // logins.
        assertEquals(PHONE, PreferenceUtil.getString(screen, "account"));
        assertEquals("secret1", Sp.getString("password"));
    }

    @Test
    public void smsLoginSendsNewUserToBindingAndKnownUserHome() {
        Login4Activity screen = start(Login4Activity.class);
        // In code-login mode no password is typed, so the saved password is the empty string. A
        // phone unknown to the server is registered on the way and sent to binding with regist set
        // to true.
        screen.findViewById(R.id.btn_code_login).performClick();
        type(screen, R.id.edit_code, askCode(screen, PHONE));
        click(screen, R.id.btn_regist);
        Intent next = waitForScreen();
        assertEquals(ReadboySelectBindActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("regist", false));
        assertEquals(server.store.users.get(PHONE).userid, Sp.getString("userId"));
        assertEquals("", Sp.getString("password"));

        // The second code login for the same phone finds an existing user and goes straight to the
        // home screen.
        Login4Activity again = start(Login4Activity.class);
        again.findViewById(R.id.btn_code_login).performClick();
        type(again, R.id.edit_code, askCode(again, PHONE));
        click(again, R.id.btn_regist);
        assertEquals(HomeAISpeechActivity.class.getName(), waitForScreen().getComponent().getClassName());
    }

    @Test
    public void resetsPasswordThenLogsInWithTheNewOne() {
        Store.User user = loggedIn(PHONE, "oldpass1");
        // Setting the saved userId to "0" lets the test see whether a login writes the server's
        // userid over it.
        Sp.setString("userId", "0");
        Login4Activity screen = start(Login4Activity.class);
        // A reset replaces the user's password on the server; the screen then logs in with the
        // same button.
        screen.findViewById(R.id.text_reset_password).performClick();
        type(screen, R.id.edit_code, askCode(screen, PHONE));
        type(screen, R.id.edit_password, "newpass1");
        click(screen, R.id.btn_regist);
        waitFor(() -> screen.getString(R.string.reset_psw_success).equals(toast()));
        assertEquals("newpass1", user.password);

        type(screen, R.id.edit_code, askCode(screen, PHONE));
        type(screen, R.id.edit_password, "newpass1");
        click(screen, R.id.btn_regist);
        assertEquals(HomeAISpeechActivity.class.getName(), waitForScreen().getComponent().getClassName());
        assertEquals(user.userid, Sp.getString("userId"));
    }

    @Test
    public void wrongPasswordAndUnknownPhoneShowTheServersMessageAndStoreNothing() {
        loggedIn(PHONE, "secret1");
        Sp.setString("userId", "0");
        Login4Activity screen = start(Login4Activity.class);
        type(screen, R.id.edit_code, askCode(screen, PHONE));
        // A wrong password shows the server's own message and leaves userId at "0" with no next
        // screen.
        type(screen, R.id.edit_password, "wrong11");
        click(screen, R.id.btn_regist);
        waitFor(() -> "密码错误".equals(toast()));
        assertEquals("0", Sp.getString("userId"));
        assertNull(nextScreen());

        // A phone the server has no user for gets a code but fails at login with the server's
        // not-found message.
        type(screen, R.id.edit_code, askCode(screen, "13900000000"));
        click(screen, R.id.btn_regist);
        waitFor(() -> "账号不存在".equals(toast()));
        assertNull(nextScreen());
    }

    @Test
    public void screenChecksStopShortPhoneAndEmptyCodeBeforeAnyRequest() {
        Login4Activity screen = start(Login4Activity.class);
        // A seven-digit phone is refused on the screen before any code request, so the server's
        // code map stays empty.
        type(screen, R.id.edit_account, "1381234");
        click(screen, R.id.btn_get_code);
        assertEquals(screen.getString(R.string.phone_num_wrong), toast());
        assertTrue(server.store.codes.isEmpty());

        type(screen, R.id.edit_account, PHONE);
        type(screen, R.id.edit_password, "secret1");
        // Pressing the button without a code is stopped locally; no code was ever requested for
        // this phone.
        click(screen, R.id.btn_regist);
        assertEquals("请输入验证码!", toast());
        assertFalse(server.store.codes.containsKey(PHONE));
        assertNull(nextScreen());
    }
}
