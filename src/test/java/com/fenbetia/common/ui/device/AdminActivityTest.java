/*
 * Tests the family-members screen, AdminActivity, against the test server's store. Each test first
 * calls family() to fill the shared admin, second and toy fields, and changes the stored toy if
 * needed. It then starts the screen and waits for the member grid to load. Finally it acts through
 * grid tiles, buttons and dialogs, and checks both the screen and the stored toy and users. The
 * admin sees two tiles after the people in the grid, so the grid count is one, two or three people
 * plus two, depending on whether the phone's user is the toy's admin.
 */
package com.fenbetia.common.ui.device;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.model.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminActivityTest extends AppTest {
    /**
     * Shared with BindingDeviceActivityTest so the invitation QR text expected here matches the
     * toy bound there.
     */
    private static final String PINCODE = BindingDeviceActivityTest.PINCODE;
    private Store.User admin;
    private Store.User second;
    private Store.Toy toy;

    /** A toy whose admin is logged in on the phone, with the given other members. */
    private void family(String... members) {
        admin = loggedIn("13800000001", "secret1");
        admin.nickname = "爸爸";
        toy = boundToy(admin, PINCODE);
        for (String account : members) {
            Store.User member = new Store.User();
            member.userid = server.store.newId();
            member.account = account;
            member.password = "secret";
            member.pincode = PINCODE;
            server.store.users.put(account, member);
            // Each member is put at index 0, ahead of earlier ones and the admin: with "…02" then
            // "…03" the list is [03, 02, admin].
            toy.members.add(0, member.userid);
            // Keeps only the first member added; JUnit builds a fresh instance per test, so it
            // starts null.
            second = second == null ? member : second;
        }
    }

    private static GridView grid(AdminActivity screen) {
        return screen.findViewById(R.id.gridview);
    }

    @Test
    public void adminRemovesAMemberThenHandsOverAdmin() throws Exception {
        family("13800000002", "13800000003");
        AdminActivity screen = start(AdminActivity.class);
        // Five means three people plus the two admin tiles, which sit at positions 3 and 4.
        waitFor(() -> grid(screen).getAdapter().getCount() == 5);
        assertEquals("我在群里的昵称: 爸爸", text(screen, R.id.nick_tv));
        assertEquals("设备编号123", text(screen, R.id.pin_code_tv));
        assertEquals("解散群组", text(screen, R.id.exit_tv));

        grid(screen).getAdapter().getView(3, null, grid(screen)).findViewById(R.id.layout_story).performClick();
        assertEquals(InvitateDialog.class.getName(), nextScreen().getComponent().getClassName());
        // The started intent is only recorded, so the invitation screen is built by hand to read
        // its QR code.
        InvitateDialog invitation = Robolectric.buildActivity(InvitateDialog.class).setup().get();
        assertEquals("小鸡序列号:" + PINCODE, BindingDeviceActivityTest.qrText(invitation, R.id.qr_code));

        // Tile 4 followed by a click on the member at grid position 1 removes a member, dropping
        // the count from 5 to 4.
        grid(screen).getAdapter().getView(4, null, grid(screen)).findViewById(R.id.layout_story).performClick();
        grid(screen).performItemClick(null, 1, 1);
        waitFor(() -> grid(screen).getAdapter().getCount() == 4);
        // Because members were inserted at the front, removing "…03" leaves second ahead of admin.
        assertEquals(Arrays.asList(second.userid, admin.userid), toy.members);

        click(screen, R.id.transfer_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind).performClick();
        // Once the admin role has moved to second, the phone's user is a plain member, so the two
        // admin tiles go and two people remain.
        waitFor(() -> grid(screen).getAdapter().getCount() == 2);
        assertEquals(second.userid, toy.admin);
        assertEquals("退出群组", text(screen, R.id.exit_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.transfer_tv).getVisibility());
    }

    @Test
    public void adminDissolvesTheFamilyFromTheExitDialog() {
        family("13800000002");
        AdminActivity screen = start(AdminActivity.class);
        waitFor(() -> grid(screen).getAdapter().getCount() == 4);
        click(screen, R.id.exit_tv);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.unbind).performClick();
        Intent next = waitForScreen();
        assertEquals(ToyManageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(toy.members.isEmpty());
        // Dissolving clears the admin on the server, unbinds every member's pin code there and
        // clears the phone's own pin code.
        assertEquals("", toy.admin);
        assertEquals("", second.pincode);
        assertEquals("", Sp.getPincode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFamilyWithNoMemberFlaggedAsAdminStillShowsItsMembers() {
        family("13800000002");
        // With no admin flagged, the screen is shown as to a plain member: two people and no admin
        // tiles.
        toy.admin = "";
        AdminActivity screen = start(AdminActivity.class);
        waitFor(() -> grid(screen).getAdapter().getCount() == 2);
        assertEquals("退出群组", text(screen, R.id.exit_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.transfer_tv).getVisibility());
    }

    @Test
    public void memberLeavesForTheirOtherToyAndAnUnboundScreenCloses() {
        family("13800000002");
        Store.Toy other = new Store.Toy();
        other.pincode = "TOY000000000000456";
        other.udid = "udid-456";
        other.admin = second.userid;
        other.members.add(second.userid);
        server.store.toys.put(other.pincode, other);
        // Switching the stored user id makes the phone act as second, who is admin of another toy.
        Sp.setString("userId", second.userid);

        AdminActivity screen = start(AdminActivity.class);
        waitFor(() -> grid(screen).getAdapter().getCount() == 2);
        assertEquals("退出群组", text(screen, R.id.exit_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.transfer_tv).getVisibility());
        click(screen, R.id.exit_tv);
        waitFor(screen::isFinishing);
        assertEquals(Arrays.asList(admin.userid), toy.members);
        // After leaving, the phone's pin code moves to the other toy second still belongs to.
        assertEquals(other.pincode, Sp.getPincode());

        // Points the phone back at the toy second has left, so the server no longer reports it as
        // bound.
        Sp.setPincode(PINCODE);
        AdminActivity unbound = start(AdminActivity.class);
        waitFor(() -> "暂时没有绑定设备".equals(toast()));
        assertEquals("", Sp.getPincode());
        // The screen closes on a delay after the toast, so one second of main-looper time is run
        // first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(unbound.isFinishing());
    }
}
