/*
 * Converts bitmaps to JPEG bytes, shrinks them either by lowering JPEG quality or by decoding with
 * a sample size, and reads the EXIF orientation of a file so an image can be turned upright. Every
 * method is static and works on its own arguments. getBitmapDegree yields 0, 90, 180 or 270, which
 * rotateBitmapByDegree takes as its angle.
 */
package com.fenbetia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
	private static String TAG=ImageUtil.class.getSimpleName();
	/**
	 * Bitmap转为byte[]
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		// A null bitmap gives null, not an empty array.
		if(bm==null){
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The success flag is only logged, so a failed compress still returns whatever the stream
		// holds.
		boolean b = bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.e(TAG, "Bitmap2Bytes-是否成功-"+b);
		return baos.toByteArray();
	}
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Integer division means the loop runs while the JPEG is 11264 bytes or more and quality is
		// still above 0. For example,
		// 11263 bytes gives 10, and the loop stops. Quality drops 10 per pass.
		while ( baos.toByteArray().length / 1024>10 && options > 0) {
			// The stream must be cleared before each pass. Otherwise the new JPEG is appended to
			// the old one and the size never falls.
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			Log.e("wjxwhat", "进行压缩了吗?-options---"+options);
		}
		// Decoding the final JPEG keeps the pixel size; only the encoding loss at the last quality
		// is applied.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 1,048,576 bytes gives 1024 and stays at quality 100, while 1,049,600 bytes gives 1025
		// and is re-encoded at 50.
		if(baos.toByteArray().length / 1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;//只读边,不读内容
		// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and returns
		// no bitmap, so this value is discarded.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int hh = 50;//目标高度
		int ww = 50;//目标宽度
		int be = 1;//be=1表示不缩放
		// For example, 1000x600 gives be = 1000/50 = 20 and 300x900 gives 900/50 = 18. A square
		// image matches neither branch and keeps be = 1.
		if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		Log.e("wjxwhat", "缩放比例是----"+be);
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		baos.reset();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// isBm holds its own copy of the bytes, so clearing baos leaves it intact. reset rewinds
		// isBm to position 0 because the bounds pass consumed it.
		isBm.reset();
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

		return bitmap;
	}
	/**
	 * 读取照片exif信息中的旋转角度
	 *
	 * @param path
	 * @return
	 */
	public static int getBitmapDegree(String path) {
		// Stays 0 for normal, flipped or transposed orientations, and when the file cannot be
		// read.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("wjx",TAG+"--degree--"+degree);
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转的角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);

		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			// Once a new bitmap exists, the input is recycled, so callers must use only the
			// returned bitmap. The identity test stops bm from being recycled when bm itself comes
			// back, as after an OutOfMemoryError.
			bm.recycle();
		}
		return  returnBm;
	}
}
