/*
 * Lets the user write a comment on a shared item and post it to the server. The share id and tag
 * come from the launching intent and are sent with the text. On a successful response the activity
 * sets result code 233 and closes, so the caller can react. An input filter drops emoji-range
 * characters as they are entered, and both a text watcher and the submit handler warn when the
 * text is longer than 200 characters.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.model.CloseMusicEvent;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ShareContentActivity extends OkminBaseCompatActivity {
    private static final String SHARECIRCLECOMMENTUP = "shareCirCleCommentUp";
    private String mShareId;
    private String mTag;
    private EditText mEditContent;
    InputFilter emojiFilter = new InputFilter() {
        // Matches the surrogate-pair ranges U+1F000–U+1F3FF and U+1F400–U+1F7FF, plus single
        // characters U+2600–U+27FF.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // If any matched character is in the inserted chunk, the whole chunk becomes empty, so
            // pasting "hi☀" inserts nothing. Returning null keeps the input as typed.
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_content;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().post(new CloseMusicEvent());
        setTitle(StringMatchesUtils.getString(R.string.push_comment));
        Intent intent = getIntent();
        mShareId = intent.getStringExtra("shareid");
        mTag = intent.getStringExtra("tag");
        mEditContent = (EditText) findViewById(R.id.ed_content);
        findViewById(R.id.btn_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked on the trimmed text, so leading and trailing spaces do not
                // count toward the 200 limit.
                String trim = mEditContent.getText().toString().trim();
                if (trim.length() > 200) {
                    ToastUtils.showToastInThread("长度不能超过200");
                } else {
                    HttpUtils2.shareCirCleCommentUp(mShareId, mTag, trim, WifiApplication.getInstance(), SHARECIRCLECOMMENTUP, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
                        @Override
                        protected void onSuccess(BaseDataResponse response, String id) {
                            // Only a successful response closes the screen. The server message is
                            // shown either way, and after a failure the text stays in place for a
                            // retry.
                            if (DataUtils.isSuccess(response)) {
                                setResult(233);
                                finish();
                            }
                            DataUtils.showMsg(response);
                        }
                    });
                }
            }
        });
        addTagtoOkhttp(SHARECIRCLECOMMENTUP);
        // setFilters replaces any filters already on the field, so only the emoji filter applies.
        mEditContent.setFilters(new InputFilter[]{emojiFilter});
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only warns and does not truncate, so the submit handler still has to reject
                // long input.
                if (s.length() > 200) {
                    ToastUtils.showToastInThread("长度不能超过200");
                }
            }
        });
    }

    @Override
    protected void initData() {
    }
}
