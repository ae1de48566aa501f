/*
 * Shows the entries of one category, either the user's cloud album list or the device's local
 * files, depending on the is_location extra. loadData first tries a Realm cache keyed by "本" or
 * "云" plus pincode or userId plus sortid. That cache is valid only when the intent's edittime
 * matches the timestamp stored in Sp under the same key. On a miss it asks ZcHttpServicer, whose
 * results come back through zcServicerHandler and are cached again by the success handler or
 * disposeData. updataListVeiw rebuilds the adapter from audiobooksSorts each time, and deletions
 * start the mGetFileState poll that reloads the local list until the server reports it settled.
 */
package com.fenbetia.common.ui.chomp_resource_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.ClassesListAdapter;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dao.AudiobooksSort;
import com.fenbetia.common.dao.db.RealmHelper;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.LocalfileBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.fenbetia.talkypenlibrary.util.SimplifiedToTraditional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class ClassesListActivity extends BaseActivity {

    private ListView listView;
    private LinearLayout push_more;
    private TextView more_selector;
    private RelativeLayout download_layout, push_download;
    private LinearLayout download_selector;
    private TextView download_text;
    private ImageView download;
    private TextView download_cancel;
    private ClassesListAdapter classesListAdapter;
    /**
     * The single list shown on screen; cache reads, network replies and the deletion poll all
     * replace it, and updataListVeiw then rebuilds the adapter from it.
     */
    List<AudiobooksSort> audiobooksSorts = null;
    /**
     * All three come from intent extras; edittime is also cleared on pull-to-refresh, which turns
     * off cache reads, cache writes and sorting.
     */
    private String sortid, sortname, edittime;
    private Object loadDialog;
    private String language = null;
    /**
     * True for the device's local file list (delete mode, no batch play), false for the cloud
     * category list.
     */
    private boolean mIs_location;
    private String mPcode;
    private String mId;
    private View del;
    private String mUserid;
    /**
     * Last edittime seen by the poll, so an unchanged value can be treated as "still refreshing".
     */
    private String mCurrentEditTime; //数据更新时间戳，用来判断数据是否需要刷新

    /**
     * Builds a language-country tag from the first user locale, e.g. a zh/TW locale gives "zh-TW",
     * which CnToTw uses to decide whether to convert the title.
     */
    private void getYY() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Uses getCountry, so a locale without a region yields a trailing dash, e.g. "zh-".
        language = locale.getLanguage() + "-" + locale.getCountry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classeslist);
        // getExtras is dereferenced directly, so the launching intent must carry extras, including
        // a numeric sortid string for the adapter.
        Bundle extras = getIntent().getExtras();
        //id，分类id
        sortid = extras.getString("sortid");
        sortname = extras.getString("sortname");
        edittime = extras.getString("edittime");
        mId = extras.getString("id");
        mIs_location = extras.getBoolean("is_location");
        getYY();
        setTitle(SimplifiedToTraditional.CnToTw(sortname, language));
        setBack();
        // Must be created before loadData, because loadData and the click handlers call it and its
        // replies arrive in zcServicerHandler.
        zcHttpServicer = new ZcHttpServicer(WifiApplication.getInstance(), zcServicerHandler);
        loadDialog = DialogUtil.CreateLoadingDialog(this);
        mPcode = Sp.getString("pincode", null);
        mUserid = Sp.getString("userId", null);
        init_view();
        init_broadcast();
        mRefre = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefre.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing edittime forces loadData past both cache checks to the network, and it
                // also stops the reply from being cached.
                edittime = null;
                // Dropping the dialog reference means the handler's show and dismiss calls get
                // null during a pull refresh.
                loadDialog = null;
                loadData();
            }
        });
        loadData();
    }

    //广播接收器
    private void init_broadcast() {
        // Playback broadcasts from the player toggle the adapter's play indicator; onDestroy
        // unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("line_music_error");
        intentFilter.addAction("line_music_finish");
        intentFilter.addAction("line_music_start");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void init_view() {
        listView = (ListView) findViewById(R.id.listView);
        View view = findViewById(R.id.pager_empty);
        // The empty view shows whenever the adapter has no rows, including after a failed request
        // sets an empty list.
        listView.setEmptyView(view);
        push_download = ((RelativeLayout) findViewById(R.id.push_download));
        push_more = (LinearLayout) findViewById(R.id.push_more);
        push_more.setOnClickListener(this);
        more_selector = (TextView) findViewById(R.id.more_selector);
        more_selector.setOnClickListener(this);
        download_layout = (RelativeLayout) findViewById(R.id.download_layout);
        download_selector = (LinearLayout) findViewById(R.id.download_selector);
        download_selector.setOnClickListener(this);
        download_text = (TextView) findViewById(R.id.download_text);
        download = (ImageView) findViewById(R.id.download);
        download.setOnClickListener(this);
        download_cancel = (TextView) findViewById(R.id.download_cancel);
        download_cancel.setOnClickListener(this);
        del = findViewById(R.id.tv_del);
        del.setOnClickListener(this);
        // Local mode swaps the download button for the delete button; the same views are also
        // wired in onClick.
        if (mIs_location) {
            download.setVisibility(View.GONE); //下载按钮
            del.setVisibility(View.VISIBLE); //删除
        }
    }

    //去除重复
    public static List removeDuplicate(List list) {
        // Compares with equals, newest index first; when a duplicate of i is found it is removed
        // and i is stepped back, so the same i is scanned again after the loop increments. For
        // [a,b,a] this removes index 2 and returns [a,b]. An empty list skips the loop because
        // size()-1 is -1.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if ((list.get(j)).equals(list.get(i))) {
                    LogUtils.e("删除了一个设备");
                    list.remove(j);
                    i--;
                    break;
                }
            }
        }
        return list;
    }

    //刷新列表数据
    private void updataListVeiw() {

        if (audiobooksSorts != null) {
            // Sorting by fileid only happens on cache-backed loads; a pull refresh has edittime
            // null and keeps the server order.
            if (!TextUtils.isEmpty(edittime)) {
                Collections.sort(audiobooksSorts, new Comparator<AudiobooksSort>() {
                    @Override
                    public int compare(AudiobooksSort o1, AudiobooksSort o2) {
                        int i = o1.getFileid().compareTo(o2.getFileid());
                        return i;
                    }
                });

            }
            // Dedup runs after sorting, and the list is modified in place, so the cached copy
            // written later is already deduplicated.
            audiobooksSorts = removeDuplicate(audiobooksSorts);
            LogUtils.e("===" + audiobooksSorts.toString());
            // Mode 1 is local and 0 is cloud; Integer.parseInt throws if sortid is not a decimal
            // integer, which is why the ranking branch sets sortid to "0".
            classesListAdapter = (new ClassesListAdapter(audiobooksSorts,
                    this, mIs_location ? 1 : 0, Integer.parseInt(sortid)));
            classesListAdapter.setIClassesListAdapterLience(new ClassesListAdapter.IClassesListAdapterLience() {
                @Override
                public void del(int position) {
                    // Single-row delete sends just that row's fileid, reusing the same server call
                    // and poll as batch delete.
                    delFileNet(audiobooksSorts.get(position).getFileid() + "");

                }
            });
            classesListAdapter.setrForm(sortname);
            listView.setAdapter(classesListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int i, long l) {
                    // Taps are ignored while the adapter is in multi-select mode.
                    if (!classesListAdapter.getEnSelector()) {
                        if (mIs_location && ControlUtils.getInstance().DDKB.equals(sortname)) {
                            return;
                        }
                        // Tapping the expanded row collapses it (-1); tapping any other row moves
                        // the expansion there.
                        if (classesListAdapter.expandPosition == i)
                            classesListAdapter.expandPosition = -1;
                        else
                            classesListAdapter.expandPosition = i;

                        classesListAdapter.ReleaseMedia();
                        if (mIs_location) {
                            AudiobooksSort audiobooksSort = audiobooksSorts.get(i);
                            // A local row whose delstatus is "1" is being deleted; it can still
                            // expand, but playback state is not reset for it.
                            if ("1".equals(audiobooksSort.delstatus)) {
                                return;
                            }
                        }
                        classesListAdapter.setPlayStatus(false);
                        // When the last row expands, the list scrolls to it so the expanded part
                        // is visible.
                        if (classesListAdapter.expandPosition == classesListAdapter.getCount() - 1)
                            listView.setSelection(classesListAdapter.expandPosition);

                    }
                }
            });
            // Cloud lists get both batch play and download; local lists hide batch play. The
            // select-bar layout is always closed after a rebuild.
            if (mIs_location) {
                push_more.setVisibility(View.GONE);
                push_download.setVisibility(View.VISIBLE);
            } else {
                push_more.setVisibility(View.VISIBLE);
                push_download.setVisibility(View.VISIBLE);
            }
            download_layout.setVisibility(View.GONE);
            // With no rows there is nothing to act on, so the whole bottom bar is hidden.
            if (audiobooksSorts.size() == 0) {
                push_download.setVisibility(View.GONE);
            }
        } else {
            push_download.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (classesListAdapter != null) {
            classesListAdapter.ReleaseMedia();
        }
        // Detaches the adapter after releasing its media so list rows stop referencing the
        // adapter.
        listView.setAdapter(null);
        unregisterReceiver(broadcastReceiver);
        System.gc();
        // Cancels in-flight requests by their tags so the list, local-check and batch-play calls
        // stop after the screen is gone.
        OkHttpUtils2.getInstance().cancelTag(ZcHttpServicer.GET_STORY_QUERY_DD);
        OkHttpUtils2.getInstance().cancelTag(ZcHttpServicer.LOCALFILECHECK);
        OkHttpUtils2.getInstance().cancelTag(ZcHttpServicer.GET_STORY_QUERY_SF);
        OkHttpUtils2.getInstance().cancelTag(ZcHttpServicer.BATCHPLAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_del:
                // In local mode, delete acts on the current selection and then leaves select mode,
                // restoring the bottom bar.
                if (mIs_location) {
                    delFile();
                    download_layout.setVisibility(View.GONE);
                    classesListAdapter.setEnSelector(false);
                    push_download.setVisibility(View.VISIBLE);
                    LogUtils.w("准备删除");
                    return;
                }
                // 非本地列表时按下载处理
            case R.id.download: {
                // Downloading requires a bound device; otherwise only the bind dialog is shown.
                if (!MyUtils.isBindDevice(mContext)) {
                    DialogUtil.showBindDeviceDialod(mContext);
                    return;
                }
                if (classesListAdapter.hasSelect()) {
                    v.setSelected(!v.isSelected());
                }
                // This category uses the adapter's separate downloadHongen path; all others use
                // download().
                if ("优选课堂".equals(sortname)) {
                    classesListAdapter.downloadHongen();
                } else {
                    classesListAdapter.download();
                }
            }
            break;
            case R.id.download_cancel: {
                download_layout.setVisibility(View.GONE);
                classesListAdapter.setEnSelector(false);
                push_download.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.download_selector: {
                // setAllSelector toggles and returns true when everything is now selected, so the
                // label offers "deselect all".
                if (classesListAdapter.setAllSelector()) {
                    download_text.setText(R.string.dis_all_selection_title);
                } else {
                    download_text.setText(R.string.all_selection_title);
                }
            }
            break;
            // Enters multi-select mode: shows the select bar with the label reset to "select all"
            // and hides the bottom bar.
            case R.id.more_selector: {
                download_layout.setVisibility(View.VISIBLE);
                classesListAdapter.setEnSelector(true);
                download_text.setText(R.string.all_selection_title);
                push_download.setVisibility(View.GONE);
            }
            break;
            case R.id.push_more: {
                if (MyUtils.isBindDevice(this)) {
                    // Asks the server to play the whole category on the bound device; success
                    // shows push_success in the handler.
                    zcHttpServicer.batchplay(sortid);
                } else {
                    DialogUtil.showBindDeviceDialod(this);
                }
            }
            break;
        }
    }

    public void delFile() {
        // "-1" is sent when every row is selected; otherwise the adapter supplies the selected
        // rows' identifiers.
        delFileNet(classesListAdapter.isAllSelect() ? "-1" : classesListAdapter.getDelLocat());
    }

    private void delFileNet(final String sid) {
        HttpUtils2.dellocatFile(mId, sortname, sid, mContext, "dellocatfile", new OkminOkhttpCallBack<BaseResponseBean>() {
            @Override
            protected void onSuccess(BaseResponseBean bean, String originalJson) {
                if (DataUtils.isSuccess(bean)) {
                    // Removing first keeps only one pending poll, so repeated deletes do not start
                    // parallel polling chains.
                    mHandler.removeCallbacks(mGetFileState);
                    mHandler.postDelayed(mGetFileState, 500);
                }
                // The server message is shown whether or not the delete succeeded.
                DataUtils.showMsg(bean);
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object id) {
                DataUtils.showError(e);

            }
        });
    }

    private ZcHttpServicer zcHttpServicer;
    private SmartRefreshLayout mRefre;

    /**
     * Picks cache or network per mode; the ranking list is never cached.
     */
    private void loadData() {
        if (mIs_location) {
            LogUtils.w("本地故事获取数据");
            // The cache is used only when edittime equals the timestamp stored for this key, e.g.
            // pincode "P1" and sortid "5" give key "本P15". An empty cached result still falls
            // through to the network.
            if (!TextUtils.isEmpty(edittime) && edittime.equals(Sp.getString("本" + mPcode + sortid, ""))) {
                audiobooksSorts = RealmHelper.getInstance().queryAudiobooksSort("本" + mPcode + sortid);
                if (audiobooksSorts != null && audiobooksSorts.size() > 0) {
                    updataListVeiw();
                    mRefre.finishRefresh();
                    return;
                }
            }
            // Stale rows for this key are deleted before refetching, so the insert after the reply
            // does not mix old and new entries.
            RealmHelper.getInstance().deleteLikeBean("本" + mPcode + sortid);
            zcHttpServicer.localfilecheck(sortid);     //获取本地列表
        } else {
            switch (sortname) {
                case "排行榜":
                    zcHttpServicer.getDataByOnDemand(); //获取排行榜
                    // Set after the request call so that updataListVeiw can parse a number; the
                    // ranking reply takes the same success branch as album lists.
                    sortid = "0";
                    break;
                default:
                    if (!TextUtils.isEmpty(edittime) && edittime.equals(Sp.getString("云" + mUserid + sortid, ""))) {
                        audiobooksSorts = RealmHelper.getInstance().queryAudiobooksSort("云" + mUserid + sortid);
                        if (audiobooksSorts != null && audiobooksSorts.size() > 0) {
                            updataListVeiw();
                            mRefre.finishRefresh();
                            return;
                        }
                    }
                    RealmHelper.getInstance().deleteLikeBean("云" + mUserid + sortid);
                    zcHttpServicer.getDataByAlbum(sortid);     //获取分类列表
                    break;
            }
        }
    }

    /**
     * 处理 ZcHttpServicer 的请求回调
     */
    private Handler zcServicerHandler = new Handler() {
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            // The message object is a JSON envelope; gettag gives the request name used to route
            // the reply, and getobj gives the payload or the error text.
            String method = zcHttpServicer.gettag(json);
            String obj = zcHttpServicer.getobj(json);
            LogUtils.e("msg=" + obj);
            switch (msg.what) {
                case 0: // 开始请求
                    DialogUtil.ShowLoadingDialog_text(loadDialog, null);
                    break;
                case 2: // 请求出错
                    LogUtils.w("HTTPERROR=");
                    try {
                        DialogUtil.DismissLoadingDialog(loadDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    MessageUtil.showMessage(ClassesListActivity.this, R.string.request_error);
                    break;
                case 4: // 请求失败
                    // A failed request still rebuilds with an empty list, so the empty view
                    // appears and the bottom bar hides.
                    audiobooksSorts = new ArrayList<AudiobooksSort>();
                    updataListVeiw();
                    LogUtils.w("HTTPERROR=");
                    try {
                        DialogUtil.DismissLoadingDialog(loadDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MessageUtil.showMessage(ClassesListActivity.this, obj);
                    break;
                case 3: // 请求成功
                    try {
                        DialogUtil.DismissLoadingDialog(loadDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ZcHttpServicer.GET_STORY_QUERY_SF.equals(method) || ZcHttpServicer.GET_STORY_QUERY_DD.equals(method)) {
                        Gson gson = new Gson();
                        // Both album and ranking replies are parsed as a JSON array of
                        // AudiobooksSort.
                        audiobooksSorts = gson.fromJson(obj, new TypeToken<ArrayList<AudiobooksSort>>() {
                        }.getType());
                        updataListVeiw();
                        // Caching needs a non-empty edittime, so pull-refresh results are not
                        // written; each row is retagged with the cloud key before insert, and then
                        // the key's timestamp is saved.
                        if (!TextUtils.isEmpty(edittime)) {
                            LogUtils.e("需要缓存");
                            if (audiobooksSorts != null) {
                                for (AudiobooksSort audiobooksSort : audiobooksSorts) {
                                    audiobooksSort.setSortid("云" + mUserid + sortid);
                                    RealmHelper.getInstance().insertAudiobooksBean(audiobooksSort);
                                }
                                Sp.setString("云" + mUserid + sortid, edittime);
                            }
                        }

                    } else if (ZcHttpServicer.LOCALFILECHECK.equals(method)) {
                        // The refresh spinner is stopped here as well as in case 1; disposeData
                        // handles display and caching under the local key.
                        mRefre.finishRefresh();
                        LocalfileBean localfileBean = JsonParseUtil.json2Object(obj, LocalfileBean.class);
                        audiobooksSorts = localfileBean.data;
                        disposeData();
                    } else if (ZcHttpServicer.BATCHPLAY.equals(method)) {
                        MessageUtil.showMessage(ClassesListActivity.this, R.string.push_success);
                    }
                    break;
                case 1: // 请求结束
                    LogUtils.w("tag=" + method);
                    mRefre.finishRefresh();
                    break;
            }
        }
    };
    /**
     * 广播更新播放状态
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts can arrive before the first load finishes; without an adapter there is
            // nothing to update.
            if (classesListAdapter == null) return;
            if ("line_music_error".equals(action) || "line_music_finish".equals(action)) {
                classesListAdapter.setPlayStatus(false);
            } else if ("line_music_start".equals(action)) {
                classesListAdapter.setPlayStatus(true);
            }
        }
    };

    /**
     * Reloads the local list after a delete and reschedules itself every 2 seconds until the list
     * is stable.
     */
    private Runnable mGetFileState = new Runnable() {
        @Override
        public void run() {
            HttpUtils2.localfilecheck(mContext, sortid, "localfilecheck", new OkminOkhttpCallBack<BaseDataResponse<AudiobooksSort>>(mContext) {
                @Override
                protected void onSuccess(BaseDataResponse<AudiobooksSort> bean, String originalJson) {
                    LogUtils.w("数据=" + bean.toString());
                    if (bean.code.equals("success")) {
                        audiobooksSorts = bean.data;
                        boolean isGo = false;
                        // Any row still marked delstatus "1" means deletion is in progress, so the
                        // poll keeps running.
                        for (AudiobooksSort audiobooksSort : audiobooksSorts) {
                            if ("1".equals(audiobooksSort.getDelstatus())) {
                                isGo = true;
                                break;
                            }
                        }
                        // The list is shown on every successful poll, so rows disappear as the
                        // server finishes them.
                        disposeData();
                        if (isGo) {
                            mHandler.postDelayed(mGetFileState, 2000);
                        } else {
                            // An edittime equal to the previous poll's value is treated as not yet
                            // refreshed: the warning shows and polling continues. A new value is
                            // stored and polling stops.
                            if (mCurrentEditTime != null && mCurrentEditTime.equals(bean.edittime)) {
                                ToastUtils.showError("当前正在刷新列表数据!");
                                mHandler.postDelayed(mGetFileState, 2000);
                            } else {
                                mCurrentEditTime = bean.edittime;
                            }
                        }
                    } else if (bean.code.equals("ok") || bean.code.equals("10006")) {
                        mHandler.postDelayed(mGetFileState, 2000);
                    } else if (bean.code.equals("10007")) {
                        audiobooksSorts = new ArrayList<AudiobooksSort>();
                        updataListVeiw();
                    } else {
                        DataUtils.showMsg(bean);
                    }
                }
            });
        }
    };

    /**
     * Shows the local list, then caches it under the "本" key when edittime is set, the same way
     * the cloud branch in the handler does for the "云" key.
     */
    private void disposeData() {
        updataListVeiw();
        if (!TextUtils.isEmpty(edittime) && audiobooksSorts != null) {
            LogUtils.e("需要缓存");
            for (AudiobooksSort audiobooksSort : audiobooksSorts) {
                audiobooksSort.setSortid("本" + mPcode + sortid);
                RealmHelper.getInstance().insertAudiobooksBean(audiobooksSort);
            }
            Sp.setString("本" + mPcode + sortid, edittime);
        }
    }
}
