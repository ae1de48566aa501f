/*
 * Loads images from URLs into ImageViews through two libraries. Universal Image Loader's shared
 * ImageLoader handles plain, placeholder and rounded-corner loads, and Glide handles a blurred
 * load that runs ImageFilter.doBlur as a transformation. The UIL calls cache in memory and on
 * disk, honour EXIF orientation and decode to ARGB_4444, which uses two bytes per pixel.
 */
package com.fenbetia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderUtils {
	ImageLoader loder = ImageLoader.getInstance();
	static ImageLoaderUtils imageLoaderUtils;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ImageLoaderUtils getInstance() {
		if (imageLoaderUtils == null) {
			imageLoaderUtils = new ImageLoaderUtils();
		}
		return imageLoaderUtils;
	}

	/**
	 * No placeholders are set here, and the listener receives UIL's loading events; returns the
	 * shared ImageLoader singleton.
	 */
	public ImageLoader getImgFromNetByUrl(String url, ImageView iv, SimpleImageLoadingListener listener) {
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.build();
		loader.displayImage(url, iv, options, listener);
		return loader;

	}

	/**
	 * res is shown while loading, for an empty URL and on failure.
	 */
	public ImageLoader getImgFromNetByUrl(String url, ImageView iv, int res) {
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(res) // resource or drawable
				.showImageForEmptyUri(res) // resource or drawable
				.showImageOnFail(res) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		loader.displayImage(url, iv, options);
		return loader;


	}

	public void doBlurImage(String url, ImageView imageView, int res, Context context) {
		// Uses the application instance, so the load follows the application's lifecycle rather
		// than that of the screen holding imageView; context only feeds the transformation's
		// constructor.
		Glide.with(WifiApplication.getInstance())
				.load(url)
				.placeholder(res) // resource or drawable
				.bitmapTransform(new BitmapTransformation(context) {
					@Override
					protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int i, int i1) {

						// Blurs with radius 20 on a copy, so the decoded bitmap passed in is left
						// as it was.
						return   ImageFilter.doBlur(bitmap,20,false);
					}

					@Override
					public String getId() {
						// Glide uses this id as part of the cache key for transformed results, so
						// every use of this transformation shares one key.
						return "123";
					}

				})
				.into(imageView);
	}

	/**
	 * Works like the placeholder overload, with RoundedBitmapDisplayer rounding the corners by
	 * radius pixels; unlike the others, it returns nothing.
	 */
	public void getRadiusImgFromNetByUrl(String url, ImageView iv, int res, int radius) {
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(res) // resource or drawable
				.showImageForEmptyUri(res) // resource or drawable
				.showImageOnFail(res) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(radius))
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		loader.displayImage(url, iv, options);


	}

}
