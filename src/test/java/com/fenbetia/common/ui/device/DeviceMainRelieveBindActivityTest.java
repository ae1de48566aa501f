/*
 * Tests the unbind-management screen, DeviceMainRelieveBindActivity, with a toy shared by an admin
 * and one member. The first test hands the admin role to the member from the admin's phone. It
 * then switches the phone's user id to the new admin and dissolves the family. The second checks
 * that with no admin flagged the members still show but the hand-over button is hidden.
 */
package com.fenbetia.common.ui.device;

import android.view.View;
import android.widget.GridView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.model.Sp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeviceMainRelieveBindActivityTest extends AppTest {
    private static final String PINCODE = "TOY000000000000123";

    @Test
    public void adminHandsOverThenTheNewAdminDissolvesTheFamily() {
        Store.User member = loggedIn("13800000002", "secret2");
        Store.User admin = loggedIn("13800000001", "secret1");
        Store.Toy toy = boundToy(admin, PINCODE);
        // The member is put ahead of the admin and given the same pin code, so the toy's list and
        // the user record agree.
        toy.members.add(0, member.userid);
        member.pincode = PINCODE;

        DeviceMainRelieveBindActivity screen = start(DeviceMainRelieveBindActivity.class);
        GridView grid = screen.findViewById(R.id.gridview);
        // This screen shows only the two people, with no extra tiles.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.transfer_tv).getVisibility());
        click(screen, R.id.transfer_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind).performClick();
        // Confirming the hand-over closes the screen once the server has moved the admin role.
        waitFor(screen::isFinishing);
        assertEquals(member.userid, toy.admin);

        // The phone now acts as the new admin.
        Sp.setString("userId", member.userid);
        DeviceMainRelieveBindActivity again = start(DeviceMainRelieveBindActivity.class);
        GridView newGrid = again.findViewById(R.id.gridview);
        waitFor(() -> newGrid.getAdapter().getCount() == 2);
        // Here the exit button dissolves the family with no dialog to confirm.
        click(again, R.id.exit_tv);
        assertEquals(ToyManageActivity.class.getName(), waitForScreen().getComponent().getClassName());
        assertTrue(toy.members.isEmpty());
        // The former admin is unbound on the server too.
        assertEquals("", admin.pincode);
        assertEquals("", Sp.getPincode());
    }

    @Test
    public void aFamilyWithNoMemberFlaggedAsAdminStillShowsItsMembers() {
        Store.User member = loggedIn("13800000002", "secret2");
        Store.User user = loggedIn("13800000001", "secret1");
        Store.Toy toy = boundToy(user, PINCODE);
        toy.members.add(0, member.userid);
        member.pincode = PINCODE;
        toy.admin = "";

        DeviceMainRelieveBindActivity screen = start(DeviceMainRelieveBindActivity.class);
        GridView grid = screen.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.transfer_tv).getVisibility());
    }
}
