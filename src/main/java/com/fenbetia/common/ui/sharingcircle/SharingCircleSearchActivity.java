/*
 * Provides a keyword search over sharing-circle posts. On open it stops other audio, fetches hot
 * keywords as clickable tags, and shows that tag view. A search can start from the button, the
 * keyboard's search action or a tag, and each one calls loadData for the first page. Later pages
 * use the last loaded item's shareid and tabletag as a cursor. disposeResult merges each response
 * into mData, which the WeekHotAdapter displays, switches to the results view, and ends the
 * refresh or load-more state to match the outcome.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.model.CloseMusicEvent;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.ui.chomp_resource_list.LineFeedLinearLayout;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.adapter.WeekHotAdapter;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 共享圈搜索界面
 */

public class SharingCircleSearchActivity extends OkminBaseCompatActivity {
    /**
     * Request code for the detail screen; onActivityResult checks only the result code.
     */
    private static final int REQUEST = 996;
    private SmartRefreshLayout mRefre;
    private android.support.v7.widget.RecyclerView mRecyclerView;
    private WeekHotAdapter mAdapter;
    /**
     * Result list handed to the adapter; it is cleared for first-page searches and appended to for
     * later pages.
     */
    public List<SharingcircleLiseBean> mData;
    private LinearLayout mLLSearchResult;
    private LineFeedLinearLayout mLLTag;
    private EditText mEditSearch;
    private TextView mTvResultCount;
    private View mBtnSearch;
    private String keyword;
    private String mShareid;
    private String mTag;
    private View mHot;
    private View mFlContent;
    /**
     * Index of the last tapped result, set before the detail screen opens so its returned counts
     * can be written back.
     */
    private int selectPosition=-1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sharing_circle_search;
    }

    @Override
    protected void initView() {
        //关闭音乐
        EventBus.getDefault().post(new CloseMusicEvent());
        // The CloseMusicEvent posted above makes any registered list fragment stop its adapter's
        // playback before this screen takes over.
        setTitle("搜索");
        setRightVisible(View.GONE);
        mData = new ArrayList<>();
        mLLTag = (LineFeedLinearLayout) findViewById(R.id.lfyt_tag);
        mFlContent = findViewById(R.id.ll_loading);
        mBtnSearch = findViewById(R.id.btn_search);
        mTvResultCount = (TextView) findViewById(R.id.tv_result_count);
        mLLSearchResult = (LinearLayout) findViewById(R.id.ll_search_result);
        mRecyclerView = (android.support.v7.widget.RecyclerView) findViewById(R.id.recyclerview);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mRefre = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefre.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Paging needs an existing last item as its cursor; with an empty list, load-more
                // just ends so the footer doesn't spin.
                if (mData!=null&&mData.size()>0){
                    SharingcircleLiseBean sharingcircleLiseBean = mData.get(mData.size()-1);
                    loadMore(sharingcircleLiseBean.shareid,"20",sharingcircleLiseBean.tabletag);
                }else {
                    mRefre.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData();
            }
        });

        // The adapter is created with its default settings, and its list comes from mData below
        // instead of its own loading.
        mAdapter = new WeekHotAdapter(mContext);
        mHot = findViewById(R.id.tv_hot);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = mEditSearch.getText().toString();
                // An empty field shows a prompt instead of searching, so keyword is never blank
                // when loadData runs from here.
                if(keyword!=null&&!keyword.equals("")){
                    loadData();
                }else{
                    MessageUtil.showMessage(mContext, R.string.import_search_content);
                }
            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field returns to the hot-tag view; typing text alone never switches
                // to results, which only a search does.
                if(s.length()==0){
                    showLabel(true);
                }
            }
        });
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled: the keyboard is hidden and the same empty
                // check as the button applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keyword = mEditSearch.getText().toString();
                    if(keyword!=null&&!keyword.equals("")){
                        loadData();
                    }else{
                        MessageUtil.showMessage(mContext, R.string.import_search_content);
                    }
                    // Returning true consumes the search action, while other actions return false
                    // and keep their default handling.
                    return true;
                }
                return false;
            }
        });
        // Starts in the hot-tag view; the results list stays hidden until a successful response
        // reaches disposeResult.
        showLabel(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
                // mData is given to the adapter before it is attached to the RecyclerView.
                mAdapter.setData(mData);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.onItemClickListener() {
            @Override
            public void onItemClickL(int position) {
                SharingcircleLiseBean item = (SharingcircleLiseBean) mAdapter.getData().get(position);
                selectPosition = position;
                Intent intent = new Intent(mContext, SharingCircleListDetailActivity.class);
                intent.putExtra("userid",item.userid);
                intent.putExtra("shareid",item.shareid);
                intent.putExtra("tag",item.tabletag);
                intent.putExtra("data", item);
                startActivityForResult(intent, REQUEST);
            }
        });
    }

    private void loadData() {
        // A first-page request: shareid "0" and an empty tag, with a page size of 20;
        // disposeResult treats shareid "0" as the signal to replace rather than append.
        loadMore("0","20","");
    }

    /**
     * Saves the cursor of the latest request, then sends the search with the current keyword; only
     * a successful callback reaches disposeResult, with the shareid captured for this call.
     */
    private void loadMore(final String shareid, String size,String tag) {
        mShareid = shareid;
        mTag = tag;
        HttpUtils2.shareCirCleSearch(shareid,size,tag,keyword, WifiApplication.getInstance(),"shareCirCleSearch",new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>() {
            @Override
            protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> response, String tag) {
                disposeResult(response,shareid);
            }
        });
    }
    private void setResultcount(String result) {
        // Builds the count line and highlights the number itself in red; for example, 40 loaded
        // items gives text whose "40" is coloured.
        String obj = "已加载"+result+"个搜索结果,上拉可加载更多";
        mTvResultCount.setText(StringMatchesUtils.highlight(mContext,obj,result,"#EA2D2D",0,0));
    }

    /**
     * The two views are mutually exclusive: true shows the hot title and tags, and false shows the
     * result header and list.
     */
    private void showLabel(boolean flag) {
        if (flag) {
            mHot.setVisibility(View.VISIBLE);
            mLLTag.setVisibility(View.VISIBLE);
            mLLSearchResult.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }else {
            mHot.setVisibility(View.GONE);
            mLLTag.setVisibility(View.GONE);
            mLLSearchResult.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Fetches hot keywords once during setup; each string becomes one tag in mLLTag, and a
        // failed status only shows the server message.
        HttpUtils2.shareCirCleSearchHot(WifiApplication.getInstance(),"shareCirCleSearchHot",new OkminOkhttpCallBack<BaseDataResponse<String>>() {
            @Override
            protected void onSuccess(BaseDataResponse<String> response, String tag) {
                if (DataUtils.isSuccess(response)){
                    for (final String key : response.data) {
                        addLabel(mLLTag, key);
                    }
                }else {
                    DataUtils.showMsg(response);
                }
            }
            @Override
            public void onAfter(Object o) {
                super.onAfter(o);
                // The loading overlay is cleared in onAfter instead of onSuccess.
                mFlContent.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 增加一个单词
     */
    private void addLabel(LineFeedLinearLayout lfylt,final String key) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflate = mInflater.inflate(R.layout.member_label_item, null);
        TextView name= (TextView) inflate.findViewById(R.id.txtName);
        name.setText(key);
        inflate.setTag(String.valueOf(System.currentTimeMillis()));
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a tag fills the field, moves the cursor to the end and runs a fresh
                // first-page search for that keyword.
                mEditSearch.setText(key);
                mEditSearch.setSelection(mEditSearch.getText().length());
                keyword = mEditSearch.getText().toString();
                loadData();
                LogUtils.e("定位", "热门被点击了" + getClass().getSimpleName());
            }
        });
        lfylt.addView(inflate);
    }

    private void disposeResult(BaseDataResponse<SharingcircleLiseBean> response, String shareid) {
        // On success, a first page (shareid "0") clears old results and re-enables paging; later
        // pages append. For example, 20 then 20 more gives a count of 40.
        if(DataUtils.isSuccess(response)){
            //界面中的搜索
            showLabel(false);
            if("0".equals(shareid)){
                mData.clear();
                mRefre.setNoMoreData(false);//恢复数据
            }
            // Each item's ucontent is decoded in place before the items are added, so the adapter
            // receives decoded text.
            for (SharingcircleLiseBean sharingcircleLiseBean : response.data) {
                sharingcircleLiseBean.ucontent = DataUtils.decode(sharingcircleLiseBean.ucontent);
            }
            mData.addAll(response.data);
            setResultcount(""+mData.size());
            // The state that gets finished matches the request kind: refresh for a first page,
            // load-more for later pages.
            if ("0".equals(shareid)){
                mRefre.setEnableLoadMore(true);
                mRefre.finishRefresh();
            }else {
                mRefre.finishLoadMore();
            }

        }else {
            // On failure the refresh is always finished, since the failed call may have been a
            // first-page request.
            mRefre.finishRefresh();
            // Both DataUtils.loadMore and code "10003" mean no more results: the footer is set to
            // no-more-data, and for a first page the list is emptied, paging is disabled and the
            // count shows 0.
            if(DataUtils.loadMore(response) || "10003".equals(response.code)){
                mRefre.finishLoadMoreWithNoMoreData();
                if("0".equals(shareid)) {
                    mRefre.setEnableLoadMore(false);
                    mData.clear();
                    setResultcount(""+mData.size());
                }
            }else {
                // Any other failure ends load-more as unsuccessful.
                mRefre.finishLoadMore(false);
            }
            DataUtils.showMsg(response);
        }
        // Runs after both the success path and the failure path, so clears and appends are both
        // shown.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the returned comment, play and like counts into the tapped result; unlike the
        // list fragment, containuser is not copied here.
        if (resultCode == 1233) {
            LogUtils.e("接收到回调");
            String commentnum = data.getStringExtra("commentnum");
            String playnum = data.getStringExtra("playnum");
            String licknum = data.getStringExtra("licknum");
            SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mAdapter.getData().get(selectPosition);
            sharingcircleLiseBean.commentnum = commentnum;
            sharingcircleLiseBean.playnum = playnum;
            sharingcircleLiseBean.likenum = licknum;
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's tags and its media player when the screen is destroyed.
        mAdapter.releaceTag();
        //释放音频资源
        if (mAdapter!=null) {
            mAdapter.ReleaseMedia();
        }
    }
}
