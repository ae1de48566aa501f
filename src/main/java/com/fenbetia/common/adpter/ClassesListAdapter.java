/*
 * Binds a list of AudiobooksSort items to ListView rows and handles the actions on each row:
 * playing a preview locally, sending the list to a bound device, queuing downloads, toggling the
 * collected state, adding to a song list and deleting. A Boolean list, selectionStatus, holds one
 * checkbox flag per item and is read by the batch methods download, downloadHongen, getDelLocat,
 * hasSelect and isAllSelect. getView inflates one of four layouts based on ControlUtils flags and
 * mRform, so setrForm should be called before rows are first built. Row clicks go through
 * OnLvItemClickListener, which plays audio, sends broadcasts or calls ZcHttpServicer. Server
 * replies arrive in zcServicerHandler, which uses the mPosition and mCollection saved at click
 * time to update the item and its Realm copy.
 */
package com.fenbetia.common.adpter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.AudiobooksSort;
import com.fenbetia.common.dao.db.RealmHelper;
import com.fenbetia.common.dialog.SharingCircleEditContentDialog;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.util.MediaManage;
import com.fenbetia.talkypenlibrary.util.NativeMP3DecoderUtils;
import com.fenbetia.talkypenlibrary.util.SimplifiedToTraditional;
import com.http.download.DownLoadService;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesListAdapter extends BaseAdapter {

    private List<AudiobooksSort> lvItemBeanList;
    private LayoutInflater mInflater;
    private ImageView mV;
    /**
     * URL of the item whose preview was most recently started; setPlayStatus(true) copies it into
     * play_path so that row shows as playing.
     */
    private String real_path = null;
    private Activity context;
    /**
     * Mode 1 turns rows into a delete view: preview and download buttons are hidden, the collect
     * label becomes a delete label, and the like button calls the del listener instead of the
     * server.
     */
    private int mode = 0;
    private int sortid = -1;
    /**
     * Index of the single row whose Linear_arrow1 action panel is shown, or -1 for none; callers
     * set it directly, and it is ignored while enSelector is true.
     */
    public int expandPosition = -1;
    /**
     * One flag per item, index-aligned with lvItemBeanList; it is filled only in the constructor,
     * so its size matches the data list as it was at that time.
     */
    ArrayList<Boolean> selectionStatus = new ArrayList<Boolean>();
    private Boolean enSelector = false;
    /**
     * Remembers the direction of the last setAllSelector call, so repeated calls alternate between
     * select-all and clear-all.
     */
    private Boolean allselector = false;
    /**
     * Holder of the row bound most recently by getView; getSupprotArrow reads it.
     */
    private ViewHolder holder;
    /**
     * Compared with ControlUtils DDKB to choose the swipe layouts and, in mode 1, to hide the
     * on-demand button and the arrow.
     */
    private String mRform;
    private boolean mDdkb;
    private Resources resource;
    private NativeMP3DecoderUtils mNativeMP3DecoderUtils;
    /**
     * URL of the row whose preview button is drawn selected; null means no row is highlighted.
     */
    private String play_path = null;
    /**
     * Primary locale as language-country, for example "zh" and "TW" give "zh-TW"; an empty country
     * gives "zh-". It is passed to CnToTw for every title.
     */
    private String language = null;

    /**
     * lvItemBeanList must be non-null here because the loop calls size(), while getCount tolerates
     * null; each item starts unselected.
     */
    public ClassesListAdapter(List<AudiobooksSort> data, Activity context, int mode, int sortid) {
        this.context = context;
        this.mode = mode;
        this.sortid = sortid;
        this.lvItemBeanList = data;
        selectionStatus.clear();
        getYY();
        resource = this.context.getResources();
        mInflater = LayoutInflater.from(context);
        for (int i = 0; i < lvItemBeanList.size(); i++) {
            selectionStatus.add(false);
        }
        // The handler passed here is where ZcHttpServicer delivers the results of
        // classescollection and addtomusiclist.
        zcHttpServicer = new ZcHttpServicer(context, zcServicerHandler);
    }

    /**
     * On API 24 and later the first LocaleList entry is the user's top preferred locale; older
     * versions fall back to Locale.getDefault().
     */
    private void getYY() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        language = locale.getLanguage() + "-" + locale.getCountry();
    }

    @Override
    public int getCount() {
        // How many items are in the data set represented by this Adapter.
        return lvItemBeanList == null ? 0 : lvItemBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Get the data item associated with the specified position in the data set.
        return lvItemBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Get the row id associated with the specified position in the list.
        return position;
    }

    /**
     * Returns true at the first set flag; an empty list returns false.
     */
    public boolean hasSelect() {
        for (int i = 0; i < selectionStatus.size(); i++) {
            if (selectionStatus.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entering or leaving selection mode clears every flag and resets allselector, so the next
     * setAllSelector call selects everything; returns the new mode.
     */
    public Boolean setEnSelector(Boolean en) {
        enSelector = en;
        allselector = false;
        for (int i = 0; i < selectionStatus.size(); i++) {
            selectionStatus.set(i, false);
        }
        notifyDataSetChanged();
        return enSelector;
    }

    public Boolean getEnSelector() {
        return enSelector;
    }

    /**
     * Flags are set to !allselector before it flips: the first call marks all items and returns
     * true, the second clears them and returns false.
     */
    public Boolean setAllSelector() {
        for (int i = 0; i < selectionStatus.size(); i++) {
            selectionStatus.set(i, !allselector);
        }
        notifyDataSetChanged();
        allselector = !allselector;
        return allselector;
    }

    public void setDDKB(boolean ddkb) {
        mDdkb = ddkb;
    }

    /**
     * Stops both playback paths, the MediaManage player and the native decoder if it has been
     * created.
     */
    public void ReleaseMedia() {
        MediaManage.release();
        if (mNativeMP3DecoderUtils != null) {
            mNativeMP3DecoderUtils.releaseMusic();
        }
    }

    /**
     * true marks the row of the last started preview as playing; false clears both paths, so no
     * row is highlighted and the next tap starts a new preview.
     */
    public void setPlayStatus(Boolean b) {
        if (b) {
            this.play_path = real_path;
        } else {
            this.play_path = null;
            this.real_path = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Counts the set flags; an empty list gives false because total must be above zero, while 3
     * items with 3 flags set gives true.
     */
    public boolean isAllSelect() {
        int total = selectionStatus.size();
        com.fenbetia.talkypenlibrary.util.LogUtils.w("总大小=" + total);
        int nell = 0;
        for (Boolean asBoolean : selectionStatus) {
            if (asBoolean) {
                nell++;
            }
        }
        return total > 0 && nell == total ? true : false;
    }

    /**
     * Joins the fileids of selected items with commas and drops the trailing comma: selected ids
     * 12 and 40 give "12,40", and no selection gives "".
     */
    public String getDelLocat() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectionStatus.size(); i++) {
            if (selectionStatus.get(i)) {
                sb.append(lvItemBeanList.get(i).getFileid() + ",");
            }
        }
        if (sb.length() > 0) {
            return sb.toString().substring(0, sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Builds one JSON job per selected item and starts DownLoadService once with the whole array;
     * when nothing is selected, no service starts and the list is not refreshed.
     */
    public void download() {
        com.fenbetia.talkypenlibrary.util.LogUtils.w("download=");
        JSONArray allJsonArray = new JSONArray();
        for (int i = 0; i < selectionStatus.size(); i++) {
            if (selectionStatus.get(i)) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put(DownLoadService.DOWNDIR, "云端下载");
                    AudiobooksSort abs = lvItemBeanList.get(i);
                    String url = abs.getUrl();
                    jo.put(DownLoadService.DOWNURL, url);
                    jo.put(DownLoadService.DOWNID, abs.getFileid());
                    // The saved name's extension comes from the URL: ".zce" or ".ZCE" adds ".zce",
                    // ".hp3" adds ".hp3", anything else keeps the bare title; title "Song" with
                    // URL ".../a.ZCE" gives "Song.zce".
                    if (url.contains(".zce") || url.contains(".ZCE")) {
                        jo.put(DownLoadService.DOWNNAME, abs.getFiletitle() + ".zce");
                    } else if (url.contains(".hp3")) {
                        jo.put(DownLoadService.DOWNNAME, abs.getFiletitle() + ".hp3");
                    } else {
                        jo.put(DownLoadService.DOWNNAME, abs.getFiletitle());
                    }
                    allJsonArray.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The flag is cleared even when building the JSON failed, so that item is
                // deselected but left out of the batch.
                selectionStatus.set(i, false);
            }
        }
        if (allJsonArray.length() > 0) {
            DownLoadService.startDownLoadService(context, allJsonArray.toString(), DownLoadService.HONGENFILENAME);
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the same jobs as download() but passes true instead of HONGENFILENAME as the third
     * argument of startDownLoadService.
     */
    public void downloadHongen() {
        JSONArray allJsonArray = new JSONArray();
        for (int i = 0; i < selectionStatus.size(); i++) {
            if (selectionStatus.get(i)) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put(DownLoadService.DOWNDIR, "云端下载");
                    AudiobooksSort abs = lvItemBeanList.get(i);
                    String url = abs.getUrl();
                    jo.put(DownLoadService.DOWNURL, url);
                    jo.put(DownLoadService.DOWNID, abs.getFileid());
                    if (url.contains(".zce") || url.contains(".ZCE")) {
                        jo.put(DownLoadService.DOWNNAME, abs.getFiletitle() + ".zce");
                    } else if (url.contains(".hp3")) {
                        jo.put(DownLoadService.DOWNNAME, abs.getFiletitle() + ".hp3");
                    } else {
                        jo.put(DownLoadService.DOWNNAME, abs.getFiletitle());
                    }
                    allJsonArray.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                selectionStatus.set(i, false);
            }
        }
        if (allJsonArray.length() > 0) {
            DownLoadService.startDownLoadService(context, allJsonArray.toString(), true);
            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int position, View convert, ViewGroup arg2) {
        /**
         * 1.第一次进来，没有convert 2. 再次加载
         */
        if (convert == null) {
            holder = new ViewHolder();
            // The layout is fixed when a view is first inflated: addDiyToList picks the diy
            // variants and an mRform equal to DDKB picks the swipe variants. Only the swipe
            // branches set holder.swip, and recycled views keep their first layout.
            if (ControlUtils.getInstance().addDiyToList()) {
                if (ControlUtils.getInstance().DDKB.equals(mRform)) {
                    convert = mInflater.inflate(R.layout.activity_story_sort_item_add_diy_swipe, null);
                    holder.swip = (SwipeMenuLayout) convert.findViewById(R.id.swip);
                } else {
                    convert = mInflater.inflate(R.layout.activity_story_sort_item_add_diy, null);
                }
            } else {
                if (ControlUtils.getInstance().DDKB.equals(mRform)) {
                    convert = mInflater.inflate(R.layout.activity_story_sort_item_swip, null);
                    holder.swip = (SwipeMenuLayout) convert.findViewById(R.id.swip);
                } else {
                    convert = mInflater.inflate(R.layout.activity_story_sort_item, null);
                }
            }
            // findViewById returns null for an id the inflated layout lacks; btn_delete and swip
            // are checked for null below, while the other fields are used directly.
            holder.img_icon = (ImageView) convert.findViewById(R.id.img_icon);
            holder.tv1 = (TextView) convert.findViewById(R.id.tvName);
            holder.img_arrow1 = (ImageView) convert.findViewById(R.id.img_arrow1);
            holder.Linear_arrow1 = (LinearLayout) convert.findViewById(R.id.Linear_arrow1);
            holder.btn_audition_item = (RelativeLayout) convert.findViewById(R.id.btn_audition_item);
            holder.btn_OnDemand_item = (RelativeLayout) convert.findViewById(R.id.btn_OnDemand_item);
            holder.btn_download_item = (RelativeLayout) convert.findViewById(R.id.btn_download_item);
            holder.btn_like_item = (RelativeLayout) convert.findViewById(R.id.btn_like_item);
            holder.download_song_rl = (RelativeLayout) convert.findViewById(R.id.download_song_rl);
            holder.imgDownload = (ImageView) convert.findViewById(R.id.download);
            holder.act_collection_tv = (TextView) convert.findViewById(R.id.act_collection_tv);
            holder.ImageV_gd = (ImageView) convert.findViewById(R.id.ImageV_gd);
            holder.img_selector = (ImageView) convert.findViewById(R.id.selector);
            holder.tv_deling = (TextView) convert.findViewById(R.id.tv_deling);
            holder.btn_delete = (Button) convert.findViewById(R.id.btn_delete);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        final AudiobooksSort item = lvItemBeanList.get(position);
        // Removes each occurrence of these extensions anywhere in the title, for example
        // "Lesson1.mp3" becomes "Lesson1", then converts the text for the current language.
        String title = item.getFiletitle().replaceAll("\\.zce", "").replaceAll("\\.ZCE", "").replaceAll("\\.bnl", "").replaceAll("\\.BNL", "").replaceAll("\\.mp3", "").replaceAll("\\.hp3", "");
        title = SimplifiedToTraditional.CnToTw(title,language);
        holder.tv1.setText(title);
        // 收藏状态
        holder.ImageV_gd.setSelected("1".equals(item.iscollection));
        holder.act_collection_tv.setText("1".equals(item.iscollection) ? resource.getString(R.string.cancel_collect) : resource.getString(R.string.collect));

        String url = item.getUrl();
        // Only the row whose URL equals play_path is highlighted; a null URL leaves whatever state
        // the recycled view had.
        if (url != null) {
            holder.btn_audition_item.setSelected(url.equals(play_path));
        }
        // In mode 1 a delstatus of "1" shows tv_deling and hides the arrow, and any other value
        // does the reverse.
        if (mode == 1) {
            holder.btn_audition_item.setVisibility(View.GONE);//删除试听
            holder.btn_download_item.setVisibility(View.GONE);//删除下载
            holder.download_song_rl.setVisibility(View.GONE);//删除下载
            holder.ImageV_gd.setImageResource(R.drawable.btn_del_icon_selector);
            holder.act_collection_tv.setText("删除");
            holder.tv_deling.setVisibility("1".equals(item.getDelstatus()) ? View.VISIBLE : View.INVISIBLE);
            holder.img_arrow1.setVisibility("1".equals(item.getDelstatus()) ? View.INVISIBLE : View.VISIBLE);
        }


        // Selection mode shows the checkbox and hides the action panel; the expand check below
        // also keeps the panel closed while selecting.
        if (enSelector) {
            holder.img_selector.setVisibility(View.VISIBLE);
            holder.Linear_arrow1.setVisibility(View.GONE);
        } else {
            holder.img_selector.setVisibility(View.GONE);
        }

        if (item != null) {
            if (holder.btn_delete != null) {
                holder.btn_delete.setOnClickListener(new OnLvItemClickListener(position));
            }

            // Closes the swipe menu so that a recycled row does not appear swiped open for a
            // different item.
            if (holder.swip != null) {
                holder.swip.quickClose();
            }
            // A new listener is made on every bind so it captures this call's position, because
            // recycled views are reused for other positions.
            holder.btn_audition_item.setOnClickListener(new OnLvItemClickListener(position));
            holder.btn_OnDemand_item.setOnClickListener(new OnLvItemClickListener(position));
            holder.btn_download_item.setOnClickListener(new OnLvItemClickListener(position));
            holder.btn_like_item.setOnClickListener(new OnLvItemClickListener(position));
            holder.download_song_rl.setOnClickListener(new OnLvItemClickListener(position));
            if (expandPosition == position && !enSelector) {
                holder.Linear_arrow1.setVisibility(View.VISIBLE);
            } else {
                holder.Linear_arrow1.setVisibility(View.GONE);
            }
            if (mode == 1 && ControlUtils.getInstance().DDKB.equals(mRform)) {
                holder.btn_OnDemand_item.setVisibility(View.GONE);
                holder.img_arrow1.setVisibility(View.GONE);
            }
        }

        // Tapping the checkbox flips this position's flag and redraws; the icon set below shows
        // the flag after the refresh.
        holder.img_selector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean b = selectionStatus.get(position);
                selectionStatus.set(position, !b);
                notifyDataSetChanged();
            }
        });
        holder.img_selector.setImageResource(selectionStatus.get(position) ? R.drawable.selection_p : R.drawable.selection_n);

        return convert;
    }

    /**
     * Caches the child views of one row in the view's tag so rebinding skips findViewById; a field
     * stays null when its layout has no such id.
     */
    class ViewHolder {
        ImageView img_icon;
        TextView tv1;
        ImageView img_arrow1;
        SwipeMenuLayout swip;
        LinearLayout Linear_arrow1;
        RelativeLayout btn_download_item;
        RelativeLayout btn_audition_item;
        RelativeLayout btn_OnDemand_item;
        RelativeLayout btn_like_item;
        RelativeLayout download_song_rl;
        ImageView imgDownload;

        TextView act_collection_tv;
        ImageView ImageV_gd;
        ImageView img_selector;
        TextView tv_deling;
        Button btn_delete;
    }

    /**
     * A single class serves every row button and dispatches on the clicked view's id, using the
     * position captured when the row was bound.
     */
    class OnLvItemClickListener implements View.OnClickListener {
        private int position;

        public OnLvItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AudiobooksSort beanlast = lvItemBeanList.get(position);
            switch (v.getId()) {
                case R.id.btn_audition_item:
                    // Stops any current playback first, so tapping the row that is already marked
                    // playing only stops it and clears the highlight.
                    ReleaseMedia();

                    String path = beanlast.getUrl();
                    if (play_path != null && play_path.equals(path)) {
                        play_path = null;
                        real_path = null;
                        notifyDataSetChanged();
                        return;
                    }
                    // Only real_path is recorded here; the row is highlighted after the caller
                    // invokes setPlayStatus(true).
                    real_path = path;
                    // URLs ending in lowercase ".zce" go to the native decoder, which is created
                    // on first use and then reused; other URLs play through MediaManage, which
                    // broadcasts "line_music_finish" when playback completes.
                    if (path.endsWith(".zce")) {
                        if (mNativeMP3DecoderUtils == null) {
                            mNativeMP3DecoderUtils = new NativeMP3DecoderUtils(context);
                        }
                        mNativeMP3DecoderUtils.playUrl(path);
                    } else {
                        MediaManage.playSound_1(WifiApplication.getInstance(), path, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                context.sendBroadcast(new Intent("line_music_finish"));
                            }
                        });
                    }
                    break;
                case R.id.btn_OnDemand_item:
                    // Device playback and single downloads both require a bound device; without
                    // one, the bind dialog is shown instead.
                    if (MyUtils.isBindDevice(context)) {
                        devicePlay(position);
                    } else {
                        DialogUtil.showBindDeviceDialod(context);
                    }
                    break;
                // Queues this single item with the same naming rule as download() and flips the
                // button's selected state once the job is queued.
                case R.id.download_song_rl:
                    if (MyUtils.isBindDevice(context)) {
                        JSONArray allJsonArray = new JSONArray();
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put(DownLoadService.DOWNDIR, "云端下载");
                            String url = beanlast.getUrl();
                            jo.put(DownLoadService.DOWNURL, url);
                            jo.put(DownLoadService.DOWNID, beanlast.getFileid());
                            if (url.contains(".zce") || url.contains(".ZCE")) {
                                jo.put(DownLoadService.DOWNNAME, beanlast.getFiletitle() + ".zce");
                            } else if (url.contains(".hp3")) {
                                jo.put(DownLoadService.DOWNNAME, beanlast.getFiletitle() + ".hp3");
                            } else {
                                jo.put(DownLoadService.DOWNNAME, beanlast.getFiletitle());
                            }
                            allJsonArray.put(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (allJsonArray.length() > 0) {
                            v.setSelected(!v.isSelected());
                            DownLoadService.startDownLoadService(context, allJsonArray.toString(), DownLoadService.HONGENFILENAME);
                        }

                    } else {
                        DialogUtil.showBindDeviceDialod(context);
                    }
                    break;
                // Both buttons share this case; in mode 1 either one asks the listener to delete,
                // and for btn_delete the parent is cast to SwipeMenuLayout and closed first.
                case R.id.btn_delete:
                case R.id.btn_like_item:
                    if (mode == 1) {
                        if (v.getId() == R.id.btn_delete) {
                            SwipeMenuLayout itemView = (SwipeMenuLayout) v.getParent();
                            itemView.quickClose();
                        }
                        if (mIClassesListAdapterLience != null) {// 删除
                            mIClassesListAdapterLience.del(position);
                        }
                        return;
                    }
                    // 切换收藏状态：1 收藏，2 取消收藏
                    mPosition = position;
                    // "1" becomes "2" and anything else becomes "1", so an item with no collection
                    // value is sent as a collect request.
                    mCollection = "1".equals(beanlast.iscollection) ? "2" : "1";
                    zcHttpServicer.classescollection(mCollection, beanlast.getFileid().toString());
                    break;
                case R.id.btn_download_item:
                    // With addDiyToList the sharing dialog opens with this item's URL, filetime,
                    // mRform and title; otherwise the server is asked to add the item to the song
                    // list.
                    if (ControlUtils.getInstance().addDiyToList()) {
                        new SharingCircleEditContentDialog(context, beanlast.getUrl(), beanlast.filetime, mRform, beanlast.getFiletitle()).show();
                    } else {
                        zcHttpServicer.addtomusiclist(lvItemBeanList.get(position).getFileid().toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Serialises every item, not only selected ones, as JSON with id, url and name, and broadcasts
     * them with the tapped index, pincode, sortid as a string and a flag that is true in mode 1.
     */
    public void devicePlay(int position) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < lvItemBeanList.size(); i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", lvItemBeanList.get(i).getFileid().toString());
                jo.put("url", lvItemBeanList.get(i).getUrl());
                jo.put("name", lvItemBeanList.get(i).getFiletitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(jo.toString());
        }
        Intent intent = new Intent("mp3_playsonghan");
        intent.putExtra("mis_location", mode == 1 ? true : false);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("data", list);
        intent.putExtra("pincode", MyUtils.getPinCode(context));
        intent.putExtra("sortid", sortid + "");
        com.fenbetia.talkypenlibrary.util.LogUtils.e("sortid" + sortid);
        context.sendBroadcast(intent);
    }


    public void setrForm(String string) {
        mRform = string;
    }

    IClassesListAdapterLience mIClassesListAdapterLience;

    /**
     * Callback used for deletes in mode 1; the adapter itself does not remove the item or its
     * selection flag.
     */
    public interface IClassesListAdapterLience {
        void del(int position);
    }

    public IClassesListAdapterLience getIClassesListAdapterLience() {
        return mIClassesListAdapterLience;
    }

    public void setIClassesListAdapterLience(IClassesListAdapterLience mIClassesListAdapterLience) {
        this.mIClassesListAdapterLience = mIClassesListAdapterLience;
    }

    /**
     * Reads the arrow of the most recently bound row, not of a particular position; holder is null
     * until getView has run once.
     */
    public boolean getSupprotArrow() {
        if (holder.img_arrow1.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private ZcHttpServicer zcHttpServicer;
    private int mPosition;
    private String mCollection;
    /**
     * msg.obj is a string that zcHttpServicer splits into a request tag and a payload; what 3 and
     * 4 select the success and failure paths.
     */
    private Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tag_obj = (String) msg.obj;
            String tag = zcHttpServicer.gettag(tag_obj);
            String obj = zcHttpServicer.getobj(tag_obj);
            LogUtils.e(tag_obj + "0--" + msg.what + "-what--" + obj);
            switch (msg.what) {
                case 3: // 请求成功
                    // A successful add shows a fixed message. A successful collect shows the
                    // server text, writes mCollection into the item at mPosition, redraws, and
                    // updates the Realm record with the same value.
                    if (ZcHttpServicer.ADD_TO_LIST.equals(tag)) {
                        MessageUtil.showMessage(context, R.string.add_song_list_success);
                    } else if (ZcHttpServicer.ADD_COLLECTION.equals(tag)) {
                        MessageUtil.showMessage(context, obj);
                        AudiobooksSort item = lvItemBeanList.get(mPosition);
                        item.iscollection = mCollection;
                        notifyDataSetChanged();
                        RealmHelper.getInstance().updaCollectionforAudiobooksSortBean(item.getFileid(),mCollection);
                    }
                    break;
                // On failure only the server text is shown; the item keeps its previous collected
                // state.
                case 4: // 请求失败
                    if (ZcHttpServicer.ADD_TO_LIST.equals(tag)) {
                        MessageUtil.showMessage(context, obj);
                    } else if (ZcHttpServicer.ADD_COLLECTION.equals(tag)) {
                        MessageUtil.showMessage(context, obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
