/*
 * Shows the local story categories and opens one when tapped. Each resume shows a loading dialog
 * and asks ZcHttpServicer for the list, and a pull-to-refresh asks again. Results reach
 * zcServicerHandler as messages whose code marks start, stop, success, failure or request error,
 * and whose text carries a tag and a payload. A location success becomes FolderType rows; the row
 * handler maps a tapped position back to its story.
 */
package com.fenbetia.common.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.FolderListAdpter;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.dao.AudiobooksType;
import com.fenbetia.common.dao.FolderType;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：本地
 */
public class LocalFragment extends BaseFragment {

    /**
     * Last parsed categories. Row clicks index into this list, so it must keep the same order as
     * folderTypes.
     */
    private List<AudiobooksType> newStorys = new ArrayList<>();
    /**
     * The same list object is cleared and refilled on each success and handed to the adapter.
     */
    private List<FolderType> folderTypes = new ArrayList<>();

    private ListView listView;
    private FolderListAdpter folderListAdpter;

    private Object loadDialog;
    private ZcHttpServicer zcHttpServicer;
    SmartRefreshLayout refre;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_story_fragment, container, false);
        TextView textHead = view.findViewById(R.id.text_title);
        textHead.setText(R.string.home_local_story);
        if (ControlUtils.getInstance().getIsGotoLocal()) {
            View view_color = view.findViewById(R.id.title_bg_color);
            view_color.setVisibility(View.GONE);
        }
        refre=view.findViewById(R.id.refreshLayout);
        refre.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Drops the resume-time dialog reference, so the refresh's start and finish
                // messages do not act on that dialog.
                loadDialog = null;
                zcHttpServicer.getLocationList();
            }
        });
        listView = view.findViewById(R.id.listView);
        // Created after the refresh listener is set, but that listener only runs on a later pull,
        // so the servicer exists by then.
        zcHttpServicer = new ZcHttpServicer(mActivityBase, zcServicerHandler);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogUtil.DismissLoadingDialog(loadDialog);
        // The earlier dialog is dismissed before a new one is made, so repeated resumes leave none
        // behind.
        loadDialog = DialogUtil.CreateLoadingDialog(mActivityBase);
        zcHttpServicer.getLocationList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter was bound to the destroyed ListView. Clearing it makes the next success
        // build a new adapter for the recreated view.
        folderListAdpter = null;
    }

    private Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the servicer's result string. The tag and payload are taken from it
            // before the code is checked.
            String resultMsg = (String) msg.obj;
            String tags = zcHttpServicer.gettag(resultMsg);
            String obj = zcHttpServicer.getobj(resultMsg);
            switch (msg.what) {
                case 3: // success
                    DialogUtil.DismissLoadingDialog(loadDialog);
                    if (ZcHttpServicer.GET_STORY_LOCATION_SF.equals(tags)) {
                        Gson g = new Gson();
                        // Gson may return null for an empty payload, which falls into the empty
                        // branch below.
                        newStorys = g.fromJson(obj, new TypeToken<ArrayList<AudiobooksType>>() {
                        }.getType());
                        DialogUtil.DismissLoadingDialog(loadDialog);
                        // Clearing first keeps rows from piling up across refreshes.
                        folderTypes.clear();
                        if (newStorys != null && newStorys.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < newStorys.size(); i++) {
                                AudiobooksType mo = newStorys.get(i);
                                FolderType folderType = new FolderType(mo.getSortname(), mo.getSortimg(), R.drawable.im_music_cover);
                                folderTypes.add(folderType);
                            }
                            if (folderListAdpter == null) {
                                folderListAdpter = new FolderListAdpter(folderTypes, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 1:
                                                // msg.obj is the tapped row position. folderTypes
                                                // was built from newStorys in order, so position 2
                                                // reads the third story.
                                                int num = (int) msg.obj;
                                                Intent intent = JumpActivityUtil.jumpChompClassesList(mActivityBase);
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("is_location", true);
                                                bundle.putString("sortid", "" + newStorys.get(num).getSortid());
                                                bundle.putString("sortname", newStorys.get(num).getSortname());
                                                bundle.putString("edittime", newStorys.get(num).edittime);
                                                bundle.putString("id", newStorys.get(num).id);
                                                intent.putExtras(bundle);
                                                mActivityBase.startActivity(intent);
                                                break;
                                        }
                                    }
                                });
                                listView.setAdapter(folderListAdpter);
                            } else {
                                folderListAdpter.upDataAdpter(folderTypes);
                            }

                        } else {
                            listView.setAdapter(null);
                            // the adapter was detached, so a later result must create a new one
                            folderListAdpter = null;
                            listView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2: // failure
                    DialogUtil.DismissLoadingDialog(loadDialog);
                    MessageUtil.showMessage(mActivityBase, R.string.request_error);
                    break;
                case 4: // request error
                    DialogUtil.DismissLoadingDialog(loadDialog);
                    // Only request errors for the location tag show the payload; other tags are
                    // ignored.
                    if (ZcHttpServicer.GET_STORY_LOCATION_SF.equals(tags)) {
                        MessageUtil.showMessage(mActivityBase, obj);
                    }
                    break;
                case 0: // start
                    // The dialog shows only for the location request. After a pull-to-refresh,
                    // loadDialog is null here.
                    if (ZcHttpServicer.GET_STORY_LOCATION_SF.equals(tags)) {
                        DialogUtil.ShowLoadingDialog_text(loadDialog, null);
                    }
                    break;
                case 1: // stop
                    // Ends the pull-to-refresh animation for any tag, whether or not a refresh was
                    // running.
                    refre.finishRefresh();
                    break;
            }
        }
    };
}
