/*
 * Checks that the SH login screen logs in with only a text-message code. It reads the code the
 * test server stored for the phone, and expects the binding-selection screen and the server's
 * userid to be saved afterwards.
 */
package com.fenbetia.common.ui.login_register;

import android.content.Intent;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.wifi.newwifi.ReadboySelectBindActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewLoginActivitySHTest extends AppTest {
    private static final String PHONE = "13812345678";

    @Test
    public void logsInWithTheTextMessageCodeAlone() {
        NewLoginActivitySH screen = start(NewLoginActivitySH.class);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        click(screen, R.id.space);
        type(screen, R.id.edit_account, PHONE);
        click(screen, R.id.btn_get_code);
        waitFor(() -> server.store.codes.containsKey(PHONE));
        // The code typed is the one the server issued for this phone; typing it is what enables
        // the login button.
        type(screen, R.id.edit_code, server.store.codes.get(PHONE));
        assertTrue(screen.findViewById(R.id.btn_regist).isEnabled());
        click(screen, R.id.btn_regist);
        // the permission request the screen made at its start may come first
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextScreen()) != null && next[0].getComponent() != null);
        assertEquals(ReadboySelectBindActivity.class.getName(), next[0].getComponent().getClassName());
        // The login saves the server's userid for this phone as the app's userId.
        assertEquals(server.store.users.get(PHONE).userid, Sp.getString("userId"));
    }
}
