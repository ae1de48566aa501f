/*
 * Tests of the family chat screen and the ChatService that holds its socket. family() runs before
 * each test: it empties the local message table, logs a phone in with a bound toy, adds a second
 * member straight into the server store with the same pincode, and grants the microphone. A
 * message sent to the family is queued in each other member's "chatPending" state, so the queues
 * show what was delivered to whom. Incoming messages reach the screen only while ChatService runs,
 * which startChatService sets up by hand.
 */
package com.fenbetia.common.ui.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.dao.db.Recorder;
import com.fenbetia.common.dao.db.RecorderDao;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.home.HomeActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.talkypenlibrary.util.MediaManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatGlobalActivityTest extends AppTest {
    /** Long enough a hold for the button's 2.4 s minimum, counted in 0.1 s sleeps, on a busy machine. */
    private static final long HOLD = 3500;
    private Store.User me;
    private Store.User mum;
    private ServiceController<ChatService> service;

    @Before
    public void family() {
        // the store outlives a test here (RecorderDao is a static of this JVM, not of an app process)
        RecorderDao.getInfoDao().deleteTABLE_INFO();
        me = loggedIn("13800000001", "secret1");
        Store.Toy toy = boundToy(me, "P100");
        // This member is never logged in on the phone; sharing the toy's pincode and membership
        // puts it in the family.
        mum = new Store.User();
        mum.userid = server.store.newId();
        mum.account = "13800000002";
        mum.nickname = "妈妈";
        mum.pincode = toy.pincode;
        server.store.users.put(mum.account, mum);
        toy.members.add(mum.userid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopChatService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Home asks for the service that keeps the chat socket (ControlUtils.isChatGlobal()); the host runs it. */
    private void startChatService() {
        // The home screen starts several services. The loop drains them until ChatService turns up
        // or the queue is empty, and the assertNotNull then fails if it never did.
        start(HomeActivity.class);
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !ChatService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        // Only create is called, with no start command.
        service = Robolectric.buildService(ChatService.class, started).create();
    }

    private static void touch(View view, int action) {
        // Each event has down and event time 0 at point (1,1). Idling afterwards runs anything the
        // touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The icon acts on touch, so a down and an up switch between voice and text input.
     */
    private static void toggleTextMode(ChatGlobalActivity screen) {
        touch(screen.findViewById(R.id.change_icon), MotionEvent.ACTION_DOWN);
        touch(screen.findViewById(R.id.change_icon), MotionEvent.ACTION_UP);
    }

    private static void sendText(ChatGlobalActivity screen, String text) {
        type(screen, R.id.edit_text, text);
        click(screen, R.id.send);
    }

    /** Holds the record button for the given time while the microphone gives these bytes. */
    private static String record(ChatGlobalActivity screen, long millis, byte[] sound) throws Exception {
        View button = screen.findViewById(R.id.recorderButton);
        touch(button, MotionEvent.ACTION_DOWN);
        button.performLongClick();
        String path = AudioManage.getInstance(null).getCurrentFilePath();
        Files.write(new File(path).toPath(), sound);
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
        touch(button, MotionEvent.ACTION_UP);
        return path;
    }

    private static ListView list(ChatGlobalActivity screen) {
        return screen.findViewById(R.id.voiceNotesListView);
    }

    /**
     * The list is measured and laid out at 720 by 4000 so its rows become children. getChildAt
     * matches the adapter position only while the first row is at the top and every row fits.
     */
    private static View row(ChatGlobalActivity screen, int position) {
        ListView list = list(screen);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.getChildAt(position);
    }

    private static int count(ChatGlobalActivity screen) {
        return list(screen).getAdapter().getCount();
    }

    private static View popupItem(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> queued(Store.User user) {
        return (List<Map<String, String>>) user.state.get("chatPending");
    }

    /** Another member's phone sends a text, or with a file a voice message, to the family. */
    private void sends(Store.User user, String text, byte[] voice) throws Exception {
        // The JSON is built by joining strings, so the text must hold no quote or backslash.
        String params = "{\"userid\":\"" + user.userid + "\",\"pincode\":\"" + user.pincode + "\",\"text\":\"" + text + "\",\"time\":\"1\",\"isresend\":\"0\"}";
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + (voice == null ? "sendText" : "sendVoiceMessage")).openConnection();
        http.setDoOutput(true);
        byte[] body = params.getBytes(StandardCharsets.UTF_8);
        if (voice != null) {
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
            http.setRequestProperty("Authorization", params);
            body = ("--XX\r\nContent-Disposition: form-data; name=\"files\"; filename=\"file.amr\"\r\n\r\n" + new String(voice, StandardCharsets.ISO_8859_1)
                    + "\r\n--XX--\r\n").getBytes(StandardCharsets.ISO_8859_1);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        // Reading the response code waits for the server to answer, so the message is queued by
        // the time this returns.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }

    @Test
    public void sendsTextAndVoiceToTheFamily() throws Exception {
        ChatGlobalActivity screen = start(ChatGlobalActivity.class);
        assertEquals("群聊", text(screen.findViewById(R.id.topView), R.id.text_title));
        toggleTextMode(screen);
        sendText(screen, "晚饭好了");
        // A sent text is listed on the right side as the first row.
        waitFor(() -> count(screen) == 1);
        assertEquals("晚饭好了", text(row(screen, 0), R.id.right_text));

        toggleTextMode(screen);
        byte[] sound = "#!AMR\nvoice of me".getBytes(StandardCharsets.UTF_8);
        String path = record(screen, HOLD, sound);
        waitFor(() -> count(screen) == 2);
        assertEquals(path, ((Recorder) list(screen).getItemAtPosition(1)).filePath);
        // A sent voice row shows its length.
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.right_recorder_time).getVisibility());
        // A second screen reads the two messages back from the local table.
        ChatGlobalActivity again = start(ChatGlobalActivity.class);
        waitFor(() -> count(again) == 2);
        assertEquals("晚饭好了", text(row(again, 0), R.id.right_text));

        List<Map<String, String>> queued = queued(mum);
        // The member is queued the text as command C22bd and the voice as C22 with a URL. That URL
        // serves back the recorded bytes, and the sender's own queue stays empty.
        assertEquals("C22bd", queued.get(0).get("cmd"));
        assertEquals("晚饭好了", queued.get(0).get("text"));
        assertEquals("C22", queued.get(1).get("cmd"));
        assertArrayEquals(sound, download(queued.get(1).get("url")));
        assertNull(queued(me));
    }

    @Test
    public void receivesMessagesPushedToThePhoneAndPlaysVoice() throws Exception {
        // Every source reports 3000 ms, so the voice row shows 3".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Sent before the service starts, so the message waits in the phone's queue until the
        // socket connects.
        sends(mum, "回家吃饭", null);
        startChatService();
        ChatGlobalActivity screen = start(ChatGlobalActivity.class);
        waitFor(() -> count(screen) == 1);
        assertEquals("回家吃饭", text(row(screen, 0), R.id.left_text));
        assertEquals("妈妈", text(row(screen, 0), R.id.nick));

        sends(mum, "", "#!AMR\nvoice of mum".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> count(screen) == 2);
        View voice = row(screen, 1);
        assertEquals("3\"", text(voice, R.id.left_recorder_time));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.left_recorder_oval).getVisibility());
        // The queue empties once the service has taken the messages.
        waitFor(() -> queued(me).isEmpty());

        voice.findViewById(R.id.left_recorder_length).performClick();
        waitFor(MediaManage::isPlaying);
        // Playing a voice clears its unread oval and stores "1" as noread in the table row at
        // index 1.
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.left_recorder_oval).getVisibility());
        assertEquals("1", RecorderDao.getInfoDao().queryFenceInfos(me.userid).get(1).noread);
    }

    @Test
    public void copiesTextAndDeletesSelectedMessages() throws Exception {
        ChatGlobalActivity screen = start(ChatGlobalActivity.class);
        toggleTextMode(screen);
        sendText(screen, "明天见");
        waitFor(() -> count(screen) == 1);
        toggleTextMode(screen);
        String path = record(screen, HOLD, "#!AMR\nbye".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> count(screen) == 2);

        // A long press on the bubble opens a popup whose copy item puts the text on the clipboard.
        row(screen, 0).findViewById(R.id.right_recorder_length).performLongClick();
        popupItem(R.id.copy_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天见", clipboard.getText().toString());

        row(screen, 1).findViewById(R.id.right_recorder_length).performLongClick();
        // A voice row's popup has no copy item.
        assertEquals(View.GONE, popupItem(R.id.copy_tv).getVisibility());
        // The more item enters selection mode. Selecting all and deleting then empties the list
        // and the table and removes the voice file.
        popupItem(R.id.more_tv).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.del_tv).getVisibility());
        click(screen, R.id.right_tv);
        click(screen, R.id.del_tv);
        assertEquals(0, count(screen));
        assertTrue(RecorderDao.getInfoDao().queryFenceInfos(me.userid).isEmpty());
        assertFalse(new File(path).exists());
    }

    @Test
    public void failedTextIsKeptAndResent() throws Exception {
        ChatGlobalActivity screen = start(ChatGlobalActivity.class);
        toggleTextMode(screen);
        // Blank text is refused locally with the empty-content toast.
        sendText(screen, "  ");
        assertEquals("内容不能为空", toast());

        int closedPort;
        // Port 0 picks a free port and closing the socket frees it, so connections to that port
        // are refused and the send fails at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // The base URL is changed on the ControlUtils instance and set back at the resend below.
        // The failed text is still listed with a resend icon, and nothing is queued.
        ControlUtils.getInstance().BASEURL = "http://127.0.0.1:" + closedPort + "/";
        sendText(screen, "在吗");
        waitFor(() -> count(screen) == 1);
        assertEquals("发送失败", toast());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.send_iv).getVisibility());
        assertNull(queued(mum));

        ControlUtils.getInstance().BASEURL = server.url();
        // The resend icon asks for confirmation. The positive button resends in place, so the
        // count stays one and the icon hides.
        row(screen, 0).findViewById(R.id.send_iv).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "重发成功".equals(toast()));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.send_iv).getVisibility());
        assertEquals(1, count(screen));
        assertEquals("在吗", queued(mum).get(0).get("text"));
    }

    @Test
    public void voiceNeedsLongEnoughRecordingAndABoundToy() throws Exception {
        ChatGlobalActivity screen = start(ChatGlobalActivity.class);
        // A zero-length hold is under the minimum: the too-short toast shows and the file is
        // deleted.
        String tooShort = record(screen, 0, "#!AMR\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("录音时间太短", toast());
        assertFalse(new File(tooShort).exists());

        // An empty pincode counts as unbound, so a recording is refused, its file removed and no
        // row added.
        Sp.setString("pincode", "");
        ChatGlobalActivity unbound = start(ChatGlobalActivity.class);
        String path = record(unbound, HOLD, "#!AMR\nhello".getBytes(StandardCharsets.UTF_8));
        assertEquals("还没有绑定设备，不能发送语音", toast());
        assertFalse(new File(path).exists());
        assertEquals(0, count(unbound));
        assertNull(queued(mum));
    }

    @Test
    public void historyKeptByAnOlderAppVersionIsReadAndAddedToAfterTheUpdate() throws Exception {
        // the store family() opened is closed by a query; the updated app starts without one
        RecorderDao.getInfoDao().queryFenceInfos(me.userid);
        // Clearing the private static mDao makes the next getInfoDao open the database afresh, so
        // the old file below is upgraded.
        Field dao = RecorderDao.class.getDeclaredField("mDao");
        dao.setAccessible(true);
        dao.set(null, null);
        // the store as version 3 of the app left it, without send, left_text, right_text and type
        File file = RuntimeEnvironment.getApplication().getDatabasePath("userinfo2.db");
        SQLiteDatabase.deleteDatabase(file);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE recorder (_id INTEGER PRIMARY KEY AUTOINCREMENT , filePath VARCHAR unique, time double,"
                + "currenttime double, noread noread text, imag VARCHAR, nick VARCHAR, fromuser text, userid varchar(100))");
        old.execSQL("INSERT INTO recorder (filePath, time, currenttime, userid) VALUES (?, 3, 1, ?)", new Object[] {"old.amr", me.userid});
        old.setVersion(3);
        old.close();

        Recorder text = new Recorder(0, "2", "2");
        text.right_text = "我到家了";
        RecorderDao.getInfoDao().insertRecorder(text, me.userid);
        List<Recorder> history = RecorderDao.getInfoDao().queryFenceInfos(me.userid);
        // The old row comes first, then the text inserted after the upgrade, so old history is
        // kept and still extended.
        assertEquals(2, history.size());
        assertEquals("old.amr", history.get(0).filePath);
        assertEquals("我到家了", history.get(1).right_text);
    }

    @Test
    public void socketComesBackAfterTheConnectionDrops() throws Exception {
        startChatService();
        ChatGlobalActivity screen = start(ChatGlobalActivity.class);
        sends(mum, "一", null);
        waitFor(() -> count(screen) == 1);

        // After the connections drop, the service reconnects and the second message still arrives.
        server.dropChatConnections();
        sends(mum, "二", null);
        waitFor(() -> count(screen) == 2);
        assertEquals("二", text(row(screen, 1), R.id.left_text));

        // a voice message the phone can't decode is not listed
        sends(mum, "", "not a sound".getBytes(StandardCharsets.UTF_8));
        // The decode-failure toast shows and the count stays at two.
        waitFor(() -> "音频解析失败,".equals(toast()));
        assertEquals(2, count(screen));
    }
}
