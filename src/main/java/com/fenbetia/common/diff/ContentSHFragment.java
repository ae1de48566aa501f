/*
 * Lists books in pages from SHDataUtils.getHomeList, with a search box and pull-to-refresh and
 * load-more. mIntPage acts as a cursor: "0" asks for the first page, and after each successful
 * load it holds the last book's id, which the next load-more sends. A search or a refresh resets
 * the cursor and replaces the list; a load-more appends. A tap on a book opens its detail page in
 * WebContentActivity, but only within a window after a date saved in Sp. Otherwise showDialog
 * saves today's date and may ask for storage permission.
 */
package com.fenbetia.common.diff;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.diff.video.Util;
import com.fenbetia.common.model.ShHomeListBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.SHDataUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Calendar;
import java.util.HashMap;

public class ContentSHFragment extends BaseFragment {


    private View mSearch1;
    private View mSearch2;
    private EditText mEtSearch;

    private ListView mListview;
    private BaseViewHolderAdapter<ShHomeListBean> mAdapter;
    private SmartRefreshLayout mRefre;
    /**
     * "0" means the first page. Otherwise it is the bookid of the last loaded item, and responses
     * for any other page are dropped.
     */
    private String mIntPage;
    /**
     * The current search text, reused by load-more so further pages follow the same search; a
     * refresh clears it.
     */
    private String mFilter = "";

