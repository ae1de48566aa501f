/*
 * Loads a list of audio items from the server and shows it in a ListView whose rows expand to
 * preview, play on the bound device, collect, add to a list or download. The arguments pick the
 * list: the location list, or a history list keyed by "type". Every request goes through
 * HttpUtils2 under a string tag, and one shared callback dispatches on that tag. A list response
 * replaces audiobooksSorts and posts HANDLER_LOAD_AFTER, and the handler then creates the inner
 * adapter or points it at the new list. Preview state lives in the adapter's real_path and
 * play_path, and the "line_music_start", "line_music_error" and "line_music_finish" broadcasts
 * switch which preview button is lit. Delete mode and download-selection mode both work through
 * each item's check flag and the shared mSelect_all flag, which delHistoryList and the adapter's
 * download read back.
 */
package com.fenbetia.common.ui.other;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.AudiobooksSort;
import com.fenbetia.common.dao.db.RealmHelper;
import com.fenbetia.common.dialog.SharingCircleEditContentDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.FavoriteContent;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2.OkCallBack;
import com.fenbetia.talkypenlibrary.util.MediaManage;
import com.fenbetia.talkypenlibrary.util.NativeMP3DecoderUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.download.DownLoadService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListFragment extends Fragment implements OnClickListener {

    private LvAdapter mAdapter;
    private ListView mListView;

    private ImageView mDel_iv;
    private boolean mSelect_all;
    private TextView mCancel_tv, mSelect_tv;
    private View mDel_ll;
    private LinearLayout mSelect_ll;
    private Bundle mBundle;
    /**
     * Request type from the arguments, compared against "0", "1" and "2". "1" reverses the loaded
     * list and "2" sorts it by fileid, hides the delete bar and turns the like button into a
     * remove button. "0" and "1" hide the per-row add button.
     */
    private String mType;
    /**
     * When true, the list comes from getLocationList and the play_list_fragment view is shown;
     * otherwise getHistorylist is called with mType.
     */
    private boolean mIs_location;
    private CheckBox mCb;
    private TextView mDel_tv;
    private Context mContext;


    private TextView more_selector, download_text, download_cancel;
    private RelativeLayout push_download;
    private Button mUpdate_updatebtn;
    private LinearLayout download_selector;
    private AlertDialog mUpDialog;
    private Button mUpdate_later;
    private RelativeLayout download_layout;
    private ImageView download;
    /**
     * Loading dialog created lazily by DialogUtil on the first onBefore that needs it and then
     * reused by both callbacks. okCallBack dismisses it at the start of each response or error,
     * and okCallBack2 dismisses it in onAfter.
     */
    private Object mLoadingDialog;
    private NativeMP3DecoderUtils mNativeMP3DecoderUtils;
    /**
     * Recomputed from the stored "pincode" in initLayout and on each play click; the per-row
     * download reads whatever value was computed last.
     */
    private boolean isLoggedIn;
    private String PINCODE_ID;
    /**
     * Title of the row last sent to play, used in the success message of the GET_STORY_QUERY_FL
     * response.
     */
    private String Play_Name;
    private String sortid;
    private String sortname;
    String TAG = "StorySortListActivity";
    private static final String ADD_COLLECTION = "add_collection";
    private final String GET_STORY_QUERY_SF = "get_story_querySF";
    private static final String ADD_TO_LIST = "add_to_list";
    private static final String BATCHPLAY = "batchplay";
    private static final String DELHISTORYLIST = "delHistoryList";
    private static final String DOWNLOAD = "download";
    private final String GET_STORY_QUERY_FL = "get_story_queryFL";
    private final int HANDLER_LOAD_AFTER = 101;
    /**
     * Current list data. Each successful list response swaps in a new list object, so the handler
     * must point the adapter's lvItemBeanList at it again; indexOfFileid and the collection
     * response both index into this list.
     */
    ArrayList<AudiobooksSort> audiobooksSorts = new ArrayList<>();
    /**
     * Row index read by the ADD_COLLECTION response branch; collection sets it, and that request's
     * callback resets it to the row's current index.
     */
    private int mCollection;

    private boolean sendPaly = true;
    /**
     * Collection request type, "1" to collect and "2" to cancel, read back by the ADD_COLLECTION
     * branch for the database update and the row's new iscollection value.
     */
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present and carry a "type" string, since mType is later used with
        // equals and no null check.
        mBundle = getArguments();
        mType = mBundle.getString("type");
        mIs_location = mBundle.getBoolean("is_location");
        LogUtils.e("mtype=" + mType);
        // The receiver is registered here, before any view or adapter exists, which is why
        // onReceive checks mAdapter for null; onDestroy unregisters it.
        init_broadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both players, MediaManage and the native decoder used for .zce previews, before
        // the fragment goes away.
        MediaManage.release();
        if (mNativeMP3DecoderUtils != null) {
            mNativeMP3DecoderUtils.releaseMusic();
        }
        // Dropping a pending HANDLER_LOAD_AFTER stops the handler from touching views after
        // destroy; the cancelTag calls cancel outstanding requests made under these tags.
        handler.removeMessages(HANDLER_LOAD_AFTER);
        getActivity().unregisterReceiver(broadcastReceiver);
        OkHttpUtils2.getInstance().cancelTag(GET_STORY_QUERY_SF);
        OkHttpUtils2.getInstance().cancelTag(GET_STORY_QUERY_FL);
        OkHttpUtils2.getInstance().cancelTag(ADD_COLLECTION);
        OkHttpUtils2.getInstance().cancelTag(ADD_TO_LIST);
        OkHttpUtils2.getInstance().cancelTag(DELHISTORYLIST);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e("定位", "" + getClass().getSimpleName());
        mContext = getActivity();
        // The view is inflated and wired before loadData, because the handler step after the list
        // response uses mListView, mDel_ll and push_download.
        View parent_Temp = inflater.inflate(R.layout.play_list_fragment, container, false);
        initLayout(parent_Temp);
        loadData();
        return parent_Temp;
    }

    private void init_broadcast() {
        // These action literals are repeated in onReceive and in the adapter's completion
        // listener, so all three places must use the same strings.
        final String LINE_MUSIC_ERROR = "line_music_error";
        final String LINE_MUSIC_START = "line_music_start";
        final String LINE_MUSIC_FINISH = "line_music_finish";
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(LINE_MUSIC_ERROR);//播放异常
        iFilter.addAction(LINE_MUSIC_FINISH);//播放完成
        iFilter.addAction(LINE_MUSIC_START);//播放开始
        getActivity().registerReceiver(broadcastReceiver, iFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 根据播放状态广播更新试听按钮状态
            String action = intent.getAction();
            // A broadcast that arrives before the first list load has created the adapter is
            // ignored.
            if (mAdapter == null)
                return;
            // Error or finish clears both preview paths and unlights every audition button; start
            // copies real_path into play_path, so the row whose url matches lights up.
            if ("line_music_error".equals(action) || "line_music_finish".equals(action)) {
                mAdapter.setPlayStatus(false);
            } else if ("line_music_start".equals(action)) {
                mAdapter.setPlayStatus(true);
            }
        }
    };


    private void loadData() {
        // Both branches use the GET_STORY_QUERY_SF tag, so a single okCallBack branch handles
        // either list, and onBefore shows the loading dialog for both.
        if (mIs_location) {
            HttpUtils2.getLocationList(mContext, GET_STORY_QUERY_SF, okCallBack);
        } else {
            HttpUtils2.getHistorylist(mType, mContext, GET_STORY_QUERY_SF, okCallBack);
        }
    }

    private void initLayout(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);

        // The user counts as logged in unless the stored "pincode" is null, "0" or empty; null is
        // tested first, so neither equals call ever runs on null.
        isLoggedIn = true;
        PINCODE_ID = Sp.getString("pincode", null);
        if (PINCODE_ID == null || "0".equals(PINCODE_ID) || PINCODE_ID.equals("")) {
            isLoggedIn = false;
        }
        if (mIs_location)
            view.findViewById(R.id.play_list_fragment).setVisibility(View.VISIBLE);
        mDel_ll = view.findViewById(R.id.del_ll);
        mSelect_ll = (LinearLayout) view.findViewById(R.id.select_ll);
        // Type "2" lists get no delete bar at all.
        mDel_ll.setVisibility(mType.equals("2") ? View.GONE : View.VISIBLE);
        mCb = (CheckBox) view.findViewById(R.id.cb);
        mDel_tv = (TextView) view.findViewById(R.id.del_tv);
        mCancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        mDel_iv = (ImageView) view.findViewById(R.id.cancel_iv);
        // The trash icon enters delete mode; setModeDel hides it while the selection bar is shown.
        mDel_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeDel(true);
            }
        });
        mCancel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeDel(false);
            }
        });
        mSelect_tv = (TextView) view.findViewById(R.id.select_tv);
        mSelect_all = false;
        mSelect_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles select-all over every loaded item and flips the label. With two items,
                // the first tap sets both check flags true and shows all_no_select. While the flag
                // stays true, delHistoryList sends "-1" instead of ids.
                mSelect_all = !mSelect_all;
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    Iterator<AudiobooksSort> iterator = mAdapter.lvItemBeanList.iterator();
                    while (iterator.hasNext()) {
                        AudiobooksSort next = iterator.next();
                        next.check = mSelect_all;
                    }
                    mAdapter.notifyDataSetChanged();
                }

                mSelect_tv.setText(StringMatchesUtils.getString(mSelect_all ? R.string.all_no_select : R.string.all));
            }
        });
        // The header checkbox sets every item's check flag to its own state but leaves mSelect_all
        // alone, so a delete after it still sends the individual ids.
        mCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    Iterator<AudiobooksSort> iterator = mAdapter.lvItemBeanList.iterator();
                    while (iterator.hasNext()) {
                        AudiobooksSort next = iterator.next();
                        next.check = isChecked;
                    }
                    mAdapter.notifyDataSetChanged();
                }
                mSelect_tv.setText(StringMatchesUtils.getString(isChecked ? R.string.all_no_select : R.string.all));
            }
        });
        mDel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("定位", "" + getClass().getSimpleName());
                // Sends the delete for the checked items, or for all items when select-all is on.
                delHistoryList();
            }
        });
