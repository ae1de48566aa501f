/*
 * Shows a ranked list of textbooks, lets the user collect or uncollect a row, and offers a
 * selection mode for downloading books. When the view is created it builds a loading dialog, an
 * HTTP servicer that reports back to zcServicerHandler, and an adapter that is given msgHandler,
 * then asks for the rank list. msgHandler turns row events into scrolling or collect requests, and
 * zcServicerHandler handles the replies by filling the adapter or flipping a row's collected flag.
 * Both handlers share pendingCollects, a first-in first-out queue that matches each collect reply
 * to the row that sent it.
 */
package com.fenbetia.common.ui.textbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.RankCollectAdapter;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.dao.TextbooksType;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;

public class RankFragment  extends BaseFragment {

    private ListView listView;
    private RelativeLayout pager_empty;
    private RankCollectAdapter rankCollectAdapter = null;
    /**
     * Created once per view in initData. It is shown only when the rank-list request starts, and
     * dismissed on every success, failure or error reply.
     */
    private Object loadingDialog;
    public ZcHttpServicer zcHttpServicer;
    //主页more点击，和全选：
    private RelativeLayout push_download;//黑底，更多
    private LinearLayout push_more;
    private TextView more_selector;//more:

    private RelativeLayout download_layout;//白底， 下载
    private LinearLayout download_selector;
    private TextView download_text;
    private ImageView download;
    private TextView download_cancel;
    private int position;
    private int collect_type;
    // Rows whose collect request has been sent and not yet answered, in request order.
    private final LinkedList<TextbooksType> pendingCollects = new LinkedList<TextbooksType>();
    /**
     * msg.obj is one string from which the servicer extracts a tag naming the request and the
     * response body; what is 0 for start, 3 success, 2 failure and 4 error.
     */
    public Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            String tag = zcHttpServicer.gettag(str);
            String res = zcHttpServicer.getobj(str);
            switch(msg.what){

                case 0://请求开始
                    // Collect toggles show no dialog, though their replies still dismiss it below.
                    if(ZcHttpServicer.TEXTBOOKRANKLIST.equals(tag)){
                        DialogUtil.ShowLoadingDialog_text(loadingDialog,null);
                    }
                    break;
                case 3://请求成功
                    DialogUtil.DismissLoadingDialog(loadingDialog);
                    if(ZcHttpServicer.TEXTBOOKRANKLIST.equals(tag)){
                        // The body is parsed as a JSON array of TextbooksType; an empty array
                        // hides the list behind the empty page.
                        ArrayList<TextbooksType> list = new Gson().fromJson(res, new TypeToken<ArrayList<TextbooksType>>(){}.getType());
                        rankCollectAdapter.setData(list);
                        if(list.size() >0){
                            pager_empty.setVisibility(View.GONE);
                        }else{
                            pager_empty.setVisibility(View.VISIBLE);
                        }
                    }else  if(ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)){
                        // The toggled row is the oldest row whose collect request is still
                        // waiting for a reply.
                        ArrayList<TextbooksType> list = rankCollectAdapter.getData();
                        // Replies are taken to arrive in the order the requests were sent. If the
                        // queue is empty, poll returns null and the list is only redrawn.
                        TextbooksType textbooksType = pendingCollects.poll();
                        if(textbooksType != null){
                            // Flips locally once the server accepts: 1 becomes 0, and any other
                            // value becomes 1.
                            textbooksType.setIscollection(textbooksType.iscollection == 1?0:1);
                        }
                        // Passing the same list back redraws the rows so the new flag shows.
                        rankCollectAdapter.setData(list);
                    }
                    break;
                case 2://请求失败
                    MessageUtil.showMessage(mActivityBase, R.string.login_fail);
                    DialogUtil.DismissLoadingDialog(loadingDialog);
                    if(ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)){
                        // The oldest pending row is dropped without flipping, so the queue stays
                        // in step with replies still to come.
                        pendingCollects.poll();
                    }
                    break;
                case 4://请求异常
                    DialogUtil.DismissLoadingDialog(loadingDialog);
                    MessageUtil.showMessage(mActivityBase, res);
                    // Same as on failure: the error reply uses up one pending row so later replies
                    // still match their rows.
                    if(ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)){
                        pendingCollects.poll();
                    }
                    break;
            }

        }
    };
    /**
     * Row events from the adapter, where msg.obj is an adapter position. what 1 scrolls to that
     * position, or only redraws if it is negative; what 2 toggles the row's collected state.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){
                case 1:
                    RankFragment.this.position =  (Integer)msg.obj;
                    if(RankFragment.this.position >=0){
                        // Jumps to the row, redraws, then smooth-scrolls so it lands in view.
                        listView.setSelection( RankFragment.this.position);
                        rankCollectAdapter.notifyDataSetChanged();
                        listView.smoothScrollToPosition(RankFragment.this.position);
                    }else{
                        rankCollectAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // The row is queued so the collect reply can find the same row later.
                    RankFragment.this.position =(Integer)msg.obj;
                    int  type = 0;
                    // The position must be inside the adapter's data, or get throws.
                    TextbooksType textbooksType =  rankCollectAdapter.getData().get( RankFragment.this.position);
                    RankFragment.this.collect_type = textbooksType.getIscollection();
                    // Type 2 asks the server to uncollect and 1 to collect: a row with
                    // iscollection 1 sends 2, any other value sends 1.
                    if( RankFragment.this.collect_type==1){//已经收藏了取消收藏
                        type = 2;
                    }else{
                        type = 1;
                    }
                    // Queued before the request goes out so that the reply, which carries no row,
                    // can find it.
                    pendingCollects.add(textbooksType);
                    zcHttpServicer.textbookcollect(textbooksType.getBookid()+"",type+"");
                    break;

            }
        }
    };
    //onclick
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.more_selector://主页more点击，和全选：

                    // Selection mode opens only for a bound device; otherwise the bind dialog is
                    // shown and nothing changes.
                    if(MyUtils.isBindDevice(mActivityBase)) {
                        push_download.setVisibility(View.GONE);
                        // Swaps the black "more" bar for the white download bar and turns on row
                        // selection, starting with the select-all label.
                        download_layout.setVisibility(View.VISIBLE);
                        rankCollectAdapter.setEnSelection(true);
                        download_text.setText(R.string.all_selection_title);
                    } else {
                        DialogUtil.showBindDeviceDialod(mActivityBase);
                    }
                    break;
                case R.id.download://下载
                    rankCollectAdapter.download();
                    break;
                case R.id.download_cancel:
                    // Reverses the more_selector step: hides the download bar, turns off selection
                    // and brings back the black bar.
                    download_layout.setVisibility(View.GONE);
                    rankCollectAdapter.setEnSelection(false);
                    push_download.setVisibility(View.VISIBLE);
                    break;
                case R.id.download_selector:
                    // The adapter toggles select-all and returns the new state; the label then
                    // offers the opposite action, "deselect all" while everything is selected.
                    Boolean isAllSelection = rankCollectAdapter.setAllSelection();
                    download_text.setText( isAllSelection? R.string.dis_all_selection_title: R.string.all_selection_title);
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.press_fragment, container,false);
        initLayout(view);
        initData();
        return view;
    }

    private void initLayout(View view) {
        listView = (ListView)view.findViewById(R.id.listView);
        pager_empty = (RelativeLayout)view.findViewById(R.id.pager_empty);

        push_download = (RelativeLayout) view.findViewById(R.id.push_download);//黑底，
        push_more = (LinearLayout) view.findViewById(R.id.push_more);
        push_more.setOnClickListener(clickListener);
        // The black bar's "more" button starts hidden, so selection mode is entered through
        // more_selector.
        push_more.setVisibility(View.GONE);

        more_selector = (TextView) view.findViewById(R.id.more_selector);
        more_selector.setOnClickListener(clickListener);

        download_layout = (RelativeLayout) view.findViewById(R.id.download_layout);//白底-
        download_selector = (LinearLayout) view.findViewById(R.id.download_selector);
        download_selector.setOnClickListener(clickListener);
        download_text = (TextView) view.findViewById(R.id.download_text);
        download = (ImageView) view.findViewById(R.id.download);
        download.setOnClickListener(clickListener);
        download_cancel = (TextView) view.findViewById(R.id.download_cancel);
        download_cancel.setOnClickListener(clickListener);
    }
    private void initData() {
        this.loadingDialog = DialogUtil.CreateLoadingDialog(mActivityBase);//创建一个DIlog对象
        zcHttpServicer = new ZcHttpServicer(mActivityBase, zcServicerHandler);
        // The adapter survives view recreation when the fragment instance is kept, so selections
        // and data carry over, while the dialog and servicer are made fresh each time.
        if( rankCollectAdapter ==null){
            rankCollectAdapter = new RankCollectAdapter(mActivityBase,msgHandler);
        }
        listView.setAdapter(rankCollectAdapter);

        // Sent once per view creation; the list arrives on zcServicerHandler with the
        // TEXTBOOKRANKLIST tag.
        zcHttpServicer.textbookranklist();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

}
