/*
 * Tests the Wi-Fi provisioning flows that bind a toy to the logged-in user, over BLE, sound wave
 * and the older smart-config screens, along with wrong-password and Wi-Fi-off failures. Before
 * each test, LogUtils' static Wi-Fi cache is cleared, the phone is given a connection to
 * "FamilyWiFi", Bluetooth is enabled and a user is logged in. Screens are advanced by follow,
 * which consumes started Intents until the wanted one appears. runFor and dialogShown advance the
 * main looper in 200 ms steps so that polling and delayed work can run. Success means the stub
 * store's toy has this user as admin.
 */
package com.fenbetia.common.ui.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.ui.wifi.diff.BleWifiNetworkingActivity2;
import com.fenbetia.common.ui.wifi.diff.WifiNetworking3Activity;
import com.fenbetia.common.ui.wifi.newwifi.NewWifi1Activity;
import com.fenbetia.common.ui.wifi.newwifi.NewWifi2PasswordActivity;
import com.fenbetia.common.ui.wifi.newwifi.NewWifi3Activity;
import com.fenbetia.common.ui.wifi.newwifi.ReadboySelectBindActivity;
import com.fenbetia.talkypenlibrary.util.LogUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiSetupTest extends AppTest {
    private Store.User user;
    private WifiManager wifi;

    @Before
    public void phoneOnFamilyWifi() {
        // These LogUtils fields are static and would outlive a test, so an earlier test's network
        // could otherwise leak into this one.
        LogUtils.WifiSsid = null;
        LogUtils.wifiManager = null;
        LogUtils.wifiinfo = null;
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FamilyWiFi");
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        // Screens that read the connection info see this SSID, which step 2 asserts as the
        // prefilled network name.
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        user = loggedIn("13800000001", "secret1");
    }

    /** Opens the screen of that class that the app asked for (passing over system screens). */
    private static <T extends Activity> T follow(Class<T> screen) {
        Intent next;
        do {
            // Each pass waits for the next started Intent and discards those for other classes. If
            // the wanted screen never starts, failing is left to waitForScreen.
            next = waitForScreen();
        } while (!next.getComponent().getClassName().equals(screen.getName()));
        return start(screen, next);
    }

    /** Lets the screen's clock run (its 2-second server poll, the sound's replays) for that long. */
    private static void runFor(int seconds) {
        // Each of the seconds * 5 rounds advances the looper 200 ms, so runFor(6) runs 30 rounds,
        // or 6 s of looper time. The 20 ms real sleep per round gives background threads time to
        // move.
        for (int i = 0; i < seconds * 5; i++) {
            waitFor(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Dialog dialogShown() {
        // The loop waits up to 15 rounds of 1 s for a showing dialog. If none appears, the
        // assertion below fails, or throws if there was never any dialog.
        for (int i = 0; i < 15 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            runFor(1);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static NewWifi3Activity modes(Activity step1, String password) {
        // Steps 1 and 2 are walked through, checking that step 2 is prefilled with the phone's
        // SSID, and the mode-choice screen is returned.
        click(step1, R.id.wificonfig1_next);
        NewWifi2PasswordActivity step2 = follow(NewWifi2PasswordActivity.class);
        assertEquals("FamilyWiFi", ((TextView) step2.findViewById(R.id.network_name_view)).getText().toString());
        type(step2, R.id.network_password_view, password);
        click(step2, R.id.wificonfig2_next);
        return follow(NewWifi3Activity.class);
    }

    private Intent modesScreen(String password) {
        // The mode-choice screen is opened directly with the network name and password extras that
        // step 2 would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWifi3Activity.class);
        intent.putExtra("wifiname", "FamilyWiFi");
        intent.putExtra("wifipasswd", password);
        return intent;
    }

    @Test
    public void newUserSetsUpByBleAndTheToyIsBoundToThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadboySelectBindActivity.class);
        // The screen is started with the "regist" flag set to true.
        intent.putExtra("regist", true);
        click(start(ReadboySelectBindActivity.class, intent), R.id.first_wifi_btn);
        click(modes(follow(NewWifi1Activity.class), "happy2024"), R.id.btn_ble);
        follow(BleWifiNetworkingActivity2.class);

        AlertDialog dialog = (AlertDialog) dialogShown();
        assertEquals("配网成功，设备已绑定到您的账号", shadowOf(dialog).getMessage().toString());
        // The stub server's own toy is looked up by its pincode. Binding sets the toy's admin to
        // the user and the user's pincode to the toy's.
        Store.Toy toy = server.store.toys.get(server.toy.pincode);
        assertEquals(user.userid, toy.admin);
        assertEquals(toy.pincode, user.pincode);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After BLE setup, the dialog leads home with the success flag set.
        assertTrue(follow(HomeAISpeechActivity.class).getIntent().getBooleanExtra("simpleconfig_success", false));
    }

    @Test
    public void soundWaveSetsUpTheToyAndKeepsThePassword() {
        click(modes(start(NewWifi1Activity.class), "happy2024"), R.id.btn_sound);
        WifiNetworking3Activity sound = follow(WifiNetworking3Activity.class);

        AlertDialog dialog = (AlertDialog) dialogShown();
        assertEquals(user.userid, server.store.toys.get(server.toy.pincode).admin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(sound::isFinishing);
        // After sound-wave setup, the dialog instead finishes the screen and sends a
        // simpleconfig_success broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(broadcast -> "simpleconfig_success".equals(broadcast.getAction())));

        // A new step-2 screen shows the password saved for this network.
        NewWifi2PasswordActivity again = start(NewWifi2PasswordActivity.class);
        assertEquals("happy2024", ((TextView) again.findViewById(R.id.network_password_view)).getText().toString());
    }

    @Test
    public void smartConfigOnTheOlderScreensSetsUpTheToy() {
        // On the older flow, one screen handles both the next button and the password entry.
        WifiPasswordActivity password = start(WifiPasswordActivity.class);
        click(password, R.id.wificonfig1_next);
        type(password, R.id.network_password_view, "happy2024");
        click(password, R.id.wificonfig2_next);
        WifiNetworkingActivity3 config = follow(WifiNetworkingActivity3.class);
        click(config, R.id.wificonfig3_next);

        Dialog dialog = dialogShown();
        assertEquals(user.userid, server.store.toys.get(server.toy.pincode).admin);
        // This success dialog uses a custom layout with its own OK view rather than an AlertDialog
        // button.
        dialog.findViewById(R.id.ok_tv).performClick();
        assertTrue(config.isFinishing());
    }

    @Test
    public void aWrongOrEmptyPasswordLeavesTheToyOffline() {
        // "happy2023" differs from the "happy2024" that the successful tests use, and the test
        // expects it to fail. runFor(6) gives the flow time to poll before the checks.
        click(start(NewWifi3Activity.class, modesScreen("happy2023")), R.id.btn_ble);
        follow(BleWifiNetworkingActivity2.class);
        runFor(6);

        Intent sclib = new Intent(RuntimeEnvironment.getApplication(), WifiNetworkingActivity3.class);
        sclib.putExtra("wifiname", "FamilyWiFi");
        // This sends an empty password through the smart-config screen.
        sclib.putExtra("wifipasswd", "");
        click(start(WifiNetworkingActivity3.class, sclib), R.id.wificonfig3_next);
        runFor(4);

        // Neither attempt shows a dialog, creates the toy in the store or gives the user a
        // pincode.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.store.toys.get(server.toy.pincode));
        assertEquals("", user.pincode);
    }

    @Test
    public void withWifiOffSmartConfigFindsNoNetworkAndSendsNothing() {
        // An empty connection info plus Wi-Fi turned off leaves no current network to configure.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        wifi.setWifiEnabled(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiNetworkingActivity3.class);
        intent.putExtra("wifiname", "FamilyWiFi");
        intent.putExtra("wifipasswd", "happy2024");
        click(start(WifiNetworkingActivity3.class, intent), R.id.wificonfig3_next);

        // The toast appears at once on the button tap, before any looper time passes.
        assertEquals("未搜索到当前WiFi", toast());
        runFor(4);
        assertNull(server.store.toys.get(server.toy.pincode));
    }
}
