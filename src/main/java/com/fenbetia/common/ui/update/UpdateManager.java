/*
 * Update check and install in three stages: checkUpdate reads the version file through
 * OkHttpUtils2 and hands a newer version to showUpdateDialog, whose confirm button calls download.
 * download fetches the APK on its own thread and reports back only through mHandler, which runs
 * progress updates, the dialog dismissal and install on the main thread. mProgressDialog is the
 * state shared between download and the runnables it posts. Errors end in a request_error message;
 * in the check they only show when showNoUpdate is set.
 */
package com.fenbetia.common.ui.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.UpdateDialog;
import com.fenbetia.common.dialog.UpdateProgressDialog;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.SimpleUtils;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's update check. GETs the version file at the given address, a JSON object
 * {versionCode, url, content}; when its versionCode is above the installed one it asks the user,
 * downloads the APK at url with a progress dialog and opens the installer.
 */
public class UpdateManager {
    /**
     * Tag OkHttpUtils2 keeps with the version request and passes back to each callback.
     */
    private static final String TAG_CHECK = "checkUpdate";
    private final Context mContext;
    /**
     * Bound to the main looper so the download thread can post UI work; it never touches the
     * dialog directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created by download and read by the runnables it posts; each new download replaces it.
     */
    private UpdateProgressDialog mProgressDialog;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * showNoUpdate: also tell the user when the app is up to date or the check failed.
     */
    public void checkUpdate(final boolean showNoUpdate, String path) {
        OkHttpUtils2.getInstance().getAsyn(mContext, TAG_CHECK, path, new OkHttpUtils2.OkCallBack() {
            @Override
            public void onAfter(Object tag) {
            }

            @Override
            public void onBefore(Request request, Object tag) {
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                // With showNoUpdate false the check stays silent on failure.
                if (showNoUpdate) {
                    MessageUtil.showMessage(mContext, R.string.request_error);
                }
            }

            @Override
            public void onResponse(Object object, Object tag) {
                try {
                    // A missing versionCode, bad JSON or a NameNotFoundException from
                    // getVersionCode all fall into the catch below.
                    JSONObject json = new JSONObject(object.toString());
                    int versionCode = json.getInt("versionCode");
                    // Example: server 12 and installed 11 opens the dialog; 11 against 11 falls
                    // through to the soft_update_no message.
                    if (versionCode > getVersionCode()) {
                        showUpdateDialog(json.getString("url"), json.optString("content"));
                        // Returning here skips the "no update" message below.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (showNoUpdate) {
                        MessageUtil.showMessage(mContext, R.string.request_error);
                    }
                    // Returns so an error is not followed by the "up to date" message.
                    return;
                }
                if (showNoUpdate) {
                    MessageUtil.showMessage(mContext, R.string.soft_update_no);
                }
            }

            @Override
            public void onResponse(Call call, Response result, Object tag) {
            }
        });
    }

    /**
     * Throws when the package cannot be found; onResponse's catch handles that.
     */
    private int getVersionCode() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
    }

    private void showUpdateDialog(final String apkUrl, String content) {
        final UpdateDialog dialog = new UpdateDialog(mContext);
        dialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
            @Override
            public void ensure() {
                dialog.dismiss();
                download(apkUrl);
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // optString gives "" for a missing content field, so the soft_update_info string is shown
        // instead.
        dialog.setContent(TextUtils.isEmpty(content) ? mContext.getString(R.string.soft_update_info) : content);
    }

    private void download(final String apkUrl) {
        mProgressDialog = new UpdateProgressDialog(mContext);
        mProgressDialog.show();
        mProgressDialog.getProgressBar().setMax(100);
        // One fixed file name, so each download overwrites the previous APK.
        final File apk = new File(mContext.getExternalFilesDir(null), "update.apk");
        // execute() blocks, so the request and file copy run on this thread, not the caller's.
        new Thread() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(apkUrl).build();
                // try-with-resources closes the response whether the copy finishes or throws.
                try (Response response = OkHttpUtils2.getInstance().getOkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // Thrown so a failed status takes the same path as an I/O error: dismiss
                        // and message.
                        throw new Exception("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; then the bar is left
                    // unchanged.
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    try (FileOutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                // Example: done 4,096,000 of total 8,192,000 gives 50; long
                                // arithmetic keeps done * 100 from overflowing int.
                                final int progress = (int) (done * 100 / total);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.getProgressBar().setProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    // Posted after the inner try has closed the file, so the installer sees the
                    // whole APK.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            MessageUtil.showMessage(mContext, R.string.request_error);
                        }
                    });
                }
            }
        }.start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(SimpleUtils.getFileUrl(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work when mContext is not an Activity; the read grant lets
        // the installer open the file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
