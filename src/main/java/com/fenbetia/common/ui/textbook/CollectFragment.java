/*
 * Shows the user's collected textbooks, lets them remove books from the collection, and offers a
 * selection mode for batch download. onCreateView binds views, then initData builds the loading
 * dialog, the HTTP service and the adapter and requests the collection list. Server replies arrive
 * on zcServicerHandler tagged with the request name; row events from the adapter arrive on
 * msgHandler. An uncollect tap queues the book and sends the request, and each reply for that tag
 * takes the oldest queued book, removing it from the list on success or dropping it on failure.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class CollectFragment extends BaseFragment { 

	private RelativeLayout pager_empty;

	private ListView listView;

	public ZcHttpServicer zcHttpServicer;

	private Object loadingDialog;

	private RankCollectAdapter rankCollectAdapter = null;

	/**
	 * The row last reported by the adapter.
	 */
	private int position;

	/**
	 * Books whose uncollect request awaits the server, in request order.
	 */
	private LinkedList<TextbooksType> pendingUncollect = new LinkedList<TextbooksType>();

	private RelativeLayout push_download;

	private LinearLayout push_more;

	private TextView more_selector;

	private RelativeLayout download_layout;

	private LinearLayout download_selector;

	private TextView download_text;

	private ImageView download;

	private TextView download_cancel;

	public Handler zcServicerHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Each message carries one string holding both the request tag and the payload, which
			// gettag and getobj split apart.
			String obj = (String) msg.obj;
			String tag = zcHttpServicer.gettag(obj);
			String strobj = zcHttpServicer.getobj(obj);
			switch (msg.what) {
			// What 0 shows the loading dialog only for the collection-list request; uncollect
			// requests run without it.
			case 0:
				if (ZcHttpServicer.TEXTBOOKCOLLECTLIST.equals(tag)) {
					DialogUtil.ShowLoadingDialog_text(loadingDialog, null);
				}
				break;
			case 2:// 登录失败
				MessageUtil.showMessage(mActivityBase, R.string.login_fail);
				DialogUtil.DismissLoadingDialog(loadingDialog);
				if (ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)) {
					// A failed uncollect still consumes its queue entry so later replies stay
					// paired with the right books.
					pendingUncollect.poll();
				}
				break;
			case 3:// 获取数据或者成功
				DialogUtil.DismissLoadingDialog(loadingDialog);
				if (ZcHttpServicer.TEXTBOOKCOLLECTLIST.equals(tag)) {

					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<TextbooksType>>() {
					}.getType();
					ArrayList<TextbooksType> audiobooksTypes = gson.fromJson(strobj, type);
					for (int i = 0; i < audiobooksTypes.size(); i++) {
						TextbooksType model = audiobooksTypes.get(i);
						// Every book in this reply is in the user's collection, so each is flagged
						// as collected before the adapter gets it.
						model.setIscollection(1);
						audiobooksTypes.set(i, model);
					}

					rankCollectAdapter.setData(audiobooksTypes);
					// The empty-state view shows when the server returns zero books and hides
					// otherwise.
					if (audiobooksTypes.size() > 0) {
						pager_empty.setVisibility(View.GONE);
					} else {
						pager_empty.setVisibility(View.VISIBLE);
					}

				} else if (ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)) {

					
					// The oldest queued book is removed by equality; if nothing is queued, poll
					// yields null and the list stays unchanged unless it holds a null. Pairing by
					// queue order holds only while the server answers uncollect requests in the
					// order they were sent.
					ArrayList<TextbooksType> mDatas= rankCollectAdapter.getData();
					// Removes the book recorded when the uncollect was tapped.
					mDatas.remove(pendingUncollect.poll());
					if (mDatas.size() > 0) {
						pager_empty.setVisibility(View.GONE);
					} else {
						pager_empty.setVisibility(View.VISIBLE);
					}
					// The same list object, now without the removed book, is passed back to
					// setData.
					rankCollectAdapter.setData(mDatas);
				}
				break;
			case 4:
				// Error text is shown for any tag; only the uncollect tag also drops a queue
				// entry, as in the login-failure case.
				DialogUtil.DismissLoadingDialog(loadingDialog);
				if (ZcHttpServicer.DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)) {
					pendingUncollect.poll();
				}
				MessageUtil.showMessage(mActivityBase, strobj);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.press_fragment, container, false);
		initLayout(view);
		initData();
		return view;
	}

	private void initLayout(View view) {

		listView = (ListView) view.findViewById(R.id.listView);
		pager_empty = (RelativeLayout) view.findViewById(R.id.pager_empty);

		push_download = (RelativeLayout) view.findViewById(R.id.push_download);

		// 普通推送更多列表
		push_more = (LinearLayout) view.findViewById(R.id.push_more);
		push_more.setOnClickListener(clickListener);
		push_more.setVisibility(View.GONE);
		more_selector = (TextView) view.findViewById(R.id.more_selector);// 选择
		more_selector.setOnClickListener(clickListener);

		// 选择下载
		download_layout = (RelativeLayout) view.findViewById(R.id.download_layout);
		download_selector = (LinearLayout) view.findViewById(R.id.download_selector);
		download_selector.setOnClickListener(clickListener);
		download_text = (TextView) view.findViewById(R.id.download_text);

		download = (ImageView) view.findViewById(R.id.download);
		download.setOnClickListener(clickListener);
		download_cancel = (TextView) view.findViewById(R.id.download_cancel);
		download_cancel.setOnClickListener(clickListener);
	}

	private void initData() {
		loadingDialog = DialogUtil.CreateLoadingDialog(mActivityBase);
		zcHttpServicer = new ZcHttpServicer(mActivityBase, zcServicerHandler);
		// The adapter lives in a field and is built only once, while the loading dialog and HTTP
		// service are rebuilt and the list is fetched again on every initData call.
		if (rankCollectAdapter == null) {
			rankCollectAdapter = new RankCollectAdapter(mActivityBase, msgHandler);
		}
		listView.setAdapter(rankCollectAdapter);

		zcHttpServicer.textbookcollectlist();

	}

	/**
	 * Receives row events from the adapter: what 1 carries a row to scroll to, or a negative value
	 * to only refresh; what 2 carries the row whose uncollect was tapped.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				position = (Integer) msg.obj;
				if (position >= 0) {
					listView.setSelection(position);
					rankCollectAdapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(position);
				} else {
					rankCollectAdapter.notifyDataSetChanged();
				}

				break;
			case 2:
				position = (Integer) msg.obj;
				ArrayList<TextbooksType> mDatas= rankCollectAdapter.getData();
				// The position must index the adapter's current data; the book is queued before
				// the request goes out so its reply can find it.
				TextbooksType book = mDatas.get(position);
				pendingUncollect.add(book);
				zcHttpServicer.textbookcollect(book.getBookid() + "", "2");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Selection mode needs a bound device; without one a binding dialog appears and nothing
	 * changes. Cancel leaves selection mode and brings back the push bar.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_selector:// 选择
				if (!MyUtils.isBindDevice(mActivityBase)) {
					DialogUtil.showBindDeviceDialod(mActivityBase);
					return;
				}
				push_download.setVisibility(View.GONE);
				download_layout.setVisibility(View.VISIBLE);
				rankCollectAdapter.setEnSelection(true);
				download_text.setText(R.string.all_selection_title);
				break;
			case R.id.download_cancel:// 取消选择
				download_layout.setVisibility(View.GONE);
				rankCollectAdapter.setEnSelection(false);
				push_download.setVisibility(View.VISIBLE);
				break;

			case R.id.download_selector:// 全选择
				Boolean bool = rankCollectAdapter.setAllSelection();
				// setAllSelection returns the new state: when everything is selected the label
				// offers deselection, otherwise selection.
				download_text.setText(bool ? R.string.dis_all_selection_title : R.string.all_selection_title);
				break;

			case R.id.download:// 下载
				rankCollectAdapter.download();
				break;

			default:
				break;
			}
		}
	};
}
