/*
 * Shows the clock entries stored for the saved pincode and lets the user add, edit, delete or
 * switch each one. onStart calls initData, whose response goes to the shared okCallBack; that
 * callback parses the "data" array into mMessageItems, and SlideAdapter draws one sliding row per
 * item. Delete and list requests are routed inside okCallBack by their tag string. The switch
 * request has its own success handler but passes every other event on to okCallBack. Each row
 * reports slides back through onSlide so that a newly opened row can close the previous one, and
 * onDestroy cancels requests by the same tags.
 */
package com.fenbetia.common.ui.clock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.MessageItem;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BiologyClockActivity extends BaseActivity implements SlideView.OnSlideListener {
    private static final String TAG = "MainActivity";

    /**
     * Holds the row that last reported status 2 (open); onSlide shrinks it when a different row
     * slides.
     */
    private SlideView mLastSlideViewWithStatusOn;// 上次打开的滑动框
    private ListViewCompat mListView;//ListView
    private SlideAdapter mAdapter;//adapter
    /**
     * Shared by the adapter and the network callbacks: cleared and refilled on each list response,
     * and changed in place by delete and switch.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();//messageitem实体类

    /**
     * Request codes for the settings screen; onActivityResult only logs them, and the list is
     * reloaded by onStart instead.
     */
    private final static int BIOLOGYCLOCKACTIVITY = 111;
    private final static int EDIT_CLOCK = 112;

    /**
     * okCallBack routes on these exact strings via tag.toString(), and onDestroy cancels by them,
     * so a new request type needs its tag handled in both places.
     */
    private final static String GETBIOLOGYCLOCKLIST = "getbiologyclocklist";
    private final static String DELCLOCK = "delclock";
    private final static String ONOFFCLOCK = "onoffClock";
    private final static String GETBIOLOGYCLOCKLISTBEFOR = "getBiologyClockListBefor";


    /**
     * Written by a row's delete click just before delClock; the DELCLOCK success handler removes
     * this index from mMessageItems.
     */
    private int del_position;//提交闹钟時记录的下标

    /**
     * Created on the first onBefore for a list or delete request and reused afterwards; DialogUtil
     * receives it as a plain Object.
     */
    private Object mLoadingDialog;

    private Handler mHandler = new Handler();

    /**
     * Read from Sp under "pincode" in onCreate (null when absent) and sent with every request.
     */
    private String PINCODE_ID;
    private String mType;

    /**
     * Reloads the list; posted 3000 ms after a successful GETBIOLOGYCLOCKLISTBEFOR response.
     */
    private Runnable mListRunnAble = new Runnable() {
        public void run() {
            initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biology_clock);
        setTitle(getString(R.string.biology_clock));
        PINCODE_ID = Sp.getString("pincode", null);
        setBack();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetches on every start, including the return from the settings screen, which is how
        // added or edited clocks appear.
        initData();

    }

    private void initData() {
        HttpUtils2.getBiologyClockList(PINCODE_ID, BiologyClockActivity.this, GETBIOLOGYCLOCKLIST, okCallBack);
    }

    /**
     * Its successful response does not fill the list; it only schedules mListRunnAble to reload
     * three seconds later.
     */
    private void initDataBefor() {
        HttpUtils2.getBiologyClockListBefor(PINCODE_ID, BiologyClockActivity.this, GETBIOLOGYCLOCKLISTBEFOR, okCallBack);
    }


    private void delClock(String id) {
        HttpUtils2.delClockList(id, PINCODE_ID, BiologyClockActivity.this, DELCLOCK, okCallBack);
    }

    /**
     * The success handler updates only the row whose id matches, then redraws. onError, onBefore
     * and onAfter are forwarded to okCallBack, so a failure shows request_error and no loading
     * dialog is shown for this tag.
     */
    private void onoffClock(final String id, final String onoff) {
        HttpUtils2.onoffClock(id, onoff, PINCODE_ID, BiologyClockActivity.this, ONOFFCLOCK, new OkHttpUtils2.OkCallBack() {

            @Override
            public void onResponse(Object response, Object tag) {
                if (response == null) return;
                LogUtils.e(TAG, "response:" + response.toString() + "----tag:" + tag);
                ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                // A null bean makes showMessage show request_error; a bean with any code other
                // than "success" shows the server's message and leaves the row's state unchanged.
                if (responseBean == null || !responseBean.getCode().equals("success")) {
                    showMessage(responseBean);
                    return;
                }
                // The row that was switched is found by its id and takes the state that was sent.
                for (MessageItem item : mMessageItems) {
                    if (id.equals(item.id)) {
                        item.onoff = onoff;
                    }
                }
                mAdapter.notifyDataSetChanged();
                MessageUtil.showMessage(BiologyClockActivity.this, R.string.handle_success);
            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {
                okCallBack.onResponse(call, response, tag);
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                okCallBack.onError(call, response, e, tag);
            }

            @Override
            public void onBefore(Request request, Object tag) {
                okCallBack.onBefore(request, tag);
            }

            @Override
            public void onAfter(Object tag) {
                okCallBack.onAfter(tag);
            }
        });
    }

    // 网络回调
    OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {

        // A single dispatcher for the list, delete and delayed-reload requests, which compares the
        // tag string; a tag matching none of the branches is ignored.
        @Override
        public void onResponse(Object response, Object tag) {
            if (response == null) return;
            LogUtils.e(TAG, "response:" + response.toString() + "----tag:" + tag);
            if (tag.toString().equals(DELCLOCK)) {//删除闹钟
                ResponseBean responseBean = JsonParseUtil.json2Object(
                        response.toString(), ResponseBean.class);
                if (responseBean == null || !responseBean.getCode().equals("success")) {
                    showMessage(responseBean);
                    return;
                }
                // Removes by index. It relies on del_position still matching the row that was
                // tapped when this response arrives.
                mMessageItems.remove(del_position);
                mAdapter.notifyDataSetChanged();

            } else if (tag.toString().equals(GETBIOLOGYCLOCKLIST)) {//获取智能列表
                ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                if (responseBean == null || !responseBean.getCode().equals("success")) {
                    showMessage(responseBean);
                    return;
                }
                // Cleared before parsing. If a later element fails, the rows parsed so far stay,
                // and the catch block still notifies the adapter.
                mMessageItems.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // getJSONArray throws when "data" is missing or is not an array. The exception
                    // is caught, so the list is left empty.
                    JSONArray mList = jsonObject.getJSONArray("data");

                    for (int i = 0; i < mList.length(); i++) {
                        MessageItem messageItem = new MessageItem();
                        JSONObject obj = mList.getJSONObject(i);
                        // optString returns "" for missing keys, so every field is non-null.
                        // getView then pads an empty hour or minute to "0".
                        messageItem.id = obj.optString("id");
                        messageItem.name = obj.optString("name");
                        messageItem.week = obj.optString("week");
                        messageItem.hour = obj.optString("hour");
                        messageItem.min = obj.optString("min");
                        messageItem.onoff = obj.optString("onoff");
                        mMessageItems.add(messageItem);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            } else if (tag.toString().equals(GETBIOLOGYCLOCKLISTBEFOR)) {//获取智能列表
                ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                if (responseBean == null || !responseBean.getCode().equals("success")) {
                    DialogUtil.DismissLoadingDialog(mLoadingDialog);
                    showMessage(responseBean);
                    return;
                }
                // The loading dialog is not closed on this path; the reload's GETBIOLOGYCLOCKLIST
                // onAfter dismisses the shared dialog when that request ends.
                mHandler.postDelayed(mListRunnAble, 3000);
            }
        }

        // Left empty; onoffClock forwards its raw-response events here, so they have no effect.
        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // 关闭加载框
            if (tag.toString().equals(GETBIOLOGYCLOCKLIST) || tag.toString().equals(GETBIOLOGYCLOCKLISTBEFOR)) {
                DialogUtil.DismissLoadingDialog(mLoadingDialog);
            } else if (tag.toString().equals(DELCLOCK) || tag.toString().equals(ONOFFCLOCK)) {
                MessageUtil.showMessage(BiologyClockActivity.this, R.string.request_error);
            }
        }

        @Override
        public void onBefore(Request request, Object tag) {
            // 打开加载框
            if (tag.toString().equals(GETBIOLOGYCLOCKLIST) || tag.toString().equals(DELCLOCK)) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = DialogUtil.CreateLoadingDialog(BiologyClockActivity.this);
                }
                DialogUtil.ShowLoadingDialog_text(BiologyClockActivity.this.mLoadingDialog, null);
            }
        }

        @Override
        public void onAfter(Object tag) {
            // 关闭加载框
            if (tag.toString().equals(GETBIOLOGYCLOCKLIST) || tag.toString().equals(DELCLOCK)) {
                DialogUtil.DismissLoadingDialog(mLoadingDialog);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // finish is followed by the slide-out animation, and then the default back handling runs.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        super.onBackPressed();
    }

    private void initView() {
        mListView = (ListViewCompat) findViewById(R.id.list);

        // This footer holds the add button and sits below the last clock row.
        View view = View.inflate(getApplication(), R.layout.item_add_alarm_view, null);
        view.findViewById(R.id.item_add_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("点击了添加");
                // A count above 4 blocks adding, so at most five clocks are listed; with 5 rows a
                // tap shows clock_max and does not open the settings screen.
                if (mAdapter != null && mAdapter.getCount() > 4) {
                    MessageUtil.showMessage(BiologyClockActivity.this, R.string.clock_max);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), BiologyClockSettingActivity.class);
                intent.putExtra("clock_state", "clock_add");
                startActivityForResult(intent, BIOLOGYCLOCKACTIVITY);
            }
        });
        // Added before setAdapter, so the footer takes the position just after the last item.
        mListView.addFooterView(view);
        mAdapter = new SlideAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the footer has position == mMessageItems.size() (e.g. 3 with
                // three clocks), so it is rejected before get() could throw.
                if (position > mMessageItems.size() - 1) {
                    return false;
                }
                BiologyClockActivity.this.onItemClick(position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs here; the refreshed list comes from onStart when this activity returns to the
        // foreground.
        if (requestCode == BIOLOGYCLOCKACTIVITY && data != null) {
            LogUtils.e("添加");

        } else if (requestCode == EDIT_CLOCK && data != null) {
            LogUtils.e("编辑");

        }
    }

    /**
     * Opens the settings screen in edit mode with the item's current fields; position must be a
     * valid index into mMessageItems.
     */
    public void onItemClick(final int position) {
        Intent intent = new Intent(BiologyClockActivity.this, BiologyClockSettingActivity.class);
        MessageItem item = mMessageItems.get(position);
        intent.putExtra("clock_state", "clock_edit");
        intent.putExtra("name", item.name);
        intent.putExtra("id", item.id);
        intent.putExtra("week", item.week);
        intent.putExtra("hour", item.hour);
        intent.putExtra("min", item.min);
        intent.putExtra("onoff", item.onoff);
        startActivityForResult(intent, EDIT_CLOCK);
    }

    // 收起上次打开的滑动项，并记录当前打开的滑动项（status 2 = 打开）
    @Override
    public void onSlide(View view, int status) {
        LogUtils.e("====" + status);
        // The previously open row is shrunk whenever another row reports any status, but it is
        // only replaced when the new status is 2.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * Reads mMessageItems directly, so callers must call notifyDataSetChanged after each change to
     * that list.
     */
    private class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public void setViewHolderI(ViewHolderI viewHolderI) {
            mListener = viewHolderI;
        }

        private ViewHolderI mListener;

        {
            // The instance initializer runs at construction in initView, after setContentView,
            // when getLayoutInflater is usable.
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public Object getItem(int position) {

            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused. Each call builds a fresh row and SlideView, stores it on
            // the item and shrinks it, so a redrawn row appears closed.
            View itemView = mInflater.inflate(R.layout.item_alarm, null);
            SlideView slideView = new SlideView(BiologyClockActivity.this);
            slideView.setContentView(itemView);

            final ViewHolder holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(BiologyClockActivity.this);
            slideView.setTag(holder);
            holder.iv_switch.setSelected(false);

            MessageItem item = mMessageItems.get(position);
            item.slideView = slideView;
            item.slideView.shrink();

            // Any value other than "0", including "", shows as switched on.
            holder.iv_switch.setSelected(!"0".equals(item.onoff) ? true : false);
            holder.name.setText(item.name);
            // Pads one-character values: hour "7" and min "5" give "07 : 05".
            holder.time.setText((item.hour.length() > 1 ? item.hour : "0" + item.hour) + " : " + (item.min.length() > 1 ? item.min : "0" + item.min));
            holder.repeat.setText(item.week);

            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.e("点击了删除");
                    // position is captured when the row is bound, and the success handler later
                    // removes that index.
                    del_position = position;
                    delClock(mMessageItems.get(position).id);
                }
            });
            holder.iv_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.e("点击了开关");
                    MessageItem item = mMessageItems.get(position);
                    // "0" becomes "1" and anything else becomes "0". The local item only changes
                    // once the server returns success.
                    mType = "0".equals(item.onoff) ? "1" : "0";
                    onoffClock(item.id, mType);
                }
            });

            return slideView;
        }

    }

    public interface ViewHolderI {
        void onItemClick(int i);
    }

    /**
     * Looks up the child views inside the SlideView, which wraps the item_alarm layout as its
     * content.
     */
    private static class ViewHolder {
        public ImageView iv_switch;
        public TextView time;
        public TextView name;
        public TextView repeat;
        public ViewGroup deleteHolder;


        ViewHolder(View view) {
            iv_switch = (ImageView) view.findViewById(R.id.item_alarm_iv_switch);
            repeat = (TextView) view.findViewById(R.id.item_alarm_tv_repeat);
            name = (TextView) view.findViewById(R.id.item_alarm_tv_name);
            time = (TextView) view.findViewById(R.id.item_alarm_tv_time);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);

        }
    }

    protected void showMessage(Object object) {
        // The cast expects a BaseResponseBean or null. null shows the generic request_error
        // message, and otherwise the bean's own message is shown.
        BaseResponseBean responseBean = (BaseResponseBean) object;
        if (responseBean == null) {
            MessageUtil.showMessage(BiologyClockActivity.this, R.string.request_error);
        } else {
            MessageUtil.showMessage(BiologyClockActivity.this, responseBean.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by each tag stops callbacks from touching views after destruction, and
        // clearing the handler drops a pending delayed reload.
        OkHttpUtils2.getInstance().cancelTag(GETBIOLOGYCLOCKLIST);
        OkHttpUtils2.getInstance().cancelTag(DELCLOCK);
        OkHttpUtils2.getInstance().cancelTag(ONOFFCLOCK);
        OkHttpUtils2.getInstance().cancelTag(GETBIOLOGYCLOCKLISTBEFOR);
        mHandler.removeCallbacksAndMessages(null);
    }

}
