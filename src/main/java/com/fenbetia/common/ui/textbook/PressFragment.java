/*
 * Shows the book list for the sort id stored by DisplayTextBookActivity, with per-row collect
 * toggles and a batch download mode. initData creates the request service with zcServicerHandler
 * as its callback and asks for the list. That handler shows or dismisses the loading dialog by
 * message code, fills the adapter and toggles the empty view. RankCollectAdapter posts to
 * msgHandler, either to scroll to a row or to toggle a row's collected state. Each toggle is
 * queued in pendingCollects and matched to the replies in the order they arrive. The click
 * listener switches the list between normal mode and a selection mode for downloading.
 */
package com.fenbetia.common.ui.textbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.RankCollectAdapter;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.dao.TextbooksType;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 显示所有的点读列表
 */

public class PressFragment extends BaseFragment {
    private RelativeLayout pager_empty;
    private LinearLayout push_more;
    private TextView more_selector;
    private ListView listView;
    private RankCollectAdapter rankCollectAdapter = null;
    /**
     * Held as an opaque handle from DialogUtil and only passed back to DialogUtil's show and
     * dismiss calls.
     */
    private Object loadingDialog;

    private RelativeLayout push_download;
    private RelativeLayout download_layout;
    private LinearLayout download_selector;
    private TextView download_text, download_cancel;
    private ImageView download;

