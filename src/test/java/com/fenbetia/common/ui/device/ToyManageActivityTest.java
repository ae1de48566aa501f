/*
 * Robolectric tests for the toy management screen, run against a stub server whose Store each test
 * fills before the activity starts. The first test binds the user's own toy plus a toy
 * administered by someone else that lists the user as a member. It selects that second toy by
 * clicking its row, then presses its delete icon and checks that the stored pincode and location
 * udid fall back to the own toy. The second test starts with a stored pincode but no bound toy,
 * and expects the pincode to be cleared and a dialog that leads to binding. The helpers rebuild
 * row views from the adapter, so every lookup reflects the adapter's current data.
 */
package com.fenbetia.common.ui.device;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.model.Sp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ToyManageActivityTest extends AppTest {
    /**
     * The two pincodes differ only in their last three characters, which is the part row()
     * compares.
     */
    private static final String MINE = "TOY000000000000123";
    private static final String THEIRS = "TOY000000000000456";

    /** The row of the list showing the toy whose pincode ends so. */
    private static View row(ToyManageActivity screen, String pincode) {
        ListView list = screen.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row from its current data
            // on each call, which is why the test calls row() again after each change instead of
            // keeping an old view.
            View row = adapter.getView(i, null, list);
            // substring(15) keeps the characters from index 15 onward, so "TOY000000000000123"
            // yields "123", the text code_tv is expected to show; a pincode shorter than 15
            // characters would throw here.
            if (((TextView) row.findViewById(R.id.code_tv)).getText().toString().equals(pincode.substring(15))) {
                return row;
            }
        }
        return null;
    }

    private static int rowIndex(ToyManageActivity screen, String pincode) {
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // This compares the full pcode of each adapter item, and returns -1 when none matches,
            // which performItemClick would then be handed as a position.
            if (pincode.equals(((com.fenbetia.common.model.ToyBean.ToyBeanList) list.getAdapter().getItem(i)).pcode)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void switchesToAnotherToyThenLeavesItsFamily() {
        Store.User user = loggedIn("13800000001", "secret1");
        boundToy(user, MINE);
        Store.Toy theirs = new Store.Toy();
        theirs.pincode = THEIRS;
        theirs.udid = "udid-456";
        // The other user is admin and this user only a member, so the delete icon later is
        // expected to take this user out of members.
        theirs.admin = "someone else";
        theirs.members.add("someone else");
        theirs.members.add(user.userid);
        server.store.toys.put(THEIRS, theirs);

        ToyManageActivity screen = start(ToyManageActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        // Both toys must be listed before any row is checked, because row() returns null for a toy
        // that is not yet shown.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(row(screen, MINE).findViewById(R.id.select_iv).isSelected());
        assertEquals(View.VISIBLE, row(screen, MINE).findViewById(R.id.detection_iv).getVisibility());
        assertEquals("设备版本号：v1.0", ((TextView) row(screen, MINE).findViewById(R.id.version_ba_tv)).getText().toString());

        int at = rowIndex(screen, THEIRS);
        list.performItemClick(null, at, at);
        waitFor(() -> row(screen, THEIRS).findViewById(R.id.select_iv).isSelected());
        assertEquals(THEIRS, user.pincode);
        assertEquals(THEIRS, Sp.getPincode());
        assertFalse(row(screen, MINE).findViewById(R.id.select_iv).isSelected());
        // After the switch the detection icon is expected to be gone on the other user's toy,
        // while it was visible on the own toy before.
        assertEquals(View.GONE, row(screen, THEIRS).findViewById(R.id.detection_iv).getVisibility());

        row(screen, THEIRS).findViewById(R.id.del_iv).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(theirs.members.contains(user.userid));
        assertEquals(MINE, Sp.getPincode());
        // The expected udid is "udid-" followed by the pincode, the same form given to THEIRS
        // above.
        assertEquals("udid-" + MINE, Sp.getString("location_udid"));
    }

    @Test
    public void withoutAToyOffersToBindOne() {
        loggedIn("13800000001", "secret1");
        // The stored pincode names a toy the user has no binding to, and the screen is expected to
        // reset it to "".
        Sp.setPincode("TOY000000000000789");
        start(ToyManageActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("", Sp.getPincode());
        ShadowDialog.getLatestDialog().findViewById(R.id.button10).performClick();
        assertEquals(BindingDeviceActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
