package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.AISpeechDataUtils;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.AIBaseResult;
import com.fenbetia.common.model.AImusicBean;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.SharingCircleListDetailActivity;
import com.fenbetia.common.util.AispeechUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Search by keyword. With the boolean extra "isaispeech" it searches the AI tracks, and a tapped
 * track plays on the device; otherwise it searches the sharing circle, and a tapped share opens.
 */
public class SearchActivity extends BaseActivity {
    private static final String SEARCH = "search";
    private EditText edit_search;
    private boolean isaispeech;
    private final ArrayList<String> mTitles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private List<AImusicBean> mMusics = new ArrayList<>();
    private List<SharingcircleLiseBean> mShares = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setBack();
        setTitle(getString(R.string.title_activity_search_fragment));
        isaispeech = getIntent().getBooleanExtra("isaispeech", false);
        edit_search = (EditText) findViewById(R.id.edit_search);
        findViewById(R.id.btn_search).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTitles);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isaispeech) {
                    play2Device(position);
                } else {
                    openShare(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    private void search() {
        String keyword = edit_search.getText().toString().trim();
        if (keyword.isEmpty()) {
            MessageUtil.showMessage(this, R.string.import_search_content);
            return;
        }
        hideKeyboard();
        if (isaispeech) {
            AispeechUtils.musicSearch(keyword, 1, "20", SEARCH, new OkminOkhttpCallBack<AIBaseResult<AImusicBean>>(this) {
                @Override
                protected void onSuccess(AIBaseResult<AImusicBean> reply, String tag) {
                    if (reply == null || !AISpeechDataUtils.isSuccess(reply)) {
                        AISpeechDataUtils.showMsg(reply);
                        return;
                    }
                    mMusics = reply.data == null ? new ArrayList<AImusicBean>() : reply.data;
                    ArrayList<String> titles = new ArrayList<>();
                    for (AImusicBean music : mMusics) {
                        titles.add(AISpeechDataUtils.getSongName(music.albumTitle, music.trackTitle));
                    }
                    showTitles(titles);
                }
            });
        } else {
            HttpUtils2.shareCirCleSearch("0", "20", "", keyword, WifiApplication.getInstance(), SEARCH, new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>(this) {
                @Override
                protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> response, String tag) {
                    if (!DataUtils.isSuccess(response)) {
                        DataUtils.showMsg(response);
                        return;
                    }
                    mShares = response.data == null ? new ArrayList<SharingcircleLiseBean>() : response.data;
                    ArrayList<String> titles = new ArrayList<>();
                    for (SharingcircleLiseBean share : mShares) {
                        titles.add(share.rtitle);
                    }
                    showTitles(titles);
                }
            });
        }
    }

    private void showTitles(List<String> titles) {
        mTitles.clear();
        mTitles.addAll(titles);
        mAdapter.notifyDataSetChanged();
        if (titles.isEmpty()) {
            MessageUtil.showMessage(this, "当前没有数据");
        }
    }

    /**
     * The same play request as the AI track list: the whole result list, the tapped index.
     */
    private void play2Device(int position) {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < mMusics.size(); i++) {
            AImusicBean music = mMusics.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("id", music.id);
                object.put("url", music.playUrl64);
                object.put("name", mTitles.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.add(object.toString());
        }
        Intent intent = new Intent("mp3_playsonghan");
        intent.putExtra("mis_location", false);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("data", data);
        intent.putExtra("pincode", Sp.getPincode());
        intent.putExtra("sortid", mMusics.get(position).albumId + "");
        sendBroadcast(intent);
    }

    private void openShare(int position) {
        SharingcircleLiseBean item = mShares.get(position);
        Intent intent = new Intent(this, SharingCircleListDetailActivity.class);
        intent.putExtra("userid", item.userid);
        intent.putExtra("shareid", item.shareid);
        intent.putExtra("tag", item.tabletag);
        intent.putExtra("data", item);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils2.getInstance().cancelTag(SEARCH);
    }
}
