/*
 * Shows the signed-in user's personal page: an avatar, a blurred background, a nickname and the
 * app version name, plus rows that open the own profile, the child profile, an update check, the
 * about page and logout. Avatar URL and nickname are read from preferences under "userimg" and
 * "unickname". They are painted when the view is built and again on every resume, where a
 * user-info request to ZcHttpServicer is also sent; a reply of what 3 tagged GETUSERINFOORTOY
 * repaints them again. onResume relies on initView having set up the servicer and views first. All
 * taps reach onClick and are routed by view id.
 */
package com.fenbetia.common.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.common.Config;

/**
 * 个人Fragment
 */
public class PersonalFragment extends BaseFragment {

    private RelativeLayout my_info, baby_info, app_ver, about_us;
    private Activity activity;
    private TextView text_title;
    /**
     * Built with the no-argument constructor when the fragment object is created, so it posts to
     * that thread's looper; it is used only to delay the update check.
     */
    private Handler handler = new Handler();
    private ZcHttpServicer zcHttpServicer;
    private ImageView bg_image;
    private TextView name;
    private TextView version;
    private ZQImageViewRoundOval iv_roundRect;

    /**
     * ZcHttpServicer is given this handler, so its results come back here as messages whose obj is
     * a JSON string, and gettag reads the request tag from it. Only what 3 with the
     * GETUSERINFOORTOY tag changes the page; any other what or tag leaves the views as they are.
     */
    private Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    String tag;
                    String jsonops = (String) msg.obj;
                    tag = zcHttpServicer.gettag(jsonops);
                    break;
                case 3:
                    jsonops = (String) msg.obj;
                    tag = zcHttpServicer.gettag(jsonops);
                    if (ZcHttpServicer.GETUSERINFOORTOY.equals(tag)) {
                        updataUserInfo();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText(getString(R.string.home_user));

        iv_roundRect = (ZQImageViewRoundOval) view.findViewById(R.id.roundRect);

        // Must be created before onResume runs, because onResume calls getUserInfo on it.
        zcHttpServicer = new ZcHttpServicer(getActivity(), zcServicerHandler);

        bg_image = (ImageView) view.findViewById(R.id.bg_image);
        name = (TextView) view.findViewById(R.id.name);

        // Needs iv_roundRect, bg_image and name, which are assigned above; calling it earlier
        // would fail on null views.
        updataUserInfo();
        my_info = (RelativeLayout) view.findViewById(R.id.my_layout);
        my_info.setOnClickListener(this);
        baby_info = (RelativeLayout) view.findViewById(R.id.baby_layout);
        baby_info.setOnClickListener(this);
        app_ver = (RelativeLayout) view.findViewById(R.id.appver_layout);
        app_ver.setOnClickListener(this);
        about_us = (RelativeLayout) view.findViewById(R.id.aboutus_layout);
        about_us.setOnClickListener(this);
        TextView exit = (TextView) view.findViewById(R.id.exit);
        exit.setOnClickListener(this);

        version = (TextView) view.findViewById(R.id.version);
        version.setText(getVerName(getActivity()));
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException, so callers cannot tell a
     * failed lookup from a real code of 0.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the empty string on lookup failure, which leaves the version label blank instead of
     * crashing.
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

    //更新头像和昵称
    private void updataUserInfo() {
        // The same URL feeds both the round avatar and the blurred background, each with its own
        // drawable resource passed to the image loader.
        String userIcon = PreferenceUtil.getString(WifiApplication.getInstance(), "userimg");
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(userIcon, iv_roundRect, R.drawable.default_icon);
        ImageLoaderUtils.getInstance().doBlurImage(userIcon, bg_image, R.drawable.personage_img_bg, WifiApplication.getInstance());
        //用户昵称
        String nickName = PreferenceUtil.getString(WifiApplication.getInstance(), "unickname");
        name.setText(nickName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is sent first, but the paint below uses the stored values right away; newer
        // data is shown only once message 3 arrives in zcServicerHandler.
        zcHttpServicer.getUserInfo();
        updataUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_layout:
                // false opens the user's own profile; the child row passes true, and the flag
                // travels as the "is_child" extra.
                start_InfoUserOrToyActivity(false);
                break;
            case R.id.baby_layout:
                start_InfoUserOrToyActivity(true);
                break;
            case R.id.appver_layout:
                // The update check starts 500 ms after the tap, on this fragment's main-thread
                // handler, and looks up the activity only when it runs; a detached fragment skips it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        UpdateManager updateManager = new UpdateManager(getActivity());
                        updateManager.checkUpdate(true, Config.UPDATEAPP_PATH);
                    }
                }, 500);
                break;
            case R.id.aboutus_layout:
                Intent intent = JumpActivityUtil.jumpAboutMe(mActivityBase);
                startActivity(intent);
                break;
            // Logout clears the push alias and stores userId "0", closes the activities tracked by
            // MyApplication, then starts login before finishing the host activity, so the login
            // screen is already on its way when the current one closes.
            case R.id.exit:
                //退出登录
                ControlUtils.getInstance().delAlias(WifiApplication.getInstance());
                Sp.setString("userId", "0");

                MyApplication.getInstance().exitActivity();
                Intent intent1 = JumpActivityUtil.jumpLoginActivity(mActivityBase);
                startActivity(intent1);
                getActivity().finish();
                break;
        }
    }

    //跳转到个人信息界面
    private void start_InfoUserOrToyActivity(Boolean isToy) {
        // isToy is a boxed Boolean and is put into the intent as given; the target screen reads it
        // under the "is_child" key.
        Intent infoUserOrToyActivity = JumpActivityUtil.jumpInfoUserOrToy(mActivityBase);
        infoUserOrToyActivity.putExtra("is_child", isToy);
        startActivity(infoUserOrToyActivity);
    }


}
