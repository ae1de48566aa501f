/*
 * Lists every textbook publisher fetched from the server and opens the textbook list for the one
 * tapped. onCreate sets the layout, wires a PressAdapter whose handler builds the jump intent,
 * then requests the publisher list. The reply lands on zcServicerHandler, which parses it into
 * audiobooksTypes and hands that list to the adapter. The click handler indexes the same field, so
 * adapter positions line up with it.
 */
package com.fenbetia.common.ui.textbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.PressAdapter;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dao.AudiobooksType;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DisplayAllBooksActivity extends BaseActivity {

	private Object loadingDialog;
	private ListView listView;
	private PressAdapter pressAdapter;
	public ZcHttpServicer zcHttpServicer;
	private List<AudiobooksType> audiobooksTypes = new ArrayList<AudiobooksType>();

	public Handler zcServicerHandler = new Handler() {

		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			String tag = zcHttpServicer.gettag(obj);
			String strobj = zcHttpServicer.getobj(obj);
			switch (msg.what) {
			case 2:// 登录失败
				MessageUtil.showMessage(DisplayAllBooksActivity.this, R.string.login_fail);
				break;
			case 3:// 获取数据或者成功
				if (ZcHttpServicer.ALLPRESS.equals(tag)) {
					// 解析 字符串 -->JsonArray
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<AudiobooksType>>() {
					}.getType();
					// Under this control flag one publisher name in the raw JSON is replaced by
					// another before parsing, so every parsed field containing it shows the
					// replacement.
					if (ControlUtils.getInstance().isLJKJ()) {
						strobj = strobj.replaceAll("吉林美术出版社", "示例公司");
					}
					audiobooksTypes = gson.fromJson(strobj, type);

					LogUtils.w("示例公司=" + strobj);

					// With zero publishers the list is hidden and the adapter keeps whatever data
					// it already had.
					if (audiobooksTypes.size() <= 0) {
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
						pressAdapter.setData(audiobooksTypes);
					}

				}
				break;
			case 4:
				// Server errors are shown only for the publisher-list request; other tags are
				// ignored.
				if (ZcHttpServicer.ALLPRESS.equals(tag)) {
					MessageUtil.showMessage(DisplayAllBooksActivity.this, strobj);
				}
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.location_story_fragment);
		setBack();
		setTitle(this.getResources().getString(R.string.all_textbooks));
		listView = (ListView) findViewById(R.id.listView);
		
		if (pressAdapter == null) {
			pressAdapter = new PressAdapter(this, new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// The tapped row's name and id go out as the "title" and "sortid" extras,
						// the id turned into a string, with "textbook_press" set to true.
						int position = (Integer) msg.obj;
						Intent intent = JumpActivityUtil.jumpTextBookList(DisplayAllBooksActivity.this);
						intent.putExtra("textbook_press", true);
						intent.putExtra("title", audiobooksTypes.get(position).getSortname());
						intent.putExtra("sortid", "" + audiobooksTypes.get(position).getSortid());
						startActivity(intent);
						break;
					}
				};
			});
		}
		listView.setAdapter(pressAdapter);
		
		loadingDialog = DialogUtil.CreateLoadingDialog(this);
		zcHttpServicer = new ZcHttpServicer(this, zcServicerHandler);
		zcHttpServicer.textbookpresslist();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter on destroy drops the list view's reference to it.
		listView.setAdapter(null);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
}
