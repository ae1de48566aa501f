package com.fenbetia.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

public class SimpleUtils {

    public static int dip2px(Context context, float dpValue) {
        return MyUtils.dip2px(context, dpValue);
    }

    /**
     * Measures and lays out a view that is not on screen, so it can be drawn. The specs are
     * MeasureSpec values, height first.
     */
    public static void layoutView(View view, int heightMeasureSpec, int widthMeasureSpec) {
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draws a laid-out view into a new bitmap of its size.
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap to the phone's pictures under the given title; null if it could not be
     * saved.
     */
    public static Uri saveBitmapToSdCard6(Context context, Bitmap bitmap, String title) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
        return url == null ? null : Uri.parse(url);
    }

    public static void shareImage(Context context, Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * A Uri another app (the camera) may write the file through: from the app's FileProvider
     * (authority package + ".fileprovider") on Android 7 and later, a file Uri before.
     */
    public static Uri getFileUrl(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = WifiApplication.getInstance();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
