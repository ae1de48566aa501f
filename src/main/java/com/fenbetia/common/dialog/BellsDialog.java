/*
 * Bottom dialog that lists BellsBean rings taken from the list given to its constructor. Tapping a
 * row makes it the single selected ring, redraws the list colours and plays its ringurl as a
 * preview. The selection lives in two places that are kept in step: each bean's select flag and
 * mSelectPosition. The ensure button reports the chosen index to onBellsDialogListener and then
 * dismisses. Cancelling releases playback through MediaManage.
 */
package com.fenbetia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.ui.goodhabit.bean.BellsBean;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.MediaManage;

import java.util.ArrayList;

public class BellsDialog extends Dialog {
    private ListView mListView;
    private ArrayList<BellsBean> mData;
    /**
     * Index into mData of the selected ring, -1 when none; public, so it can still be read after
     * the dialog closes.
     */
    public int mSelectPosition = -1;
    private BaseViewHolderAdapter<BellsBean> mAdapter;

    public BellsDialog(Context context, int theme) {
        super(context, theme);
    }

    public BellsDialog(Context context) {
        this(context, R.style.dialog);

    }

    /**
     * Only this constructor supplies the list; the other two leave mData null when the adapter is
     * built.
     */
    public BellsDialog(Context context, ArrayList<BellsBean> data) {
        this(context, R.style.dialog);
        mData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bells);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Full width, content height and bottom gravity make the window a bottom sheet.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        initview();

    }

    private void initview() {
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter wraps the same mData list, so select flags changed in the click handler show
        // up after notifyDataSetChanged.
        mAdapter = new BaseViewHolderAdapter<BellsBean>(WifiApplication.getInstance(), mData,
                R.layout.item_bells_dialog) {

            @Override
            protected void bindData(int position, BellsBean t) {
                TextView text = (TextView) getViewFromHolder(R.id.name_tv);
                text.setText(t.ringname);
                // The selected ring is drawn in color_blue and all others in good_habit_text.
                if (t.select) {
                    text.setTextColor(WifiApplication.getInstance().getResources().getColor(R.color.color_blue));
                } else {
                    text.setTextColor(WifiApplication.getInstance().getResources().getColor(R.color.good_habit_text));
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the previous choice so only one bean has select set; for example, with 2
                // selected, tapping 5 sets item 2 false and item 5 true and stores 5. Tapping the
                // same row again keeps it selected and replays it.
                if (mSelectPosition != -1) {
                    mData.get(mSelectPosition).select = false;
                }
                mSelectPosition = position;
                mData.get(mSelectPosition).select = true;
                playMusic(position);
                // Without this call the new colours would not be drawn.
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.ensure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection or no listener, the tap only dismisses; release and the
                // callback run only on the reporting path.
                if (mSelectPosition != -1 && mListener != null) {
                    MediaManage.release();
                    mListener.selectBells(mSelectPosition);
                }
                dismiss();
            }
        });
        // Runs when the dialog is cancelled by the back key or an outside touch, not when
        // dismiss() is called from the ensure button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MediaManage.release();

            }
        });

    }

    private void playMusic(int position) {
        // The completion callback is empty, so nothing happens when the preview finishes.
        MediaManage.playSound(MediaManage.formatEncode(mData.get(position).ringurl), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

    }

    private onBellsDialogListener mListener;

    public void setOnBellsDialogListener(onBellsDialogListener listener) {
        mListener = listener;
    }

    public interface onBellsDialogListener {
        public void selectBells(int position);
    }
}
