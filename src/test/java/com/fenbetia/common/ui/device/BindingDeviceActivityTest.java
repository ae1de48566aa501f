/*
 * Tests binding a second phone to a toy through the admin's QR code. qrText reads the code back
 * out of an ImageView's bitmap with ZXing. scan drives the capture screen by typing a code into
 * its form and returns the result to the binding screen as if a camera had read it. One test binds
 * with a real invite. The other checks that a code without the invite prefix is refused on the
 * phone and that an unknown pin code is refused by the server.
 */
package com.fenbetia.common.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.model.Sp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.gym.zxingdemo.zxing.app.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindingDeviceActivityTest extends AppTest {
    static final String PINCODE = "TOY000000000000123";

    /** The text of the QR code an ImageView shows. */
    static String qrText(Activity screen, int id) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are copied row by row with a stride of the bitmap width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns the luminance into black and white for the QR reader; decode
        // throws if no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** Opens the scanner from the binding screen and "scans" a code with it. */
    private static void scan(BindingDeviceActivity binding, String code) {
        click(binding, R.id.network_pincord_btn);
        // The for-result request carries both the intent used to build the capture screen and the
        // request that the result is routed back through.
        ShadowActivity.IntentForResult request = shadowOf(binding).getNextStartedActivityForResult();
        nextScreen();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // The capture screen's first content child is taken as the form: child 0 is the text
        // field, child 1 the button that returns the code.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // Hands the capture screen's result code and intent to the binding screen's result
        // handler, as the system would when the scanner finishes.
        shadowOf(binding).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void invitedUserBindsByScanningTheMembersCode() throws Exception {
        Store.User admin = loggedIn("13800000001", "secret1");
        Store.Toy toy = boundToy(admin, PINCODE);
        InvitingMembersActivity inviting = start(InvitingMembersActivity.class);
        String code = qrText(inviting, R.id.qr_code);
        // The invite text is the prefix followed by the toy's pin code.
        assertEquals("小鸡序列号:" + PINCODE, code);
        assertEquals("设备编号123", ((TextView) inviting.findViewById(R.id.pin_code_tv)).getText().toString());
        TextView mac = inviting.findViewById(R.id.mac_tv);
        // The MAC address comes from the toy's state on the server after a request, so it is
        // polled for.
        waitFor(() -> mac.getText().toString().equals("MAC地址" + toy.state.get("mac")));

        Store.User member = loggedIn("13800000002", "secret2");
        BindingDeviceActivity binding = start(BindingDeviceActivity.class);
        waitForRequests(); // the screen logs in again first: its answer carries no toy yet
        scan(binding, code);
        // The binding screen shows only the pin code cut from the invite text.
        assertEquals(PINCODE, ((TextView) binding.findViewById(R.id.network_pincord_view)).getText().toString());
        click(binding, R.id.Binding_btn);
        // The bind is over when the phone stores the pin code; the server must then list the
        // member without changing the admin.
        waitFor(() -> PINCODE.equals(Sp.getPincode()));
        assertEquals(PINCODE, member.pincode);
        assertTrue(toy.members.contains(member.userid));
        assertEquals(admin.userid, toy.admin);
        // The move to the home screen is delayed, so one second of main-looper time is run before
        // it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent home = waitForScreen();
        assertEquals(HomeAISpeechActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void codesThatAreNotInvitesBindNothing() {
        Store.User admin = loggedIn("13800000001", "secret1");
        Store.Toy toy = boundToy(admin, PINCODE);
        loggedIn("13800000002", "secret2");
        // The "regist" extra marks an entry from registration, where the back button is hidden.
        Intent fromRegistration = new Intent().putExtra("regist", true);
        BindingDeviceActivity binding = start(BindingDeviceActivity.class, fromRegistration.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), BindingDeviceActivity.class));
        assertEquals(View.GONE, binding.findViewById(R.id.btn_back).getVisibility());

        scan(binding, "https://example.org/" + PINCODE);
        assertEquals("https://example.org/" + PINCODE, ((TextView) binding.findViewById(R.id.network_pincord_view)).getText().toString());
        click(binding, R.id.Binding_btn);
        // A code without the invite prefix is refused at once on the phone, before any request, so
        // the toast is checked without waiting.
        assertEquals("请扫描管理员的二维码", toast());

        scan(binding, "小鸡序列号:TOY000000000000999");
        click(binding, R.id.Binding_btn);
        // A well-formed invite for an unknown toy goes to the server, which refuses it; the toy
        // keeps only its admin.
        waitFor(() -> "二维码无效".equals(toast()));
        assertEquals(1, toy.members.size());
        assertFalse(binding.isFinishing());
    }
}
