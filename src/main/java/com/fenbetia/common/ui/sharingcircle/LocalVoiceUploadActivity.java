/*
 * Hosts a list fragment in one of two modes chosen by the launching intent: picking a local audio
 * file to share, or showing a list of blocked users. In upload mode the right title-bar text
 * starts the share: the item selected in the fragment's adapter is size-checked and then passed to
 * the edit-content dialog with its path, duration and file name.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.view.View;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.dialog.SharingCircleEditContentDialog;
import com.fenbetia.common.model.CloseMusicEvent;
import com.fenbetia.common.ui.sharingcircle.adapter.UploadFileAdapter;
import com.fenbetia.common.ui.sharingcircle.base.Music;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class LocalVoiceUploadActivity extends OkminBaseCompatActivity {

    private boolean mIsLocal;
    private SharingCircleListFragment mFragment;
    private UploadFileAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_voice_upload;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().post(new CloseMusicEvent());
        // A missing extra defaults to true, so the upload mode is used unless the caller
        // explicitly passes false.
        mIsLocal = getIntent().getBooleanExtra("isLocalFile", true);
        if (mIsLocal) {
            setTitle("上传文件");
            setRightText("上传");
        } else {
            setTitle("屏蔽用户列表");
            setRightVisible(View.GONE);
        }
    }

    @Override
    protected void initData() {
        if (mIsLocal) {
            mFragment = SharingCircleListFragment.newInstance(4);
        } else {
            mFragment = SharingCircleListFragment.newInstance(9);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mFragment).commit();
    }

    @Override
    protected void rightTextClick() {
        // The cast assumes the fragment created with 4 uses an UploadFileAdapter; in the other
        // mode the right text is hidden.
        mAdapter = (UploadFileAdapter) mFragment.mAdapter;
        int selectPosition = mAdapter.selectPosition;
        // A selection index of -1 means nothing is picked, which shows the reminder message
        // instead.
        if (selectPosition != -1) {
            Music music = mAdapter.getData().get(selectPosition);
            // The limit is 8 × 1024 × 1024 = 8,388,608, so a file of 9,000,000 gets a toast and no
            // dialog opens.
            if (music.getSize() > 8 * 1024 * 1024) {
                ToastUtils.showToastInThread("文件过大,最大支持8M");
            } else {
                LogUtils.e(music.getSingerName() + "--" + music.getSize() / 1024 + "--" + music.getName() + "===" + music.getUrl() + "----" + music.getTotalTime());
                String url = music.getUrl();
                new SharingCircleEditContentDialog(mContext, url, music.getTotalTime(), "2", new File(url).getName()).show();
            }
        } else {
            MessageUtil.showMessage(mContext, "你还没有选择要分享的歌曲哦");
        }
    }

}
