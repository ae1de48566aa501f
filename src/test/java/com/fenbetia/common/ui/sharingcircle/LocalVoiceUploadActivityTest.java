package com.fenbetia.common.ui.sharingcircle;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalVoiceUploadActivityTest extends ShareTest {

    /**
     * Stands in for the phone's media store (authority "media"), which Robolectric lacks: its audio
     * table lists the files of FILES with their title, artist, duration and size.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The list is static and so lives across tests. Each test that relies on it clears it
         * before adding files.
         */
        static final List<Object[]> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded, so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri, projection, selection and sort order are ignored: every query answers with
            // all of FILES under these seven columns in this order. Each row added by mp3() must
            // therefore follow the same order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE});
            for (Object[] file : FILES) {
                cursor.addRow(file);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used by the screen under test, so the other provider methods answer
            // with null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** An mp3 of size bytes on the phone, listed by the media store. */
    private static File mp3(String name, int size, int durationMs) throws Exception {
        // The file is written under the app's external files directory, so the path placed in the
        // DATA column points to bytes that exist.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        byte[] bytes = new byte[size];
        // Each byte is set to the name's length. For example, "short.mp3" is nine characters, so
        // its file holds only the byte 9. This gives files with names of different lengths
        // different content.
        Arrays.fill(bytes, (byte) name.length());
        Files.write(file.toPath(), bytes);
        // The id is the list size plus one, so ids run 1, 2 and so on in order of addition. The
        // title is the name without ".mp3", the album is empty and the artist is "<unknown>".
        MediaStoreStandIn.FILES.add(new Object[]{MediaStoreStandIn.FILES.size() + 1, name.replace(".mp3", ""), "", "<unknown>", file.getAbsolutePath(), durationMs, size});
        return file;
    }

    @Test
    public void sharesAChosenLocalMp3() throws Exception {
        Store.User user = loggedIn("13800000071", "secret1");
        // FILES is cleared before the provider is registered under the "media" authority, so only
        // this test's two files are listed.
        MediaStoreStandIn.FILES.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // 300 KB is 307200 bytes, above the cutoff, and 65500 ms is 65.5 s. The screen shows this
        // as "01:05", so the half second is dropped rather than rounded up.
        File song = mp3("小燕子.mp3", 300 * 1024, 65500);
        mp3("short.mp3", 100 * 1024, 5000);

        SharingCircleActivity circle = openCircle();
        click(circle, R.id.iv_voice);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_upload).performClick();
        LocalVoiceUploadActivity screen = open(LocalVoiceUploadActivity.class, nextScreen());
        assertEquals("上传文件", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        // files of 200 KB or less are not offered
        RecyclerView files = list(screen, 4);
        // Loading is asynchronous, so the test polls until the list has settled at its single
        // offered file.
        waitFor(() -> count(files) == 1);
        assertEquals("小燕子.mp3", text(row(files, 0), R.id.tv_res_name));
        assertEquals("01:05", text(row(files, 0), R.id.tv_res_time));

        // Pressing skip before any row is chosen only produces the toast checked next; nothing is
        // sent.
        click(screen, R.id.skip);
        assertTrue(shown("你还没有选择要分享的歌曲哦"));
        // Tapping a row's avatar marks the row as chosen, and its selected state is what the next
        // check reads.
        tap(row(files, 0), R.id.iv_touxiang);
        assertTrue(row(files, 0).findViewById(R.id.iv_touxiang).isSelected());
        // With a row chosen, skip opens the dialog for the share's text instead of complaining.
        click(screen, R.id.skip);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edit_content)).setText("宝宝爱听");
        edit.findViewById(R.id.btn_send).performClick();
        waitFor(() -> shown("分享成功"));
        assertTrue(screen.isFinishing());

        JsonObject mine = call("shareCirCleListMyResource", "userid", user.userid, "shareid", "0", "pagesize", "20", "tabletag", "")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        // ucontent comes back URL-encoded and holds the file name, a newline, then the typed text.
        assertEquals("小燕子.mp3\n宝宝爱听", URLDecoder.decode(mine.get("ucontent").getAsString(), StandardCharsets.UTF_8));
        assertEquals("01:05", mine.get("rtime").getAsString());
        // Downloading rurl and comparing it with the local file shows that the chosen file's own
        // bytes were uploaded.
        try (InputStream in = new URL(mine.get("rurl").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(song.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void liftsAShieldFromTheShieldList() {
        Store.User user = loggedIn("13800000072", "secret1");
        Store.User other = parent("13800000073", "豆豆妈妈");
        // The shield is made by a direct server call, as the user's phone would make it, before
        // the screen opens.
        call("shareCirCleShield", "userid", user.userid, "shieldid", other.userid, "type", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVoiceUploadActivity.class);
        // isLocalFile false switches the screen to the shielded-user list, as the title check
        // confirms.
        intent.putExtra("isLocalFile", false);
        LocalVoiceUploadActivity screen = open(LocalVoiceUploadActivity.class, intent);
        assertEquals("屏蔽用户列表", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        RecyclerView shielded = list(screen, 9);
        waitFor(() -> count(shielded) == 1);
        assertEquals("豆豆妈妈", text(row(shielded, 0), R.id.tv_name_from));
        // pulling down reloads it, and the spinner stops once it is back
        Store.User third = parent("13800000074", "果果爸爸");
        call("shareCirCleShield", "userid", user.userid, "shieldid", third.userid, "type", "1");
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // Each poll moves the looper's clock by 100 ms so the refresh layout's timed steps can
        // finish. The poll ends only once the reload shows both users and the layout is back at
        // rest.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return count(shielded) == 2 && refresh.getState() == RefreshState.None;
        });

        // Row 0 is the first shielded user. Clicking the row opens the confirmation dialog, and
        // confirming lifts that shield.
        row(shielded, 0).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("解除屏蔽消息", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.btn_ensure).performClick();
        waitFor(() -> shown("已解除屏蔽"));
        assertFalse(ask.isShowing());
        waitFor(() -> count(shielded) == 1);
        assertEquals("果果爸爸", text(row(shielded, 0), R.id.tv_name_from));
        // The server's own record keeps only the third user, so the lift reached the server and
        // not just the list.
        assertEquals(Arrays.asList(third.userid), user.state.get("shielded"));
    }
}