    private MsgDialog mMsgDialogCAMERA;
    private Calendar calendar = null;
    /**
     * Captured once in onCreateView, so the tap check compares against the date the view was
     * created, not the date of the tap.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contentsh, container, false);

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12, matching the value
        // showDialog saves.
        month = (calendar.get(Calendar.MONTH) + 1);//此处缺一不可
        day = (calendar.get(Calendar.DAY_OF_MONTH));
        initView(view);
        return view;
    }

    /**
     * Focuses the field before asking the input manager, since showSoftInput acts on the focused
     * view.
     */
    public void showInput(EditText mEtSearch) {
        mEtSearch.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initView(View rootView) {
        mSearch1 = rootView.findViewById(R.id.rl_search1);
        mSearch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the collapsed search bar for the editable one and raises the keyboard.
                mSearch1.setVisibility(View.GONE);
                mSearch2.setVisibility(View.VISIBLE);
                showInput(mEtSearch);

            }
        });
        mSearch2 = rootView.findViewById(R.id.rl_search2);
        mEtSearch = rootView.findViewById(R.id.et_search);
        mListview = rootView.findViewById(R.id.listView);

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(mEtSearch);
                    // Resetting the cursor makes the result replace the list rather than append to
                    // it.
                    mIntPage = "0";
                    String text = mEtSearch.getText().toString().trim();
                    mFilter = text;
                    loadData(mIntPage + "", text);
                    return true;
                }
                return false;
            }
        });
        mAdapter = new BaseViewHolderAdapter<ShHomeListBean>(getActivity(), R.layout.item_sh_home_list) {
            @Override
            protected void bindData(int position, ShHomeListBean data) {
                TextView tvTitle = (TextView) getViewFromHolder(R.id.tv_title);
                TextView tvcontent = (TextView) getViewFromHolder(R.id.tv_content);
                ImageView imageView = (ImageView) getViewFromHolder(R.id.layout_story);
                tvTitle.setText(data.bname);
                tvcontent.setText(data.bdis);
                ImageLoaderUtils.getInstance().getImgFromNetByUrl(data.bimg, imageView, R.drawable.im_music_cover);
            }
        };
        mListview.setAdapter(mAdapter);
        View headerView = View.inflate(getActivity(), R.layout.item_sh_home_list_heard, null);


        View storyView = headerView.findViewById(R.id.layout_story);
        // This width sizes the header; the DisplayMetrics values below are only logged.
        int screenWidth = Util.getScreenWidth(getActivity());

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //宽度像素
        int screenWidth1 = outMetrics.widthPixels;
        //高度像素
        int screenHeight1 = outMetrics.heightPixels;
        LogUtils.e(screenWidth1 + "screenWidth=" + screenWidth + "--=android.os.Build.CPU_ABI=" + Build.CPU_ABI);
        LogUtils.e(screenHeight1 + "screenHeight=" + Util.getScreenHeight(getActivity()));
        // 头图按750*300的比例以宽为准
        int height = 300 * screenWidth / 750;
        // On a 1080 px wide screen the header is 300 * 1080 / 750 = 432 px high, using integer
        // division.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, height);
        storyView.setLayoutParams(lp);
        // The header occupies list position 0, which is why item taps subtract 1.
        mListview.addHeaderView(headerView);
        mRefre = rootView.findViewById(R.id.refreshLayout);
        mRefre.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Continues from the cursor in mIntPage with the current filter.
                loadData(mIntPage, mFilter);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh drops the search filter, reloads the first page and re-enables
                // load-more, which a "10003" response turns off.
                mIntPage = "0";
                mFilter = "";
                loadData(mIntPage + "", "");
                mRefre.setEnableLoadMore(true);
                mRefre.setNoMoreData(false);
            }
        });
        // Sets the cursor before the first load so that response passes the page check and
        // replaces the list.
        mIntPage = "0";
        loadData("0", "");

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int mymoth = Sp.getInt("mymoth");
                int myday = Sp.getInt("myday");
                int myyear = Sp.getInt("myyear");
                Log.d("dbg", "month=" + month + ",mymoth=" + mymoth + ",day=" + day + ",myday=" + myday);
                // The book opens only while the current year equals the saved one, the current
                // month is not past the saved one and the day is at most 2 past the saved day.
                // Saved 5/10: 5/12 opens; 5/13 or 6/1 shows the dialog instead.
                if (!((year != myyear) || (month > mymoth) || (day - myday > 2))) {
                    // Position 0 is the header, so a tap there gives -1 and is ignored.
                    int position1 = position - 1;
                    if (position1 < 0) return;
                    // The detail page only opens while a device is bound; otherwise the bind
                    // prompt is shown.
                    if (!MyUtils.isBindDevice(WifiApplication.getInstance())) {
                        DialogUtil.showBindDeviceDialod(getActivity());
                        return;
                    }
                    LogUtils.e("position=" + position1);
                    ShHomeListBean shHomeListBean = (ShHomeListBean) mAdapter.getData().get(position1);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("pcode", Sp.getPincode());
                    hashMap.put("openid", Sp.getUserId());
                    hashMap.put("bookid", shHomeListBean.bookid);
                    hashMap.put("bname", shHomeListBean.bname);
                    hashMap.put("bimg", shHomeListBean.bimg);
                    hashMap.put("bdis", shHomeListBean.bdis);
                    hashMap.put("burl", shHomeListBean.burl);
                    hashMap.put("bsize", shHomeListBean.bsize);
                    Intent intent = new Intent(getActivity(), WebContentActivity.class);
                    // The book's fields and the user's pincode and id are added as parameters to
                    // the detail URL given to WebContentActivity.
                    String params = SHDataUtils.getParams(SHDataUtils.BOOKDETAILSURL, hashMap);
                    intent.putExtra("URL", params);
                    startActivity(intent);

                } else {
                    Log.d("dbg", "showDialog");
                    showDialog();
                }
            }
        });

    }

    private void loadData(final String page, String filter) {
        // Each call captures its own page so the response can be checked against the cursor when
        // it arrives.
        SHDataUtils.getHomeList(page, filter, new OkminOkhttpCallBack<BaseDataResponse<ShHomeListBean>>() {
            @Override
            public void onAfter(Object tag) {
                // Both spinners are stopped after each request, whatever its outcome.
                mRefre.finishRefresh();
                mRefre.finishLoadMore();

            }

            @Override
            protected void onSuccess(BaseDataResponse<ShHomeListBean> homel, String apiid) {
                // A response for a page that is no longer current is ignored. For example, a
                // refresh sets the cursor back to "0" while an older load-more is still in flight.
                if (!page.equals(mIntPage)) {
                    return;
                }
                if (DataUtils.isSuccess(homel)) {
                    LogUtils.e("-------ShHomeListBean------" + homel.data);
                    if ("0".equals(mIntPage)) {
                        mAdapter.update(homel.data);
                    } else {
                        mAdapter.append(homel.data);
                    }
                    // The last item's bookid becomes the cursor for the next load-more.
                    mIntPage = homel.data.get(homel.data.size() - 1).bookid;
                } else if ("10003".equals(homel.code)) {
                    if ("0".equals(mIntPage)) {
                        ToastUtils.showToastInThread("未搜索到内容");
                    } else {
                        DataUtils.showMsg(homel);
                    }
                    mRefre.finishLoadMoreWithNoMoreData();
                } else {
                    DataUtils.showMsg(homel);
                }

            }
        });
    }

    /**
     * If WRITE_EXTERNAL_STORAGE, which the dialog asks for, is already granted, nothing is shown;
     * the saved date is still updated.
     */
    void showDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = (calendar.get(Calendar.MONTH) + 1);//此处缺一不可
        int day = (calendar.get(Calendar.DAY_OF_MONTH));
        // Saving today before the permission check means the next taps within the date window open
        // books even if no dialog appears.
        Sp.setInt("myyear", year);
        Sp.setInt("mymoth", month);
        Sp.setInt("myday", day);
        if (SoulPermission.getInstance().checkSinglePermission("android.permission.WRITE_EXTERNAL_STORAGE").isGranted()) {
            return;
        }
        // Keeps a second tap from stacking another dialog while one is already showing.
        if (mMsgDialogCAMERA != null && mMsgDialogCAMERA.isShowing()) {
            return;
        }
        mMsgDialogCAMERA = new MsgDialog(mActivityBase);
        mMsgDialogCAMERA.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
            @Override
            public void ensure() {
                mMsgDialogCAMERA.dismiss();
                // The prompt is closed before the system permission request is made.
                setPermissions();
            }

            @Override
            public void cancel() {
                mMsgDialogCAMERA.dismiss();
            }
        });
        mMsgDialogCAMERA.show();
        mMsgDialogCAMERA.setFile();
    }

    private void setPermissions() {
        // Requests WRITE_EXTERNAL_STORAGE through SoulPermission; both callbacks are empty, so
        // nothing follows either answer here.
        SoulPermission.getInstance().checkAndRequestPermissions
                (Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        new CheckRequestPermissionsListener() {
                            @Override
                            public void onAllPermissionOk(Permission[] allPermissions) {
                            }

                            @Override
                            public void onPermissionDenied(Permission[] refusedPermissions) {
                            }
                        });
    }
}
