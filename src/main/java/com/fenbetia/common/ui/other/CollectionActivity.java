/*
 * Shows the play list fragment with type "2" under a header that has the collection title, a back
 * button and a right-hand text button; that button sends a batchplay request with sort id "-1".
 * The result comes back through okCallBack: a "success" code shows a push-success toast, and
 * anything else shows the server message or a generic error. The right button's visibility follows
 * String events on the default EventBus, where "1" or "2" hides it and any other value shows it.
 * The activity registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.fenbetia.common.ui.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.ui.sharingcircle.util.StatusBarUtil;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout mContent;
    /**
     * Request tag passed to HttpUtils2; onResponse compares the returned tag with it, so only this
     * request's responses are parsed.
     */
    private static final String BATCHPLAY="batchplay";

    /**
     * Right-hand header button that onEventMainThread shows or hides. It is assigned before the
     * EventBus registration in onCreate, so it is set by the time any event arrives.
     */
    private TextView right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colour comes from getStatusBarColor, so a subclass can change it; light mode is
        // switched on only when ControlUtils reports dark mode.
        StatusBarUtil.setColor(this,getStatusBarColor());
        if (ControlUtils.getInstance().startDarkMode()){
            StatusBarUtil.setLightMode(this);
        }
        setContentView(R.layout.activity_collection);
        LogUtils.e("定位", "" + getClass().getSimpleName());
        setTitle(StringMatchesUtils.getString(R.string.my_collect));
        setBack();
        mContent = (LinearLayout) findViewById(R.id.act_collection);
        right= (TextView) findViewById(R.id.right_tv);
        right.setText(StringMatchesUtils.getString(R.string.push));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchplay("-1");
            }
        });
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // register from throwing if the activity is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The "type" argument "2" is handed to PlayListFragment, which fills the act_collection
        // container that mContent also points to.
        PlayListFragment fragment = new PlayListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "2");
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.act_collection, fragment).commit();
    }

    public void setTitle(String title) {
        if (title != null) {
            TextView title_tv = (TextView) findViewById(R.id.text_title);
            title_tv.setText(title);
        }
    }

    public void setBack() {
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.btn_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String result) {
        LogUtils.e("接收到了收藏结果" + result);
        if("1".equals(result)||"2".equals(result)){
            right.setVisibility(View.GONE);
        }else{
            right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request runs asynchronously and its outcome arrives in okCallBack under the BATCHPLAY
     * tag; the header button always passes "-1".
     */
    public void batchplay(String sortid){
        LogUtils.e("sortid="+sortid);
        HttpUtils2.batchplay(sortid,getApplication(),BATCHPLAY,okCallBack);
    }


    OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            LogUtils.w("onBefore"+tag.toString());
        }

        @Override
        public void onAfter(Object tag) {
            LogUtils.w("onAfter"+tag.toString());
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            // A null response is ignored. A body whose code is "success" shows push_success, a
            // body with another code shows its own message, and a body that cannot be parsed gives
            // a null bean and the request_error string.
            if (response != null) {
                LogUtils.e("CollectionActivity","response:" + response.toString() + "----tag:" + tag);
                if (BATCHPLAY.equals(tag.toString())) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        MessageUtil.showMessage(CollectionActivity.this, StringMatchesUtils.getString(R.string.push_success));
                    } else {
                        showMessage(responseBean);
                    }
                }

            }
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Falls back to the request_error string when parsing produced no bean; otherwise shows the
     * message the server sent.
     */
    private void showMessage(Object responseObj) {
        BaseResponseBean baseResponseBean = (BaseResponseBean) responseObj;
        if (baseResponseBean == null) {
            MessageUtil.showMessage(this, StringMatchesUtils.getString(R.string.request_error));
        } else
            MessageUtil.showMessage(this, baseResponseBean.getMessage());
    }

    /**
     * Protected so a subclass can change the colour that onCreate applies to the status bar.
     */
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.color_header);
    }


}
