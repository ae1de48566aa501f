/*
 * Lists the category names passed in the extras, each with an image, and opens the album screen
 * for the one tapped. The image URL is `filedomain` plus the name plus ".png", so "x/" and "Story"
 * give "x/Story.png". Rows and `datalist` share positions, so a tap's position picks the category
 * directly. The tap passes `category` and `access_token`, the keys `AlbumActivity` reads.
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
import com.fenbetia.common.util.JumpActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class TypeActivity extends BaseActivity{
    private ListView listView;
    private String title=null;
    private String filedomain=null;
    private ArrayList<String> datalist=new ArrayList<>();
    private String access_token;
    private List<FolderType> folderTypes=new ArrayList<>();
    private FolderListAdpter folderListAdpter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_story_fragment);
        Bundle bundle = getIntent().getExtras();
        // With no `filedomain` extra this is null, and string concatenation then makes every image
        // URL begin with the text null.
        filedomain=bundle.getString("filedomain",null);
        title=bundle.getString("title",null);
        // The `list` extra must be present, because the loop below calls `size` on it.
        datalist=bundle.getStringArrayList("list");
        access_token=bundle.getString("access_token");
        for(int i=0;i<datalist.size();i++){
            String logo=datalist.get(i);
            folderTypes.add(new FolderType(logo,filedomain+logo+".png",R.drawable.banner));
        }
        initView();
    }

    private void initView(){
        setTitle(title);
        setBack();
        listView= (ListView) findViewById(R.id.listView);
        // Built once from the full list; position in case 1 indexes `datalist`, which matches
        // `folderTypes` row for row.
        folderListAdpter=new FolderListAdpter(folderTypes, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 1:
                        int position = (int) msg.obj;
                        Intent intent= JumpActivityUtil.jumpBaiduAlbum(TypeActivity.this);
                        Bundle bundle=new Bundle();
                        String categery=datalist.get(position);
                        bundle.putString("category",categery);
                        bundle.putString("access_token",access_token);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                }
            }
        });
        listView.setAdapter(folderListAdpter);
        // An empty category list hides the list view.
        if(datalist.size()>0){
            listView.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.GONE);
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
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back){//返回
            finish();
        }
    }
}
