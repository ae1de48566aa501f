/*
 * Lists learning records in one of two orderings. newInstance stores the ordering type in the
 * arguments, and onCreate reads it into mType. onViewCreated binds an empty LearAdapter and then
 * requests the records. On success it drops records whose total is the string "0" and sorts the
 * rest in descending order, by start time for type 0 or by total duration for type 1, before
 * handing the list to the adapter. For any other type the list stays empty. An unsuccessful
 * response is passed to DataUtils.showMsg.
 */
package com.fenbetia.common.ui.textbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.LearningbooksSort;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的点读点读学习记录列表
 */

public class LearningRecordsFragment extends Fragment {
    private ListView mListView;
    private int mType;
    private static String LEARNRECORD = "learning_record";
    private LearAdapter mLearAdapter;

    public LearningRecordsFragment() {
    }

    /**
     * The type goes into the argument Bundle, not a field, because arguments are restored when the
     * system recreates the fragment.
     */
    public static LearningRecordsFragment newInstance(int type){
        LearningRecordsFragment fragment = new LearningRecordsFragment();
        Bundle args = new Bundle();
        args.putInt("learning_type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType stays 0, so the fragment falls back to start-time ordering.
        if (getArguments() != null) {
            mType = getArguments().getInt("learning_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mLearAdapter = new LearAdapter();
        mListView.setAdapter(mLearAdapter);
        HttpUtils2.learningrecords(WifiApplication.getInstance(), LEARNRECORD, new OkminOkhttpCallBack<BaseDataResponse<LearningbooksSort>>() {
            @Override
            protected void onSuccess(BaseDataResponse<LearningbooksSort> data, String type) {
                if (DataUtils.isSuccess(data)) {


                    // Removing at i shifts later items left, so i-- re-checks the same index. For
                    // example, with totals "0","0","5" both zeros are removed and "5" ends up at
                    // index 0. Only the exact string "0" is dropped.
                    for (int i = 0; i < data.data.size(); i++){
                        if ("0".equals(data.data.get(i).getTimetotal())){
                            data.data.remove(i);
                            i--;
                        }
                    }

                    if (mType == 0) {//按照播放时间
                        //时间降序  从今天到过去
                        Collections.sort(data.data, new Comparator<LearningbooksSort>() {
                            @Override
                            public int compare(LearningbooksSort sort1, LearningbooksSort sort2) {
                                // The arguments are swapped (sort2 first) to reverse the natural
                                // order, so later start times come first.
                                long t1 = CurrentTime.pareTime(sort2.getTimebegin());
                                long t2 = CurrentTime.pareTime(sort1.getTimebegin());
                                return Long.valueOf(t1).compareTo(t2);
                            }
                        });
                        mLearAdapter.setData(data.data);
                    } else if (1 == mType) {//按照时长
                        //时间降序
                        Collections.sort(data.data, new Comparator<LearningbooksSort>() {
                            @Override
                            public int compare(LearningbooksSort sort1, LearningbooksSort sort2) {
                                int f1 = DataUtils.parseInt(sort2.getTimetotal());
                                int f2 = DataUtils.parseInt(sort1.getTimetotal());
                                // Swapping the operands gives descending order. For example, with
                                // sort1 at 30 and sort2 at 90 the result is 90-30=60, which is
                                // positive, so sort1 sorts after sort2 and the 90-second record is
                                // listed first.
                                return f1 - f2;
                            }
                        });
                        mLearAdapter.setData(data.data);
                    }
                } else {
                    DataUtils.showMsg(data);
                }
            }
        });
    }

    public class LearAdapter extends BaseAdapter {
        /**
         * Starts empty so getCount is 0 before the response arrives. setData replaces this
         * reference with the caller's list and refreshes the rows.
         */
        private List<LearningbooksSort> list = new ArrayList<>();

        public void setData(List<LearningbooksSort> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the record; to get a row's record, index list
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // Views are inflated only when no recycled row is offered; recycled rows carry their
            // ViewHolder as the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(WifiApplication.getInstance(), R.layout.record_listview_item, null);
                h = new ViewHolder();
                h.name = (TextView) convertView.findViewById(R.id.name);
                h.time = (TextView) convertView.findViewById(R.id.time);
                h.total_time = (TextView) convertView.findViewById(R.id.total_time);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            LearningbooksSort bean = list.get(position);

            h.name.setText(bean.getBooktitle());
            h.time.setText(bean.getTimebegin() + "-" + bean.getTimeend());
            // The total is taken as whole seconds, parsed the same tolerant way as in the sort.
            int time = DataUtils.parseInt(bean.getTimetotal());
            StringBuilder sb = new StringBuilder();
            // Splits the seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and
            // 5, shown as "1小时2分钟5秒", and 65 gives "1分钟5秒". Hours are omitted when zero, but
            // minutes still appear when there are hours, so 3600 gives "1小时0分钟0秒".
            int h1 = time / 3600;
            int m1 = time % 3600 / 60;
            int s1 = time % 60;

            if (h1 > 0) sb.append(h1 + "小时");

            if (h1 > 0 || m1 > 0) sb.append(m1 + "分钟");

            sb.append(s1 + "秒");

            h.total_time.setText(sb.toString());
            h.time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public TextView time;
            public TextView total_time;

        }
    }
}
