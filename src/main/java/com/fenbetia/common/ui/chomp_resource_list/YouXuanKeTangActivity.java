/*
 * Shows a list of categories fetched over HTTP, with the title and item names converted by
 * SimplifiedToTraditional for the device's language tag. initView looks up the list view, builds
 * the language tag and sets the title from the "sortname" extra. initData sends the request tagged
 * GETYXKT, and on success stores the response data and attaches an adapter. Tapping a row opens
 * the next screen and passes it that row's sortid and sortname in a bundle.
 */
package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.dao.AudiobooksType;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.util.SimplifiedToTraditional;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 优选课堂
 */
public class YouXuanKeTangActivity extends OkminBaseCompatActivity {
    /**
     * Used both for the request and for addTagtoOkhttp, so the two calls always carry the same
     * tag.
     */
    private static final String GETYXKT = "getYXKT";
    private BaseViewHolderAdapter<AudiobooksType> mAdapter;
    private ArrayList<AudiobooksType> mData;
    private ListView mListView;
    /**
     * Language tag such as "zh-TW", built by getYY. Both the title conversion and bindData read
     * it, so initView has to run before rows are bound.
     */
    private String language = null;


    private void getYY() {
        Locale locale;
        // LocaleList exists only from API 24 (N); older versions fall back to Locale.getDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        language = locale.getLanguage();
        // When the country is empty, the result ends in a bare dash, for example "zh-".
        language = language + "-" + country;

    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        // This reads the starting intent's extras, so the screen expects to be started with a
        // bundle that holds "sortname".
        String mTitle = getIntent().getExtras().getString("sortname");
        getYY();
        setTitle(SimplifiedToTraditional.CnToTw(mTitle, language));
    }


    @Override
    protected void initData() {
        HttpUtils2.getYXKT(WifiApplication.getInstance(), GETYXKT,
                new OkminOkhttpCallBack<BaseDataResponse<AudiobooksType>>(mContext) {
                    @Override
                    protected void onSuccess(BaseDataResponse<AudiobooksType> result, String msg) {
                        if (DataUtils.isSuccess(result)) {
                            // The list becomes visible only after a successful response. A failed
                            // result shows its message and leaves the list as it was.
                            mListView.setVisibility(View.VISIBLE);
                            mData = result.data;
                            initAdapter();
                        } else {
                            DataUtils.showMsg(result);
                        }
                    }

                });
        addTagtoOkhttp(GETYXKT);
    }

    private void initAdapter() {
        // A new adapter is built around mData on every successful response, replacing any earlier
        // one.
        mAdapter = new BaseViewHolderAdapter<AudiobooksType>(mContext, mData, R.layout.item_special_all) {

            @Override
            protected void bindData(int position, AudiobooksType type) {
                ImageView mSprc = (ImageView) getViewFromHolder(R.id.layout_story);
                TextView mText = (TextView) getViewFromHolder(R.id.text_story_type_name);
                // Loads the sortimg URL into the row's image view and passes im_music_cover as the
                // drawable argument. The name text is then converted with the same language tag as
                // the title.
                ImageLoaderUtils.getInstance().getImgFromNetByUrl(type.sortimg, mSprc, R.drawable.im_music_cover);
                mText.setText(SimplifiedToTraditional.CnToTw(type.getSortname(), language));
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mData is the same list the adapter shows, so the position indexes the tapped row
                // directly.
                AudiobooksType listentype = mData.get(position);
                Intent intent = JumpActivityUtil.jumpChompClassesList(mContext);
                Bundle bundle = new Bundle();
                // Appending "" turns sortid into a String, so this extra is always stored as a
                // string.
                bundle.putString("sortid", listentype.getSortid() + "");
                bundle.putString("sortname", listentype.getSortname());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain R.id.listView, which initView looks up and casts to ListView.
        return R.layout.location_story_fragment;
    }
}
