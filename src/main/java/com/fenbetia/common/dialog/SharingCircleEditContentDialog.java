/*
 * Collects a short text and posts it to the share circle, along with either a shared reading item
 * (type "1") or a voice recording (type "2"). Type "1" posts the text with the item's id, source,
 * title and time in one request. Type "2" first uploads the local recording, then posts the text
 * with the URL the server returns. On success the dialog dismisses itself; for recordings it may
 * also delete the local file, post a refresh event and finish the host activity. The constructor
 * chosen decides which fields are filled and which path the send button takes.
 */
package com.fenbetia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.model.RefreDataEvent;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.util.AudioUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SharingCircleEditContentDialog extends Dialog {

    /**
     * Set only in the two-argument constructor, which every other constructor delegates to. It is
     * cast to OkminBaseCompatActivity when a posted recording has a file name, so the context must
     * be that activity type in that case.
     */
    private Context mActivity;
    private View mBtnSend;
    /**
     * 文件路径
     */
    private String mFilePath;
    /**
     * 时间
     */
    private float mTime;
    /**
     * 文章标题
     */
    private String mRtitle;
    /**
     * 文章来源
     */
    private String mRform;
    /**
     * 文件时间
     */
    private String mFiletime;
    /**
     * 文件名字
     */
    private String mFileName;
    /**
     * 1代表共读，2代表语音文件
     */
    private String mType;
    private EditText mEditContent;
    /**
     * Trimmed text from the edit box, captured when send is pressed; both upload paths read it
     * from here.
     */
    private String mStrContent;

    /**
     * 語音文件
     *
     * @param context
     * @param filepath 文件路径
     * @param time     时长
     * @param type     1代表共读，2代表语音文件
     */
    public SharingCircleEditContentDialog(Context context, String filepath, float time, String type) {
        // Delegating to the two-argument constructor applies the dialog style and stores the
        // context before the fields below are set.
        this(context, R.style.dialog);
        this.mFilePath = filepath;
        this.mTime = time;
        this.mType = type;
    }

    /**
     * 語音文件
     *
     * @param context
     * @param filepath 文件路径
     * @param time     时长
     * @param type     1代表共读，2代表语音文件
     */
    public SharingCircleEditContentDialog(Context context, String filepath, float time, String type, String filename) {
        this(context, R.style.dialog);
        this.mFilePath = filepath;
        this.mTime = time;
        this.mType = type;
        this.mFileName = filename;
    }

    /**
     * 共读
     *
     * @param context
     */
    public SharingCircleEditContentDialog(Context context, String fileid, String filetime, String rform, String rtitle) {
        this(context, R.style.dialog);
        // For shared reading, mFilePath holds an item id, not a local path; it is passed straight
        // to the server as the file id.
        this.mFilePath = fileid;
        this.mRform = rform;
        this.mRtitle = rtitle;
        // Forces the shared reading path no matter which caller uses this constructor.
        this.mType = "1";
        this.mFiletime = filetime;
    }

    public SharingCircleEditContentDialog(Context context, int defStyleRes) {
        super(context, defStyleRes);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sharing_circle_edit_content);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Opens the soft keyboard with the dialog and resizes the window so the input and send
        // button stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    private void initView() {
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires at 200 characters or more and only shows a toast; the text itself is not
                // cut, and the return has no further effect.
                if (s.length() > 199) {
                    ToastUtils.showToastInThread("长度不能超过200");
                    return;
                }
            }
        });

        mBtnSend = findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time so both branches post the text as it is when the button
                // is pressed.
                mStrContent = mEditContent.getText().toString().trim();
                // Any type other than "1" or "2" makes the button do nothing.
                if ("1".equals(mType)) {
                    upContent1(mFilePath, mRform, mRtitle);
                } else if ("2".equals(mType))
                    shareCirCle();
            }
        });
    }


    /**
     * 上传分享圈
     */
    private void shareCirCle() {
        // Passed as the request tag; the callback receives it back as the second onSuccess
        // argument.
        final String topicId = "SHARE_CIRCLE";
        mStrContent = mEditContent.getText().toString().trim();
        // At 200 or more characters nothing is uploaded and the dialog stays open.
        if (!TextUtils.isEmpty(mStrContent) && mStrContent.length() > 199) {
            ToastUtils.showToastInThread("长度不能超过200");
            return;
        }

        HttpUtils2.shareCirCleUploadvoice(mFilePath, WifiApplication.getInstance(), topicId, new OkminOkhttpCallBack<BaseDataResponse>(getContext()) {

            @Override
            public void onError(Call call, Response response, Exception error, Object tag) {
                // A missing local file shows a toast and hands the path to AudioUtils.updatefile;
                // any other error is reported through ToastUtils.Error.
                if (error instanceof FileNotFoundException) {
                    ToastUtils.showToastInThread("未找到文件");
                    AudioUtils.updatefile(WifiApplication.getInstance(), mFilePath);
                    return;
                }
                ToastUtils.Error(error);
            }

            @Override
            protected void onSuccess(BaseDataResponse baseDbResponse, String topicId) {
                if (DataUtils.isSuccess(baseDbResponse)) {
                    // The upload's returned URL becomes the file id for the second request, with
                    // type "2".
                    upContent2(baseDbResponse.url, "2");
                } else {
                    showMessage(baseDbResponse);
                }
            }
        });
    }

    /**
     * 共读
     *
     * @param rfilePath
     * @param rform
     * @param rtitle
     */
    private void upContent1(String rfilePath, String rform, String rtitle) {
        final String topicId = "SHARE_CIRCLE";
        HttpUtils2.shareCirCleUpContent(
                "1",
                rform, rtitle,
                rfilePath, mFiletime, mStrContent, WifiApplication.getInstance(),
                topicId,
                new OkminOkhttpCallBack<BaseDataResponse>(getContext()) {
                    @Override
                    protected void onSuccess(BaseDataResponse baseDbResponse, String topicId) {
                        if (DataUtils.isSuccess(baseDbResponse)) {
                            // The dialog closes only on success, but the server message is shown
                            // in either case.
                            dismiss();
                        }
                        showMessage(baseDbResponse);
                    }
                });
    }

    private void upContent2(String fileid, String ftype) {
        String strTime;
        String content;
        // A named recording puts the name on a first line above the text. Its duration goes
        // through AudioUtils.getDuration after the float is truncated, so 12.7 becomes 12. Unnamed
        // recordings use DataUtils.parseTime on the float itself.
        if (!TextUtils.isEmpty(mFileName)) {
            strTime = AudioUtils.getDuration((int) mTime);
            content = mFileName + "\n" + mStrContent;
        } else {
            content = mStrContent;
            strTime = DataUtils.parseTime(mTime);
        }

        HttpUtils2.shareCirCleUpContent(ftype, "", "", fileid, strTime, content, WifiApplication.getInstance(), "SHARE_CIRCLE",
                new OkminOkhttpCallBack<BaseDataResponse>(getContext()) {
                    @Override
                    protected void onSuccess(BaseDataResponse baseDbResponse, String topicId) {
                        if (DataUtils.isSuccess(baseDbResponse)) {
                            dismiss();
                            File f = new File(mFilePath);
                            // The local recording is deleted only once it is posted, and only when
                            // its path contains both "chomp" and "app_". Files elsewhere are kept.
                            if (f.exists() && mFilePath.contains("chomp") && mFilePath.contains("app_")) {
                                f.delete();
                            }
                            // Posts a RefreDataEvent with type 3 so other screens listening on
                            // EventBus can reload; it is skipped when the path is empty.
                            if (!TextUtils.isEmpty(mFilePath)) {
                                RefreDataEvent refreDataEvent = new RefreDataEvent();
                                refreDataEvent.type = 3;
                                EventBus.getDefault().post(refreDataEvent);
                            }
                            // A named recording also finishes the host activity after the dialog
                            // is dismissed.
                            if (!TextUtils.isEmpty(mFileName)) {
                                LogUtils.e("语音文件");

                                ((OkminBaseCompatActivity) mActivity).finish();
                            }
                        }
                        showMessage(baseDbResponse);
                    }
                });
    }

}
