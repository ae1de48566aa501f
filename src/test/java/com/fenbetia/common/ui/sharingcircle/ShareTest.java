package com.fenbetia.common.ui.sharingcircle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.util.DataUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sharing circle's screens against the server stand-in, on a tall phone that shows whole
 * lists. The screens a test opens are closed after it, so their lists leave the event bus. Other
 * parents act on the server as their own phones would, through its calls.
 */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class ShareTest extends AppTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** The sharing circle as the device page's module grid opens it (week ranking, circle). */
    protected SharingCircleActivity openCircle() {
        DataUtils.jumpShareCircleActivity(Robolectric.buildActivity(Activity.class).setup().get());
        return open(SharingCircleActivity.class, nextScreen());
    }

    /** Row position of the screen's list of the given type, once the list holds rows rows. */
    protected static View tab(SharingCircleActivity screen, int type, int rows, int position) {
        waitFor(() -> list(screen, type) != null && count(list(screen, type)) == rows);
        return row(list(screen, type), position);
    }

    /** Another user of the app, with an account on the server. */
    protected Store.User parent(String account, String nickname) {
        Store.User user = new Store.User();
        user.userid = server.store.newId();
        user.account = account;
        user.password = "secret1";
        user.nickname = nickname;
        server.store.users.put(account, user);
        return user;
    }

    /** A call to the server as a phone makes it (userid and the other parameters), its answer. */
    protected JsonObject call(String path, String... namesAndValues) {
        try {
            JsonObject body = new JsonObject();
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                body.addProperty(namesAndValues[i], namesAndValues[i + 1]);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A share posted by the user, its id. */
    protected String post(Store.User user, String ftype, String fileid, String content) {
        call("shareCirCleUpContent", "userid", user.userid, "ftype", ftype, "rfrom", "", "rtitle", "", "fileid", fileid, "filetime", "00:05", "content", content);
        JsonObject mine = call("shareCirCleListMyResource", "userid", user.userid, "shareid", "0", "pagesize", "1", "tabletag", "");
        return mine.getAsJsonArray("data").get(0).getAsJsonObject().get("shareid").getAsString();
    }

    /** The id of the share whose text is content, as the circle lists it. */
    protected String shareId(String content) {
        for (JsonElement share : call("shareCirCleList", "userid", "", "shareid", "0", "pagesize", "100", "tabletag", "").getAsJsonArray("data")) {
            if (URLDecoder.decode(share.getAsJsonObject().get("ucontent").getAsString(), StandardCharsets.UTF_8).equals(content)) {
                return share.getAsJsonObject().get("shareid").getAsString();
            }
        }
        return null;
    }

    /** The list of the given type (SharingCircleListFragment.newInstance) on a screen. */
    protected static RecyclerView list(FragmentActivity screen, int type) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("param1") == type && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        return null;
    }

    /** The row at position as the list shows it now. */
    protected static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Whether the phone has shown this message since the test began. */
    protected static boolean shown(String message) {
        ShadowLooper.idleMainLooper();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.text_result);
            if (text != null && message.equals(text.getText().toString())) {
                return true;
            }
        }
        return ShadowToast.showedToast(message);
    }

    protected static int count(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