    public ZcHttpServicer zcHttpServicer;
    /**
     * position is written by msgHandler for scroll and collect messages.
     */
    private int position, collect_type;
    // Rows whose collect request has been sent and not yet answered, in request order.
    private final LinkedList<TextbooksType> pendingCollects = new LinkedList<TextbooksType>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.press_fragment, container, false);

        // initLayout must run first because initData attaches the adapter to listView.
        initLayout(v);
        initData();
        return v;
    }

    private void initLayout(View v) {
        listView = v.findViewById(R.id.listView);
        pager_empty = v.findViewById(R.id.pager_empty);
        push_download = v.findViewById(R.id.push_download);
        push_more = (LinearLayout) v.findViewById(R.id.push_more);
        push_more.setOnClickListener(clickListener);
        push_more.setVisibility(View.GONE);
        more_selector = v.findViewById(R.id.more_selector);
        more_selector.setOnClickListener(clickListener);
        download_layout = v.findViewById(R.id.download_layout);
        download_selector = (LinearLayout) v.findViewById(R.id.download_selector);
        download_selector.setOnClickListener(clickListener);
        download_text = v.findViewById(R.id.download_text);
        download = v.findViewById(R.id.download);
        download.setOnClickListener(clickListener);
        download_cancel = v.findViewById(R.id.download_cancel);
        download_cancel.setOnClickListener(clickListener);
    }

    private void initData() {
        loadingDialog = DialogUtil.CreateLoadingDialog(mActivityBase);
        zcHttpServicer = new ZcHttpServicer(mActivityBase, zcServicerHandler);
        // The adapter is kept if this instance already has one, but a new loading dialog and
        // request service are created each time the view is built.
        if (rankCollectAdapter == null) {
            rankCollectAdapter = new RankCollectAdapter(mActivityBase, msgHandler);
        }
        listView.setAdapter(rankCollectAdapter);
        zcHttpServicer.textbooklist(DisplayTextBookActivity.sortid);
    }

    public Handler zcServicerHandler = new Handler() {
        public void handleMessage(android.os.Message m) {
            // m.obj carries the serialized reply; ZcHttpServicer extracts the request tag and the
            // payload from it, and the tag tells list replies from collect replies.
            String serializeddata = (String) m.obj;
            String tag = zcHttpServicer.gettag(serializeddata);
            String object = zcHttpServicer.getobj(serializeddata);

            switch (m.what) {
                case 0:
                    // Only the list request shows the loading dialog; collect requests run without
                    // it.
                    if (ZcHttpServicer.TEXTBOOKPRESSBOOKLIST.equals(tag)) {
                        DialogUtil.ShowLoadingDialog_text(loadingDialog, null);
                    }
                    break;
                case 3:
                    DialogUtil.DismissLoadingDialog(loadingDialog);

                    if (ZcHttpServicer.TEXTBOOKPRESSBOOKLIST.equals(tag)) {
                        Gson gson = new Gson();
                        // The payload is parsed as a JSON array of TextbooksType and replaces the
                        // adapter's data; the empty view appears only when the array has no rows.
                        ArrayList<TextbooksType> textbooksTypes = gson.fromJson(object, new TypeToken<ArrayList<TextbooksType>>() {
                        }.getType());
                        rankCollectAdapter.setData(textbooksTypes);
                        if (textbooksTypes.size() > 0) {
                            pager_empty.setVisibility(View.GONE);
                        } else {
                            pager_empty.setVisibility(View.VISIBLE);
                        }
                    } else if (ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)) {
                        ArrayList<TextbooksType> textbooksTypes = rankCollectAdapter.getData();
                        // Takes the oldest pending row, so replies are matched to requests in the
                        // order they were sent. Its flag flips between 1 and 0, and any value
                        // other than 1 becomes 1: 1 gives 0, while 0 or 2 gives 1. setData with
                        // the same list then redraws the rows.
                        TextbooksType textbooksType = pendingCollects.poll();
                        if (textbooksType != null) {
                            textbooksType.setIscollection(textbooksType.iscollection != 1 ? 1 : 0);
                        }
                        rankCollectAdapter.setData(textbooksTypes);
                    }
                    break;
                case 2:
                    MessageUtil.showMessage(mActivityBase, R.string.login_fail);
                    DialogUtil.DismissLoadingDialog(loadingDialog);
                    if (ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)) {
                        // On this code the oldest pending row is dropped without flipping its
                        // flag, which keeps the queue aligned with the requests still outstanding.
                        pendingCollects.poll();
                    }
                    break;
                case 4:
                    DialogUtil.DismissLoadingDialog(loadingDialog);
                    MessageUtil.showMessage(mActivityBase, object);
                    if (ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)) {
                        pendingCollects.poll();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj must be a boxed Integer. A negative value only refreshes the rows.
                    // Otherwise the list jumps to the row, refreshes, and smooth-scrolls to it.
                    position = (int) msg.obj;
                    if (position >= 0) {
                        listView.setSelection(position);
                        rankCollectAdapter.notifyDataSetChanged();
                        listView.smoothScrollToPosition(position);
                    } else {
                        rankCollectAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    position = (int) msg.obj;
                    ArrayList<TextbooksType> textbooksTypes = rankCollectAdapter.getData();
                    // position must be a valid index into the adapter's current list, or get
                    // throws.
                    TextbooksType textbooksType = textbooksTypes.get(position);

                    pendingCollects.add(textbooksType);
                    collect_type = textbooksType.getIscollection();
                    // The request sends "2" when the row is currently collected (1) and "1"
                    // otherwise. The local flag changes only when the reply arrives, in
                    // zcServicerHandler.
                    zcHttpServicer.textbookcollect(textbooksType.getBookid() + "", collect_type == 1 ? "2" : "1");

                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_selector:
                    // Selection mode requires a bound device; otherwise a bind dialog is shown and
                    // the mode stays unchanged.
                    if (MyUtils.isBindDevice(mActivityBase)) {
                        push_download.setVisibility(View.GONE);
                        download_layout.setVisibility(View.VISIBLE);
                        rankCollectAdapter.setEnSelection(true);
                        download_text.setText(R.string.all_selection_title);
                    } else {
                        DialogUtil.showBindDeviceDialod(mActivityBase);
                    }


                    break;
                case R.id.download_selector:
                    // The label is chosen by the boolean setAllSelection returns, so it switches
                    // between the two selection titles with each tap.
                    download_text.setText(rankCollectAdapter.setAllSelection() ? R.string.dis_all_selection_title : R.string.all_selection_title);
                    break;
                case R.id.download:
                    rankCollectAdapter.download();
                    break;
                case R.id.download_cancel:
                    // Cancelling reverses the more_selector steps: it hides the selection bar,
                    // turns selection off in the adapter and shows the download entry again.
                    download_layout.setVisibility(View.GONE);
                    rankCollectAdapter.setEnSelection(false);
                    push_download.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
