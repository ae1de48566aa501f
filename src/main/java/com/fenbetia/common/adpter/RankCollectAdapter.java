/*
 * Lists textbooks for a ranking or collection screen, one row per book with title, download count,
 * description and cover. Tapping a row's top area expands its action bar, and only one row is
 * expanded at a time. Collect taps and expand changes are reported to the owner through the
 * handler. In selection mode each row has a check flag in selectionStatus, kept index-parallel to
 * textbooksTypes, and download() sends all checked books to the download service in one call.
 */
package com.fenbetia.common.adpter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.TextbooksType;
import com.fenbetia.common.ui.textbook.DisplayTextBookActivity;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MyUtils;
import com.http.download.DownLoadService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 排行榜和收藏
 * 
 * 
 */

public class RankCollectAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share one inflater, and each new adapter replaces it with the one
	 * from its own activity.
	 */
	private static LayoutInflater layoutInflater;
	/**
	 * Flips on each setAllSelection call; setData, setEnSelection and download reset it to false.
	 */
	private Boolean allselection  = false;
	ArrayList<TextbooksType> textbooksTypes = new ArrayList<TextbooksType>();
	private Boolean enSelection = false;
	/**
	 * Holds one flag per book at the same index; setData sizes it to the list so getView's
	 * get(position) stays in range.
	 */
	ArrayList<Boolean> selectionStatus = new ArrayList<Boolean>();
	private Resources resources;
	private Handler handler;
	private Activity activity;

	public RankCollectAdapter(Activity activity,Handler handler) {
		this.activity = activity;
		// This string is the value of Context.LAYOUT_INFLATER_SERVICE.
		layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		this.handler = handler;
		resources = activity.getResources();
	}

	/**
	 * Keeps the caller's list object itself, clears every check, leaves selection mode and
	 * refreshes; open_pos is not reset here.
	 */
	public void setData(ArrayList<TextbooksType> textbooksTypes){
		this.textbooksTypes = textbooksTypes;
		selectionStatus.clear();
		Boolean isSelection =false;
		// The list must be non-null here because size() is called on it.
		for (int i = 0; i < this.textbooksTypes.size(); i++) {
			selectionStatus.add(isSelection);
		}
		enSelection = isSelection;
		allselection = false;
		notifyDataSetChanged();
	}
	
	
	/**
	 * Builds one JSON entry for each checked row and unchecks each of those rows as it goes, then
	 * starts the service once with the whole array. With nothing checked, it starts nothing and
	 * does not refresh.
	 */
	public void download(){
		JSONArray array = new JSONArray();
		Boolean dowData =false;
		for (int i = 0; i < selectionStatus.size(); i++) {
			if(selectionStatus.get(i)){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put(DownLoadService.DOWNDIR, "点读课本");
					TextbooksType type = textbooksTypes.get(i);
					String downurl = type.getDownurl();
					jsonObject.put(DownLoadService.DOWNURL, downurl);
					jsonObject.put(DownLoadService.DOWNID, type.getBookid());
					// For a URL ending in "b.zip" and the title "Math", the name becomes
					// "Math.zip", taken from the text after the last dot.
					if (downurl.contains("."))
						jsonObject.put(DownLoadService.DOWNNAME, type.getBooktitle()
								+"."+ downurl.substring(downurl.lastIndexOf(".") + 1));
					else
						jsonObject.put(DownLoadService.DOWNNAME, type.getBooktitle());
					LogUtils.e("下载==="+type.toString());
					array.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The row is unchecked even if building its JSON entry threw.
				selectionStatus.set(i, dowData);
			}
		}
		// Makes the next setAllSelection call check every row again.
		allselection = dowData;
		if (array.length() > 0) {
			DownLoadService.startDownLoadService(activity.getApplicationContext(), array.toString(), DownLoadService.HONGENFILENAME);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Entering or leaving edit mode clears all checks, resets select-all and collapses any open
	 * row.
	 */
	public void setEnSelection(Boolean isSelection) {
		this.enSelection = isSelection;
		for (int i = 0; i < selectionStatus.size(); i++) {
			selectionStatus.set(i, false);
		}
		this.enSelection = isSelection;
		allselection = false;
		open_pos = -1;
		notifyDataSetChanged();
	}
	
	/**
	 * Outside selection mode it changes nothing and returns false. Otherwise the first call checks
	 * every row and returns true, and the next call unchecks them all and returns false.
	 */
	public Boolean setAllSelection() {
		if(!enSelection)
			return false;
		for (int i = 0; i < selectionStatus.size(); i++) {
			selectionStatus.set(i, !allselection);
		}
		allselection = !allselection;
		notifyDataSetChanged();
		return allselection;
	}

	public Boolean getEnSelection() {
		return enSelection;
	}
	
	public ArrayList<TextbooksType> getData() {
		return textbooksTypes;
	}
	
	public int getCount() {
		// A null list counts as empty.
		return textbooksTypes == null ? 0 : textbooksTypes.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the book; callers reach books through getData().
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Index of the single row whose action bar is visible; -1 means none is open.
	 */
	private int open_pos = -1;
	
	/**
	 * With open_pos 3, tapping row 3 closes it (-1) and tapping row 5 moves it to 5.
	 */
	public void openDownLayout(int pos){
		//若果关闭代表未选中，否则为选中
		if(open_pos == pos)
			open_pos = -1;
		else
			open_pos = pos;
		notifyDataSetChanged();
		// The owner receives what=1 with the new open_pos, which can be -1.
		Message message = new Message();
		message.what = 1;
		message.obj = open_pos;
		handler.sendMessage(message);
	}
	
	/**
	 * Rows are recycled, so every listener and state is rebound on each call; each listener
	 * captures its position through the final parameter.
	 */
	public View getView(final int position, View cView, ViewGroup parent) {
		ViewHolder holder = null;
		if (cView == null) {
			cView = layoutInflater.inflate(R.layout.adapter_rank_collect, null);
			holder = new ViewHolder();

			holder.top_layout = (LinearLayout) cView.findViewById(R.id.top_layout);
			holder.img = (ImageView) cView.findViewById(R.id.image);
			holder.img_more = (ImageView) cView.findViewById(R.id.more);
			holder.lin_down = (LinearLayout) cView.findViewById(R.id.down_layout);
			holder.name = (TextView) cView.findViewById(R.id.name);
			holder.press = (TextView) cView.findViewById(R.id.press);
			holder.num = (TextView) cView.findViewById(R.id.num);
			holder.age = (TextView) cView.findViewById(R.id.age);
			holder.down_text = (TextView) cView.findViewById(R.id.download_text);
			holder.collect_text = (TextView) cView.findViewById(R.id.act_collection_tv);
			holder.download = (RelativeLayout) cView.findViewById(R.id.download);
			holder.collectlayout = (RelativeLayout) cView.findViewById(R.id.collectlayout);
			holder.download_image = (ImageView) cView.findViewById(R.id.download_image);
			holder.collect_image = (ImageView) cView.findViewById(R.id.collect_image);
			holder.selection_layout = (LinearLayout) cView.findViewById(R.id.selection_layout);
			holder.selection = (ImageView) cView.findViewById(R.id.selection);

			cView.setTag(holder);
		} else {
			holder = (ViewHolder) cView.getTag();
		}
		//个holder对象填充数据
		TextbooksType book = textbooksTypes.get(position);
		// Uses the static title from DisplayTextBookActivity, or fixed default text when it is
		// null.
		holder.press.setText(DisplayTextBookActivity.mTitle == null ? "二十一世纪出版社" :DisplayTextBookActivity.mTitle);
		if (book != null) {
			holder.name.setText(book.getBooktitle());
			holder.num.setText(""+book.getDownnum());
			holder.age.setText(book.getDesc());
			ImageLoaderUtils.getInstance().getImgFromNetByUrl(book.getBookimg(), holder.img, R.drawable.guoxuejindian);
		}
	
		// In selection mode the listener is cleared so that a recycled row does not keep one that
		// would expand it.
		if(!enSelection){
			holder.top_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openDownLayout(position);
				}
			});
		}else{
			holder.top_layout.setOnClickListener(null);
		}
		//下载点击
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a bound device only a dialog appears and nothing downloads.
				if (!MyUtils.isBindDevice(activity)) {
					DialogUtil.showBindDeviceDialod(activity);
				} else {
					// Builds the same JSON shape as download() for this row alone and does not
					// touch the check flags.
					JSONArray array = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put(DownLoadService.DOWNDIR, "点读课本");
							TextbooksType type = textbooksTypes.get(position);
							String downurl = type.getDownurl();
							jsonObject.put(DownLoadService.DOWNURL, downurl);
							jsonObject.put(DownLoadService.DOWNID, type.getBookid());
							if (downurl.contains("."))
								jsonObject.put(DownLoadService.DOWNNAME, type.getBooktitle()
										+"."+ downurl.substring(downurl.lastIndexOf(".") + 1));
							else
								jsonObject.put(DownLoadService.DOWNNAME, type.getBooktitle());
							array.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					DownLoadService.startDownLoadService(activity.getApplicationContext(), array.toString(), DownLoadService.HONGENFILENAME);
				}
			}
		});
		final Resources res = activity.getResources();
		
		holder.collectlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends what=2 with the row position; the adapter itself never changes the book's
				// collection state.
				Message message = new Message();
				message.what = 2;
				message.obj = position;
				handler.sendMessage(message);
			}
		});
		//设置图片和文字
		holder.collect_image.setSelected(textbooksTypes.get(position).getIscollection()==1?true:false);
		holder.collect_text.setText(res.getString((textbooksTypes.get(position).getIscollection()==1?R.string.cancel_collect:R.string.story_sort_item4)));

		//关闭和开启菜单
		if(open_pos == position)
			holder.lin_down.setVisibility(View.VISIBLE);
		else
			holder.lin_down.setVisibility(View.GONE);
		//设置编辑状态
		
		holder.selection_layout.setVisibility(enSelection?View.VISIBLE: View.GONE);
		// Toggles only this row's flag; allselection is left as it was.
		holder.selection_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean isSelection = selectionStatus.get(position);
				selectionStatus.set(position, !isSelection);
				notifyDataSetChanged();
			}
		});
		// Chooses the checked or unchecked icon from this row's flag.
		holder.selection.setImageResource(selectionStatus.get(position)?R.drawable.selection_p:R.drawable.selection_n);
		return cView;
	}

	 /**
	  * Caches one inflated row's child views, found once with findViewById and stored as the row's
	  * tag.
	  */
	 public final class ViewHolder {
		 public LinearLayout top_layout ,lin_down, selection_layout;
		 public ImageView img,img_more,selection;
		 public TextView press, name,num, age , down_text, collect_text;
		 public RelativeLayout download, collectlayout;
		 public ImageView download_image, collect_image;
	}
}
