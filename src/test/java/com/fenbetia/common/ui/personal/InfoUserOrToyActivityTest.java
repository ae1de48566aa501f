/*
 * Tests for the screen that edits either the user's profile or, when is_child is true, the child's
 * profile, saving both to the test server's store. Rows open a text dialog, a two-row bottom popup
 * or a date picker. The confirm button sends the edits and finishes the screen. The avatar goes
 * through the same popup to the gallery or camera and is uploaded. The last test covers refusals:
 * a blank nickname, a GIF picture and an unknown userId. The static helpers at the end walk view
 * trees to find the picker's wheels and its confirm text.
 */
package com.fenbetia.common.ui.personal;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class InfoUserOrToyActivityTest extends AppTest {
    private static final String PHONE = "13812345678";

    /**
     * Starts the screen with is_child set, choosing between the user's and the child's profile.
     */
    private InfoUserOrToyActivity open(boolean child) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoUserOrToyActivity.class);
        intent.putExtra("is_child", child);
        return start(InfoUserOrToyActivity.class, intent);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> child(Store.User user) {
        return (Map<String, String>) user.state.get("child");
    }

    /** Types into the nickname or address dialog that the row opened and confirms it. */
    private static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nick_et)).setText(text);
        dialog.findViewById(R.id.ensure_tv).performClick();
    }

    /** Picks one of the two rows of the popup that the sex row or the avatar opened. */
    private static void pickInPopup(InfoUserOrToyActivity screen, int row) {
        // The same popup serves the sex row and the avatar. For the avatar, tvWoman picks from the
        // gallery and tvMan opens the camera.
        screen.mSexPopBottom.getContentView().findViewById(row).performClick();
    }

    @Test
    public void editsTheUsersNicknameSexAndAddressAndSavesThem() {
        Store.User user = loggedIn(PHONE, "secret1");
        user.nickname = "老王";
        user.sex = "男";
        user.address = "北京";
        InfoUserOrToyActivity screen = open(false);
        // The fields fill only after the profile request returns, so the test waits for the
        // nickname before reading the others.
        waitFor(() -> "老王".equals(text(screen, R.id.toy_name_tv)));
        assertEquals("男", text(screen, R.id.toy_edit_sex__tv));
        assertEquals("北京", text(screen, R.id.toy_address__tv));

        click(screen, R.id.toy_name_ll);
        typeInDialog("小明爸爸");
        // The dialog writes the new nickname into name_tv, while the loaded nickname was read from
        // toy_name_tv.
        assertEquals("小明爸爸", text(screen, R.id.name_tv));
        click(screen, R.id.toy_sex_ll);
        pickInPopup(screen, R.id.tvWoman);
        click(screen, R.id.toy_address_ll);
        typeInDialog("上海");
        // Confirming sends all three edits, shows the success toast and finishes the screen. The
        // new nickname is also kept locally as unickname.
        click(screen, R.id.ensure_tv);
        waitFor(screen::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals("小明爸爸", user.nickname);
        assertEquals("女", user.sex);
        assertEquals("上海", user.address);
        assertEquals("小明爸爸", PreferenceUtil.getString(screen, "unickname"));
    }

    @Test
    public void editsTheChildsNicknameSexAndBirthdayWithThePicker() {
        Store.User user = loggedIn(PHONE, "secret1");
        InfoUserOrToyActivity screen = open(true);
        // A child with no saved profile shows the boy label by default, and the address row is
        // hidden in child mode.
        waitFor(() -> "男孩".equals(text(screen, R.id.toy_edit_sex__tv)));
        assertEquals(View.GONE, screen.findViewById(R.id.toy_address_ll).getVisibility());

        click(screen, R.id.toy_name_ll);
        typeInDialog("小明");
        click(screen, R.id.toy_sex_ll);
        pickInPopup(screen, R.id.tvWoman);
        assertEquals("女孩", text(screen, R.id.toy_edit_sex__tv));
        click(screen, R.id.toy_time_ll);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // Each wheel holds an offset rather than the value itself: year minus 2000, month minus 1,
        // day minus 1. So 15, 5 and 8 give 2015-06-09.
        wheels.get(0).setValue(2015 - 2000);
        wheels.get(1).setValue(6 - 1);
        wheels.get(2).setValue(9 - 1);
        clickText(picker.getWindow().getDecorView(), "确定");
        assertEquals("2015-06-09", text(screen, R.id.toy_time__tv));
        click(screen, R.id.ensure_tv);
        waitFor(screen::isFinishing);
        assertEquals("小明", child(user).get("cnickname"));
        assertEquals("女", child(user).get("childsex"));
        assertEquals("2015-06-09", child(user).get("cbirthday"));
        // Saving the child's profile leaves the user's own nickname empty, as it was.
        assertEquals("", user.nickname);

        // Reopening reads the saved child back, and the picker opens on the saved date at the same
        // wheel offsets.
        InfoUserOrToyActivity again = open(true);
        waitFor(() -> "小明".equals(text(again, R.id.toy_name_tv)));
        assertEquals("女孩", text(again, R.id.toy_edit_sex__tv));
        assertEquals("2015-06-09", text(again, R.id.toy_time__tv));
        click(again, R.id.toy_time_ll);
        wheels.clear();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        assertEquals(2015 - 2000, wheels.get(0).getValue());
        assertEquals(6 - 1, wheels.get(1).getValue());
        assertEquals(9 - 1, wheels.get(2).getValue());
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraIsUploadedAndShown() throws Exception {
        Store.User user = loggedIn(PHONE, "secret1");
        // The gallery and camera paths run only with these permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        InfoUserOrToyActivity screen = open(false);
        click(screen, R.id.top_layout);
        assertEquals("从相册选择", text(screen.mSexPopBottom.getContentView(), R.id.tvWoman));
        pickInPopup(screen, R.id.tvWoman);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        byte[] bytes = "a small picture".getBytes();
        Files.write(photo.toPath(), bytes);
        // The gallery result carries a file URI; the screen uploads that file and stores the
        // returned image path on the user and as userimg.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> !user.img.isEmpty());
        waitFor(() -> "头像上传成功".equals(toast()));
        assertEquals(user.img, PreferenceUtil.getString(screen, "userimg"));
        assertArrayEquals(bytes, download(user.img));

        InfoUserOrToyActivity child = open(true);
        click(child, R.id.top_layout);
        pickInPopup(child, R.id.tvMan);
        ShadowActivity.IntentForResult camera = shadowOf(child).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] shot = "a photo from the camera".getBytes();
        // The camera result carries no data, so the screen reads temp.jpg from external storage.
        // The test writes the shot there before delivering the result.
        Files.write(new File(Environment.getExternalStorageDirectory(), "temp.jpg").toPath(), shot);
        shadowOf(child).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> child(user) != null && !child(user).get("childimg").isEmpty());
        assertArrayEquals(shot, download(child(user).get("childimg")));
        // A child avatar goes to childimg and leaves the user's saved userimg as it was.
        assertEquals(user.img, PreferenceUtil.getString(child, "userimg"));
    }

    @Test
    public void refusesAnEmptyNicknameAPictureOfAnotherKindAndAnExpiredLogin() throws Exception {
        Store.User user = loggedIn(PHONE, "secret1");
        user.nickname = "老王";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        InfoUserOrToyActivity screen = open(false);
        waitFor(() -> "老王".equals(text(screen, R.id.toy_name_tv)));
        click(screen, R.id.toy_name_ll);
        // A nickname of only spaces counts as empty, so saving is refused and the screen stays
        // open.
        typeInDialog("  ");
        click(screen, R.id.ensure_tv);
        assertEquals("昵称不能为空", toast());
        assertFalse(screen.isFinishing());

        click(screen, R.id.top_layout);
        pickInPopup(screen, R.id.tvWoman);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.gif");
        Files.write(gif.toPath(), "GIF89a".getBytes());
        // A GIF is refused at picking time with a failure toast; nothing is uploaded and user.img
        // stays empty.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        assertEquals("选择头像失败", toast());
        assertEquals("老王", user.nickname);
        assertEquals("", user.img);

        // A userId the server has no user for makes the next profile request fail with the
        // expired-login toast.
        PreferenceUtil.setString(screen, "userId", "999");
        open(false);
        waitFor(() -> "账户登陆过期".equals(toast()));
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Collects every NumberPicker under the view in depth-first order. For this picker that order
     * is year, month, day, which the wheel indexes above depend on.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}