//		默认云端歌曲控件初始化
        push_download = (RelativeLayout) view.findViewById(R.id.push_download);
        // push_more is declared further down, next to onClick; it and the other download controls
        // are all handled by the fragment's onClick switch.
        push_more = (LinearLayout) view.findViewById(R.id.push_more);
        push_more.setOnClickListener(this);
        more_selector = (TextView) view.findViewById(R.id.more_selector);
        more_selector.setOnClickListener(this);
        download_layout = (RelativeLayout) view.findViewById(R.id.download_layout);
        download_selector = (LinearLayout) view.findViewById(R.id.download_selector);
        download_selector.setOnClickListener(this);
        download_text = (TextView) view.findViewById(R.id.download_text);
        download = (ImageView) view.findViewById(R.id.download);
        download.setOnClickListener(this);
        download_cancel = (TextView) view.findViewById(R.id.download_cancel);
        download_cancel.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setModeDel(boolean isDel) {
        // The trash icon and the selection bar swap visibility.
        mDel_iv.setVisibility(isDel ? View.GONE : View.VISIBLE);
        mSelect_ll.setVisibility(isDel ? View.VISIBLE : View.INVISIBLE);
        // Select-all is off whenever delete mode opens or closes. While this flag is true,
        // delHistoryList sends "-1" instead of a list of ids.
        mSelect_all = false;
        if (mAdapter != null) {
            mAdapter.select = isDel;
            // Entering or leaving delete mode clears the check flag of every item and unchecks
            // the box.
            if (mAdapter.getCount() > 0) {
                for (AudiobooksSort item : mAdapter.lvItemBeanList) {
                    item.check = false;
                }
            }
            mCb.setChecked(false);
            mSelect_tv.setText(StringMatchesUtils.getString(R.string.all));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over lvItemBeanList, which holds the same list object as the fragment's
     * audiobooksSorts. It also owns the expanded row, the preview paths and the flag that shows
     * checkboxes.
     */
    class LvAdapter extends BaseAdapter {
        public ArrayList<AudiobooksSort> lvItemBeanList;
        private LayoutInflater mInflater;
        private Context context;
        /**
         * True while download-selection mode is on; the list's item click listener returns at once
         * then, so rows neither expand nor stop audio.
         */
        private Boolean enSelector = false;
        /**
         * Shows the per-row checkboxes; both delete mode and download-selection mode set it.
         */
        public boolean select;

        public LvAdapter(ArrayList<AudiobooksSort> lvItemBeanList, Context context) {
            this.lvItemBeanList = lvItemBeanList;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public Boolean setEnSelector(Boolean enSelector) {
            this.enSelector = enSelector;
            return enSelector;
        }

        public Boolean getEnSelector() {
            return enSelector;
        }

        /**
         * Returns true at the first checked item, and false for an empty list.
         */
        public boolean hasSelect() {
            for (int i = 0; i < lvItemBeanList.size(); i++) {
                if (lvItemBeanList.get(i).check) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds one JSON object per checked item with the target folder, url, fileid and file
         * name, then hands the array to DownLoadService in a single call.
         */
        public void download() {
            JSONArray array = new JSONArray();

            for (int i = 0; i < lvItemBeanList.size(); i++) {
                if (lvItemBeanList.get(i).check) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(DownLoadService.DOWNDIR, "云端下载");
                        AudiobooksSort lvItemBean = lvItemBeanList.get(i);
                        String url = lvItemBean.getUrl();
                        obj.put(DownLoadService.DOWNURL, url);
                        obj.put(DownLoadService.DOWNID, lvItemBean.getFileid());
                        // The file name suffix comes from the url. A url containing ".ZCE" with
                        // title "Story" gives "Story.zce", a url containing ".hp3" gives
                        // "Story.hp3", and any other url keeps the bare title.
                        if (url.contains(".zce") || url.contains(".ZCE")) {
                            obj.put(DownLoadService.DOWNNAME, lvItemBean.getFiletitle() + ".zce");
                        } else if (url.contains(".hp3")) {
                            obj.put(DownLoadService.DOWNNAME, lvItemBean.getFiletitle() + ".hp3");
                        } else {
                            obj.put(DownLoadService.DOWNNAME, lvItemBean.getFiletitle());
                        }
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The check flag is cleared for each checked item, including one whose JSON
                    // failed, so a second tap does not queue the same items again.
                    lvItemBeanList.get(i).check = false;
                }
            }
            // With nothing checked, no service is started and the list is not refreshed.
            if (array.length() > 0) {
                DownLoadService.startDownLoadService(context, array.toString(), DownLoadService.HONGENFILENAME);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // The count adds mDataYun's size, but getView binds only positions below
            // lvItemBeanList's size, and getItem reads lvItemBeanList alone.
            return lvItemBeanList == null ? 0 : lvItemBeanList.size() + mDataYun.size();
        }

        @Override
        public Object getItem(int i) {
            return lvItemBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Position of the expanded row, or -1 when none; the arrow and item clicks toggle it.
         */
        private int expandPosition = -1;

        class ViewHolder {
            ImageView img_icon, img_arrow1, ImageV_gd;
            CheckBox cb;
            TextView tv1, act_collection_tv;
            RelativeLayout btn_audition_item, btn_OnDemand_item, btn_download_item;
            RelativeLayout btn_like_item;
            LinearLayout Linear_arrow1;
            RelativeLayout download_song_rl;
        }

        /**
         * Its size is added to getCount; getView shows no item data at those positions.
         */
        public List<FavoriteContent> mDataYun = new ArrayList<>();
        /**
         * The holder field is overwritten on each getView call and used only within that call.
         */
        private ViewHolder holder;

        /**
         * real_path is the url last asked to preview. play_path takes that value only when the
         * start broadcast arrives, and the audition button compares against play_path.
         */
        private String real_path = null;
        private String play_path = null;

        /**
         * Previewing url A sets real_path to A. The start broadcast then sets play_path to A and
         * A's button lights. A finish or error broadcast clears both.
         */
        public void setPlayStatus(Boolean isPlaying) {
            if (isPlaying) {
                play_path = real_path;
            } else {
                real_path = null;
                play_path = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // ControlUtils' addDiyToList picks the row layout; the same flag decides whether
                // the add button opens a dialog or calls addtolist.
                if (ControlUtils.getInstance().addDiyToList()) {
                    convertView = mInflater.inflate(R.layout.activity_story_sort_item2_add_diy, null);
                }else{
                    convertView = mInflater.inflate(R.layout.activity_story_sort_item2, null);
                }
                holder = new ViewHolder();
                holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                holder.cb.setVisibility(View.VISIBLE);
                holder.act_collection_tv = (TextView) convertView.findViewById(R.id.act_collection_tv);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tvName);
                holder.ImageV_gd = (ImageView) convertView.findViewById(R.id.ImageV_gd);

                holder.img_arrow1 = (ImageView) convertView.findViewById(R.id.img_arrow1);
                holder.Linear_arrow1 = (LinearLayout) convertView.findViewById(R.id.Linear_arrow1);
                holder.btn_audition_item = (RelativeLayout) convertView.findViewById(R.id.btn_audition_item);
                holder.btn_OnDemand_item = (RelativeLayout) convertView.findViewById(R.id.btn_OnDemand_item);
                holder.btn_download_item = (RelativeLayout) convertView.findViewById(R.id.btn_download_item);
                holder.btn_like_item = (RelativeLayout) convertView.findViewById(R.id.btn_like_item);
                holder.download_song_rl = (RelativeLayout) convertView.findViewById(R.id.download_song_rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions past lvItemBeanList, which come from mDataYun's count, are returned as
            // inflated or recycled with no binding.
            if (position < lvItemBeanList.size()) {
                final AudiobooksSort lvItemBean = lvItemBeanList.get(position);

                holder.tv1.setText(lvItemBean.getFiletitle());

                // Only iscollection "1" shows as collected; any other value, such as "2" after a
                // cancel, shows the collect label.
                holder.ImageV_gd.setSelected("1".equals(lvItemBeanList.get(position).iscollection));
                holder.act_collection_tv.setText("1".equals(lvItemBeanList.get(position).iscollection) ? StringMatchesUtils.getString(R.string.cancel_collect) : StringMatchesUtils.getString(R.string.collect));
                String url = lvItemBean.getUrl();
                // Only the row whose url equals play_path is lit; while play_path is null, none
                // is.
                holder.btn_audition_item.setSelected(url.equals(play_path));
                if (lvItemBean != null) {
                    // Fresh listeners on each bind carry this position, so a recycled view acts on
                    // the row it now shows.
                    holder.img_arrow1.setOnClickListener(new OnLvItemClickListener(position));
                    //试听
                    holder.btn_audition_item.setOnClickListener(new OnLvItemClickListener(position));
                    holder.btn_OnDemand_item.setOnClickListener(new OnLvItemClickListener(position));
                    holder.btn_download_item.setOnClickListener(new OnLvItemClickListener(position));
                    holder.btn_like_item.setOnClickListener(new OnLvItemClickListener(position));
                    holder.download_song_rl.setOnClickListener(new OnLvItemClickListener(position));

                    if (expandPosition == position) {
                        holder.Linear_arrow1.setVisibility(View.VISIBLE);
                    } else {
                        holder.Linear_arrow1.setVisibility(View.GONE);
                    }
                    if ("0".equals(mType) || "1".equals(mType)) {
                        holder.btn_download_item.setVisibility(View.GONE);
                    }
                    // In type "2" every row is a collected item, so the like button always reads
                    // as cancel and shows the delete icon.
                    if ("2".equals(mType)) {
                        holder.act_collection_tv.setText(StringMatchesUtils.getString(R.string.cancel_collect));
                        holder.ImageV_gd.setImageResource(R.drawable.btn_del_icon_selector);
                    }

                    // The listener is replaced before setChecked below. The restored state
                    // therefore fires, if it changes, into this row's listener and not into the
                    // one left from the row this view showed before.
                    holder.cb.setVisibility(select ? View.VISIBLE : View.GONE);
                    holder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // After storing this row's state, the scan stops at the first
                            // unchecked item and sets mSelect_all false. Only when every item is
                            // checked does it set mSelect_all true. Both the delete-mode label and
                            // the download-selection label follow the result.
                            lvItemBeanList.get(position).check = isChecked;
                            Iterator<AudiobooksSort> iterator = lvItemBeanList.iterator();
                            while (iterator.hasNext()) {
                                AudiobooksSort next = iterator.next();
                                if (!next.check) {
                                    mSelect_tv.setText(StringMatchesUtils.getString(R.string.all));
                                    mSelect_all = false;
                                    download_text.setText(mSelect_all ? R.string.dis_all_selection_title : R.string.all_selection_title);
                                    return;
                                }
                            }
                            mSelect_tv.setText(StringMatchesUtils.getString(R.string.all_no_select));
                            mSelect_all = true;
                            download_text.setText(mSelect_all ? R.string.dis_all_selection_title : R.string.all_selection_title);
                        }
                    });
                    holder.cb.setChecked(lvItemBeanList.get(position).check);
                }
            }
            return convertView;
        }

        /**
         * Click handler for one row's buttons; the position is fixed when getView binds it.
         */
        class OnLvItemClickListener implements OnClickListener {
            private int position;

            public OnLvItemClickListener(int pos) {
                this.position = pos;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.btn_like_item:
                        //收藏
                        LogUtils.e("收藏");

                        // collection picks collect or cancel from the row's current iscollection
                        // value.
                        collection(lvItemBeanList.get(position).getFileid().toString(), position, lvItemBeanList.get(position).iscollection);

                        break;
                    case R.id.btn_OnDemand_item:
                        //点播
                        isLoggedIn = true;
                        PINCODE_ID = Sp.getString("pincode", null);
                        if (PINCODE_ID == null || "0".equals(PINCODE_ID) || PINCODE_ID.equals("")) {
                            isLoggedIn = false;
                        }
                        if (isLoggedIn) {

                            play(lvItemBeanList.get(position).getFileid().toString(), lvItemBeanList.get(position).getUrl(), PINCODE_ID);//播放url
                            Play_Name = lvItemBeanList.get(position).getFiletitle();
                        } else {
                            showGoBindDialog2();
                        }
                        break;
                    case R.id.btn_download_item:
                    	LogUtils.e("加入歌单");
                        // With the DIY flag on, the add button opens the sharing dialog with the
                        // row's url, filetime and title; otherwise the fileid is sent through
                        // addtolist.
                        if (ControlUtils.getInstance().addDiyToList()){
                            new SharingCircleEditContentDialog(context,lvItemBeanList.get(position).getUrl(),
                                    lvItemBeanList.get(position).filetime,"我的收藏",lvItemBeanList.get(position).getFiletitle()).show();
                        }else {
                            addtolist(lvItemBeanList.get(position).getFileid().toString());
                        }
                        break;
                    //播放
                    case R.id.btn_audition_item:
                        // Any current preview is stopped first, so at most one plays at a time.
                        ReleaseMedia();
                        String real = lvItemBeanList.get(position).getUrl();
                        // Tapping the row that is already playing only stops it: both paths are
                        // cleared and the method returns before the shared refresh and scroll at
                        // its end.
                        if (play_path != null && play_path.equals(real)) {
                            play_path = null;
                            real_path = null;
                            notifyDataSetChanged();
                            return;
                        } else {
                            real_path = real;
                            // Only a lowercase ".zce" suffix goes to the native decoder, which is
                            // created once and reused; every other url plays through MediaManage.
                            if (real_path.endsWith(".zce")) {
                                if (mNativeMP3DecoderUtils == null)
                                    mNativeMP3DecoderUtils = new NativeMP3DecoderUtils(getActivity());
                                mNativeMP3DecoderUtils.playUrl(real_path);
                            } else {
                                // The completion listener sends the finish broadcast, which the
                                // fragment's receiver turns into setPlayStatus(false).
                                MediaManage.playSound_1(WifiApplication.getInstance(), real_path, new OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        // 播放完成，发送结束广播
                                        context.sendBroadcast(new Intent("line_music_finish"));
                                    }
                                });
                            }
                        }
                        break;
                    case R.id.img_arrow1:
                        if (expandPosition == position) {
                            expandPosition = -1;
                        } else {
                            expandPosition = position;
                        }
                        // Expanding or collapsing a row stops any preview, so a lit button cannot
                        // be left on a hidden row.
                        stopMusic();
                        break;


                    case R.id.download_song_rl:

                        LogUtils.e("下载");
                        // Uses the isLoggedIn value from the last initLayout or play click; it is
                        // not read again here.
                        if (isLoggedIn) {

                            JSONArray array = new JSONArray();

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put(DownLoadService.DOWNDIR, "云端下载");
                                AudiobooksSort lvItemBean = lvItemBeanList.get(position);
                                String url = lvItemBean.getUrl();
                                obj.put(DownLoadService.DOWNURL, url);
                                obj.put(DownLoadService.DOWNID, lvItemBean.getFileid());
                                if (url.contains(".zce") || url.contains(".ZCE")) {
                                    obj.put(DownLoadService.DOWNNAME, lvItemBean.getFiletitle() + ".zce");
                                } else if (url.contains(".hp3")) {
                                    obj.put(DownLoadService.DOWNNAME, lvItemBean.getFiletitle() + ".hp3");
                                } else {
                                    obj.put(DownLoadService.DOWNNAME, lvItemBean.getFiletitle());
                                }
                                array.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (array.length() > 0) {
                                // Flips the tapped view's selected state once the single-item
                                // array has been built.
                                v.setSelected(!v.isSelected());
//                                文件下载
                                DownLoadService.startDownLoadService(context, array.toString(), DownLoadService.HONGENFILENAME);
                            }
                        } else {
                            DialogUtil.showBindDeviceDialod(mContext);
                        }

                        break;
                }
                // The list refreshes after every case except stopping the current preview. When
                // the expanded row is the last counted one, the list scrolls to it so its action
                // bar shows.
                notifyDataSetChanged();
                if (expandPosition == getCount() - 1)
                    mListView.setSelection(expandPosition);
            }

        }


        /**
         * Same teardown as ReleaseMedia plus clearing both paths; it does not refresh, and relies
         * on the caller's notifyDataSetChanged.
         */
        private void stopMusic() {
            MediaManage.release();
            if (mNativeMP3DecoderUtils != null) {
                mNativeMP3DecoderUtils.releaseMusic();
            }
            real_path = null;
            play_path = null;
        }
    }

    /**
     * Receives HANDLER_LOAD_AFTER after each list response and applies the current audiobooksSorts
     * to the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == HANDLER_LOAD_AFTER) {


                // An empty list hides both the delete bar and the push bar. A non-empty one shows
                // the push bar but does not show the delete bar again.
                if (audiobooksSorts.size() == 0) {
                    mDel_ll.setVisibility(View.GONE);
                    push_download.setVisibility(View.GONE);
                } else {

                    push_download.setVisibility(View.VISIBLE);
                }
                LogUtils.e("audiobooksSorts=" + audiobooksSorts.size());
                // The adapter and its item click listener are created once. Later loads only point
                // lvItemBeanList at the new list, since the callback replaced audiobooksSorts with
                // a new object.
                if (mAdapter == null) {
                    mAdapter = new LvAdapter(audiobooksSorts, mContext);
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                                long id) {
                            // Row clicks do nothing while download-selection mode is on.
                            if (mAdapter.getEnSelector()) return;
                            if (mAdapter.expandPosition == position) {
                                mAdapter.expandPosition = -1;
                            } else {
                                mAdapter.expandPosition = position;
                            }
                            MediaManage.release();
                            if (mNativeMP3DecoderUtils != null) {
                                mNativeMP3DecoderUtils.releaseMusic();
                            }
                            // setPlayStatus(false) clears both preview paths and refreshes, which
                            // also draws the new expanded state.
                            mAdapter.setPlayStatus(false);
                            if (mAdapter.expandPosition == mAdapter.getCount() - 1)
                                mListView.setSelection(mAdapter.expandPosition);
                        }
                    });
                } else {
                    mAdapter.lvItemBeanList = audiobooksSorts;
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * Stops both players but leaves the adapter's preview paths as they are.
     */
    public void ReleaseMedia() {
        MediaManage.release();
        if (mNativeMP3DecoderUtils != null) {
            mNativeMP3DecoderUtils.releaseMusic();
        }
    }

    private LinearLayout push_more;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.push_more:
                if (MyUtils.isBindDevice(WifiApplication.getInstance())) {
                    // "-1" asks batchplay for every item; MyUtils.isBindDevice must report a bound
                    // device first.
                    batchplay("-1");
                } else {
                    DialogUtil.showBindDeviceDialod(getActivity());
                }
                break;
            case R.id.more_selector:
                // mAdapter exists only after the first list response, and the more_selector,
                // download and download_cancel cases use it with no null check.
                download_layout.setVisibility(View.VISIBLE);
                mAdapter.setEnSelector(true);
                download_text.setText(R.string.all_selection_title);
                push_download.setVisibility(View.GONE);

                mAdapter.select = true;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.download_selector:
                // Shares mSelect_all with delete mode's select-all, so a toggle here also changes
                // what delHistoryList would send.
                mSelect_all = !mSelect_all;
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    Iterator<AudiobooksSort> iterator = mAdapter.lvItemBeanList.iterator();
                    while (iterator.hasNext()) {
                        AudiobooksSort next = iterator.next();
                        next.check = mSelect_all;
                    }
                    mAdapter.notifyDataSetChanged();
                }
                download_text.setText(mSelect_all ? R.string.dis_all_selection_title : R.string.all_selection_title);
                break;
            case R.id.download:
                LogUtils.e(view.isSelected() + "--hasSeclet=" + mAdapter.hasSelect());
                // The button's selected state flips only when something is checked; download then
                // clears those checks.
                if (mAdapter.hasSelect()) {
                    view.setSelected(!view.isSelected());
                }
                mAdapter.download();
                break;
            case R.id.download_cancel:
                // Leaving the mode hides the checkboxes but leaves each item's check flag as it
                // was.
                mAdapter.setEnSelector(false);
                download_layout.setVisibility(View.GONE);
                push_download.setVisibility(View.VISIBLE);
                mAdapter.select = false;
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    /**
     * 播放
     *
     * @param fileid
     */
    public void play(String fileid, String url, String pincode) {
        // The GET_STORY_QUERY_FL tag makes onBefore show the loading dialog, and a success
        // response shows play_what followed by Play_Name.
        HttpUtils2.play(fileid, url, pincode, mContext, GET_STORY_QUERY_FL, okCallBack);
    }

    /**
     * 收藏
     *
     * @param fileid
     * @param iscollection 当前收藏状态，"1"为已收藏
     */
    public void collection(String fileid, int position, String iscollection) {
        // The position and request type are kept in fields for the ADD_COLLECTION response; each
        // request's own callback restores them before that response is handled. When mType is
        // "2" the type is always "2". Otherwise it flips the row's state: iscollection "1" sends
        // "2", anything else sends "1".
        mCollection = position;
        if ("2".equals(mType)) {
            type = "2";
        } else {
            type = "1".equals(iscollection) ? "2" : "1";
        }
        // Copied into finals so the callback keeps this request's values even if another
        // collection call overwrites the fields before the response arrives.
        final String reqId = fileid;
        final String reqType = type;
        HttpUtils2.collection(type, fileid, mContext, ADD_COLLECTION, new OkCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object tag) {
                // Every callback method except the parsed onResponse passes straight through to
                // okCallBack.
                okCallBack.onResponse(call, response, tag);
            }

            @Override
            public void onResponse(Object response, Object tag) {
                // The row is found again by fileid, since earlier responses or reloads may have
                // moved it.
                int index = indexOfFileid(reqId);
                // If the item is no longer in the current list, the response is dropped with no
                // message.
                if (index < 0) return;
                mCollection = index;
                type = reqType;
                // The shared handler then takes the ADD_COLLECTION branch, with mCollection and
                // type set for this request.
                okCallBack.onResponse(response, tag);
            }

            @Override
            public void onBefore(Request request, Object tag) {
                okCallBack.onBefore(request, tag);
            }

            @Override
            public void onAfter(Object tag) {
                okCallBack.onAfter(tag);
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                okCallBack.onError(call, response, e, tag);
            }
        });
    }

    /**
     * Scans audiobooksSorts in order, comparing the toString of each fileid, and returns the first
     * matching index or -1.
     */
    private int indexOfFileid(String fileid) {
        for (int i = 0; i < audiobooksSorts.size(); i++) {
            if (fileid.equals(audiobooksSorts.get(i).getFileid().toString())) return i;
        }
        return -1;
    }

    /**
     * 加入歌单
     *
     * @param fileid
     */
    public void addtolist(String fileid) {
        // ADD_TO_LIST responses show add_song_list_success on success.
        HttpUtils2.addtolist(fileid, mContext, ADD_TO_LIST, okCallBack);
    }

    /**
     * 批量播放
     *
     * @param ids fileid，"-1"表示所有
     */
    public void batchplay(String ids) {
        // BATCHPLAY responses show push_success on success.
        HttpUtils2.batchplay(ids, mContext, BATCHPLAY, okCallBack);
    }

    /**
     * Shared callback that dispatches on the request tag. The raw Call form of onResponse does
     * nothing; the parsed-object form does all the work.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            // The loading dialog is dismissed first, whatever the tag.
            DialogUtil.DismissLoadingDialog(mLoadingDialog);
            if (response != null) {
                LogUtils.e(TAG, "response:" + response.toString() + "----tag:" + tag + "type" + mType);

                if (tag.toString().equals(GET_STORY_QUERY_SF)) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // A response counts as success only when its code is "success"; a null bean
                    // takes the else branch.
                    if (bean != null && bean.getCode().equals("success")) {

                        Gson gson = new Gson();
                        // This local Type hides the field type, so loading the list never changes
                        // the collection request type.
                        Type type = new TypeToken<ArrayList<AudiobooksSort>>() {
                        }.getType();
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String sets = jsonObject.getString("data");
                            Log.d("wzg", "sets==" + sets);
                            // The new list replaces audiobooksSorts only after "data" has been
                            // read. On a JSONException the old list stays and no handler message
                            // is posted.
                            audiobooksSorts = gson.fromJson(sets, type);
                            if (mType.equals("1"))        //倒序显示
                                Collections.reverse(audiobooksSorts);
                            // Type "2" is ordered by fileid's compareTo, type "1" is reversed from
                            // the server order, and type "0" keeps the server order.
                            if ("2".equals(mType))
                                Collections.sort(audiobooksSorts, new Comparator<AudiobooksSort>() {
                                    @Override
                                    public int compare(AudiobooksSort o1, AudiobooksSort o2) {
                                        return o1.getFileid().compareTo(o2.getFileid());
                                    }
                                });

                            handler.sendEmptyMessage(HANDLER_LOAD_AFTER);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the list becomes empty. For type "2" the adapter is refreshed
                        // at once while still over the old list, and the handler message then
                        // hides the bars and points the adapter at the empty list.
                        audiobooksSorts = new ArrayList<>();
                        if ("2".equals(mType) && mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        handler.sendEmptyMessage(HANDLER_LOAD_AFTER);
                        // showMessage turns code "10092" into a per-type no-data text.
                        showMessage(bean);
                    }
                } else if (tag.toString().equals(GET_STORY_QUERY_FL)) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (bean != null && bean.getCode().equals("success")) {
                        MessageUtil.showMessage(mContext, StringMatchesUtils.getString(R.string.play_what) + Play_Name);
                    } else {
                        showMessage(bean);
                    }
                } else if (tag.toString().equals(ADD_COLLECTION)) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (bean != null && bean.getCode().equals("success")) {
                        // mCollection was set by the request's own callback to the row's current
                        // index.
                        AudiobooksSort audiobooksSort = audiobooksSorts.get(mCollection);
                        //更改数据库的收藏状态
                        RealmHelper.getInstance().updaCollectionforAudiobooksSortBean(audiobooksSort.getFileid(), type);
                        // In the collection list a successful cancel removes the row, collapses
                        // any expansion and hides the push bar once the list is empty.
                        if ("2".equals(mType)) {
                            MessageUtil.showMessage(mContext, R.string.cancel_collect_success);
                            mAdapter.expandPosition = -1;
                            audiobooksSorts.remove(mCollection);
                            mAdapter.notifyDataSetChanged();
                            if (audiobooksSorts.size() == 0) {
                                push_download.setVisibility(View.GONE);
                            } else {
                                push_download.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A collected row ("1") sends "2". On success iscollection becomes
                            // "2", getView shows the collect label, and the list is then reloaded
                            // from the server.
                            audiobooksSort.iscollection = type;
                            mAdapter.notifyDataSetChanged();
                            loadData();
                            showMessage(bean);
                        }
                    } else {
                        showMessage(bean);
                    }
                } else if (ADD_TO_LIST.equals(tag.toString())) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);

                    if (bean != null && bean.getCode().equals("success")) {
                        MessageUtil.showMessage(mContext, R.string.add_song_list_success);
                    } else {
                        showMessage(bean);
                    }
                } else if (BATCHPLAY.equals(tag.toString())) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);

                    if (bean != null && bean.getCode().equals("success")) {
                        MessageUtil.showMessage(mContext, R.string.push_success);
                    } else {
                        showMessage(bean);
                    }
                } else if (DOWNLOAD.equals(tag.toString())) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);

                    if (bean != null && bean.getCode().equals("success")) {
                        MessageUtil.showMessage(mContext, R.string.download_order_success);
                    } else {
                        showMessage(bean);
                    }
                }
            }
        }

        @Override
        public void onBefore(Request request, Object tag) {
            // Only the list and play requests show the loading dialog; collection, add and batch
            // play requests show none.
            if (tag.toString().equals(GET_STORY_QUERY_SF)) {
                if (mLoadingDialog == null)
                    mLoadingDialog = DialogUtil.CreateLoadingDialog(mContext);

                DialogUtil.ShowLoadingDialog_text(mLoadingDialog, null);
            }
            if (tag.toString().equals(GET_STORY_QUERY_FL)) {
                if (mLoadingDialog == null)
                    mLoadingDialog = DialogUtil.CreateLoadingDialog(mContext);
                DialogUtil.ShowLoadingDialog_text(mLoadingDialog, null);
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.toString().equals(GET_STORY_QUERY_SF)) {
                if ("2".equals(mType)) {
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // The exception's text is shown when there is one; otherwise request_error is shown.
            DialogUtil.DismissLoadingDialog(mLoadingDialog);
            if (e != null) {
                String error = e.toString();
                if (!TextUtils.isEmpty(error)) {
                    MessageUtil.showMessage(mContext, error);
                    return;
                }
            }
            MessageUtil.showMessage(mContext, R.string.request_error);
        }
    };

    /**
     * 删除所选记录
     */
    private void delHistoryList() {
        // fileids stays null when nothing is checked, and then no request is sent.
        String fileids = null;
        // "-1" stands for all items and is used while mSelect_all is on.
        if (mSelect_all) fileids = "-1";
        else {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                StringBuffer sb = new StringBuffer();
                Iterator<AudiobooksSort> iterator = mAdapter.lvItemBeanList.iterator();
                while (iterator.hasNext()) {
                    AudiobooksSort next = iterator.next();
                    if (next.check) {
                        sb.append(next.getFileid() + ",");
                    }
                }
                // Checked items with fileids 12 and 15 build "12,15,", and the trailing comma is
                // cut to give "12,15".
                int length = sb.length();
                if (length > 0)
                    fileids = sb.substring(0, length - 1);
            }
        }
        if (fileids != null)
            HttpUtils2.delHistoryList(mType, fileids, getActivity(), DELHISTORYLIST, okCallBack2);
    }

    /**
     * 删除记录的回调
     */
    private OkCallBack okCallBack2 = new OkCallBack() {
        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                LogUtils.e("HistoryListActivity", "response:" + response.toString() + "----tag:" + tag);

                if (DELHISTORYLIST.equals(tag.toString())) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);

                    boolean isSuccess = false;
                    if (bean != null && bean.getCode().equals("success")) {
                        isSuccess = true;
                    }
                    if (isSuccess) {
                        // A reload after a successful delete refills the list through the
                        // GET_STORY_QUERY_SF path.
                        loadData();
                    }
                    // The bean's message is shown after a success and a failure alike; a null bean
                    // shows request_error.
                    showMessage(bean);
                }
            }
        }

        @Override
        public void onBefore(Request request, Object tag) {
            if (mLoadingDialog == null)
                mLoadingDialog = DialogUtil.CreateLoadingDialog(mContext);
            DialogUtil.ShowLoadingDialog_text(mLoadingDialog, null);
        }

        @Override
        public void onAfter(Object tag) {
            DialogUtil.DismissLoadingDialog(mLoadingDialog);
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            if (e != null) {
                String error = e.toString();
                if (!TextUtils.isEmpty(error)) {
                    MessageUtil.showMessage(mContext, error);
                    return;
                }
            }
            MessageUtil.showMessage(mContext, R.string.request_error);
        }
    };

    protected void showGoBindDialog2() {
        // Opens the bind-device dialog; called when a play is tapped without a stored pincode.
        DialogUtil.showBindDeviceDialod(mContext);
    }

    protected void dismissUpdateDialog2() {
        // Dismisses mUpDialog only if it has been set.
        if (mUpDialog != null)
            mUpDialog.dismiss();
    }

    private void showMessage(Object msg) {
        // msg must be null or a BaseResponseBean, otherwise the cast throws ClassCastException.
        BaseResponseBean bean = (BaseResponseBean) msg;
        if (bean == null) MessageUtil.showMessage(mContext, R.string.request_error);
        else if (bean.getCode().equals("10092")) {
            String message = null;
            if (mType.equals("0")) message = StringMatchesUtils.getString(R.string.no_play_wait);
            else if (mType.equals("1")) message = StringMatchesUtils.getString(R.string.no_play_already);
            else if (mType.equals("2")) message = StringMatchesUtils.getString(R.string.no_collect_data);
            MessageUtil.showMessage(mContext, message);
        } else MessageUtil.showMessage(mContext, bean.getMessage());
    }
}
