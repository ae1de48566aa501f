/*
 * Shows the family members bound to one device and lets the current user leave the family, remove
 * members, invite new ones or hand the admin role to someone else. onResume requests the family
 * info, and the shared okCallBack parses the reply, moves the admin entry to index 0, works out
 * whether the current user is admin and feeds the grid adapter. Leaving and removing go through
 * HttpUtils2 with string tags that the same callback dispatches on. Admin transfer goes through
 * ZcHttpServicer, whose reply arrives in zcServicerHandler and triggers a reload. The grid click
 * handler and the transfer dialog share mData, isadmin and isDelMode, and both rely on the admin
 * being at index 0.
 */
package com.fenbetia.common.ui.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.LoadingDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.FamilyInfoBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AdminActivity extends BaseActivity {
    /**
     * Request tag for the current user leaving the family; okCallBack also uses it to decide when
     * to show the loading dialog.
     */
    private static final String EXIT = "exit";
    private TextView mExit_tv;
    /**
     * True only when the latest family-info reply marks the entry with the stored user id as
     * admin. It decides the two extra grid tiles, the exit label and whether the transfer button
     * shows.
     */
    private boolean isadmin;

    private static final String GETFAMILYINFO = "getfamilyinfo";//取得设备详细信息
    private static final String GETUDIDORPINCODE = "getudidorpincode";
    private static final String SEARCHKARBYUDID = "searchkarbyudid";
    private String mUdid;
    private String mUserid;
    private TextView mTransfer_tv;
    private ChangeAdapter changeAdapter;
    private AlertDialog mTransferDialog;
    private ZcHttpServicer zcHttpServicer;
    private String mAccountId;
    private TextView mNick_tv;
    private TextView mPinCode_tv;
    private TextView mMac_tv;
    private MyGridView mGridview;
    private AdminAdapter mAdapter;
    /**
     * Member list from the latest successful family-info reply, with the admin moved to index 0.
     * It stays null until the first reply, and the grid adapter holds this same list reference.
     */
    private List<FamilyInfoBean.FamilyInfoBeanList> mData;
    private String mExit_udid;
    /**
     * Member picked for removal, kept so the UNBINDINGACCOUNT reply can log it.
     */
    private FamilyInfoBean.FamilyInfoBeanList mFamilyInfoBeanList;
    /**
     * Set by the delete tile in the grid. Member taps only act while this is true.
     */
    private boolean isDelMode;

    private LoadingDialog mLoadingDialog;
    private final String UNBINDINGACCOUNT = "unbinding_account";
    /**
     * Receives ZcHttpServicer results, since the servicer is built with this handler in onCreate.
     * For what 3 the reply's tag is read, and only an admin-transfer reply leads to any action.
     */
    private Handler zcServicerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    String json = (String) msg.obj;
                    zcHttpServicer.gettag(json);
                    break;
                case 3:
                    String jsoncallback = (String) msg.obj;
                    String tag = zcHttpServicer.gettag(jsoncallback);
                    // After a transfer reply, closes the dialog and reloads so the new admin moves
                    // to index 0 and the labels and tiles are recomputed.
                    if (ZcHttpServicer.TRANSFER_ADMIN.equals(tag)) {
                        if (mTransferDialog != null) {
                            mTransferDialog.dismiss();
                            mTransferDialog = null;
                        }
                        loadData();
                    }
                    break;
            }
        }
    };
    private String mPincode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        LogUtils.e("定位", "家庭成员列表" + this.getClass().getSimpleName());
        zcHttpServicer = new ZcHttpServicer(getApplicationContext(), zcServicerHandler);
        // The user id is matched against each member's userid to decide admin rights. The pincode
        // is sent with every unbind and exit request.
        mUserid = Sp.getString("userId", null);
        mPincode = Sp.getString("pincode", null);
        setBack();
        setTitle(StringMatchesUtils.getString(R.string.member_of_family));
        mExit_tv = (TextView) findViewById(R.id.exit_tv);
        mExit_tv.setOnClickListener(this);
        mTransfer_tv = (TextView) findViewById(R.id.transfer_tv);
        mTransfer_tv.setOnClickListener(this);
        mNick_tv = (TextView) findViewById(R.id.nick_tv);
        mPinCode_tv = (TextView) findViewById(R.id.pin_code_tv);
        mMac_tv = (TextView) findViewById(R.id.mac_tv);
        mGridview = (MyGridView) findViewById(R.id.gridview);
        mAdapter = new AdminAdapter();
        mGridview.setAdapter(mAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 只有管理员在删除模式下才处理点击
                if (isadmin) {
                    if (isDelMode) {
                        // Position 0 is always the admin after reordering, so it can never be
                        // removed from the grid.
                        if (position != 0) {
                            if (position != mAdapter.getCount() - 1 && position != mAdapter.getCount() - 2) { // 不回馈加人和减人的postion
                                // Removal takes two taps. The first tap marks a tile with the
                                // delete badge, and a second tap on the same tile sends the
                                // unbind. For example, with the badge on 1, tapping 2 moves the
                                // badge there, and tapping 2 again unbinds mData[2].
                                if (mAdapter.getDelPostion() == position) {
                                    mFamilyInfoBeanList = mData.get(position);
                                    unBindingAccount(mFamilyInfoBeanList.userid, mPincode);
                                } else {
                                    mAdapter.setDelPosition(position);
                                }
                            }
                        }
                    }
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("change_admin_user");
        filter.addAction("unbind_device");
        // Android 13 and later take an export flag. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("定位", "" + this.getClass().getSimpleName());
        // Reloads every time the screen returns, so members added through InvitateDialog show up.
        loadData();
    }

    private void loadData() {
        // 查到设备详细信息
        HttpUtils2.getFamilyInfo(WifiApplication.getInstance(), GETFAMILYINFO, okCallBack);
    }

    private void unBindingAccount(String userId, String pinCode) {
        HttpUtils2.unbindDeviceAdmin(userId, pinCode, WifiApplication.getInstance(), UNBINDINGACCOUNT, okCallBack);
    }

    private void exit(String userId, String pincode) {
        LogUtils.e("userid=" + userId);
        HttpUtils2.unbindDeviceAdmin(userId, pincode, WifiApplication.getInstance(), EXIT, okCallBack);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests by tag so their callbacks do not touch views after the
        // activity is gone.
        OkHttpUtils2.getInstance().cancelTag(GETFAMILYINFO);
        OkHttpUtils2.getInstance().cancelTag(UNBINDINGACCOUNT);
        OkHttpUtils2.getInstance().cancelTag(EXIT);
        unregisterReceiver(broadcastReceiver);
        // The delayed finish is posted on the application-wide handler, which outlives this
        // activity, so it must be removed here.
        WifiApplication.getInstance().getHandler().removeCallbacks(mRunnable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.exit_tv) {
            LogUtils.e("定位", "" + this.getClass().getSimpleName());
            // Without a stored pincode the button does nothing.
            if (!TextUtils.isEmpty(mPincode)) {
                // An admin who still has other members goes through the DialogUtil dialog.
                // Everyone else sends the exit request right away with their own user id.
                if (isadmin && mData.size() > 1) {
                    DialogUtil.showUnBindDeviceDialod(this);
                } else {
                    exit(mUserid, mPincode);
                }
            }
        } else if (id == R.id.transfer_tv) {
            // A transfer needs at least one member besides the admin.
            if (mData != null && mData.size() > 1) {
                showTransferDialog();
            }
        }
    }

    private void showTransferDialog() {
        // Dismisses any earlier dialog so only one transfer dialog exists at a time.
        if (mTransferDialog != null) {
            mTransferDialog.dismiss();
            mTransferDialog = null;
        }
        mTransferDialog = new AlertDialog.Builder(this).create();
        // 在dialog.show()后调用此函数，才会在屏幕显示dialog
        mTransferDialog.show();
        mTransferDialog.setCanceledOnTouchOutside(true);
        Window window = mTransferDialog.getWindow();
        // 设置窗口的内容页面
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.transfer_dialog_layout);
        ListView listView = (ListView) window.findViewById(R.id.listview);
        List<FamilyInfoBean.FamilyInfoBeanList> list = new ArrayList<>();
        // Index 0, the admin, is left out, so list position p maps to mData[p + 1]. For example,
        // mData [A, B, C] gives the list [B, C], and choosing C (position 1) targets mData[2].
        for (int i = 1; i < mData.size(); i++) {
            list.add(mData.get(i));
        }
        if (changeAdapter == null) {
            changeAdapter = new ChangeAdapter();
        }
        listView.setAdapter(changeAdapter);
        // setData resets the selection to 0, so the first candidate starts out checked.
        changeAdapter.setData(list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeAdapter.setSle_position(position);
            }
        });
        TextView change = (TextView) window.findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "change" button only closes the dialog and sends no request.
                mTransferDialog.dismiss();
            }
        });
        TextView unbind = (TextView) window.findViewById(R.id.unbind);
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sle_position = changeAdapter.getSle_position();
                if (sle_position == -1) {
                    return;
                }
                // Transfers from the admin at index 0 to the selected member. The result arrives
                // through zcServicerHandler, which reloads the data.
                String fromuserid = mData.get(0).userid;
                String touserid = mData.get(sle_position + 1).userid;
                zcHttpServicer.transferAdmin(fromuserid, touserid);
                mTransferDialog.dismiss();
            }
        });
    }

    private void addMember() {
        LogUtils.e("定位", "" + this.getClass().getSimpleName());
        // Opens the invite screen. The list is refreshed by onResume when the user comes back.
        startActivity(new Intent(this, InvitateDialog.class));
    }

    /**
     * Grid adapter. For an admin it appends an add tile at getCount() - 2 and a delete-mode tile
     * at getCount() - 1 after the members.
     */
    public class AdminAdapter extends BaseAdapter {
        /**
         * -1 means no tile carries the delete badge.
         */
        private int mDelPosition = -1;
        private Boolean admin = false;
        private List<FamilyInfoBean.FamilyInfoBeanList> mData = new ArrayList<>();

        /**
         * Stores the caller's list reference rather than copying it, and clears any marked tile.
         */
        public void setData(List<FamilyInfoBean.FamilyInfoBeanList> data, Boolean isadmin) {
            this.mData = data;
            this.admin = isadmin;
            mDelPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // For example, 3 members give 5 positions: 0 to 2 are members, 3 is add and 4 is
            // delete mode.
            if (admin) {
                return mData.size() + 2;
            }
            return mData.size();
        }

        public void setDelPosition(int i) {
            mDelPosition = i;
            notifyDataSetChanged();
        }

        public int getDelPostion() {
            return mDelPosition;
        }

        @Override
        public FamilyInfoBean.FamilyInfoBeanList getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (admin) {
                if (position == getCount() - 1) { // 如果是管理员 并且是最后一个 数数量是 自定义的 两个排除 就是0-n
                    View view = View.inflate(AdminActivity.this, R.layout.item_admin, null);
                    ImageView layout_story = (ImageView) view.findViewById(R.id.layout_story);
                    TextView text_story_type_name = (TextView) view.findViewById(R.id.text_story_type_name);
                    ImageView small_del_iv = (ImageView) view.findViewById(R.id.small_del_iv);
                    text_story_type_name.setVisibility(View.GONE);
                    small_del_iv.setVisibility(View.GONE);
                    layout_story.setBackgroundResource(R.drawable.del_member);
                    layout_story.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Entering delete mode marks position 1, the first non-admin member,
                            // and leaving clears the mark. isDelMode follows whether a mark
                            // exists.
                            setDelPosition(mDelPosition == -1 ? 1 : -1);
                            isDelMode = (mDelPosition != -1);
                        }
                    });

                    return view;
                }

                if (position == getCount() - 2) {// 到达m-2操作
                    View view = View.inflate(AdminActivity.this, R.layout.item_admin, null);
                    ImageView layout_story = (ImageView) view.findViewById(R.id.layout_story);
                    TextView text_story_type_name = (TextView) view.findViewById(R.id.text_story_type_name);
                    ImageView small_del_iv = (ImageView) view.findViewById(R.id.small_del_iv);
                    text_story_type_name.setVisibility(View.GONE);
                    small_del_iv.setVisibility(View.GONE);
                    layout_story.setBackgroundResource(R.drawable.add_member);
                    layout_story.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addMember();
                        }
                    });
                    return view;
                }

                View view = View.inflate(AdminActivity.this, R.layout.item_admin, null);
                ImageView layout_story = (ImageView) view.findViewById(R.id.layout_story);
                TextView text_story_type_name = (TextView) view.findViewById(R.id.text_story_type_name);
                ImageView small_del_iv = (ImageView) view.findViewById(R.id.small_del_iv);
                // The small delete badge shows only on the marked member.
                small_del_iv.setVisibility(mDelPosition == position ? View.VISIBLE : View.GONE);
                FamilyInfoBean.FamilyInfoBeanList bean = mData.get(position);
                // The image and the nickname are set only when non-empty, so a blank field leaves
                // the layout's default.
                if (!TextUtils.isEmpty(bean.img)) {
                    Glide.with(getApplication()).load(bean.img).into(layout_story);
                }
                if (!TextUtils.isEmpty(bean.nick)) {
                    text_story_type_name.setText(bean.nick);
                }
                return view;
            } else {
                View view = View.inflate(AdminActivity.this, R.layout.item_admin, null);
                ImageView layout_story = (ImageView) view.findViewById(R.id.layout_story);
                TextView text_story_type_name = (TextView) view.findViewById(R.id.text_story_type_name);
                ImageView small_del_iv = (ImageView) view.findViewById(R.id.small_del_iv);
                small_del_iv.setVisibility(mDelPosition == position ? View.VISIBLE : View.GONE);
                FamilyInfoBean.FamilyInfoBeanList bean = mData.get(position);
                if (!TextUtils.isEmpty(bean.img)) {
                    Glide.with(getApplication()).load(bean.img).into(layout_story);
                }
                if (!TextUtils.isEmpty(bean.nick)) {
                    text_story_type_name.setText(bean.nick);
                }
                return view;
            }

        }
    }

    /**
     * Single-choice list of admin candidates for the transfer dialog. The checked row is tracked
     * by position.
     */
    public class ChangeAdapter extends BaseAdapter {
        private List<FamilyInfoBean.FamilyInfoBeanList> mData = new ArrayList<>();
        /**
         * Starts at 0 so a candidate is preselected.
         */
        private int sle_position = 0;

        public void setData(List<FamilyInfoBean.FamilyInfoBeanList> data) {
            this.mData = data;
            sle_position = 0;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        public int getSle_position() {
            return sle_position;
        }

        public void setSle_position(int position) {
            // Skips the redraw when the same row is tapped again.
            if (sle_position == position) {
                return;
            }
            sle_position = position;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(AdminActivity.this, R.layout.change_userid_layout, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView image_seletor = (ImageView) view.findViewById(R.id.image_seletor);
            FamilyInfoBean.FamilyInfoBeanList bean = mData.get(position);
            if (!TextUtils.isEmpty(bean.img)) {
                Glide.with(getApplication()).load(bean.img).into(image);
            }
            if (!TextUtils.isEmpty(bean.nick)) {
                name.setText(bean.nick);
            }

            if (sle_position == position) {
                image_seletor.setImageResource(R.drawable.gouxuan_sel);
            } else {
                image_seletor.setImageResource(R.drawable.gouxuan_nol);
            }

            return view;
        }
    }


    /**
     * "change_admin_user" opens the transfer dialog, and "unbind_device" sends the exit request
     * for the current user.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            String action = intent.getAction();
            if ("change_admin_user".equals(action)) {
                showTransferDialog();
            } else if ("unbind_device".equals(action)) {
                exit(mUserid, mPincode);
            }
        }
    };

    /**
     * Casts the parsed reply to BaseResponseBean. A null reply shows the generic request-error
     * text instead of the server message.
     */
    private void showMessage(Object response) {
        BaseResponseBean bean = (BaseResponseBean) response;
        if (bean == null) {
            MessageUtil.showMessage(this, R.string.request_error);
        } else {
            MessageUtil.showMessage(this, bean.getMessage());
        }
    }

    /**
     * Posted 1000 ms after a failed family-info reply, so the message can show before the screen
     * closes.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * One callback serves every HttpUtils2 request here. The tag passed with each request tells
     * them apart.
     */
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object o) {
            Log.i("TAG", "loginLog  onBefore:" + o.toString());
            // The loading dialog is shown only for exit and unbind, not for family-info refreshes.
            if (o.toString().equals(EXIT) || UNBINDINGACCOUNT.equals(o.toString())) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(AdminActivity.this);
                }
                mLoadingDialog.showLoading("");
            }
        }

        @Override
        public void onAfter(Object o) {
            Log.i("TAG", "loginLog onAfter:" + o.toString());
            if ((o.toString().equals(EXIT) || UNBINDINGACCOUNT.equals(o.toString()))
                    && mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismissLoading();
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object o) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object o) {
            Log.i("TAG", "loginLog onError:" + o.toString());
        }

        @Override
        public void onResponse(Object o, Object tag) {//处理成功的回调方法
            // A null body shows the generic error whatever the tag.
            if (o != null) {
                LogUtils.e("TAG", tag + "tag onResponse:" + o.toString());
                if (tag.toString().equals(GETFAMILYINFO)) {
                    // The body is parsed twice, first as a ResponseBean to read the code, then as
                    // a FamilyInfoBean for the fields.
                    ResponseBean responseBean = (ResponseBean) JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        FamilyInfoBean familyInfoBean = JsonParseUtil.json2Object(o.toString(), FamilyInfoBean.class);
                        if (familyInfoBean != null) {
                            mNick_tv.setText(StringMatchesUtils.getString(R.string.my_name_on_flock) + ": " + familyInfoBean.usernick);//展示当前用户在群组中的昵称
                            mPinCode_tv.setText(StringMatchesUtils.getString(R.string.device_mark) + familyInfoBean.pcode.substring(15));//设备唯一性识别；
                            mMac_tv.setText(StringMatchesUtils.getString(R.string.mac_address) + familyInfoBean.mac);//展示当前设备的唯一识别号；
                            mData = familyInfoBean.data;//一个列表的集合，用于展示所有用户的信息；
                            // Moves the entry with isadmin "True" to index 0, so the grid and the
                            // transfer list can treat position 0 as the admin. A one-entry list, or
                            // one with no admin, is left as it is.
                            if (mData.size() > 1) {
                                // Finds the first entry whose isadmin is "True". i equal to size
                                // means none was found. For example, [B, A(True), C] becomes [A,
                                // B, C].
                                int i = 0;
                                for (; i < mData.size(); i++) {
                                    String admin = mData.get(i).isadmin;
                                    if ("True".equals(admin)) {//判断是否为管理员，变换管理员的设备位置。
                                        break;
                                    }
                                }
                                if (i < mData.size()) {
                                    FamilyInfoBean.FamilyInfoBeanList adim = mData.get(i);
                                    mData.remove(i);
                                    mData.add(0, adim);
                                }
                            }
                            mExit_tv.setVisibility(View.VISIBLE);
                            // isadmin ends true only when an admin entry carries the stored user
                            // id, because the break keeps the true value. Every other entry resets
                            // it to false with the exit label. For example, [A(True, me), B]
                            // breaks on A with true, while [A(True), me] ends false. An empty list
                            // leaves the previous values untouched.
                            for (FamilyInfoBean.FamilyInfoBeanList bean : mData) {//判断所有用户中是否有当前用户，如果有并且为true，就将布尔变为true；
                                if ("True".equals(bean.isadmin)) {
                                    if (bean.userid.equals(mUserid)) {
                                        isadmin = true;
                                        mExit_tv.setText(StringMatchesUtils.getString(R.string.dismiss_flock));//判断用户权限，解散或者退出家庭
                                        mTransfer_tv.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                isadmin = false;
                                mExit_tv.setText(StringMatchesUtils.getString(R.string.exit_flock));
                                mTransfer_tv.setVisibility(View.GONE);
                            }
                            mAdapter.setData(mData, isadmin);
                        }
                    } else {
                        // A "10002" code also clears the stored pincode. Any failure then shows
                        // the message and closes the screen after 1000 ms.
                        if (responseBean != null && responseBean.getCode().equals("10002")) {
                            Sp.setPincode("");
                        }
                        showMessage(responseBean);
                        WifiApplication.getInstance().getHandler().postDelayed(mRunnable, 1000);
                    }
                } else if ("UPLOADFILE".equals(tag.toString())) {
                    ResponseBean responseBean = (ResponseBean) JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (responseBean == null || !responseBean.getCode().equals("success")) {
                        showMessage(responseBean);
                    }
                } else if (UNBINDINGACCOUNT.equals(tag.toString())) {
                    ResponseBean responseBean = (ResponseBean) JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        LogUtils.e("解绑成功" + mFamilyInfoBeanList.toString());
                    } else {
                        showMessage(responseBean);
                    }
                    // Reloads on success and on failure alike. adapter.setData then clears the
                    // marked tile.
                    loadData();
                } else if (EXIT.equals(tag.toString())) {
                    ResponseBean responseBean = (ResponseBean) JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        // On success the pcode from the reply replaces the stored pincode, and
                        // control moves to ToyManageActivity while this screen closes.
                        mExit_udid = responseBean.udid;
                        Sp.setString("pincode", responseBean.getPcode());
                        startActivity(new Intent(AdminActivity.this, ToyManageActivity.class));
                        finish();
                    } else {
                        showMessage(responseBean);
                    }
                }
            } else {
                MessageUtil.showMessage(AdminActivity.this, R.string.request_error);
            }
        }


    };

}
