/*
 * Shows albums of one category as a grid of covers with titles. The album list arrives as a
 * serializable "albumtype" extra and the screen title as "category". Tapping a cell opens the
 * intent built by `AispeechUtils.jumpListActivit` for the tapped album.
 */
package com.fenbetia.common.aispeech;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.common.util.AispeechUtils;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.LogUtils;

import java.util.List;

public class AISpeechTypeActivity extends OkminBaseCompatActivity {
    private GridView mGridView;
    private BaseViewHolderAdapter<AIHomeBean.AlbumListBean> mAdapter;
    /**
     * The same list backs the adapter and the click handler, so a grid position indexes both.
     */
    List<AIHomeBean.AlbumListBean> mData;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_aispeech_type;
    }


    @Override
    protected void initView() {
        mGridView = (GridView) findViewById(R.id.gridview);
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        // Unchecked cast: the "albumtype" extra must be a serializable List of `AlbumListBean`, or
        // the cast fails.
        mData = (List<AIHomeBean.AlbumListBean>) intent.getSerializableExtra("albumtype");
        setTitle(category);
    }

    @Override
    protected void initData() {
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new BaseViewHolderAdapter<AIHomeBean.AlbumListBean>(mContext, mData, R.layout.item_story_type_ai2) {

            @Override
            protected void bindData(int position, AIHomeBean.AlbumListBean bean) {
                ImageView item_image = (ImageView) getViewFromHolder(R.id.item_image);
                TextView item_name = (TextView) getViewFromHolder(R.id.item_name);

                // Loads the small cover URL into the cell, passing `im_music_cover` as the
                // drawable argument.
                ImageLoaderUtils.getInstance().getImgFromNetByUrl(bean.coverUrlSmall, item_image, R.drawable.im_music_cover);
                item_name.setText(bean.title);


            }
        };
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the album by grid position in `mData`, which is the list the adapter
                // renders.
                AIHomeBean.AlbumListBean bean = mData.get(position);
                LogUtils.e("点击去三级界面");
                startActivity(AispeechUtils.jumpListActivit(mContext, bean));
            }
        });
    }

    /**
     * Used only as the screen title.
     */
    private String category;
}
