/*
 * Lists the albums of one category, loading them page by page. `onCreate` reads `category` and
 * `access_token` from the intent extras and requests page 1 through `BaiduOpenApi.getAlbum`.
 * `messageHandler` handles each response as `what` 4. It parses the page and appends the albums
 * that pass the tag filter to two parallel lists. It refreshes the list, then requests the next
 * page until `page` times `psize` reaches `total`. Tapping a row opens the track list with that
 * album's id, name, token and track count. `onDestroy` stops the request and drops queued
 * responses.
 */
package com.fenbetia.common.ui.baidu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.FolderListAdpter;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dao.FolderType;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.talkypenlibrary.baidu.BaiduOpenApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity{
    private ListView listView;
    /**
     * Category name from the extras; it is shown as the title and sent with every album request.
     */
    private String category=null;
    private String access_token=null;
    /**
     * Page number the server last reported, 0 before any response; requests always ask for this
     * value plus one.
     */
    private int currPage=0;
    /**
     * Total album count from the last response; together with `currPage` and `pageSize` it decides
     * whether another page is fetched.
     */
    private int totalCount=0;
    /**
     * Opaque handle from `DialogUtil`, only ever passed back to `DialogUtil` to show or dismiss
     * the loading dialog.
     */
    private Object loadingDialog;
    /**
     * Set in `onDestroy` so that `handleMessage` ignores any response posted after the queue was
     * cleared.
     */
    private boolean destroyed=false;


    /**
     * Kept index-aligned with `folderTypes`: both lists gain an entry in the same loop iteration,
     * so a row position from the adapter indexes straight into this list.
     */
    private List<Album> arrayList=new ArrayList<>();//专辑
    private List<FolderType> folderTypes=new ArrayList<>();
    private FolderListAdpter folderListAdpter;
    /**
     * The one request in flight, or null; `stopGetAlbum` runs before each new start, so at most
     * one is live.
     */
    private BaiduOpenApi.getAlbum getAlbum=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras bundle must be present, because `getString` is called on it without a null
        // check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_story_fragment);
        Bundle bundle = getIntent().getExtras();
        category=bundle.getString("category");
        access_token=bundle.getString("access_token");
        loadingDialog=DialogUtil.CreateLoadingDialog(this);
        initView();
    }

    /**
     * The first fetch passes `currPage` 0, which `startGetAlbum` turns into a request for page 1.
     */
    private void initView(){
        setTitle(category);
        setBack();
        listView= (ListView) findViewById(R.id.listView);
        startGetAlbum(currPage);
    }

    /**
     * Interrupts and forgets the current request; calling it with nothing running is a no-op, so
     * every path can call it freely.
     */
    private void stopGetAlbum(){
        if(null==getAlbum){
            return;
        }
        getAlbum.interrupt();
        getAlbum=null;
    }

    /**
     * `page` is the last page received, so page 0 requests 1 and a response for page 2 requests 3.
     * The loading dialog is shown here and dismissed only when paging ends or the total is null.
     */
    private void startGetAlbum(int page){
        stopGetAlbum();
        DialogUtil.ShowLoadingDialog_text(loadingDialog,null);
        getAlbum=new BaiduOpenApi.getAlbum(messageHandler,category,access_token,page+1);
        getAlbum.start();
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
        // The flag is set before the queue is cleared: `removeCallbacksAndMessages` drops
        // responses already queued, and the flag makes `handleMessage` skip any that are posted
        // later.
        destroyed=true;
        stopGetAlbum();
        messageHandler.removeCallbacksAndMessages(null);
        DialogUtil.DismissLoadingDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back){//返回
            finish();
        }
    }

    /**
     * Created without an explicit `Looper`, so it runs on the thread that builds the activity; the
     * request posts its results here.
     */
    public Handler messageHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(destroyed){
                return;
            }

            switch(msg.what)
            {
                case 4:

                {
                    String response=(String) msg.obj;

                    // These defaults stand when `status` is nonzero or parsing fails early;
                    // `pageSize` 0 is what ends paging below.
                    int status=0;
                    int pageSize=0;
                    Boolean hasTag=false;

                    try {
                        JSONObject json = new JSONObject(response); //转换为JSONObject
                        status=json.getInt("status");

                        if(status==0) {

                            String alljson1=json.getString("data");
                            JSONObject alljson2 =new JSONObject(alljson1) ;
                            // When `tags` equals the one literal checked here, only albums whose
                            // name contains that same tag text are kept.
                            String tags=alljson2.getString("tags");
                            if(tags.equals("语文")){
                                hasTag=true;
                            }
                            currPage=Integer.parseInt(alljson2.getString("page"));
                            pageSize=Integer.parseInt(alljson2.getString("psize"));
                            String total=alljson2.getString("total");
                            // A JSON null total arrives as the text null; the dialog is dismissed
                            // and the handler returns without requesting another page.
                            if(total.toString().equals("null")){
                                DialogUtil.DismissLoadingDialog(loadingDialog);
                                return;
                            }
                            totalCount=total.toString().equals("null")?0: Integer.parseInt(total);
                            String list=alljson2.getString("list");
                            // When `list` is null nothing is added and the list view's visibility
                            // is left as it was.
                            if(!list.toString().equals("null")){
                                JSONArray array=new JSONArray(list);
                                for(int i=0;i<array.length();i++){
                                    JSONObject jsonObject= (JSONObject) array.get(i);
                                    String album_id=jsonObject.getString("album_id");
                                    String album_name=jsonObject.getString("album_name");

                                    if(hasTag){
                                        if(album_name.indexOf(tags)==-1){
                                            continue;
                                        }
                                    }

                                    // A missing or non-integer `track_num` is caught and leaves 0.
                                    // The next line turns 0 into 100, so an album without a count
                                    // is opened with 100, the most `MusicListActivity` accepts.
                                    int track_count=0;
                                    try{
                                        track_count=jsonObject.getInt("track_num");
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }

                                    track_count=track_count==0?100:track_count;

                                    // The cover falls back from small to middle to large when the
                                    // value is empty or its key is missing.
                                    String cover=jsonObject.getString("cover_url");
                                    JSONObject jsonObject1=new JSONObject(cover);
                                    cover=jsonObject1.optString("small");
                                    if(null==cover||cover.equals("")){
                                        cover=jsonObject1.optString("middle");
                                    }
                                    if(null==cover||cover.equals("")){
                                        cover=jsonObject1.optString("large");
                                    }
                                    // Both lists are appended together to keep positions aligned
                                    // for the click handler.
                                    arrayList.add(new Album(album_id,album_name,track_count,cover));
                                    folderTypes.add(new FolderType(album_name,cover,R.drawable.im_music_cover));
                                }
                                // `folderTypes` accumulates across pages, so after any page with
                                // albums this stays true and the list stays visible.
                                if(folderTypes.size()>0){
                                    listView.setVisibility(View.VISIBLE);
                                    // The adapter is built on the first non-empty page only; later
                                    // pages just hand it the same growing list.
                                    if(folderListAdpter==null){
                                        folderListAdpter=new FolderListAdpter(folderTypes, new Handler(){
                                            @Override
                                            public void handleMessage(Message msg) {
                                                switch(msg.what){
                                                    case 1:
                                                        // Position of the tapped row, used as an index into
                                                        // `arrayList`, which matches `folderTypes` row for
                                                        // row.
                                                        int position = (int) msg.obj;
                                                        Intent intent= JumpActivityUtil.jumpBaiduMusic(AlbumActivity.this);
                                                        Bundle bundle=new Bundle();
                                                        Album album=arrayList.get(position);
                                                        // These four keys are the ones `MusicListActivity`
                                                        // reads from its extras; `category` becomes its
                                                        // title.
                                                        bundle.putString("category",album.getAlbum_name());
                                                        bundle.putString("albumid",album.getAlbum_id());
                                                        bundle.putString("access_token",access_token);
                                                        bundle.putInt("track_count",album.getTrack_count());
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        break;
                                                }
                                            }
                                        });
                                        listView.setAdapter(folderListAdpter);
                                    }
                                    folderListAdpter.upDataAdpter(folderTypes);
                                }else{
                                    listView.setVisibility(View.GONE);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The finished request is released before the paging check, so `startGetAlbum`
                    // begins from a clean state.
                    stopGetAlbum();
                    // For example, page 2 with psize 20 and total 50 gives 40 < 50, so page 3 is
                    // fetched. Page 3 gives 60 >= 50, so paging stops. On a nonzero status, or a
                    // parse failure before psize, pageSize stays 0 and paging stops.
                    if(pageSize==0||currPage*pageSize>=totalCount){
                        DialogUtil.DismissLoadingDialog(loadingDialog);
                        return;
                    }
                    // Requests page `currPage` plus one; its response re-enters this case and
                    // repeats the check.
                    startGetAlbum(currPage);
                }

                break;

            }
        }
    };


    /**
     * One parsed album; the click handler reads its id, name and track count, and `url` holds the
     * chosen cover.
     */
    class Album {
        private String album_id;
        private String album_name;
        private int track_count;
        private String url;

        public Album(String album_id,
                     String album_name,
                     int track_count,
                     String url) {
            this.album_id = album_id;
            this.album_name = album_name;
            this.track_count = track_count;
            this.url = url;
        }

        public String getAlbum_id() {
            return album_id;
        }

        public void setAlbum_id(String album_id) {
            this.album_id = album_id;
        }

        public String getAlbum_name() {
            return album_name;
        }

        public void setAlbum_name(String album_name) {
            this.album_name = album_name;
        }

        public int getTrack_count() {
            return track_count;
        }

        public void setTrack_count(int track_count) {
            this.track_count = track_count;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Album{" +
                    "album_id='" + album_id + '\'' +
                    ", album_name='" + album_name + '\'' +
                    ", track_count=" + track_count +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
