/*
 * Shows the devices bound to the account and lets the user switch, unbind or check firmware on
 * them. onStart loads the list, and each user action sends an HttpUtils2 request with its own tag
 * string. All requests share one okCallBack, which picks the right handling by comparing the tag.
 * A successful switch or unbind reloads the list, so the screen is rebuilt from the server's
 * answer. Shared state is the current list in mData, the pending pcode or row index, and the two
 * dialogs that the callbacks show and dismiss.
 */
package com.fenbetia.common.ui.device;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.model.ToyBean;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理
 */
public class ToyManageActivity extends BaseActivity {

    private ListView mListview;
    /**
     * The rows last received from the product-list request, read by position in click handlers;
     * replaced wholesale on every reload or on a no-binding answer.
     */
    private List<ToyBean.ToyBeanList> mData;
    private BaseViewHolderAdapter<ToyBean.ToyBeanList> mAdapter;
    /**
     * These tag strings identify each request: okCallBack dispatches on them, and onDestroy
     * cancels by them.
     */
    private static final String GETPRODUCTLIST = "getProductList";
    private static final String SELECTTOY = "selectToy";
    private static final String SEARCHKARBYUDID = "searchKarByUdid";

    /**
     * Row index captured by unBind so the unbind response can refer back to the same entry.
     */
    private int mUnBindPos;

    private AlertDialog dialog;
    private AlertDialog upDialog;
    private LinearLayout layout_loading;
    private TextView text_loading;
    private TextView text_result;
    private final String GET_VERSION_NUMBER_SF = "get_VersionNumber";
    private final String Update_VERSION_SF = "Update_VERSION";
    private Button update_updatebtn;
    private Button update_later;
    private final String UNBINDINGACCOUNT = "unbinding_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toy_manage);
        LogUtils.e("定位", "设备管理" + this.getClass().getSimpleName());
        setTitle(StringMatchesUtils.getString(R.string.device_manager));
        setBack();

