/*
 * Shows the members bound to the current device and lets the user leave the device, remove members
 * or hand the admin role to another member. Each resume fetches the member list; the shared
 * okCallBack parses it into mData, moves the admin to index 0, works out whether the current user
 * is that admin and feeds the grid adapter. The exit button and the "unbind_device" broadcast
 * unbind the current user; on success the activity opens ToyManageActivity and finishes. A grid
 * item tapped twice unbinds that member and reloads the list. The transfer dialog, opened by
 * button or the "change_admin_user" broadcast, sends the request through ZcHttpServicer, whose
 * handler finishes the activity when the reply carries the transfer tag.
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
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activity wiring the member grid, the transfer dialog and the unbind and exit requests; every
 * request reports to the single okCallBack, which tells requests apart by their tag strings.
 */
public class DeviceMainRelieveBindActivity extends BaseActivity {
    //退出值
    private final static String EXIT = "exit";
    //获取家庭信息
    private final static String GETFAMILYINFO = "getfamilyinfo";
    //获取udid或pincode
    private final static String GETUDIDORPINCODE = "getudidorpincode";
    //查询Karinfo
    private final static String SEARCHKARBYUDID = "searchkarbyudid";
    /**
     * Current user's id, read once from Sp key "userId" in onCreate and null if absent; compared
     * with each member's userid to set isadmin and sent as the user to unbind on exit.
     */
    private String mUserid;
    /**
     * Device pincode from Sp key "pincode", read once in onCreate; sent with both exit and
     * member-unbind requests.
     */
    private String mPincode;
    /**
     * Member list from the last successful family-info response, with the admin moved to index 0;
     * null until that first response arrives. The grid adapter holds this same list, and the
     * transfer dialog maps its positions back into it.
     */
    private List<FamilyInfoBean.FamilyInfoBeanList> mData;
    private MyGridView mGridview;
    private AdminAdapter mAdapter;
    /**
     * Read together with isadmin by the grid's item-click listener; a member can be selected or
     * removed only when both are true.
     */
    private boolean isDelMode;
    private LoadingDialog mLoadingDialog;
    private TextView mExit_tv;
    /**
     * True only when the loaded list marks the current user as admin; it drives the transfer
     * button and is passed to the grid adapter.
     */
    private boolean isadmin;
    /**
     * At most one transfer dialog is kept; showTransferDialog dismisses any previous one, and the
     * transfer reply in the handler dismisses and clears it.
     */
    private AlertDialog mTransferDialog;
    private ChangeAdapter changeAdapter;
    private TextView mTransfer_tv;
    private String mAccountId;
    private ZcHttpServicer zcHttpServicer;
    /**
     * Filled from the udid of a successful exit response.
     */
    private String mExit_udid;
    /**
     * Member picked for removal in the grid; kept so the unbind response branch can log who was
     * removed.
     */
    private FamilyInfoBean.FamilyInfoBeanList mFamilyInfoBeanList;
    private String mUdid;
    /**
     * Tag for member-unbind requests; the callbacks compare the tag against the same literal
     * "unbinding_account".
     */
    private final String UNBINDINGACCOUNT = "unbinding_account";
    /**
     * Hidden content container made visible only after a successful family-info response.
     */
    private View mSllContent;
    /**
     * Receives results from ZcHttpServicer. For what 3 it asks the servicer for the reply's tag
     * and acts only when it equals TRANSFER_ADMIN: it closes the transfer dialog and finishes the
     * activity. For what 4 the tag is read but nothing further is done.
     */
    private Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    String o = (String) msg.obj;
                    String tag = DeviceMainRelieveBindActivity.this.zcHttpServicer.gettag(o);
                    if (!ZcHttpServicer.TRANSFER_ADMIN.equals(tag)) {
                        return;
                    }
                    if (DeviceMainRelieveBindActivity.this.mTransferDialog != null) {
                        DeviceMainRelieveBindActivity.this.mTransferDialog.dismiss();
                        DeviceMainRelieveBindActivity.this.mTransferDialog = null;
                    }
                    DeviceMainRelieveBindActivity.this.finish();
                    return;
                case 4:
                    String o2 = (String) msg.obj;
                    DeviceMainRelieveBindActivity.this.zcHttpServicer.gettag(o2);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy. "change_admin_user" opens the transfer
     * dialog; "unbind_device" sends the same exit request as the exit button, using the stored
     * user id and pincode.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("change_admin_user".equals(action)) {
                DeviceMainRelieveBindActivity.this.showTransferDialog();
            } else if ("unbind_device".equals(action)) {
                DeviceMainRelieveBindActivity.this.exit(DeviceMainRelieveBindActivity.this.mUserid, DeviceMainRelieveBindActivity.this.mPincode);
            }
        }
    };
    /**
     * Posted on the application-wide handler 1000 ms after a failed family-info load, so the error
     * message shows before the screen closes; onDestroy removes it so the finish does not run
     * after the activity is destroyed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceMainRelieveBindActivity.this.finish();
        }
    };
    /**
     * okhttp的回调
     */
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            Log.i("TAG", "loginLog  onBefore:" + tag.toString());
            if (tag.toString().equals(DeviceMainRelieveBindActivity.EXIT) || "unbinding_account".equals(tag.toString())) {
                if (DeviceMainRelieveBindActivity.this.mLoadingDialog == null) {
                    DeviceMainRelieveBindActivity.this.mLoadingDialog = new LoadingDialog(DeviceMainRelieveBindActivity.this);
                }
                DeviceMainRelieveBindActivity.this.mLoadingDialog.showLoading("");
            }
        }

        @Override
        public void onAfter(Object tag) {
            Log.i("TAG", "loginLog onAfter:" + tag.toString());
            if (tag.toString().equals(DeviceMainRelieveBindActivity.EXIT) || "unbinding_account".equals(tag.toString())) {
                if (DeviceMainRelieveBindActivity.this.mLoadingDialog != null && DeviceMainRelieveBindActivity.this.mLoadingDialog.isShowing()) {
                    DeviceMainRelieveBindActivity.this.mLoadingDialog.dismissLoading();
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object o) {
            Log.i("TAG", "loginLog onError:" + o.toString());
            if (e == null || TextUtils.isEmpty(e.getMessage())) {
                ToastUtils.showError("服务器访问异常");
            } else {
                ToastUtils.showError(e.getMessage());
            }
        }

        @Override
        public void onResponse(Object o, Object tag) {
            if (o != null) {
                LogUtils.e("TAG", tag + "tag onResponse:" + o.toString());
                if (tag.toString().equals(DeviceMainRelieveBindActivity.GETFAMILYINFO)) {
                    ResponseBean baseResponseBean = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    // Failure path: an unparseable body or a code other than "success". Code
                    // "10002" also clears the stored pincode. The message is shown and the
                    // activity finishes one second later through mRunnable.
                    if (baseResponseBean == null || !baseResponseBean.getCode().equals("success")) {
                        if (baseResponseBean != null && baseResponseBean.getCode().equals("10002")) {
                            Sp.setPincode("");
                        }
                        DeviceMainRelieveBindActivity.this.showMessage(baseResponseBean);
                        WifiApplication.getInstance().getHandler().postDelayed(DeviceMainRelieveBindActivity.this.mRunnable, 1000L);
                        return;
                    }
                    // The body is parsed twice: first as ResponseBean for the status code, then as
                    // FamilyInfoBean for the member list.
                    DeviceMainRelieveBindActivity.this.mSllContent.setVisibility(View.VISIBLE);
                    FamilyInfoBean mFamilyInfoBean = JsonParseUtil.json2Object(o.toString(), FamilyInfoBean.class);
                    if (mFamilyInfoBean == null) {
                        return;
                    }
                    DeviceMainRelieveBindActivity.this.mData = mFamilyInfoBean.data;
                    //把管理员移到列表第一位
                    if (DeviceMainRelieveBindActivity.this.mData.size() > 1) {
                        // Linear search for the first member whose isadmin is the exact string
                        // "True". Example: [A, B(admin), C] stops at i=1, B is removed and
                        // reinserted at 0, giving [B, A, C]. If no admin is found, i equals the
                        // size and the order is kept. Lists of one member skip this.
                        int i = 0;
                        while (true) {
                            if (i >= DeviceMainRelieveBindActivity.this.mData.size()) {
                                break;
                            } else if ("True".equals(((FamilyInfoBean.FamilyInfoBeanList) DeviceMainRelieveBindActivity.this.mData.get(i)).isadmin)) {
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (i < DeviceMainRelieveBindActivity.this.mData.size()) {
                            FamilyInfoBean.FamilyInfoBeanList familyInfoBeanList2 = (FamilyInfoBean.FamilyInfoBeanList) DeviceMainRelieveBindActivity.this.mData.get(i);
                            DeviceMainRelieveBindActivity.this.mData.remove(i);
                            DeviceMainRelieveBindActivity.this.mData.add(0, familyInfoBeanList2);
                        }
                    }
                    // The exit button appears as soon as a list loads, whatever the user's role.
                    DeviceMainRelieveBindActivity.this.mExit_tv.setVisibility(View.VISIBLE);
                    // Stops at the first member who is both admin and the current user, setting
                    // isadmin and showing the transfer button only when there is someone to
                    // transfer to (more than one member). Every non-matching member resets isadmin
                    // to false and hides the button. For an empty list the loop body never runs,
                    // so both keep their earlier values.
                    for (FamilyInfoBean.FamilyInfoBeanList familyInfoBeanList : DeviceMainRelieveBindActivity.this.mData) {
                        if ("True".equals(familyInfoBeanList.isadmin) && familyInfoBeanList.userid.equals(DeviceMainRelieveBindActivity.this.mUserid)) {
                            DeviceMainRelieveBindActivity.this.isadmin = true;
                            if (DeviceMainRelieveBindActivity.this.mData.size() > 1) {
                                DeviceMainRelieveBindActivity.this.mTransfer_tv.setVisibility(View.VISIBLE);
                            }
                            break;
                        } else {
                            DeviceMainRelieveBindActivity.this.isadmin = false;
                            DeviceMainRelieveBindActivity.this.mTransfer_tv.setVisibility(View.GONE);
                        }
                    }
                    // The adapter receives the activity's own list reference, and its setData
                    // clears any pending delete selection.
                    DeviceMainRelieveBindActivity.this.mAdapter.setData(DeviceMainRelieveBindActivity.this.mData, Boolean.valueOf(DeviceMainRelieveBindActivity.this.isadmin));
                } else if ("UPLOADFILE".equals(tag.toString())) {
                    ResponseBean baseResponseBean2 = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (baseResponseBean2 != null && baseResponseBean2.getCode().equals("success")) {
                        return;
                    }
                    DeviceMainRelieveBindActivity.this.showMessage(baseResponseBean2);
                } else if ("unbinding_account".equals(tag.toString())) {
                    ResponseBean baseResponseBean3 = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (baseResponseBean3 != null && baseResponseBean3.getCode().equals("success")) {
                        LogUtils.e("解绑成功" + DeviceMainRelieveBindActivity.this.mFamilyInfoBeanList.toString());
                    } else {
                        DeviceMainRelieveBindActivity.this.showMessage(baseResponseBean3);
                    }
                    DeviceMainRelieveBindActivity.this.loadData();
                } else if (DeviceMainRelieveBindActivity.EXIT.equals(tag.toString())) {
                    ResponseBean baseResponseBean4 = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
                    if (baseResponseBean4 != null && baseResponseBean4.getCode().equals("success")) {
                        DeviceMainRelieveBindActivity.this.mExit_udid = baseResponseBean4.udid;
                        Sp.setString("pincode", baseResponseBean4.getPcode());
                        DeviceMainRelieveBindActivity.this.startActivity(new Intent(DeviceMainRelieveBindActivity.this, ToyManageActivity.class));
                        DeviceMainRelieveBindActivity.this.finish();
                        return;
                    }
                    DeviceMainRelieveBindActivity.this.showMessage(baseResponseBean4);
                } else if (DeviceMainRelieveBindActivity.GETUDIDORPINCODE.equals(tag.toString())) {
                }
            } else {
                MessageUtil.showMessage(DeviceMainRelieveBindActivity.this, R.string.request_error);
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object o) {
        }
    };

    /**
     * 生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ZcHttpServicer is built with zcServicerHandler here, before any transfer request can
        // use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_relieve_bind);
        mSllContent = findViewById(R.id.sll_content);
        LogUtils.e("定位", "家庭成员列表" + this.getClass().getSimpleName());
        zcHttpServicer = new ZcHttpServicer(getApplicationContext(), zcServicerHandler);
        //先从缓存获取用户编码
        mUserid = Sp.getString("userId", null);
        // mUserid and mPincode are not refreshed later in this activity.
        mPincode = Sp.getString("pincode", null);
        setBack();
        setTitle("解除绑定关系");
        //退出按钮
        mExit_tv = findViewById(R.id.exit_tv);
        // Both buttons use the activity itself as listener, so their clicks are routed by view id
        // in onClick.
        mExit_tv.setOnClickListener(this);
        //转让按钮
        mTransfer_tv = findViewById(R.id.transfer_tv);
        mTransfer_tv.setOnClickListener(this);
        //gridview
        mGridview = findViewById(R.id.gridview);
        mAdapter = new AdminAdapter();
        mGridview.setAdapter(mAdapter);
        /**
         * 点击item事件（删除模式下选中或删除成员）
         */
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //只有管理员在删除模式下可操作
                if (DeviceMainRelieveBindActivity.this.isadmin && DeviceMainRelieveBindActivity.this.isDelMode) {
                    //第一个和最后两个不可点击
                    if (position == 0 || position == DeviceMainRelieveBindActivity.this.mAdapter.getCount() - 1 || position == DeviceMainRelieveBindActivity.this.mAdapter.getCount() - 2) {
                        return;
                    }
                    // Example with 5 items: tapping 2 sets the delete position to 2 and shows its
                    // delete icon; tapping 2 again unbinds mData.get(2).userid with the stored
                    // pincode; tapping 3 instead only moves the selection.
                    if (DeviceMainRelieveBindActivity.this.mAdapter.getDelPostion() == position) {
                        DeviceMainRelieveBindActivity.this.mFamilyInfoBeanList = (FamilyInfoBean.FamilyInfoBeanList) DeviceMainRelieveBindActivity.this.mData.get(position);
                        DeviceMainRelieveBindActivity.this.unBindingAccount(DeviceMainRelieveBindActivity.this.mFamilyInfoBeanList.userid, DeviceMainRelieveBindActivity.this.mPincode);
                        return;
                    }
                    DeviceMainRelieveBindActivity.this.mAdapter.setDelPosition(position);
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        /**
         * 改变管理员
         */
        intentFilter.addAction("change_admin_user");
        intentFilter.addAction("unbind_device");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot trigger the dialog or the exit request; older versions use the plain
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }


    /**
     * 每次可见时重新加载数据
     */
    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the list whenever the user comes back from another
        // screen.
        super.onResume();
        LogUtils.e("定位", "" + this.getClass().getSimpleName());
        loadData();
    }


    /**
     * 获取数据
     */
    private void loadData() {
        // The response arrives in okCallBack's GETFAMILYINFO branch, which fills mData and the
        // grid.
        HttpUtils2.getFamilyInfo(WifiApplication.getInstance(), GETFAMILYINFO, okCallBack);
    }


    /**
     * 解绑
     */
    private void unBindingAccount(String userId, String pinCode) {
        // Same endpoint as exit but a different tag, so the reply is handled as a member removal
        // followed by a reload instead of leaving the screen.
        HttpUtils2.unbindDeviceAdmin(userId, pinCode, WifiApplication.getInstance(), UNBINDINGACCOUNT, okCallBack);
    }


    /**
     * 解绑
     */
    private void exit(String userId, String veriCode) {
        LogUtils.e("userid=" + userId);
        // The EXIT tag makes okCallBack show the loading dialog and, on success, leave for
        // ToyManageActivity.
        HttpUtils2.unbindDeviceAdmin(userId, veriCode, WifiApplication.getInstance(), EXIT, okCallBack);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tagged requests keeps their callbacks from touching this activity's views
        // after it is destroyed.
        OkHttpUtils2.getInstance().cancelTag(GETFAMILYINFO);
        OkHttpUtils2.getInstance().cancelTag(UNBINDINGACCOUNT);
        OkHttpUtils2.getInstance().cancelTag(EXIT);
        unregisterReceiver(broadcastReceiver);
        WifiApplication.getInstance().getHandler().removeCallbacks(mRunnable);
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id: back finishes, exit sends the current user's unbind, and
        // transfer opens the dialog.
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.exit_tv) {
            LogUtils.e("定位", "" + this.getClass().getSimpleName());
            exit(this.mUserid, this.mPincode);
        } else if (id == R.id.transfer_tv) {
            // The transfer dialog opens only when there is at least one member besides the admin.
            if (this.mData.size() > 1) {
                showTransferDialog();
            }
        }
    }


    /**
     * 显示转让管理员的弹窗
     */
    private void showTransferDialog() {
        // Any open transfer dialog is closed before a new one is built, so repeated broadcasts or
        // clicks do not stack dialogs.
        if (this.mTransferDialog != null) {
            this.mTransferDialog.dismiss();
            this.mTransferDialog = null;
        }
        // The dialog is shown first, and its window content is then replaced with the custom
        // layout.
        this.mTransferDialog = new AlertDialog.Builder(this).create();
        this.mTransferDialog.show();
        this.mTransferDialog.setCanceledOnTouchOutside(true);
        Window window = this.mTransferDialog.getWindow();
        //居中显示
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.transfer_dialog_layout);
        ListView listView = window.findViewById(R.id.listview);
        List<FamilyInfoBean.FamilyInfoBeanList> arrayList = new ArrayList<>();
        // Candidates are every member except index 0, which holds the admin after reordering.
        // Example: mData [Admin, B, C] gives dialog rows [B, C].
        for (int i = 1; i < this.mData.size(); i++) {
            arrayList.add(this.mData.get(i));
        }
        // The adapter is reused across dialogs; its setData resets the selection to the first row.
        if (this.changeAdapter == null) {
            this.changeAdapter = new ChangeAdapter();
        }
        listView.setAdapter(this.changeAdapter);
        this.changeAdapter.setData(arrayList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DeviceMainRelieveBindActivity.this.changeAdapter.setSle_position(position);
            }
        });
        //改变按钮
        ((TextView) window.findViewById(R.id.change)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceMainRelieveBindActivity.this.mTransferDialog.dismiss();
            }
        });
        //解绑按钮
        ((TextView) window.findViewById(R.id.unbind)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-1表示没有选择任何条目
                int sle_position = DeviceMainRelieveBindActivity.this.changeAdapter.getSle_position();
                if (sle_position == -1) {
                    return;
                }
                // Dialog rows are offset by one from mData because index 0 was skipped: selecting
                // row 0 (B in [Admin, B, C]) picks mData[1]. The admin at mData[0] is the one
                // giving up the role.
                String str = DeviceMainRelieveBindActivity.this.mData.get(0).userid;
                String str2 = DeviceMainRelieveBindActivity.this.mData.get(sle_position + 1).userid;
                //转让管理员
                DeviceMainRelieveBindActivity.this.zcHttpServicer.transferAdmin(str, str2);
                DeviceMainRelieveBindActivity.this.mTransferDialog.dismiss();
            }
        });
    }

    /**
     * 邀请成员
     */
    private void addMember() {
        // Opens InvitateDialog as a separate activity.
        LogUtils.e("定位", "" + this.getClass().getSimpleName());
        startActivity(new Intent(this, InvitateDialog.class));
    }

    /**
     * Grid adapter for the members; it marks the member selected for deletion with a small delete
     * icon.
     */
    public class AdminAdapter extends BaseAdapter {
        //list
        private List<FamilyInfoBean.FamilyInfoBeanList> mData = new ArrayList<>();
        //删除模式下选中的位置
        private int mDelPosition = -1;
        /**
         * Whether the current user is admin, as passed in by setData.
         */
        private Boolean admin = false;

        /**
         * 设置数据及当前用户是否为管理员
         */
        public void setData(List<FamilyInfoBean.FamilyInfoBeanList> familyInfoBeanList, Boolean b) {
            this.mData = familyInfoBeanList;
            this.admin = b;
            // Resetting the selection to -1 stops a stale position from showing its delete icon
            // after a reload changes the list.
            this.mDelPosition = -1;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.mData.size();
        }

        /**
         * 设置删除模式
         */
        public void setDelPosition(int position) {
            this.mDelPosition = position;
            // Redraws so the delete icon moves to the newly selected item.
            this.notifyDataSetChanged();
        }

        /**
         * 获取删除模式的值
         */
        public int getDelPostion() {
            return this.mDelPosition;
        }

        @Override
        public FamilyInfoBean.FamilyInfoBeanList getItem(int i) {
            return this.mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            //设置显示的图片，文本和位置
            if (admin) {
                View view1 = View.inflate(DeviceMainRelieveBindActivity.this, R.layout.item_admin, null);
                ImageView imageView = view1.findViewById(R.id.layout_story);
                TextView textView = view1.findViewById(R.id.text_story_type_name);
                ImageView imageView2 = view1.findViewById(R.id.small_del_iv);
                imageView2.setVisibility(this.mDelPosition != position ? View.GONE : View.VISIBLE);
                FamilyInfoBean.FamilyInfoBeanList familyInfoBeanList = this.mData.get(position);
                if (!TextUtils.isEmpty(familyInfoBeanList.img)) {
                    Glide.with(DeviceMainRelieveBindActivity.this.getApplication()).load(familyInfoBeanList.img).into(imageView);
                }
                if (!TextUtils.isEmpty(familyInfoBeanList.nick)) {
                    textView.setText(familyInfoBeanList.nick);
                }
                return view1;
            }
            View view2 = View.inflate(DeviceMainRelieveBindActivity.this, R.layout.item_admin, null);
            ImageView imageView3 = view2.findViewById(R.id.layout_story);
            TextView textView2 = view2.findViewById(R.id.text_story_type_name);
            ImageView imageView4 = view2.findViewById(R.id.small_del_iv);
            imageView4.setVisibility(this.mDelPosition != position ? View.GONE : View.VISIBLE);
            FamilyInfoBean.FamilyInfoBeanList familyInfoBeanList2 = this.mData.get(position);
            if (!TextUtils.isEmpty(familyInfoBeanList2.img)) {
                Glide.with(DeviceMainRelieveBindActivity.this.getApplication()).load(familyInfoBeanList2.img).into(imageView3);
            }
            if (!TextUtils.isEmpty(familyInfoBeanList2.nick)) {
                textView2.setText(familyInfoBeanList2.nick);
            }
            return view2;
        }
    }

    /**
     * Single-choice list of transfer candidates; it shows a check mark on the selected row.
     */
    public class ChangeAdapter extends BaseAdapter {
        //数据源
        private List<FamilyInfoBean.FamilyInfoBeanList> mData = new ArrayList<>();
        //选择的position
        private int sle_position = 0;

        public void setData(List<FamilyInfoBean.FamilyInfoBeanList> familyInfoBeanList) {
            this.mData = familyInfoBeanList;
            this.sle_position = 0;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.mData.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads rows straight from mData, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public int getSle_position() {
            return this.sle_position;
        }

        /**
         * 设置选中的position值
         */
        public void setSle_position(int position) {
            // Tapping the row that is already selected does not trigger a redraw.
            if (this.sle_position == position) {
                return;
            }
            this.sle_position = position;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh row view is inflated on every call. The selected row gets the checked
            // drawable and all other rows the unchecked one.
            View view1 = View.inflate(DeviceMainRelieveBindActivity.this, R.layout.change_userid_layout, null);
            ImageView imageView = view1.findViewById(R.id.image);
            TextView textView = view1.findViewById(R.id.name);
            ImageView imageView2 = view1.findViewById(R.id.image_seletor);
            FamilyInfoBean.FamilyInfoBeanList familyInfoBeanList = this.mData.get(position);
            if (!TextUtils.isEmpty(familyInfoBeanList.img)) {
                Glide.with(DeviceMainRelieveBindActivity.this.getApplication()).load(familyInfoBeanList.img).into(imageView);
            }
            if (!TextUtils.isEmpty(familyInfoBeanList.nick)) {
                textView.setText(familyInfoBeanList.nick);
            }
            imageView2.setImageResource(this.sle_position == position ? R.drawable.gouxuan_sel : R.drawable.gouxuan_nol);
            return view1;
        }
    }

    /**
     * 显示提示信息（注：程序出现异常，所有异常信息都走这里）
     */
    private void showMessage(Object o) {
        // Callers here pass a parsed response or null; null shows the generic request_error
        // string, and otherwise the server's message is shown.
        BaseResponseBean baseResponseBean = (BaseResponseBean) o;
        if (baseResponseBean == null) {
            MessageUtil.showMessage(this, R.string.request_error);
        } else {
            MessageUtil.showMessage(this, baseResponseBean.getMessage());
        }
    }
}
