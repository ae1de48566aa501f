/*
 * Supplies the page view for a ConvenientBanner carousel of HongEnDataMsg items: createView builds
 * a stretched ImageView, and UpdateUI loads the item's image name from the network into it,
 * showing the banner drawable until the image arrives.
 */
package com.fenbetia.common.adpter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.fenbetia.common.R;
import com.fenbetia.common.dao.HongEnDataMsg;
import com.fenbetia.common.util.ImageLoaderUtils;

/**
 * 网络图片加载例子
 * 
 */
public class HongEnImageHolderView implements Holder<HongEnDataMsg> {
	/**
	 * Assigned by createView, which has to run before UpdateUI on the same holder.
	 */
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		// 你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, HongEnDataMsg data) {
		ImageLoaderUtils.getInstance().getImgFromNetByUrl(data.getImgname(),
				imageView, R.drawable.banner);
	}
}
