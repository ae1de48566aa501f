/*
 * Shows one list of sharing-circle items, with the kind of list chosen by the int argument from
 * newInstance. switchAdapter picks the adapter for that kind, and the adapter then does the
 * loading through initData (first page or pull-to-refresh) and loadMoreData (next page), each
 * given the SmartRefreshLayout. EventBus events from elsewhere in the app either reload the list
 * or stop audio playback in the adapter. Tapping an item opens SharingCircleListDetailActivity,
 * and on return the counts it sends back are copied into the remembered item.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbetia.common.R;
import com.fenbetia.common.model.CloseMusicEvent;
import com.fenbetia.common.model.RefreDataEvent;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.model.UpdateMusicEvent;
import com.fenbetia.common.ui.sharingcircle.adapter.MyResourceAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.SharingCircleListAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.ShieldAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.UploadFileAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.WeekHotAdapter;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.util.LogUtils;
import com.kingja.loadsir.core.LoadService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sum.slike.SuperLikeLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 共享圈列表
 */
public class SharingCircleListFragment extends Fragment {

    /**
     * Request code used for the detail screen; onActivityResult here checks only the result code,
     * not this value.
     */
    private static final int REQUEST = 996;
    private static final String ARG_PARAM1 = "param1";

    private android.support.v7.widget.RecyclerView mRecyclerView;

    public BaseRecyclerViewAdapter mAdapter;
    private SmartRefreshLayout mRefre;
    private int mParam1;
    /**
     * Index of the last tapped item, or -1 before any tap; onActivityResult uses it to find which
     * bean to update.
     */
    private int selectPosition=-1;
    private View mFlContent;
    private LoadService mLoadService;

    public SharingCircleListFragment() {
        // 必须
    }

    /**
     * The int is kept in the arguments Bundle, so it survives the fragment being recreated and is
     * read back in onCreate.
     */
    public static SharingCircleListFragment newInstance(int param1) {
        SharingCircleListFragment fragment = new SharingCircleListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mParam1 stays 0, which switchAdapter maps to the default
        // MyResourceAdapter.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }
        // Registers only once, even if onCreate runs again on the same instance; it is undone in
        // onDestroy, so events can arrive before the view and adapter exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //录音返回参数刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataFile(UpdateMusicEvent event) {
        // Null check is needed because registration happens in onCreate, before onViewCreated
        // builds the adapter.
        if (mAdapter !=null) {
            LogUtils.e("开始刷新");
            mAdapter.initData(mRefre);
        }
    }

    //刷新指定列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreData(RefreDataEvent event) {
        // Type 5 or 6 reloads every list, -1 is ignored, and any other type reloads only the
        // fragment whose mParam1 equals it; for example, type 2 reloads the WeekHotAdapter list
        // and leaves type 3 unchanged.
        if (mAdapter != null) {
            LogUtils.e(mParam1+"接收到刷新列表"+event.type);
            // 5 和 6 刷新所有列表
            if (event.type==5 || event.type==6) {
                LogUtils.e("开始刷新列表11");
                mAdapter.initData(mRefre);
                return;
            }
            if (event.type == -1) {
                return;
            }
            if (mParam1==event.type) {
                LogUtils.e("开始刷新列表");
                mAdapter.initData(mRefre);
            }
        }
    }


    //关闭音乐
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeMusic(CloseMusicEvent event) {
        if (mAdapter != null) {
            mAdapter.closeMusice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("fragment=" + mParam1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Media and tag cleanup run only if the view was ever built, because mAdapter is first set
        // in onViewCreated.
        if (mAdapter != null) {
            mAdapter.ReleaseMedia();
            mAdapter.releaceTag();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sharing_circle_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (android.support.v7.widget.RecyclerView) view.findViewById(R.id.recyclerview);
        mRefre = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mFlContent = view.findViewById(R.id.ll_loading);
        // The listener reads mAdapter when the gesture happens, so attaching it before
        // switchAdapter runs is fine.
        mRefre.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                mAdapter.loadMoreData(refreshlayout);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mAdapter.initData(refreshlayout);
            }
        });
        // switchAdapter must run first, because initAdapter, the RecyclerView and the first
        // initData call all use mAdapter.
        switchAdapter();
        initAdapter();

        android.support.v7.widget.LinearLayoutManager layoutManager = new android.support.v7.widget.LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.initData(mRefre);
    }

    private void initAdapter() {
        // The like-animation layout is looked up in the host activity, not in this fragment's
        // view.
        mAdapter.setSuperLikeLayout((SuperLikeLayout) getActivity().findViewById(R.id.super_like_layout));
        // Clicks are ignored for list kind 4 (UploadFileAdapter), so frozen upload entries never
        // open the detail screen.
        mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.onItemClickListener() {
            @Override
            public void onItemClickL(int position) {
                //冻结跳转
                if (4==mParam1) {
                    return;
                }
                selectPosition = position;
                SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mAdapter.getData().get(position);
                Intent intent = new Intent(getActivity(), SharingCircleListDetailActivity.class);
                intent.putExtra("userid",sharingcircleLiseBean.userid);
                intent.putExtra("shareid",sharingcircleLiseBean.shareid);
                intent.putExtra("tag",sharingcircleLiseBean.tabletag);
                intent.putExtra("data",  sharingcircleLiseBean);
                startActivityForResult(intent, REQUEST);
            }
        });
        mAdapter.setLoadStateListence(new BaseRecyclerViewAdapter.LoadStateListenceAdapter(){

            @Override
            public void before() {
            }

            @Override
            public void after() {
                LogUtils.e("网络请求加载完毕");
                    // Hides the loading overlay once the adapter reports that its request has
                    // finished.
                    mFlContent.setVisibility(View.GONE);
            }
        });
    }

    private void switchAdapter() {
        // Maps the argument to an adapter: 0 and 1 share MyResourceAdapter (1 passes mode 2), 2 is
        // week-hot, 3 is the shared list, 4 is uploads, and any other value, including negatives,
        // uses ShieldAdapter.
        switch (mParam1) {
            case 0:
                mAdapter= new MyResourceAdapter(getActivity());
                break;
            case 1:
                //同一个adapter 传入的mode不相同
                mAdapter= new MyResourceAdapter(getActivity(),2);
                break;
            case 2:
                mAdapter = new WeekHotAdapter(getActivity());
                break;
            case 3:
                mAdapter = new SharingCircleListAdapter(getActivity());
                break;
            case 4:
                mAdapter = new UploadFileAdapter();
                break;
            default:
                mAdapter = new ShieldAdapter(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1233 from the detail screen carries the updated counts; any other
        // result leaves the list untouched.
        if (resultCode == 1233) {
            LogUtils.e("接收到回调");
            String commentnum = data.getStringExtra("commentnum");
            String playnum = data.getStringExtra("playnum");
            String licknum = data.getStringExtra("licknum");
            int containuser = data.getIntExtra("containuser",0);

            List mData = mAdapter.getData();
            // Guards against the list shrinking while the detail screen was open; for example, if
            // a refresh left 20 items and selectPosition is 25, nothing is updated.
            if (selectPosition>=mData.size()) {
                return;
            }
            SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mData.get(selectPosition);
            sharingcircleLiseBean.containuser = containuser;
            sharingcircleLiseBean.commentnum = commentnum;
            sharingcircleLiseBean.playnum = playnum;
            sharingcircleLiseBean.likenum = licknum;
            // The whole list is redrawn because only the bean fields changed and no position
            // change is reported.
            mAdapter.notifyDataSetChanged();
        }
    }

}
