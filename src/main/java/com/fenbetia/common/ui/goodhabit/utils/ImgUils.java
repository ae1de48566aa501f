/*
 * Loads images into views and builds video thumbnails. Three calls hand a URL to Glide, bound to
 * the application instance rather than a screen; one passes a loading image id to
 * ImageLoaderUtils. setThumbnail reads a video frame off the main thread, shrinks or crops it by
 * kind, and posts it to the activity's UI thread.
 */
package com.fenbetia.common.ui.goodhabit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenbetia.common.R;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.WifiApplication;

import java.util.Hashtable;

public class ImgUils {

    public static void setDafault(String url, ImageView imageView) {

        // The placeholder drawable stays in the view until Glide finishes loading the URL.
        Glide.with(WifiApplication.getInstance()).
                load(url).
                placeholder(R.drawable.im_music_cover).
                into(imageView);
    }

    public static void setNoDafault(String url, ImageView imageView) {
        Glide.with(WifiApplication.getInstance()).
                load(url).
                into(imageView);

    }

    /**
     * Loads into a Glide target instead of a plain view, so the target decides how the drawable is
     * shown.
     */
    public static void setDafault(String url, GlideDrawableImageViewTarget imageView) {
        Glide.with(WifiApplication.getInstance()).
                load(url).
                into(imageView);

    }

    public static void setDafault(String url, ImageView imageView, int loadIng) {
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(url, imageView, loadIng);

    }

    /**
     * Frame extraction can be slow, so it runs on a new thread. The view is only touched inside
     * runOnUiThread, because Android views may change only on the main thread. If no frame can be
     * read, the view keeps its current image.
     */
    public static void setThumbnail(final String filePath, final ImageView imageView, final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }.start();
    }

    private static Bitmap createVideoThumbnail(String url, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network URLs use the overload that takes a header map, here empty. Anything else is
            // treated as a local path.
            if (url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("widevine://")) {
                retriever.setDataSource(url, new Hashtable<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // Any failure while setting the source or reading the frame is printed and leaves
            // bitmap null. release runs in every case, so the retriever's native resources are
            // freed.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (bitmap == null) {
            return null;
        }

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // Scale down so the longer side is at most 512 px
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            // Example: a 1920x1080 frame has max 1920 and scale 512/1920, giving 512x288. A
            // 400x300 frame is returned unscaled.
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // Square 96x96 thumbnail, cropping the frame
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
