/*
 * The search button reads the trimmed keyword and, after hiding the keyboard, either hands it to
 * the AI track list or posts a sharing-circle search tagged SEARCH. A reply fills mShares and a
 * parallel list of row titles shown through an ArrayAdapter, so a tapped row's position indexes
 * the same share in mShares.
 */
package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.SharingCircleListDetailActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Search by keyword. With the boolean extra "isaispeech" the AI track list opens in its search
 * mode (ControlUtils.startAISpeechListActivity); otherwise it searches the sharing circle, and a
 * tapped share opens.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Request tag shared by the search call and the cancel in onDestroy.
     */
    private static final String SEARCH = "search";
    private EditText edit_search;
    private boolean isaispeech;
    /**
     * The adapter holds this very list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<String> mTitles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Replaced, not refilled, by each reply; openShare reads it by row position.
     */
    private List<SharingcircleLiseBean> mShares = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setBack();
        setTitle(getString(R.string.title_activity_search_fragment));
        // Read once, so the mode stays fixed while the screen is open.
        isaispeech = getIntent().getBooleanExtra("isaispeech", false);
        edit_search = (EditText) findViewById(R.id.edit_search);
        // The activity itself is the click listener; onClick dispatches by view id.
        findViewById(R.id.btn_search).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTitles);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openShare(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    private void search() {
        String keyword = edit_search.getText().toString().trim();
        // An empty or all-space keyword only shows a hint and sends nothing.
        if (keyword.isEmpty()) {
            MessageUtil.showMessage(this, R.string.import_search_content);
            return;
        }
        hideKeyboard();
        if (isaispeech) {
            ControlUtils.getInstance().startAISpeechListActivity(this, keyword);
        } else {
            // Each tap sends a new request under the same tag, and the list shows the content of
            // whichever reply is handled last.
            HttpUtils2.shareCirCleSearch("0", "20", "", keyword, WifiApplication.getInstance(), SEARCH, new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>(this) {
                @Override
                protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> response, String tag) {
                    // A failed reply shows the server's message and empties the list, so results
                    // of an earlier search disappear.
                    boolean found = DataUtils.isSuccess(response);
                    if (!found) {
                        DataUtils.showMsg(response);
                    }
                    // A successful reply with null data counts as an empty result: the list
                    // empties and the check below shows the no-data hint.
                    mShares = found && response.data != null ? response.data : new ArrayList<SharingcircleLiseBean>();
                    mTitles.clear();
                    for (SharingcircleLiseBean share : mShares) {
                        // a voice share (rtype "2") has no title: its row shows the decoded text, as the circle's list does
                        mTitles.add("2".equals(share.rtype) ? DataUtils.decode(share.ucontent) : share.rtitle);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The hint is shown only for successful replies, since a failure already
                    // showed its own message.
                    if (found && mShares.isEmpty()) {
                        MessageUtil.showMessage(SearchActivity.this, "当前没有数据");
                    }
                }
            });
        }
    }

    private void openShare(int position) {
        // position comes from rows built from mShares, so it stays in range while mShares and
        // mTitles are filled together.
        SharingcircleLiseBean item = mShares.get(position);
        Intent intent = new Intent(this, SharingCircleListDetailActivity.class);
        intent.putExtra("userid", item.userid);
        intent.putExtra("shareid", item.shareid);
        intent.putExtra("tag", item.tabletag);
        // The whole share is passed along with its ids, which requires the bean to be Serializable
        // or Parcelable.
        intent.putExtra("data", item);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any search still pending under SEARCH once the screen is gone.
        OkHttpUtils2.getInstance().cancelTag(SEARCH);
    }
}
