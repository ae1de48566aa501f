/*
 * Lists the tracks of one album and hands playback off by broadcast. `onCreate` reads the album
 * id, token and track count from the extras, caps the count at 100 and starts
 * `BaiduOpenApi.getTrack`. It also asks `ZcHttpServicer` for the bound device. `messageHandler` is
 * shared: `what` 7 fills the track list, 0 and 1 settle the bind check, and 10 comes from a tapped
 * row. `zcServicerHandler` takes the device reply, stores its `uuid` and `bindToken`, and starts
 * the bind check via `askBindbdSevice`. The broadcast for a tapped row carries the whole track
 * list, the chosen position and the device details.
 */
package com.fenbetia.common.ui.baidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.baidu.BaiduOpenApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends BaseActivity{

    private ListView listView;
    private String name;
    private Object loadingDialog;
    private String albumid=null;
    /**
     * Track count from the extras; `getInt` gives 0 when the key is absent. It is capped at 100
     * before being passed to `getTrack`.
     */
    private int psize;
    private String access_token=null;


    /**
     * Filled once from the track response; `LvAdapter` holds this same list, and case 10
     * serialises it for the broadcast.
     */
    private List<Music> arrayList=new ArrayList<>();
    private BaiduOpenApi.getTrack getTrack;


    private LvAdapter lvAdapter;
    private ZcHttpServicer zcHttpServicer=null;
    /**
     * `deviceUuid` and `bindToken` stay null until the device reply arrives; they are put into the
     * play broadcast even if still null.
     */
    private String deviceUuid=null;
    private String bindToken=null;
    /**
     * Non-null while a bind check is pending; `askBindbdSevice` will not start a second one.
     */
    private BaiduOpenApi.isHasedBind isHasedBind;
    private BaiduOpenApi.thirdPartBind thirdPartBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classeslist);
        Bundle bundle = getIntent().getExtras();
        name=bundle.getString("category");
        albumid=bundle.getString("albumid");
        access_token=bundle.getString("access_token");
        psize=bundle.getInt("track_count");
        setBack();
        setTitle(name);
        listView= (ListView) findViewById(R.id.listView);
        loadingDialog=DialogUtil.CreateLoadingDialog(this);
        // The dialog stays up until the track response is handled, on success or on failure.
        DialogUtil.ShowLoadingDialog_text(loadingDialog,null);

        LogUtils.e("albumid="+albumid+"=="+psize);
        // For example, 250 becomes 100, while 37 stays 37.
        if(psize>100){
            psize=100;
        }
        getTrack=new BaiduOpenApi.getTrack(messageHandler,access_token,albumid,psize);
        getTrack.start();

        // The servicer reports back through `zcServicerHandler`. A false return from
        // `getBaiDuDevice` shows the bind-device dialog, but the track list still loads.
        zcHttpServicer=new ZcHttpServicer(getApplicationContext(),zcServicerHandler);
        boolean hasDevice=zcHttpServicer.getBaiDuDevice();
        if(!hasDevice){
            DialogUtil.showBindDeviceDialod(this);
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
        // Both handler queues are cleared before the workers are interrupted, so no queued reply
        // starts new work during teardown.
        messageHandler.removeCallbacksAndMessages(null);
        zcServicerHandler.removeCallbacksAndMessages(null);
        clearTrack();
        clearIsHasedBind();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back){//返回
            finish();
        }
    }

    /**
     * Receives the track response, the bind-check results and the row taps posted by `LvAdapter`.
     */
    public Handler messageHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            int position = 0;
            Intent intent;
            ArrayList<String> list = null;
            switch(msg.what)
            {
                case 0:

                    // The pending check is cleared first; the bind then uses whatever `deviceUuid`
                    // and `bindToken` the device reply stored.
                    clearIsHasedBind();
                    thirdPartBind=new BaiduOpenApi.thirdPartBind(messageHandler,access_token,deviceUuid,bindToken);
                    thirdPartBind.start();

                    break;
                case 1:
                    clearIsHasedBind();
                    break;
                case 7:
                {
                    // The request's result as a JSON string, with `status`, then `data` holding an
                    // object with a `list` array.
                    String response=(String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(response); //转换为JSONObject
                        int status=json.getInt("status");
                        // These early returns first dismiss the loading dialog and call
                        // clearTrack.
                        if(status!=0){
                            DialogUtil.DismissLoadingDialog(loadingDialog);
                            clearTrack();
                            return;
                        }
                        String body=json.getString("data").toString();
                        if(body==null||body.equals("null")){
                            DialogUtil.DismissLoadingDialog(loadingDialog);
                            clearTrack();
                            return ;
                        }
                        JSONObject alljson2 =new JSONObject(body) ;
                        String list1=alljson2.getString("list");

                        JSONArray array=new JSONArray(list1);
                        for(int i=0;i<array.length();i++){
                            try {
                                JSONObject jsonObject= (JSONObject) array.get(i);
                                String track_id=jsonObject.getString("id");
                                String track_name=jsonObject.getString("name");
                                //封面图片url
                                String cover=jsonObject.getString("cover_url");
                                // Same small, middle, large fallback as the album covers; a missing
                                // size counts as empty. A missing field skips just this track.
                                JSONObject jsonObject1=new JSONObject(cover);
                                cover=jsonObject1.optString("small");
                                if(null==cover||cover.equals("")){
                                    cover=jsonObject1.optString("middle");
                                }
                                if(null==cover||cover.equals("")){
                                    cover=jsonObject1.optString("large");
                                }
                                arrayList.add(new Music(track_id,track_name,cover));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after the loop even if some tracks were skipped, so an all-bad
                        // list still dismisses the dialog and hides the view.
                        DialogUtil.DismissLoadingDialog(loadingDialog);
                        // The adapter is created on first use; `setData` passes the same list
                        // reference and notifies the view.
                        if(lvAdapter==null){
                            lvAdapter=new LvAdapter(MusicListActivity.this);
                            listView.setAdapter(lvAdapter);
                        }
                        lvAdapter.setData(arrayList);
                        if(arrayList.size()>0){
                            listView.setVisibility(View.VISIBLE);
                        }else{
                            listView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // A parse failure outside the per-track loop leaves `arrayList` as it was;
                        // the dialog is still dismissed and `clearTrack` runs below.
                        e.printStackTrace();
                        DialogUtil.DismissLoadingDialog(loadingDialog);
                    }

                    // Runs on every path that reaches the end of this case, releasing the finished
                    // request.
                    clearTrack();

                }
                break;
                case 10:
                    // Row index from `OnLvItemClickListener`, boxed as an `Integer` in `msg.obj`.
                    position=(int)msg.obj;
                    list=new ArrayList<>();
                    for(int k=0;k<arrayList.size();k++){
                        // Each entry becomes text such as {"id":"a1","name":"b"}. If `put` throws,
                        // the partly filled object is still added, so list positions stay aligned
                        // with `arrayList`.
                        JSONObject jsonObject=new JSONObject();
                        try {
                            jsonObject.put("id",arrayList.get(k).getId());
                            jsonObject.put("name",arrayList.get(k).getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(jsonObject.toString());
                    }
                    intent=new Intent("baidu_playsonghan");
                    // `setPackage` limits delivery to receivers inside this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("albumid",albumid);
                    intent.putExtra("access_token",access_token);
                    intent.putExtra("baidu_deviceuuid",deviceUuid);
                    intent.putExtra("baidu_bindtoken",bindToken);
                    intent.putExtra("position",position);
                    intent.putStringArrayListExtra("data",list);
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the `ZcHttpServicer` reply; only `what` 3 with the `UUIDBINBTOKEN` tag is acted on.
     */
    private Handler zcServicerHandler=new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 3:
                    String json=(String)msg.obj;

                    String tag=zcHttpServicer.gettag(json);
                    if(ZcHttpServicer.UUIDBINBTOKEN.equals(tag)){//获取当前绑定的百度设备信息
                        String objString=zcHttpServicer.getobj(json);
                        // A null `obj` leaves the device fields untouched and starts no bind
                        // check.
                        if(null!=objString){
                            try {
                                JSONObject jsonObject=new JSONObject(objString);
                                // If `bindToken` is read but `uuid` is missing, the exception
                                // leaves the new token stored, keeps the old `deviceUuid`, and
                                // skips the bind check.
                                bindToken=jsonObject.getString("bindToken").toString();
                                deviceUuid=jsonObject.getString("uuid").toString();
                                //执行询问百度是否绑定
                                askBindbdSevice();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Needs both the token and a device uuid. It returns early while a check is pending, so
     * repeated device replies start at most one check at a time.
     */
    private void askBindbdSevice(){
        if(null==access_token||null==deviceUuid){
            return;
        }
        if(null!=isHasedBind){
            return;
        }
        isHasedBind=new BaiduOpenApi.isHasedBind(messageHandler,access_token,deviceUuid);
        isHasedBind.start();
    }

    /**
     * Interrupts and forgets the pending check, which lets `askBindbdSevice` start a new one
     * later.
     */
    private void clearIsHasedBind(){
        if(null==isHasedBind){
            return;
        }
        isHasedBind.interrupt();
        isHasedBind=null;
    }

    /**
     * Detaches and drops the adapter, so the next track response would build a fresh one;
     * `System.gc` is only a request to the runtime.
     */
    private void clearLayout(){
        listView.setAdapter(null);
        lvAdapter=null;
        System.gc();
    }

    /**
     * Safe to call repeatedly: it is a no-op once `getTrack` is null.
     */
    private void clearTrack(){
        if(getTrack!=null)
            getTrack.interrupt();
        getTrack=null;
    }


    /**
     * One track: `id` and `name` go into the play broadcast, and `url` is the cover shown in its
     * row.
     */
    class Music {
        private String id;
        private String name;
        private String url;

        public Music(String id,
                     String name,
                     String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Music{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Shows `Music` rows from a list it shares with the activity by reference; tapping a row's
     * arrow posts that row's position to `messageHandler`.
     */
    class LvAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private List<Music> lvItemBeanList;
        private int expandPosition = -1;

        private Context context;

        public LvAdapter(Context context) {
            this.context=context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Stores the caller's list without copying, so later changes to that list show up on the
         * next redraw.
         */
        public void setData(List<Music> lvItemBeanList) {
            this.lvItemBeanList = lvItemBeanList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 before `setData` has run, so an empty adapter can be attached safely.
            return lvItemBeanList == null ? 0 : lvItemBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return lvItemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single adapter-wide holder, reassigned on every `getView` call before it is used.
         */
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated once and recycled through the view tag, which saves repeated
            // `findViewById` lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_baidu_musiclist, null);
                holder = new ViewHolder();

                holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tvName);
                holder.img_arrow1 = (ImageView) convertView.findViewById(R.id.img_arrow1);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            Music lvItemBean = lvItemBeanList.get(position);

            holder.tv1.setText(lvItemBean.getName());

            // Loads the cover into the row's icon, with `im_music_cover` as the placeholder image.
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(lvItemBean.getUrl(),
                    holder.img_icon,R.drawable.im_music_cover);

            // A new listener is bound on every call, so a recycled row always reports its current
            // position.
            holder.img_arrow1.setOnClickListener(new OnLvItemClickListener(position));
            return convertView;
        }



        private class ViewHolder {
            ImageView img_icon;
            TextView tv1;
            ImageView img_arrow1;

        }
        class OnLvItemClickListener implements View.OnClickListener {
            private int position;

            public OnLvItemClickListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.img_arrow1) {
                    // `what` 10 with the position as `obj` is the form case 10 in `messageHandler`
                    // expects.
                    Message msg=new Message();
                    msg.what=10;
                    msg.obj=position;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }
}
