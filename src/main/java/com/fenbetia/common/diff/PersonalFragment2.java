/*
 * Shows the user page, with a title, clickable rows, the installed version name and a background
 * image. Every resume asks ZcHttpServicer for user info, and its replies come back as messages on
 * zcServicerHandler. zcHttpServicer is created in initView, which runs from onCreateView. onResume
 * relies on it, and the fragment lifecycle runs onCreateView before onResume. Row taps open the
 * user or child info screen, open the about screen, start a delayed update check, or log out by
 * resetting userId and going to login.
 */
package com.fenbetia.common.diff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.update.UpdateManager;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.common.Config;

/**
 * 用户信息界面
 */
public class PersonalFragment2 extends BaseFragment {

    private RelativeLayout my_info;
    private RelativeLayout baby_info;
    private RelativeLayout about_us;
    private RelativeLayout app_ver;
    private TextView version;
    private Activity activity;
    private ImageView mIvBg;
    private TextView text_title;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. Here it is used only to delay the update check.
     */
    private Handler handler = new Handler();
    private ZcHttpServicer zcHttpServicer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.personal_fragment2, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        activity = getActivity();

        text_title = view.findViewById(R.id.text_title);

        text_title.setText(getString(R.string.home_user));

        // zcServicerHandler is a field initializer, so it already exists when the servicer is
        // created here and receives the servicer's results.
        zcHttpServicer = new ZcHttpServicer(getActivity(), zcServicerHandler);

        my_info = view.findViewById(R.id.my_layout);
        my_info.setOnClickListener(this);
        baby_info = view.findViewById(R.id.baby_layout);
        baby_info.setOnClickListener(this);
        app_ver = view.findViewById(R.id.appver_layout);
        app_ver.setOnClickListener(this);
        about_us = view.findViewById(R.id.aboutus_layout);
        about_us.setOnClickListener(this);

        TextView exit_btn = view.findViewById(R.id.exit);
        exit_btn.setOnClickListener(this);

        version = view.findViewById(R.id.version);
        version.setText(getVerName(getActivity()));

        mIvBg = view.findViewById(R.id.bg_image);
        // The background is a resource id taken from LeYuDataUtils.getPersonalBg().
        mIvBg.setImageResource(LeYuDataUtils.getPersonalBg());
    }

    /**
     * Reads versionCode of this app's own package. If the lookup throws NameNotFoundException, the
     * trace is printed and 0 is returned.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same package lookup for versionName. On NameNotFoundException it returns an empty string,
     * and initView then shows that as the version text.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Dispatches on msg.what. For 3 and 4, msg.obj is cast to a String of JSON and passed to
     * gettag. For 3 the tag is compared with GETUSERINFOORTOY, and the matching branch takes no
     * action. Any other what value is ignored.
     */
    private Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    String json4 = (String) msg.obj;
                    String tag = zcHttpServicer.gettag(json4);
                    if (ZcHttpServicer.GETUSERINFOORTOY.equals(tag)) {

                    }
                    break;
                case 4:
                    String json5 = (String) msg.obj;
                    zcHttpServicer.gettag(json5);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so user info is requested again after the user returns from the
        // info screens.
        zcHttpServicer.getUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_layout:
                start_InfoUserOrToyActivity(false);
                break;
            case R.id.baby_layout:
                start_InfoUserOrToyActivity(true);
                break;
            case R.id.aboutus_layout:
                Intent it =JumpActivityUtil.jumpAboutMe(mActivityBase);
                startActivity(it);
                break;
            case R.id.appver_layout:
                // The update check starts 500 ms after the tap. getActivity() is read when the
                // runnable runs; if the fragment has been detached by then, the check is skipped.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Activity host = getActivity();
                        if (host == null) {
                            return;
                        }
                        UpdateManager manage = new UpdateManager(
                                host);
                        manage.checkUpdate(true, Config.UPDATEAPP_PATH);
                    }
                }, 500);
                break;

            case R.id.exit:
                // Logs out by setting userId to "0" and closing the activities tracked by
                // MyApplication. The login screen is then started before the host activity is
                // finished.
                Sp.setString("userId", "0");
                MyApplication.getInstance().exitActivity();
                startActivity(JumpActivityUtil.jumpLoginActivity(mActivityBase));

                getActivity().finish();
                break;
        }
    }

    /**
     * isChild is false from the user row and true from the baby row. It is passed under the
     * "is_child" extra to the screen built by jumpInfoUserOrToy.
     */
    private void start_InfoUserOrToyActivity(Boolean isChild) {
        Intent intent = JumpActivityUtil.jumpInfoUserOrToy(mActivityBase);
        intent.putExtra("is_child", isChild);
        startActivity(intent);
    }
}
