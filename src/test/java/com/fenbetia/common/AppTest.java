/*
 * Base class for the Robolectric screen tests. Before each test it starts a new StubServer and
 * points every endpoint the app keeps in singleton or static fields at it: base URL, video host,
 * chat port, the toy's air and LAN ports, and the update path. After each test it stops that
 * server. Subclasses drive screens through the helpers here: they start activities, type and
 * click, and idle the main looper until OkHttp replies, dialogs or new screens appear. They also
 * read toasts and broadcasts, and seed the server's Store with a user and a bound toy, writing the
 * same ids into Sp so the screens read what the server holds.
 */
package com.fenbetia.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.socket.client.SocketUntil;
import com.common.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh server stand-in on 127.0.0.1, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed, and the actual address is read back through url(), chatPort() and the
        // toy's port getters.
        server = StubServer.start(0);
        // These values sit in a singleton and static fields that outlive one test, so each test
        // has to overwrite them or the app would still call the previous test's server.
        ControlUtils.getInstance().BASEURL = server.url();
        ControlUtils.getInstance().VIDEO_IP_ADDRESS = "127.0.0.1";
        ControlUtils.getInstance().PUB_PORT = server.chatPort();
        // Stored as host:port text under a system property rather than a field.
        System.setProperty("toy.air", "127.0.0.1:" + server.toy.airPort());
        SocketUntil.PORT = server.toy.lanPort();
        Config.UPDATEAPP_PATH = server.url() + "app/update.json";
        // FileProvider keeps the folders it read in a static cache; each test has folders of its own
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it is made accessible and read with a null
        // receiver.
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
    }

    @After
    public void stopServer() {
        // Pairs with startServer, so each test runs against its own server.
        server.stop();
    }

    /** Idles the main looper until the condition holds (OkHttp answers on its own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15 s limit; fail throws an AssertionError, which ends the loop with a failed test.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Replies arriving on OkHttp threads are posted to the main looper, so it is idled on
            // every pass; the 5 ms sleep gives the background threads time to move on.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles until no request is under way and nothing is due on the main looper. */
    protected static void waitForRequests() {
        okhttp3.Dispatcher dispatcher = OkHttpUtils2.getInstance().getOkHttpClient().dispatcher();
        // A finished call leaves both counts at 0 before the result it posted has run on the main
        // thread, so the looper must also be idle before the wait ends.
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                && shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // Builds an explicit Intent for the screen class with no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app asked to open, or null. */
    protected static Intent nextScreen() {
        // Each call takes the intent off the recorded queue, so a second call returns the next
        // screen, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to open a screen and returns its Intent. */
    protected static Intent waitForScreen() {
        // The lambda can only capture an effectively final variable, so the intent it takes from
        // the queue is kept in a one-slot array.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextScreen()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles the looper so work that the click posted has run before the test checks anything.
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Same as click, but for views outside the activity's own tree, such as dialogs or list rows.
     */
    protected static void tap(View view, int id) {
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down time 0 and event time now; x and y are in the view's own coordinates.
        MotionEvent event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    /** The row view the list shows for a position. */
    protected static View shownRow(ListView list, int position) {
        // Runs 50 ms of main-looper time so pending layout places the rows.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Children are indexed from the first visible row: position 5 with first visible 3 gives
        // child 2; a row that is off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static <T extends Dialog> T dialog(Class<T> type) {
        // Waits until the latest dialog is of the asked type and showing, then casts it.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Walks from the newest broadcast backwards, so the last one with the action wins.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        // Throws rather than returning null, so a missing broadcast fails the test at this call.
        throw new AssertionError("no broadcast " + action);
    }

    protected static byte[] download(String url) throws Exception {
        // Uses a plain URL connection, not the app's OkHttp client, and reads the whole body into
        // memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The text of the last toast, plain or with its own view. */
    protected static String toast() {
        // Idles first so a pending show() of a toast has run.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The text is null for a toast that has its own view, so the first TextView inside that
        // view is read instead.
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            TextView view = findText(toast.getView());
            text = view == null ? null : view.getText().toString();
        }
        return text;
    }

    /**
     * Depth-first search in child order that returns the first TextView it meets, or null.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user with an account on the server, logged in on the phone as the login screen leaves it. */
    protected Store.User loggedIn(String account, String password) {
        Store.User user = new Store.User();
        // The user is filed in the Store under the account, with a fresh id from the Store.
        user.userid = server.store.newId();
        user.account = account;
        user.password = password;
        server.store.users.put(account, user);
        // Writes the same Sp keys the login screen leaves, so screens start as logged in; the
        // pincode is whatever the new user holds.
        Sp.setString("userId", user.userid);
        Sp.setString("account", account);
        Sp.setString("password", password);
        Sp.setString("pincode", user.pincode);
        return user;
    }

    /** A toy on the server that the user has bound and works with now (the user is its admin). */
    protected Store.Toy boundToy(Store.User user, String pincode) {
        // The toy is filed under its pincode, and its udid is derived from it: "AS123" gives
        // "udid-AS123".
        Store.Toy toy = new Store.Toy();
        toy.pincode = pincode;
        toy.udid = "udid-" + pincode;
        toy.admin = user.userid;
        toy.members.add(user.userid);
        server.store.toys.put(pincode, toy);
        // Updates both the server's user and Sp, so this pincode replaces the one loggedIn stored.
        user.pincode = pincode;
        Sp.setString("pincode", pincode);
        return toy;
    }
}
