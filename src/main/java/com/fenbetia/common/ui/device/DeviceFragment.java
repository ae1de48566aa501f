/*
 * Shows the bound device's status (online text, status icon and battery icon) above a grid of
 * feature tiles, and turns a tile tap into a screen, a dialog or a device command. A tap reaches
 * gridview_handler as a list position, and selectClick then matches the tile name against
 * ControlUtils constants. Commands go through ZcHttpServicer, whose replies come back on
 * zcServicerHandler as a tagged string; the handler splits on msg.what and on the tag. Status
 * replies set isOnLine, volume, pbattery and several preferences, which the tile gates, the volume
 * dialogs and the switch tiles read later. Between onResume and onPause a self-rescheduling
 * runnable keeps asking for status. A separate flow asks for overlay permission before starting
 * FloatService.
 */
package com.fenbetia.common.ui.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.MyGridViewAdpter;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.dao.ProdctBean;
import com.fenbetia.common.dialog.RecordBellDialog;
import com.fenbetia.common.model.FamilyInfoBean;
import com.fenbetia.common.model.RefreDeviceUiBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.goodhabit.GoodHabitActivity;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.home.LocalActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.ExpandGridView;
import com.fenbetia.common.zcservicer.FloatService;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.http.download.RemoteControlService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends BaseFragment {

    /**
     * Boxed flag that starts as true, so tiles gated on being online still work before the first
     * status reply arrives; every status reply overwrites it.
     */
    private Boolean isOnLine = true;

    /**
     * Captured in onCreate and null before then; updata_gridview returns early while it is null.
     */
    private Activity activity;

    private ExpandGridView gridView;
    private TextView device_status;
    private ImageView status_icon, elec_icon;
    protected static final int ENABLE_BT_REQUEST_ID = 1;

    /**
     * Tiles in grid order; the position from gridview_handler indexes into this list, so it must
     * match what the current adapter shows.
     */
    private List<ProdctBean> listDatas;
    private ZcHttpServicer zcHttpServicer;


    private TextView text_title;
    private AlertDialog dialog;


    private String mUserid;
    private boolean isadmin;
    /**
     * Only updated while the device is reported online, so it keeps its last value when the device
     * is offline.
     */
    private int pbattery = 0; // 电池的电量数0-100；
    /**
     * Last device volume from a status reply, clamped to volumeLev; it seeds the slider each time
     * a volume dialog opens.
     */
    private int volume = 0;
    /**
     * Read once when the fragment is built; it is the slider maximum and the divisor for every
     * percentage label.
     */
    private int volumeLev = ControlUtils.getInstance().LEVEL;

    /**
     * 点击gridview
     */
    private Handler gridview_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter posts what == 1 with the tapped position boxed as an Integer; any other
            // message code is ignored.
            if (msg.what == 1) {
                int position = (Integer) msg.obj;// 得到下标值
                decive_item_mode(position);

            }
        }

    };

    private Handler zcServicerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every reply carries one string that packs both a tag and a payload; gettag and
            // getobj split it, and the tag chooses the branch below.
            String obj = (String) msg.obj;
            String tag = zcHttpServicer.gettag(obj);

            // Code 3 parses payloads and drives the UI; code 4 mostly shows the payload text to
            // the user, apart from the volume reset and dialog dismissal.
            switch (msg.what) {

                case 3:
                    if (ZcHttpServicer.GET_VERSION_NUMBER_SF.equals(tag)) {
                        // The version payload is appended to the update prompt; the prompt's
                        // buttons lead to onClick.
                        showLoginDialog(zcHttpServicer.getobj(obj));

                    } else if (ZcHttpServicer.Update_VERSION_SF.equals(tag)) {

                        dismissDialog();
                    } else if (ZcHttpServicer.GETFAMILYINFO.equals(tag)) {

                        FamilyInfoBean familyInfoBean = JsonParseUtil.json2Object(zcHttpServicer.getobj(obj), FamilyInfoBean.class);

                        if (familyInfoBean != null) {
                            // Reset before the scan so an admin flag from an earlier reply does
                            // not carry over; if parsing gives null, the previous value is kept.
                            isadmin = false;
                            for (FamilyInfoBean.FamilyInfoBeanList familyInfoBeanList : familyInfoBean.data) {
                                // Matching is exact and case-sensitive: only the string "True"
                                // together with this user's id grants admin.
                                if ("True".equals(familyInfoBeanList.isadmin) && familyInfoBeanList.userid.equals(mUserid)) {
                                    isadmin = true;
                                }
                            }
                        }
                    } else if (ZcHttpServicer.YULIAO.equals(tag)) {
                        MessageUtil.showMessage(mActivityBase, zcHttpServicer.getobj(obj));
                    } else if (ZcHttpServicer.Electricity_Temperature_Signal.equals(tag)) {

                        try {
                            // getString throws JSONException for any missing key, which jumps to
                            // the catch and skips every UI update after that point in this block.
                            JSONObject jsonObject = new JSONObject(zcHttpServicer.getobj(obj)).getJSONObject("data");
                            String pvolume = jsonObject.getString("pvolume");
                            volume = Integer.parseInt(pvolume);
                            // The reported volume may exceed the slider range; for example, with
                            // volumeLev at 10 a reported 12 is stored as 10.
                            if (volume > volumeLev) {
                                volume = volumeLev;
                            }
                            // Only 0 means offline; any other integer counts as online.
                            if (Integer.parseInt(jsonObject.getString("online")) == 0) {
                                isOnLine = false;
                            } else {
                                isOnLine = true;
                            }
                            String childKey = jsonObject.getString("childkey");
                            String light = jsonObject.getString("light");
                            String sdtotal = jsonObject.getString("sdtotal");
                            // HAS_TH is false when sdtotal is empty or exactly "0", and true for
                            // any other value.
                            if (TextUtils.isEmpty(sdtotal) || sdtotal.equals("0")) {
                                PreferenceUtil.setBoolean(WifiApplication.getInstance(), "HAS_TH", false);
                            } else {
                                PreferenceUtil.setBoolean(WifiApplication.getInstance(), "HAS_TH", true);
                            }
                            // childkey and light are stored only when non-empty, so an empty field
                            // keeps the last stored state; the TSKG and DGKZ tiles toggle from
                            // these stored values.
                            if (!TextUtils.isEmpty(childKey)) {
                                PreferenceUtil.setString(WifiApplication.getInstance(), "childkey", childKey);
                            }

                            if (!TextUtils.isEmpty(light)) {
                                PreferenceUtil.setString(WifiApplication.getInstance(), "light", light);
                            }

                            device_status.setText(isOnLine ? "当前设备在线" : "设备不在线");
                            status_icon.setImageResource(isOnLine ? R.drawable.device_status_online : R.drawable.device_status_disonline);
                            // When offline, the empty battery icon is shown without reading
                            // pbattery from the payload.
                            if (!isOnLine) {
                                elec_icon.setImageResource(R.drawable.elect_0);
                            } else {
                                pbattery = Integer.parseInt(jsonObject.getString("pbattery"));
                                // Thresholds are checked from the top: 95 gives elect_4, exactly
                                // 90 gives elect_3 because the first test is strict, 45 gives
                                // elect_2, 10 gives elect_1 and 9 gives elect_0.
                                if (pbattery > 90) {
                                    elec_icon.setImageResource(R.drawable.elect_4);
                                } else if (pbattery >= 60) {
                                    elec_icon.setImageResource(R.drawable.elect_3);
                                } else if (pbattery >= 30) {
                                    elec_icon.setImageResource(R.drawable.elect_2);
                                } else if (pbattery >= 10) {
                                    elec_icon.setImageResource(R.drawable.elect_1);
                                } else {// 电量显示为0
                                    elec_icon.setImageResource(R.drawable.elect_0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (ZcHttpServicer.VOLUMEDOWN.equals(tag)) {
                        // A volume reply triggers a fresh status request in volume_mode, so the
                        // stored volume is updated from the device afterwards.
                        zcHttpServicer.updata_volume_electricity_signal(ZcHttpServicer.volume_mode);

                    } else if (ZcHttpServicer.MIBUTIRTOY.equals(tag)) {
                        MessageUtil.showMessage(mActivityBase, getString(R.string.device_LongRange));
                        // After the MIBUTIRTOY reply succeeds, the user is told and taken to the
                        // conversation list.
                        Intent intenta = JumpActivityUtil.jumpConversationListAES(mActivityBase);
                        startActivity(intenta);
                    } else if (ZcHttpServicer.WIFIINFXZ.equals(tag) || ZcHttpServicer.WIFIINFBC.equals(tag)) {

                        try {
                            String info = zcHttpServicer.getobj(obj);
                            JSONObject jsonObject = new JSONObject(info);
                            // pwd and port are read without being kept, but getString still
                            // requires both keys to exist, or the whole branch aborts.
                            String ssid = jsonObject.getString("ssid").toString();
                            jsonObject.getString("pwd").toString();
                            String ip = jsonObject.getString("ip").toString();
                            jsonObject.getString("port").toString();

                            String currentSSID = getConnectWifiSsid();
                            // Quotes are stripped from the phone's SSID before comparing, because
                            // the platform reports a named network inside double quotes.
                            if (ssid.equals(currentSSID.replace("\"", "").replace("\"", ""))) {
                                // The device IP is stored for the LAN controller, and a LAN check
                                // is sent with the tag matching the request; its reply, WIFILANXZ
                                // or WIFILANBC, opens the matching screen below.
                                RemoteControlService.WIFI_YAN_IP = ip;
                                if (ZcHttpServicer.WIFIINFXZ.equals(tag)) {
                                    zcHttpServicer.getHongEnLAN(ZcHttpServicer.WIFILANXZ);
                                } else if (ZcHttpServicer.WIFIINFBC.equals(tag)) {
                                    zcHttpServicer.getHongEnLAN(ZcHttpServicer.WIFILANBC);
                                }

                            } else {
                                // When the phone and device are on different networks, the message
                                // names the device's network so the user can switch.
                                MessageUtil.showMessage(mActivityBase, getString(R.string.device_dqsbwls) + ssid + getString(R.string.device_noUnifiedwifi));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (ZcHttpServicer.WIFILANXZ.equals(tag)) {

                        Intent intent = new Intent(mActivityBase, WalkingControlActivity.class);
                        startActivity(intent);

                    } else if (ZcHttpServicer.WIFILANBC.equals(tag)) {

                        Intent intent = new Intent(mActivityBase, ProgrammingActivity.class);
                        startActivity(intent);

                    }
                    break;
                case 4:
                    // Only while a volume dialog is open: the slider and label snap back to the
                    // last known volume, for example volume 6 with volumeLev 15 gives 6*100/15 =
                    // 40%.
                    if (ZcHttpServicer.VOLUMEDOWN.equals(tag) && mVolumeDialog != null && mVolumeDialog.isShowing()) {
                        seekBar.setProgress(volume);
                        volume_value.setText(volume * 100 / volumeLev + "%");
                    }
                    if (ZcHttpServicer.YULIAO.equals(tag)) {
                        MessageUtil.showMessage(mActivityBase, zcHttpServicer.getobj(obj));
                    } else if (ZcHttpServicer.Update_VERSION_SF.equals(tag)) {
                        dismissDialog();
                    } else if (ZcHttpServicer.MIBUTIRTOY.equals(tag)) {
                        MessageUtil.showMessage(mActivityBase, zcHttpServicer.getobj(obj));
                    } else if (ZcHttpServicer.WIFIINFXZ.equals(tag) || ZcHttpServicer.WIFIINFBC.equals(tag)) {
                        MessageUtil.showMessage(mActivityBase, zcHttpServicer.getobj(obj));
                    } else if (ZcHttpServicer.WIFILANXZ.equals(tag) || ZcHttpServicer.WIFILANBC.equals(tag)) {

                        MessageUtil.showMessage(mActivityBase, zcHttpServicer.getobj(obj));
                    }
                    break;
            }

        }

    };

    /**
     * Caches the SSID in a static field of the library's LogUtils and reuses it afterwards; a
     * value that is empty or contains "unknown" is returned but not cached, so the next call asks
     * WifiManager again.
     */
    private String getConnectWifiSsid() {
        String connectSSID = "";
        if (TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
            WifiManager wifiManager = (WifiManager) mActivityBase.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            connectSSID = wifiManager.getConnectionInfo().getSSID();
            if (!TextUtils.isEmpty(connectSSID) && !connectSSID.contains("unknown")) {
                com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid = connectSSID;
            }
        } else {
            connectSSID = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }
        return connectSSID;
    }


    /**
     * Any earlier dialog is dismissed first so only one shares the dialog field; the dialog is
     * shown before its content is set, so the custom layout replaces the default alert content.
     */
    private void showLoginDialog(String ss) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);

        window.setContentView(R.layout.gsj_dialog_loading);
        String updateInfo = mActivityBase.getResources().getString(R.string.soft_update_info);
        TextView textLoading = (TextView) window.findViewById(R.id.text_loading);
        textLoading.setText(updateInfo + ss);

        update_updatebtn = (Button) window.findViewById(R.id.button10);
        update_later = (Button) window.findViewById(R.id.button11);
        // Both buttons route to this fragment's onClick, where button10 sends the upgrade and
        // button11 closes the prompt.
        update_updatebtn.setOnClickListener(this);
        update_later.setOnClickListener(this);
    }

    @Override

    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.button10:
                send_updateVersion();
                break;
            case R.id.button11:

                dismissDialog();
                break;

        }
    }


    /**
     * Refuses to send within 60 seconds of the stored "upde_time"; for example, a stored time T
     * blocks a tap at T+30s and allows one at T+61s. This method only reads the key.
     */
    private void send_updateVersion() {
        long time = PreferenceUtil.getLong(activity, "upde_time");

        if (time + 60 * 1000 > System.currentTimeMillis()) {
            MessageUtil.showMessage(mActivityBase, R.string.upgrade_order_already);
            return;
        }
        zcHttpServicer.send_updateVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_fragment, container, false);
        initView(view);
        return view;
    }


    /**
     * Returns true only when an adapter exists and is switched off; it returns false when there is
     * no adapter or when it is already on.
     */
    protected boolean getBleEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) return false;
        if (!bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }


    /**
     * The tile name is compared against each ControlUtils constant in turn and the first match
     * wins; a name matching none does nothing. Where both checks apply, being offline is tested
     * before binding, so an offline device shows the offline message rather than the bind dialog.
     */
    private void selectClick(String name) {
        ControlUtils controlUtils = ControlUtils.getInstance();
        if (controlUtils.HXG.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                if (controlUtils.getIsGotoLocal()) {
                    startActivity(new Intent(activity, LocalActivity.class));
                } else {
                    startActivity(new Intent(activity, GoodHabitActivity.class));
                }
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.WLPZ.equals(name)) {
            Intent intenta = JumpActivityUtil.jumpConfigWifi(mActivityBase);
            intenta.putExtra("regist", false);
            startActivity(intenta);
        } else if (controlUtils.LYPW.equals(name)) {
            // This tile needs the phone's Wi-Fi on; otherwise it offers the Wi-Fi settings dialog
            // and stops.
            if (!MyUtils.getWifiState(activity)) {
                showWIFIUnableDialogBase(activity);
                return;
            }
            Intent mIntent = new Intent(activity, controlUtils.getBleConfigClass());
            mIntent.putExtra("regist", false);
            startActivity(mIntent);

        } else if (controlUtils.BDSB.equals(name)) {
            Intent intenta = JumpActivityUtil.jumpBindDevice(mActivityBase);
            startActivity(intenta);
        } else if (controlUtils.SWZ.equals(name)) {
            if (!isOnLine) {
                MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            } else if (MyUtils.isBindDevice(mActivityBase)) {
                if (controlUtils.isSH()) {
                    initTime();
                } else {
                    Intent intenta = JumpActivityUtil.jumpBiologyClock(mActivityBase);
                    startActivity(intenta);
                }
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.PH.equals(name)) {
            Intent intenta = JumpActivityUtil.jumpChompClassesList(mActivityBase);
            Bundle bundle = new Bundle();
            // The list screen receives a fixed sort id and title through the bundle.
            bundle.putString("sortid", "17");
            bundle.putString("sortname", "排行榜");
            intenta.putExtras(bundle);
            startActivity(intenta);
            // The slide transition has to follow startActivity to apply to that launch.
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (controlUtils.CC.equals(name)) {
            Intent intenta = JumpActivityUtil.jumpCollection(mActivityBase);
            startActivity(intenta);
        } else if (controlUtils.YCLB.equals(name)) {
            if (!isOnLine) {
                MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            } else {
                load_Monitor();
            }
        } else if (controlUtils.KQYL.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                load_Monitor_yuliao();
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.SBYL.equals(name)) {
            // Both variants check online and binding themselves; isSH only chooses the layout and
            // whether step buttons are shown.
            if (controlUtils.isSH()) {
                showvolumeDialogsh();
            } else {
                showvolumeDialog();
            }
        } else if (controlUtils.YHZN.equals(name)) {
            Intent intenta = JumpActivityUtil.jumpUserGuide(mActivityBase);
            startActivity(intenta);
        } else if (controlUtils.NCGL.equals(name)) {
            if (!isOnLine) {
                MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            } else if (MyUtils.isBindDevice(mActivityBase)) {
                Intent intenta = JumpActivityUtil.jumpMemoryManage(mActivityBase);
                startActivity(intenta);
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.SBSJ.equals(name)) {
            if (!isOnLine) {
                MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            } else if (MyUtils.isBindDevice(mActivityBase)) {
                zcHttpServicer.loadData_VersionNumber();
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.XXJL.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                if (controlUtils.isSH()) {
                    gotoStudy();
                } else {
                    Intent intenta = JumpActivityUtil.jumpLearningRecords(mActivityBase);
                    startActivity(intenta);
                }
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.JJHJ.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                RecordBellDialog recordBellDialog = new RecordBellDialog(activity, "emergencyCall");
                recordBellDialog.show();
                recordBellDialog.setSend(getString(R.string.send_ok));
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.FXQ.equals(name)) {
            if (controlUtils.isSH()) {
                controlUtils.shStartWx(getActivity());
            } else {
                DataUtils.jumpShareCircleActivity(mActivityBase);
            }
        } else if (controlUtils.DGKZ.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                // A stored state that was never saved defaults to "0", so the first tap sends "1";
                // type "2" is used here and type "1" for the child-key tile.
                String light = PreferenceUtil.getString(WifiApplication.getInstance(), "light", "0");
                setDeviceSwitch("2", light);
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.TSKG.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                String childKey = PreferenceUtil.getString(WifiApplication.getInstance(), "childkey", "0");
                setDeviceSwitch("1", childKey);
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.YNZ.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                controlUtils.startCloudClockActivity(getActivity());
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.BFQ.equals(name)) {
            if (MyUtils.isBindDevice(mActivityBase)) {
                // Goes through the overlay permission flow, which starts FloatService once
                // permission is confirmed.
                requestFloatService();
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.XZKZ.equals(name)) {
            if (!isOnLine) {
                MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            } else if (MyUtils.isBindDevice(mActivityBase)) {
                zcHttpServicer.getHongEnWIFIINFO(ZcHttpServicer.WIFIINFXZ);
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        } else if (controlUtils.BC.equals(name)) {
            if (!isOnLine) {
                MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            } else if (MyUtils.isBindDevice(mActivityBase)) {
                zcHttpServicer.getHongEnWIFIINFO(ZcHttpServicer.WIFIINFBC);
            } else {
                DialogUtil.showBindDeviceDialod(mActivityBase);
            }
        }
    }

    private void gotoStudy() {
        ControlUtils.getInstance().gotoStudy(getActivity());
    }

    /**
     * Shows fixed timer choices; the picked index decides the pair passed to setCloseTime.
     */
    private void initTime() {

        OptionPicker picker = new OptionPicker(getActivity(), new String[]{
                "取消定时",
                "立即关机",
                "3分钟",
                "5分钟",
                "10分钟",
                "15分钟",
                "30分钟",
                "60分钟",
        });
        picker.setSelectedIndex(0);
        picker.setTextSize(16);
        picker.setCancelTextColor(WifiApplication.getInstance().getResources().getColor(R.color.color_black));
        picker.setSubmitTextColor(WifiApplication.getInstance().getResources().getColor(R.color.color_black));
        picker.setTextColor(WifiApplication.getInstance().getResources().getColor(R.color.color_black));
        picker.setLabelTextColor(WifiApplication.getInstance().getResources().getColor(R.color.color_black));
        picker.setDividerColor(WifiApplication.getInstance().getResources().getColor(R.color.color_black));

        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                LogUtils.e(index + "选择器-----------" + item);
                String s = "0";
                // Index 0 sends ("0","0") and index 1 sends ("1","0"); any other choice strips the
                // minute suffix, so "15分钟" sends ("1","15").
                if (index == 0) {
                    item = "0";
                } else if (index == 1) {
                    item = "0";
                    s = "1";
                } else {
                    item = item.replaceAll("分钟", "");
                    s = "1";
                }
                ControlUtils.getInstance().setCloseTime(s, item);
            }
        });
        picker.show();
    }


    /**
     * Sends the opposite of the stored state: "0" becomes "1" and "1" becomes "0", while any other
     * value is sent unchanged. The stored preference is not changed here; the next status reply
     * rewrites it.
     */
    private void setDeviceSwitch(String type, String onoff) {
        LogUtils.e((onoff.equals("0") + "==onoff====" + onoff + "---" + "0".equals(onoff)));
        if ("0".equals(onoff)) {
            onoff = "1";
        } else if ("1".equals(onoff)) {
            onoff = "0";
        }
        HttpUtils2.setDeviceSwitch(WifiApplication.getInstance(), type, onoff, "setdeviceswitch", new OkminOkhttpCallBack<BaseDataResponse>(getActivity()) {
            @Override
            protected void onSuccess(BaseDataResponse data, String extra) {
                // A reply that is not a success still reaches onSuccess, so DataUtils.showMsg
                // shows the server's message instead.
                if (DataUtils.isSuccess(data)) {
                    MessageUtil.showMessage(WifiApplication.getInstance(), DeviceFragment.this.getString(R.string.handle_success));
                } else {
                    DataUtils.showMsg(data);
                }
            }
        });
    }

    /**
     * Must run before onResume and the poll runnable, which both change mTvUnbind's visibility.
     */
    private void initView(View view) {
        View middle = view.findViewById(R.id.middle);
        if (ControlUtils.getInstance().isSH()) {
            middle.setVisibility(View.GONE);
        }

        // mUserid can be null when no user id is stored, in which case no family entry matches and
        // isadmin stays false.
        mUserid = Sp.getString("userId",null);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText(getString(R.string.home_device));
        // 公用的模块
        gridView = (ExpandGridView) view.findViewById(R.id.gridView);
        status_icon = (ImageView) view.findViewById(R.id.status_icon);
        elec_icon = (ImageView) view.findViewById(R.id.elec_icon);
        device_status = (TextView) view.findViewById(R.id.device_status);

        mTvUnbind = view.findViewById(R.id.tv_unbind);
        mTvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AdminActivity.class));
            }
        });
    }

    private View mTvUnbind;


    /**
     * 定义defult_item
     **/
    private int item_defult = 0;

    /**
     * The list is cleared before the activity check, so a call with no activity leaves an empty
     * list and the old adapter. A new adapter is built each time, with default item 0 and the full
     * list size.
     */
    private void updata_gridview() {


        if (listDatas == null) {
            listDatas = new ArrayList<ProdctBean>();
        } else {
            listDatas.clear();
        }

        if (activity == null) {
            return;
        }
        listDatas.addAll(DataUtils.getmoduleName());
        MyGridViewAdpter adapter = new MyGridViewAdpter(getActivity(), gridview_handler, listDatas, item_defult, listDatas.size(), R.layout.item_view);
        gridView.setAdapter(adapter);
    }

    private void decive_item_mode(int position) {
        selectClick(listDatas.get(position).getName());

    }

    /**
     * Pending volume value shared by the slider, the step buttons and mVolumeRun; the runnable
     * sends whatever value it holds when it fires.
     */
    int mVolumeChange;
    private AlertDialog mVolumeDialog;
    private SeekBar seekBar;
    private TextView volume_value;
    /**
     * Posted on the application's handler 200 ms after the latest change, with pending copies
     * removed first, so quick changes send only the last value. For example, taps at 0 and 100 ms
     * give a single send at 300 ms.
     */
    private Runnable mVolumeRun = new Runnable() {
        @Override
        public void run() {
            zcHttpServicer.setvolume(mVolumeChange);
            LogUtils.e("Runnable  onProgressChanged= " + mVolumeChange);
        }
    };

    /**
     * Open only for a bound device that is online; the dialog reference is kept so a volume reply
     * can reset the slider while it is showing.
     */
    private void showvolumeDialog() {
        if (!isOnLine) {
            MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            return;
        }
        if (!MyUtils.isBindDevice(mActivityBase)) {
            DialogUtil.showBindDeviceDialod(mActivityBase);
            return;
        }
        mVolumeDialog = new AlertDialog.Builder(activity).create();
        mVolumeDialog.show();
        Window window = mVolumeDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.volume_dialog_layout);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVolumeDialog != null) {
                    mVolumeDialog.dismiss();
                }
                // Cleared on cancel so the volume-reply branch no longer touches this dialog's
                // views.
                mVolumeDialog = null;
            }
        });
        seekBar = (SeekBar) window.findViewById(R.id.seekbar);
        seekBar.setMax(volumeLev);
        volume_value = (TextView) window.findViewById(R.id.volume_value);
        seekBar.setProgress(volume);
        // Integer division truncates: volume 7 with volumeLev 15 shows 46%.
        volume_value.setText(volume * 100 / volumeLev + "%");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("TAG", "onProgressChanged=" + progress);
                volume_value.setText(progress * 100 / volumeLev + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVolumeChange = seekBar.getProgress();

                // Zero is lifted to 1, so the slider never sends a volume of 0; the label then
                // shows 100/volumeLev, for example 6% when volumeLev is 15.
                if (mVolumeChange == 0) {
                    mVolumeChange = 1;
                    seekBar.setProgress(1);
                    volume_value.setText(100 / volumeLev + "%");
                }

                WifiApplication.getInstance().getHandler().removeCallbacks(mVolumeRun);
                LogUtils.e("  onProgressChanged= " + mVolumeChange);
                WifiApplication.getInstance().getHandler().postDelayed(mVolumeRun, 200);
                LogUtils.e("onProgressChanged onStopTrackingTouch=" + seekBar.getProgress());

            }
        });
    }

    /**
     * Same dialog as showvolumeDialog with a different layout, plus down and up buttons that step
     * the slider by one.
     */
    private void showvolumeDialogsh() {
        if (!isOnLine) {
            MessageUtil.showMessage(mActivityBase, getString(R.string.device_no_online));
            return;
        }
        if (!MyUtils.isBindDevice(mActivityBase)) {
            DialogUtil.showBindDeviceDialod(mActivityBase);

            return;
        }
        mVolumeDialog = new AlertDialog.Builder(activity).create();
        mVolumeDialog.show();
        Window window = mVolumeDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.volume_dialog_layout_sh);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVolumeDialog != null) {
                    mVolumeDialog.dismiss();
                }
                mVolumeDialog = null;
            }
        });
        seekBar = (SeekBar) window.findViewById(R.id.seekbar);
        seekBar.setMax(volumeLev);
        volume_value = (TextView) window.findViewById(R.id.volume_value);
        seekBar.setProgress(volume);
        volume_value.setText(volume * 100 / volumeLev + "%");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("TAG", "onProgressChanged=" + progress);
                volume_value.setText(progress * 100 / volumeLev + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVolumeChange = seekBar.getProgress();

                if (mVolumeChange == 0) {
                    mVolumeChange = 1;
                    seekBar.setProgress(1);
                    volume_value.setText(100 / volumeLev + "%");
                }

                WifiApplication.getInstance().getHandler().removeCallbacks(mVolumeRun);
                LogUtils.e("  onProgressChanged= " + mVolumeChange);
                WifiApplication.getInstance().getHandler().postDelayed(mVolumeRun, 200);
                LogUtils.e("onProgressChanged onStopTrackingTouch=" + seekBar.getProgress());

            }
        });


        window.findViewById(R.id.iv_dowm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int progress = seekBar.getProgress();
                // The down button stops at 1, the same floor the slider enforces.
                if (progress == 1) {
                    return;
                }
                mVolumeChange = progress - 1;
                seekBar.setProgress(mVolumeChange);
                WifiApplication.getInstance().getHandler().removeCallbacks(mVolumeRun);
                LogUtils.e("  onProgressChanged= " + mVolumeChange);
                WifiApplication.getInstance().getHandler().postDelayed(mVolumeRun, 200);

            }
        });
        window.findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int progress = seekBar.getProgress();
                // The up button stops at volumeLev, the slider maximum.
                if (progress == volumeLev) {
                    return;
                }
                mVolumeChange = progress + 1;
                seekBar.setProgress(mVolumeChange);
                WifiApplication.getInstance().getHandler().removeCallbacks(mVolumeRun);
                LogUtils.e("  onProgressChanged= " + mVolumeChange);
                WifiApplication.getInstance().getHandler().postDelayed(mVolumeRun, 200);
            }
        });

    }

    /**
     * Time of the last accepted request, kept in memory only, so a new fragment instance starts
     * with no throttle.
     */
    long yuliaoshijian;

    public void load_Monitor_yuliao() {
        long beForeTime = System.currentTimeMillis();
        // Accepts at most one request per 2 seconds: a tap at T sends, a tap at T+1.5s is refused,
        // and a tap at T+2.1s sends.
        if (yuliaoshijian + 2 * 1000 > beForeTime) {
            MessageUtil.showMessage(mActivityBase, R.string.order_already_send);
            return;
        }
        yuliaoshijian = beForeTime;
        zcHttpServicer.Monitor_yuliao();
    }

    public void load_Monitor() {
        // The 10-second window is measured from the "MIBUTIRTOY" preference time, which this
        // fragment only reads.
        long time = PreferenceUtil.getLong(activity, "MIBUTIRTOY");

        if (time + 10 * 1000 > System.currentTimeMillis()) {
            MessageUtil.showMessage(mActivityBase, R.string.monitor_already_send);
            return;
        }
        zcHttpServicer.Monitor();
    }


    public void showWIFIUnableDialogBase(Activity act) {
        // Stored in the shared dialog field so dismissDialog and onDestroy close it too.
        dialog = new AlertDialog.Builder(act).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.dialog_wifi_unable);
        Button btnSet = (Button) window.findViewById(R.id.btn_set);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        TextView textBack = (TextView) window.findViewById(R.id.text_back);
        textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    private Button update_updatebtn;
    private Button update_later;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("onCreate");
        // Registration here is paired with unregister in onDestroy; onEventRefre then receives
        // events across the fragment's whole life.
        EventBus.getDefault().register(this);
        activity = getActivity();
        // The servicer is bound to zcServicerHandler, so every reply comes back through it; the
        // first status request goes out at once.
        zcHttpServicer = new ZcHttpServicer(activity, zcServicerHandler);
        zcHttpServicer.getvolume_electricity_signal();

    }

    /**
     * Each call posts the poll runnable immediately and again after 4 seconds, then rebuilds the
     * tile list from the current module type.
     */
    private void refreDeviceView(){
        handler.post(ask_volume_electricity_signal);
        handler.postDelayed(ask_volume_electricity_signal, 4000);
        LogUtils.e("onResume");

        DataUtils.getMuduType();
        updata_gridview();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreDeviceView();
        if(MyUtils.isBindDevice(mActivityBase)){
            mTvUnbind.setVisibility(View.VISIBLE);
        }else{
            mTvUnbind.setVisibility(View.GONE);
        }
        // Runs on every resume. While overlay permission is missing, the settings screen is
        // launched on each resume until the user has declined it once.
        if (ControlUtils.getInstance().hasFFQ() && !floatRefused) {
            requestFloatService();
        }
    }

    /**
     * MAIN mode is required because the refresh touches views and the main-thread handler. While
     * paused nothing is refreshed, so polling stays stopped; onResume refreshes anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefre(RefreDeviceUiBean refreDeviceUiBean) {
        if (isResumed()) {
            refreDeviceView();
        }
    }

    /**
     * Created with the fragment, so it uses the looper of that thread, normally the main thread,
     * which the poll needs to touch views.
     */
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Poll period in milliseconds, 20 seconds.
     */
    private int Deleay_Time = 20000;
    private Runnable ask_volume_electricity_signal = new Runnable() {
        @Override
        public void run() {
            // Removes every pending copy first, so after a run exactly one poll remains queued,
            // however often refreDeviceView posted it.
            handler.removeCallbacks(ask_volume_electricity_signal);
            if (MyUtils.isBindDevice(mActivityBase)) {
                zcHttpServicer.getvolume_electricity_signal();
                mTvUnbind.setVisibility(View.VISIBLE);
            } else {
                device_status.setText(getString(R.string.device_wbd));
                mTvUnbind.setVisibility(View.GONE);
            }
            // Rescheduled even for an unbound device, so the status keeps being rechecked until
            // onPause removes it.
            handler.postDelayed(ask_volume_electricity_signal, Deleay_Time);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll chain; onResume starts it again through refreDeviceView.
        handler.removeCallbacks(ask_volume_electricity_signal);
    }


    /**
     * Set once the user declines the overlay permission, so onResume stops asking for it.
     */
    private boolean floatRefused;

    /**
     * 悬浮窗的申请
     */
    private void requestFloatService() {
        // Two specific manufacturers go through the app-ops check and a vendor settings screen
        // with request code 11. Other devices on API 23 and later use canDrawOverlays and the
        // standard overlay screen with code 12, and older ones start the service directly.
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            Log.d("wzg", "小米手机");
            requestPermission();
        } else if ("Meizu".equals(Build.MANUFACTURER)) {
            Log.d("wzg", "魅族手机");
            requestPermission();
        } else {
            Log.d("wzg", "其他手机");

            // 用户授权校验
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent, 12);
                } else {
                    switchActivity();
                }
            } else {
                switchActivity();
            }

        }
    }


    private void switchActivity() {

        // The service always gets -1 for start_mode and position and null for data from this
        // fragment.
        Intent intent = new Intent(activity, FloatService.class);
        intent.putExtra("start_mode", -1);
        intent.putExtra("position", -1);
        intent.putStringArrayListExtra("data", null);
        activity.startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 rechecks through app ops and code 12 through canDrawOverlays; a refusal sets
        // floatRefused so onResume stops reopening settings. For code 12 below API 23, nothing
        // happens.
        if (requestCode == 11) {
            // 小米校验是否授权
            if (isFloatWindowOpAllowed(activity)) {
                switchActivity();
            } else {
                floatRefused = true;
                MessageUtil.showMessage(activity, getString(R.string.device_openbfq));
            }
        } else if (requestCode == 12) {
            // android校验是否授权
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(activity)) {
                    floatRefused = true;
                    MessageUtil.showMessage(activity, getString(R.string.device_grantfail));
                } else {
                    switchActivity();
                }
            }
        }
    }

    /**
     * 检察魅族小米权限（任意一个）
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            return checkOp(context, 24);
        } else {
            // 1 << 27 equals 134217728, so this is true exactly when bit 27 of the application
            // flags is set.
            if ((context.getApplicationInfo().flags & 1 << 27) == 134217728) {
                return true;
            } else {
                return false;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> spClazz = Class.forName(manager.getClass().getName());
                Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class,
                        String.class);
                // The hidden checkOp(int, int, String) is called through reflection; outside a
                // binder call, Binder.getCallingUid returns this app's own uid. Any reflection
                // failure, such as a missing method, counts as not allowed.
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                Log.e("399", " property: " + property);
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.e("399", "Below API 19 cannot invoke!");
            return false;
        }
    }


    /**
     * 校验权限，如果已有权限，切换页面
     * 没有权限，拉取设置页面，进行设置
     */
    public void requestPermission() {
        // Starts the service at once when the op is already allowed; otherwise opens settings, and
        // the check is repeated in onActivityResult with code 11.
        if (isFloatWindowOpAllowed(activity)) {
            switchActivity();
        } else {
            openSetting();
        }
    }


    /**
     * 打开小米、魅族权限设置页面
     */
    public void openSetting() {
        try {
            // Tries the vendor permission editor for this package first; if it is not installed,
            // the standard app-details screen is used instead. Both use code 11, so the result
            // goes through the same app-ops recheck.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            startActivityForResult(intent, 11);

            Log.d("wzg", "启动小米悬浮窗设置界面");
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 11);

            Log.d("wzg", "启动悬浮窗界面");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes whichever dialog the shared field still holds, and unregisters the EventBus
        // subscription made in onCreate.
        dismissDialog();
        EventBus.getDefault().unregister(this);
    }


}
