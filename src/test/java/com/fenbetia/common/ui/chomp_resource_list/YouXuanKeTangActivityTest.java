/*
 * Opens the featured course screen with only a sortname, waits for its two sub-categories, taps
 * the second and follows the resulting Intent through ClassesListActivityTest's open and title
 * helpers. The sub-category's track list has its own title and a single track.
 */
package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Intent;
import android.widget.ListView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "zh-rCN")
public class YouXuanKeTangActivityTest extends AppTest {

    @Test
    public void opensASubCategorysTrackList() {
        boundToy(loggedIn("13800000011", "secret1"), "P1011");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouXuanKeTangActivity.class);
        intent.putExtra("sortname", "优选课堂");
        YouXuanKeTangActivity screen = start(YouXuanKeTangActivity.class, intent);
        ListView listView = screen.findViewById(R.id.listView);
        // Rows load asynchronously, so the test waits for the adapter and both items.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        assertEquals("优选课堂", ((android.widget.TextView) screen.findViewById(R.id.text_title)).getText().toString());

        // getView builds a fresh row for position 1 only to pass as the clicked view; the click
        // yields sortid "22".
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
        Intent list = nextScreen();
        assertEquals(ClassesListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("22", list.getStringExtra("sortid"));
        ClassesListActivity tracks = ClassesListActivityTest.open(list, 1);
        assertEquals("数学思维", ((android.widget.TextView) tracks.findViewById(R.id.text_title)).getText().toString());
        assertEquals("数一数", ClassesListActivityTest.title(tracks, 0));
    }
}