        mListview = (ListView) findViewById(R.id.listView);
        initAdapter();
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectToy(position);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart rather than onCreate refreshes the list whenever the screen returns
        // to view, e.g. after AdminActivity closes.
        loadData();
    }

    private void initAdapter() {
        mAdapter = new BaseViewHolderAdapter<ToyBean.ToyBeanList>(this, R.layout.item_toy_manage) {
            @Override
            protected void bindData(final int pos, ToyBean.ToyBeanList list) {
                TextView codeTv = (TextView) getViewFromHolder(R.id.code_tv);
                TextView versionBaTv = (TextView) getViewFromHolder(R.id.version_ba_tv);
                TextView versionSanTv = (TextView) getViewFromHolder(R.id.version_san_tv);
                ImageView selectIv = (ImageView) getViewFromHolder(R.id.select_iv);
                TextView detectionIv = (TextView) getViewFromHolder(R.id.detection_iv);
                TextView delIv = (TextView) getViewFromHolder(R.id.del_iv);

                // Shows only the part of pcode from index 15 onward, e.g. a 20-character pcode
                // displays its last 5 characters. A pcode shorter than 15 characters would throw
                // here.
                codeTv.setText(list.pcode.substring(15));
                versionBaTv.setText("设备版本号：v" + list.v8711);
                versionSanTv.setText("v3205= " + list.v3205);

                versionSanTv.setVisibility(View.GONE);
                selectIv.setSelected("1".equals(list.isactivation));
                // Because this runs on every bind, the stored pincode follows whichever activated
                // row was drawn last.
                if ("1".equals(list.isactivation)) {
                    //设备code选中的时候 存下来
                    Sp.setString("pincode", list.pcode);
                }
                // The version-check action appears only on the activated row when the user is its
                // admin; delete needs only activation.
                detectionIv.setVisibility("1".equals(list.isactivation) && "1".equals(list.isadmin) ? View.VISIBLE : View.GONE);
                detectionIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detectionVersion(pos);
                    }
                });

                delIv.setVisibility("1".equals(list.isactivation) ? View.VISIBLE : View.GONE);
                delIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unBind(pos);
                    }
                });
            }
        };
    }


    // 解绑
    private void unBind(int position) {
        mUnBindPos = position;
        LogUtils.e("定位", "" + this.getClass().getSimpleName());
        ToyBean.ToyBeanList list = mData.get(position);
        // Admins are sent to AdminActivity instead of unbinding directly, so no request is sent on
        // this path.
        if ("1".equals(list.isadmin)) {  // 管理员
            startActivity(new Intent(this, AdminActivity.class));
        } else {
            unBindingAccount(list.pcode);
        }
    }

    private void detectionVersion(int position) {
        LogUtils.e("定位", "" + this.getClass().getSimpleName());
        loadData_VersionNumber();
    }

    private void loadData() {
        HttpUtils2.getProductList(WifiApplication.getInstance(), GETPRODUCTLIST, okCallBack);
    }

    // 向服务器端发送解绑请求
    private void unBindingAccount(String udid) {
        HttpUtils2.unbindDevice(udid, this, UNBINDINGACCOUNT, okCallBack);
    }

    private String mPcode;

    private void selectToy(int position) {

        LogUtils.e("定位", "切换设备" + this.getClass().getSimpleName());
        // Rejects out-of-range positions, which also covers the list loader passing -1 for an
        // empty list.
        if (position < 0 || position >= mData.size()) return;
        // Kept in a field because the SELECTTOY response carries no pcode, and the handler saves
        // this one as the pincode.
        mPcode = mData.get(position).pcode;
        HttpUtils2.selectToy(mPcode, this, SELECTTOY, okCallBack);
    }


    private void loadData_VersionNumber() {
        HttpUtils2.getVersionNumber(this, GET_VERSION_NUMBER_SF, okCallBack);
    }


    private void send_updateVersion() {

        boolean isDebug = HttpUtils2.isDebug;

        // 一分钟内不重复发送升级指令
        if (!isDebug) {
            // The last successful upgrade command time plus 60000 ms. For example, a command sent
            // 30 s ago still blocks here, while one sent 61 s ago lets a new one through. Debug
            // builds skip this check.
            if (PreferenceUtil.getLong(this, "upde_time") + 1 * 60 * 1000
                    > System.currentTimeMillis()) {
                MessageUtil.showMessage(this, R.string.upgrade_order_already);
                return;
            }
        }

        HttpUtils2.sendUpdateVersion(this, Update_VERSION_SF, okCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request made by this screen is cancelled by the same tag it was sent with.
        OkHttpUtils2.getInstance().cancelTag(GETPRODUCTLIST);
        OkHttpUtils2.getInstance().cancelTag(SELECTTOY);
        OkHttpUtils2.getInstance().cancelTag(UNBINDINGACCOUNT);
        OkHttpUtils2.getInstance().cancelTag(GET_VERSION_NUMBER_SF);
        OkHttpUtils2.getInstance().cancelTag(Update_VERSION_SF);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    private void showMessage(Object resultCode) {
        // Callers pass either null (network error) or a parsed ResponseBean, so the cast relies on
        // ResponseBean being a BaseResponseBean.
        BaseResponseBean responseBean = (BaseResponseBean) resultCode;
        if (responseBean == null) {
            MessageUtil.showMessage(this, R.string.request_error);
        } else {
            // A no-binding message also clears the list shown, not just the toast.
            if (responseBean.getMessage().contains("暂时没有绑定")) {
                mData = new ArrayList<ToyBean.ToyBeanList>();
                mAdapter.update(mData);
            }
            MessageUtil.showMessage(this, responseBean.getMessage());
        }

    }

    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            Log.i("TAG", "loginLog  onBefore:" + tag.toString());
            // Only the unbind and version-check requests show the loading dialog; other requests
            // run without it.
            if (tag.toString().equals(UNBINDINGACCOUNT)) {
                showLoginDialog(getString(R.string.Un_Toylink_loading3));
            } else if (tag.toString().equals(GET_VERSION_NUMBER_SF)) {
                showLoginDialog(StringMatchesUtils.getString(R.string.soft_update));
            }
        }

        @Override
        public void onAfter(Object tag) {
            Log.i("TAG", "loginLog onAfter:" + tag.toString());
            // The unbind dialog stays open here. It is closed in onResponse on failure, or after a
            // successful unbind by the onAfter of the list reload that follows.
            if (!tag.toString().equals(UNBINDINGACCOUNT)) {
                dismissDialog();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Log.i("TAG", "loginLog onError:" + tag.toString());
            // Any transport failure closes the loading dialog and shows the generic request error.
            dismissDialog();
            showMessage(null);
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object TaG) {
            // A null body is silently ignored for every tag.
            if (response != null) {
                LogUtils.e("TAG", "loginLog onResponse:" + response.toString());
                if (TaG.toString().equals(GETPRODUCTLIST)) {
                    //加载设备列表
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        ToyBean toyBean = JsonParseUtil.json2Object(response.toString(), ToyBean.class);
                        if (toyBean != null) {
                            mData = toyBean.data;
                            // Counts activated rows to decide whether the server state is already
                            // consistent.
                            int size = 0;
                            for (ToyBean.ToyBeanList listEntity : mData) {
                                if ("1".equals(listEntity.isactivation)) {
                                    size++;
                                }
                            }
                            // Exactly one active device is rendered directly. With none or
                            // several, the last row is selected, and that success reloads the
                            // list. Example: 3 devices, none active, gives selectToy(2), then a
                            // reload with 1 active, which renders. An empty list gives
                            // selectToy(-1), which returns, so the adapter is not updated.
                            if (size == 0) {
                                selectToy(mData.size() - 1);
                            } else if (size == 1) {
                                mAdapter.update(mData);
                            } else {
                                selectToy(mData.size() - 1);
                            }
                        }
                    } else if (responseBean != null && responseBean.getCode().equals("10002")) {//没有绑显示弹窗
                        mData = new ArrayList<ToyBean.ToyBeanList>();
                        mAdapter.update(mData);
                        // Clears the saved pincode because no device remains bound, then prompts
                        // the user to bind.
                        Sp.setString("pincode", "");
                        ControlUtils.getInstance().showBindDeviceDialog(mContext, false);
                    } else {
                        showMessage(responseBean);
                    }

                } else if ("UPLOADFILE".equals(TaG.toString())) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // A successful upload needs no handling; only failures surface a message.
                    if (responseBean != null && responseBean.getCode().equals("success")) {

                    } else {
                        showMessage(responseBean);
                    }
                } else if (TaG.toString().equals(GET_VERSION_NUMBER_SF)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {

                        try {
                            JSONObject json = new JSONObject(response.toString());
                            JSONObject dataJson = json.getJSONObject("data");
                            // getDouble throws JSONException when a field is missing or not
                            // numeric, which falls into the version_error toast below.
                            double v8711 = dataJson.getDouble("v8711");
                            double v3205 = dataJson.getDouble("v3205");
                            double v8711new = dataJson.getDouble("v8711new");
                            double v3205new = dataJson.getDouble("v3205new");
                            // An update is offered if either component is newer. For example,
                            // v8711 1.2 and v8711new 1.3 open the dialog showing 1.3, even if
                            // v3205 is unchanged.
                            if (v8711new > v8711 || v3205new > v3205) {
                                showUpdateDialog(v8711new);
                            } else {
                                ToastUtils.showError(StringMatchesUtils.getString(R.string.soft_update_no));
                            }
                            Log.d("wzg", "commitb=,v8711=" + v8711 + ",v3205=" + v3205 + ",v8711new" + v8711new + ",v3205new=" + v3205new);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showError(StringMatchesUtils.getString(R.string.version_error));
                        }


                    } else {
                        Log.d("wzg", "responseBean==" + responseBean);
                        showMessage(responseBean);
                    }

                } else if (TaG.toString().equals(Update_VERSION_SF)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        ToastUtils.showError(StringMatchesUtils.getString(R.string.order_success));
                        // The timestamp is stored only on success, so a failed command does not
                        // start the one-minute block.
                        PreferenceUtil.setLong(ToyManageActivity.this, "upde_time", System.currentTimeMillis());
                        dismissUpdateDialog();
                    } else {

                        showMessage(responseBean);
                    }
                } else if (TaG.toString().equals(UNBINDINGACCOUNT)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // Closes the loading dialog that onAfter left open for unbind, for every
                    // outcome except success.
                    if (responseBean == null || responseBean.getCode() == null || !responseBean.getCode().equals("success")) {
                        dismissDialog();
                    }
                    if (responseBean != null) {
                        if (responseBean.getCode() != null) {
                            if (responseBean.getCode().equals("success")) { // 解绑成功
                                // After a successful unbind, the pincode and location udid the
                                // server returns are saved before the list is refreshed.
                                Sp.setString("pincode", responseBean.getPcode());
                                Sp.setString("location_udid", responseBean.udid);
                                ToyBean.ToyBeanList bean = mData.get(mUnBindPos);
                                loadData();

                            } else {
                                showMessage(responseBean);
                            }
                        }

                    } else {
                        showMessage(responseBean);
                    }
                } else if (TaG.toString().equals(SELECTTOY)) {


                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null) {
                        if (responseBean.getCode() != null) {
                            if (responseBean.getCode().equals("success")) { // 成功


                                // Saves the switched-to device only after the server confirms,
                                // then reloads so the activated flags match.
                                Sp.setString("pincode", mPcode);
                                loadData();

                                DataUtils.getMuduType();
                            } else {
                                showMessage(responseBean);
                            }
                        }
                    } else {
                        showMessage(responseBean);
                    }
                }
            }

        }
    };

    private void showLoginDialog(String msg) {
        // Each call builds a new dialog and replaces the field, so dismissDialog acts on the most
        // recent one.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.dialog_loading);
        layout_loading = (LinearLayout) window.findViewById(R.id.layout_loading);
        ImageView img_loading = (ImageView) window.findViewById(R.id.img_loading);
        text_loading = (TextView) window.findViewById(R.id.text_loading);
        text_result = (TextView) window.findViewById(R.id.text_result);
        //loading动画
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_360_anim);
        img_loading.startAnimation(operatingAnim);

        text_loading.setText(msg);
    }


    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    private void showUpdateDialog(double version) {

        // Any earlier update dialog is closed first, so repeated version checks do not stack
        // dialogs.
        if (upDialog != null) {
            upDialog.dismiss();
            upDialog = null;
        }

        upDialog = new AlertDialog.Builder(this).create();
        upDialog.show();
        Window window = upDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.gsj_dialog_loading);
        String soft_update_info = getResources().getString(R.string.soft_update_info);
        TextView text_loading = (TextView) window.findViewById(R.id.text_loading);
        // The label is the resource text followed by the new v8711 number as a double, e.g.
        // "…1.3".
        text_loading.setText(soft_update_info + version);

        update_updatebtn = (Button) window.findViewById(R.id.button10);
        update_later = (Button) window.findViewById(R.id.button11);
        update_updatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending goes through send_updateVersion, so the one-minute block applies to
                // repeated taps.
                send_updateVersion();
            }
        });

        update_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissUpdateDialog();

            }
        });


    }


    private void dismissUpdateDialog() {
        // Dismisses without clearing the field; showUpdateDialog clears it before building the
        // next one.
        if (upDialog != null) {
            upDialog.dismiss();
        }
    }
}
