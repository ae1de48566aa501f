/*
 * Banner page holder for ConvenientBanner: createView builds one ImageView stretched to fill its
 * area and keeps it in a field, then UpdateUI loads the album's small cover URL into that same
 * view, with R.drawable.banner as the fallback image.
 */
package com.fenbetia.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.fenbetia.common.R;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.common.util.ImageLoaderUtils;

public class AISpeechHomeDataHolderView implements Holder<AIHomeBean.AlbumListBean> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AIHomeBean.AlbumListBean data) {
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(data.coverUrlSmall,imageView,R.drawable.banner);
    }
}
