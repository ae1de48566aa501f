/*
 * Builds a home content screen and fills four sections of it from separate loads: a paged grid of
 * categories, a list of album groups, an ad banner, and a textbook grid that a later response can
 * rebuild. onCreateView inflates the layout and finds the views, and every onResume calls
 * loaddata, which only requests the sections whose backing field is still null or empty. Each
 * request callback stores its result in a field and then rebuilds its own views, and the click
 * handlers later read those same fields to pick the screen to open. The album list is saved to a
 * cache after a successful load and read back when a response comes without data. onCreateView
 * must run before onResume because loaddata and its callbacks use the views that initView assigns.
 */
package com.fenbetia.common.aispeech;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.fenbetia.common.R;
import com.fenbetia.common.adapter.AISpeechHomeDataHolderView;
import com.fenbetia.common.adapter.AISpeechListHomeAdpter;
import com.fenbetia.common.adapter.HomeMiddleGridViewAdpter;
import com.fenbetia.common.adpter.BaiDuHeadListAdpter;
import com.fenbetia.common.adpter.MyGridViewAdpter;
import com.fenbetia.common.adpter.MyViewPagerAdapter;
import com.fenbetia.common.adpter.NetworkImageHolderView;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.dao.HomeBaiduItem;
import com.fenbetia.common.dao.ProdctBean;
import com.fenbetia.common.dao.TagContentDB;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.common.model.HomeZCBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.baidu.AlbumActivity;
import com.fenbetia.common.ui.chomp_resource_list.YouXuanKeTangActivity;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.goodhabit.utils.ParseJsonUtil;
import com.fenbetia.common.util.ACache;
import com.fenbetia.common.util.AispeechUtils;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AISpeechContentFragment extends BaseFragment {
    private ScrollView scrollView;
    private ListView listView;
    private TextView text_title;
    private ImageView img_left;
    private GridView listbook;
    /**
     * One indicator image per middle page, created in middleView; onPageSelected swaps the focused
     * drawable between them.
     */
    private ImageView[] ivPoints;
    private int totalPage;// 总的页数
    private LinearLayout group;
    private ViewPager viewPager;
    private List<View> viewPagerList;
    /**
     * Starts as an empty list, so loaddata's emptiness check calls getbanner on the first resume,
     * and bannerItemClick's size check holds before any response arrives.
     */
    private List<TagContentDB> mBannerData = new ArrayList<>();
    /**
     * Stays null until dealData fills it; while it is null or empty, loaddata requests the home
     * list again.
     */
    private List<AIHomeBean.AlbumListBean> mBannerData1;
    /**
     * Items per middle page: with 8, a list of 17 categories needs ceil(17 / 8) = 3 pages.
     */
    private int mPageSize = 8;
    private View mLLdiandu;
    /**
     * Categories from the home request; class_gridview_handler indexes this list by the position
     * in its message.
     */
    private List<HomeZCBean> listDatas;
    private ACache mACache;
    /**
     * The two tags below are also passed to cancelTag in onDestroy to drop pending requests.
     */
    private static final String GETHOMELIST = "gethomelist";
    private static final String mGethome = "gethome";
    private AISpeechListHomeAdpter mYoyoListAdpter;
    /**
     * Raw home-display JSON last handled; baidu_home_display compares new data against it to skip
     * repeats, and a non-null value stops loaddata from asking again.
     */
    private String mhomeBaidu;
    private HomeBaiduItem mBaiduItem;
    private ConvenientBanner mConvenientBanner;
    /**
     * Passed unchanged to the textbook head adapter and to AlbumActivity in startBaiDuAlbum.
     */
    private String access_token = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        LogUtils.e("onCreateView");
        // Opens the cache store named "aispeechACache"; getHomeList writes the home-list JSON
        // under the same key and reads it back as a fallback.
        mACache = ACache.get(WifiApplication.getInstance(), "aispeechACache");
        initView(view);
        return view;
    }
    /**
     * Shows album entries in the banner through AISpeechHomeDataHolderView, with the same
     * indicator drawables as update_Banner; a click here only writes a log line.
     */
    private void updateYoYoBanner(final List<AIHomeBean.AlbumListBean> BannerData) {
        mConvenientBanner.setPages(new CBViewHolderCreator<AISpeechHomeDataHolderView>() {
            @Override
            public AISpeechHomeDataHolderView createHolder() {
                return new AISpeechHomeDataHolderView();
            }
        }, BannerData)
                .setPageIndicator(new int[]{R.drawable.scroll_point1, R.drawable.scroll_line1});
        mConvenientBanner.notifyDataSetChanged();
        mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LogUtils.e("定位首页广告点击");
            }
        });
    }
    /**
     * Sizes the ListView to item count times the 193dp dimension so the whole list is laid out
     * inside the ScrollView. For example, 4 entries give a height of 4 × 193dp. The list is hidden
     * first and only given an adapter when there is at least one entry.
     */
    private void display(final ArrayList<AIHomeBean> listDatas) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.height =(int) (listDatas.size() * mActivityBase.getResources().getDimension(R.dimen.size_193dp));
        listView.setVisibility(View.GONE);
        if(listDatas.size()>0) {
            listView.setLayoutParams(layoutParams);
            mYoyoListAdpter = new AISpeechListHomeAdpter(mActivityBase, listDatas);
            listView.setAdapter(mYoyoListAdpter);
        }
        // After 300 ms the list is shown, refreshed and the ScrollView is put back at the top, so
        // the taller list does not leave the screen scrolled down.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.VISIBLE);
                mYoyoListAdpter.notifyDataSetChanged();
                scrollView.scrollTo(0, 0);
                LogUtils.e("定位"+(listDatas.size()));
            }
        },300);
    }
    /**
     * Called from every onResume, so any section whose load failed or came back empty is requested
     * again on the next resume. Sections that already hold data are not reloaded.
     */
    private void loaddata() {
        if (listDatas == null || listDatas.size() == 0) {
                    AispeechUtils.getHome(mGethome, new OkminOkhttpCallBack<BaseDataResponse<HomeZCBean>>() {

                @Override
                protected void onSuccess(BaseDataResponse<HomeZCBean> baseDataResponse, String url) {
                    if (DataUtils.isSuccess(baseDataResponse)) {
                        listDatas = baseDataResponse.data;
                        middleView();
                    } else {
                        DataUtils.showMsg(baseDataResponse);
                    }
                }
            });
        }
        if (mBannerData1 == null || mBannerData1.size() == 0) {
            // The stored string passed here is the message saved from the last successful
            // home-list response, handed back to the request as its cache argument.
            getHomeList(Sp.getString("aispeechACache",""));
        }
        if (mBannerData == null || mBannerData.size() == 0) {
            getbanner();
        }
        if (mhomeBaidu==null) {
            getHome();
        }
    }

    /**
     * Finds the views and sets their listeners. The back icon uses the fragment itself as its
     * listener, so taps reach onClick.
     */
    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.MySearchScroll);
        img_left = (ImageView) view.findViewById(R.id.img_left);
        img_left.setOnClickListener(this);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText(R.string.home_story);
        mConvenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        group = (LinearLayout) view.findViewById(R.id.points);
        mLLdiandu = view.findViewById(R.id.ll_dian_du);
        checkDiandukeben();
        listbook = (GridView) view.findViewById(R.id.list_textbook);
        // The textbook grid first gets a fixed adapter built from resource arrays;
        // baidu_home_display may later swap in an adapter built from the server data.
        listbook.setAdapter(new MyGridViewAdpter(getActivity(),new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A message with what 1 carries the tapped position in obj. Positions 0 to 2 add
                // sort ids 43 to 45 and their titles, and any other position opens the list with
                // only the textbook_press flag.
                if(msg.what==1){
                    int pos = (int)msg.obj;
                    Intent intent = JumpActivityUtil.jumpTextBookList(mActivityBase);
                    intent.putExtra("textbook_press",true);
                    if (pos==0){
                        intent.putExtra("sortid","43");
                        intent.putExtra("title","吉林美术");
                    }else if (pos==1){
                        intent.putExtra("sortid","44");
                        intent.putExtra("title","二十一世纪");
                    }else if (pos==2){
                        intent.putExtra("sortid","45");
                        intent.putExtra("title","北方妇女儿童");
                    }
                    startActivity(intent);
                }
            }
        }, getProdctBean(R.array.books_title,R.array.books_title_icon), 0,3,R.layout.item_story_type));
        RelativeLayout all_textbook = (RelativeLayout)view.findViewById(R.id.all_textbook);
        all_textbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(JumpActivityUtil.jumpAllBookList(mActivityBase));
            }
        });
        // Assigned last; display reads its layout params, so it has to be set before any list data
        // arrives.
        listView = (ListView) view.findViewById(R.id.listView);
    }
    /**
     * Chooses which source decides whether the point-reading section is shown: DataUtils when
     * startMatchPattern matches, otherwise ControlUtils itself. It runs again on each resume, so a
     * change in either source shows up then.
     */
    private void checkDiandukeben() {
        boolean match = ControlUtils.getInstance().startMatchPattern();
        if (match) {
            mLLdiandu.setVisibility(DataUtils.isShowDianDuKeBen()?View.VISIBLE:View.GONE);
        }else {
            mLLdiandu.setVisibility(ControlUtils.getInstance().isShowDianDuKeBen()?View.VISIBLE:View.GONE);
        }
    }
    private void getHome() {
        // Only the tag form of onResponse does anything: a non-null tag is turned into a string
        // and parsed as JSON. The error callbacks are empty, so after a failure mhomeBaidu stays
        // null and loaddata asks again on the next resume.
        HttpUtils2.GetHomeDisplay(WifiApplication.getInstance(), ZcHttpServicer.HOMEDISPLAY, new OkHttpUtils2.OkCallBack() {
            @Override
            public void onBefore(Request request, Object object) {

            }

            @Override
            public void onResponse(Object tag, Object response) {
                if(tag!=null)
                    baidu_home_display(tag.toString());
            }
            @Override
            public void onAfter(Object object) {

            }
            @Override
            public void onResponse(Call call, Response response, Object object) {

            }
            @Override
            public void onError(Call call, Response response, Exception e, Object object) {

            }
        });
    }
    /**
     * The data is stored before parsing, so a body that then fails to parse is still recorded and
     * is neither parsed again nor re-requested.
     */
    private void baidu_home_display(String data) {
        if (mhomeBaidu!=null&&mhomeBaidu.equals(data)) {
            return;
        }
        mhomeBaidu = data;
        if (mhomeBaidu==null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String urlpix = jsonObject.getString("filedomain").toString();
            String baiduResult = jsonObject.getString("baiduResult").toString();

            if (baiduResult==null) {
                return;
            }
            // baiduResult is itself a JSON array encoded as a string, so it is parsed a second
            // time here.
            JSONArray jsonArray = new JSONArray(baiduResult);

            ArrayList<HomeBaiduItem> baiduItems = new ArrayList<>();
            for (int i = 0; i <jsonArray.length() ; i++) {
                JSONObject homeitem = (JSONObject) jsonArray.get(i);

                String name = homeitem.getString("name");

                // Only entries whose name equals the fixed textbook-section name are kept, and
                // only the first kept entry is used below.
                if (name.equals("点读课本")) {
                    int columns = homeitem.getInt("columns");
                    String headList = homeitem.getString("headList");
                    String detailList = homeitem.getString("detailList");
                    // headList and detailList are also arrays encoded as strings; the helper
                    // returns null if either string cannot be parsed.
                    ArrayList<String> headListS = (ArrayList<String>) jsonArrayToString(headList);
                    ArrayList<String> detailListS = (ArrayList<String>) jsonArrayToString(detailList);
                    HomeBaiduItem itemd = new HomeBaiduItem(urlpix,name,columns,headListS,detailListS);
                    baiduItems.add(itemd);
                }
            }
            if (baiduItems.size()>0) {
                mBaiduItem = baiduItems.get(0);
                LinearLayout.LayoutParams gridLayoutParams = (LinearLayout.LayoutParams) listbook.getLayoutParams();
                int layoutId = R.layout.item_story_type;

                // A columns value of 1 gives 4 grid columns at a fixed 135dp height, and 2 gives 2
                // columns at 155dp per row. Any other value keeps the current column count and
                // height but still swaps the adapter, using the default item layout.
                switch (mBaiduItem.getColumns()){
                    case 1:
                        listbook.setNumColumns(4);
                        gridLayoutParams.height = (int) WifiApplication.getInstance().getResources().getDimension(R.dimen.dimen_135_dip);
                        layoutId = R.layout.item_story_type_4;
                        listbook.setLayoutParams(gridLayoutParams);
                        break;
                    case 2:
                        listbook.setNumColumns(2);
                        layoutId = R.layout.item_story_type_2;
                        gridLayoutParams.height = (int) WifiApplication.getInstance().getResources().getDimension(R.dimen.dimen_155_dip);
                        // The row count is rounded up, so an odd last head gets its own row. For
                        // example, 5 heads give 3 rows.
                        gridLayoutParams.height *= (mBaiduItem.getHeadList().size()+1)/2;
                        listbook.setLayoutParams(gridLayoutParams);
                        break;
                }
                // The adapter subclass maps the tapped head name to a sort id. The three known
                // titles map to 43, 44 and 45, and any other name falls through to 46 with the
                // fourth title.
                listbook.setAdapter(new BaiDuHeadListAdpter(WifiApplication.getInstance(),baiduItems.get(0).getHeadList(),baiduItems.get(0).getFiledomain(),layoutId, access_token) {

                    @Override
                    protected void startBaiDuAlbum(int position) {
                        Intent intent = JumpActivityUtil.jumpTextBookList(mActivityBase);
                        intent.putExtra("textbook_press",true);
                        String s = headlist.get(position);
                        if("吉林美术".equals(s)){
                            intent.putExtra("sortid","43");
                            intent.putExtra("title","吉林美术");
                        }else if("二十一世纪".equals(s)){
                            intent.putExtra("sortid","44");
                            intent.putExtra("title","二十一世纪");

                        }else if("北方妇女儿童".equals(s)){
                            intent.putExtra("sortid","45");
                            intent.putExtra("title","北方妇女儿童");

                        }else {
                            intent.putExtra("sortid","46");
                            intent.putExtra("title","锦程文化出版社");

                        }
                        startActivity(intent);
                    }

                });
            }

            // Scrolls back to the top after 300 ms, since the grid height may have changed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            },300);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /**
     * Turns a JSON array string into a list of its elements, each cast to String. It returns null
     * for null input or when parsing throws JSONException.
     */
    private ArrayList<String> jsonArrayToString(String detailList) {
        if (detailList==null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(detailList);
            ArrayList<String> data = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String item = (String) jsonArray.get(i);
                data.add(item);
            }
            return data;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Pairs the i-th title with the i-th icon resource id, using 0 for an entry that is not a
     * resource. The loop runs over the titles, so the icon array needs at least as many entries.
     */
    private List<ProdctBean> getProdctBean(Integer title,Integer icon){
        List<ProdctBean> datas = new ArrayList<>();
        Resources resources = mActivityBase.getResources();
        String[] title_array = resources.getStringArray(title);
        TypedArray ta = resources.obtainTypedArray(icon);
        final int resId[] = new int[ta.length()];
        for (int i = 0; i < resId.length; i++) {
            resId[i] = ta.getResourceId(i, 0);
        }
        // The TypedArray is recycled once the ids are copied into resId, and resId is all that is
        // read after this point.
        ta.recycle();
        for (int i = 0; i < title_array.length; i++) {
            datas.add(new ProdctBean(title_array[i],resId[i]));
        }
        return datas;
    }

    /**
     * A successful response replaces mBannerData and rebuilds the banner. Any other outcome leaves
     * the list empty, so loaddata requests it again on the next resume.
     */
    public void getbanner(){
        HttpUtils2.getBanner(WifiApplication.getInstance(), ZcHttpServicer.GETBANNER, new OkminOkhttpCallBack<BaseDataResponse<TagContentDB>>() {

            @Override
            protected void onSuccess(BaseDataResponse<TagContentDB> tagContentDBBaseDataResponse, String s) {
                if (DataUtils.isSuccess(tagContentDBBaseDataResponse)) {
                    mBannerData = tagContentDBBaseDataResponse.data;
                    update_Banner();
                }
            }
        });
    }

    /**
     * Sets up the banner with network image holders, the indicator drawables and an accordion page
     * transform. Clicks pass the page position to bannerItemClick, which indexes mBannerData.
     */
    private void update_Banner() {
        final List<TagContentDB> tagContentDBs = mBannerData;
        mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, tagContentDBs)
                .setPageIndicator(new int[]{R.drawable.scroll_point1, R.drawable.scroll_line1}).setPageTransformer(new AccordionTransformer());
        mConvenientBanner.notifyDataSetChanged();
        mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                bannerItemClick(position);
            }
        });
    }
    /**
     * Index of the page last selected in the middle ViewPager, set by onPageSelected.
     */
    private int currentPage = 0;

    /**
     * Loads the album groups. The two-argument onSuccess is empty, and the three-argument one also
     * gets the raw response text.
     */
    private void getHomeList(String cache) {
        AispeechUtils.getHomeList(cache,GETHOMELIST, new OkminOkhttpCallBack<BaseDataResponse<AIHomeBean>>() {

            @Override
            protected void onSuccess(BaseDataResponse<AIHomeBean> baseDataResponse, String s) {

            }

            @Override
            protected void onSuccess(BaseDataResponse<AIHomeBean> baseDataResponse, String data, String s) {
                // On success with data, the message is stored in Sp for the next request's cache
                // argument and the raw JSON is written to ACache before the list is shown.
                if(DataUtils.isSuccess(baseDataResponse)) {
                    if(baseDataResponse.data!=null) {
                        Sp.setString("aispeechACache", baseDataResponse.message);
                        mACache.put("aispeechACache", data);
                        ArrayList<AIHomeBean> data1 = baseDataResponse.data;
                        dealData(data1);
                    }else {
                                // When a success response has no data, the cached JSON is read on
                                // a background thread. If nothing is cached, the list is requested
                                // again with an empty cache string.
                                Task.callInBackground(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                String asString = mACache.getAsString("aispeechACache");
                                return asString;
                            }
                                }).continueWith(new Continuation<String, String>() {
                                    public String then(Task<String> task) throws Exception {
                                        String data = task.getResult();
                                        if(data==null){
                                            getHomeList("");
                                        }
                                        return data;
                                    }
                                }).onSuccess(new Continuation<String, Void>() {
                                    // onSuccess runs this only when the earlier tasks did not fail
                                    // or get cancelled, and on the UI thread because dealData
                                    // updates views. The cached text is parsed with genericityType
                                    // into the same response type.
                                    public Void then(Task<String> task) throws Exception {
                                        // the object returned by background thread
                                        String data = task.getResult();
                                        if (data == null) {
                                            return null;
                                        }
                                        BaseDataResponse<AIHomeBean> arrayListBaseDataResponse = (BaseDataResponse<AIHomeBean>) ParseJsonUtil.json2Object(data, (Type) genericityType);
                                        ArrayList<AIHomeBean> aiHomeBeen = arrayListBaseDataResponse.data;
                                        dealData(aiHomeBeen);
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                    }
                }else{
                    DataUtils.showMsg(baseDataResponse);
                }
            }
        });

    }

    /**
     * Cancels only the two tagged requests; the banner and home-display requests have no tag here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils2.getInstance().cancelTag(mGethome);
        OkHttpUtils2.getInstance().cancelTag(GETHOMELIST);

    }

    /**
     * Builds one indicator and one GridView page per mPageSize categories. For example, 17
     * categories give ceil(17.0 / 8) = 3 pages. The loop returns early if the fragment is no
     * longer attached to an activity.
     */
    private void middleView() {
        totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);
        ivPoints = new ImageView[totalPage];
        for (int i = 0; i < totalPage; i++) {
            // 循环加入点点
            Activity at = getActivity();
            if (at==null) {
                return;
            }
            ImageView imageView = new ImageView(at);

            // The first page starts focused, matching the ViewPager's initial page.
            if (i == 0) {
                imageView.setImageResource(R.drawable.page_focuese);
            } else {
                imageView.setImageResource(R.drawable.page_unfocused);
            }
            ivPoints[i] = imageView;
            // 加入到ViewGroup中
            imageView.setPadding(18, 0, 18, 0);
            group.addView(imageView);
        }
        viewPagerList = new ArrayList<>();
        // 创建ViewPager数据源
        GridView gridView = null;
        // 按每页 mPageSize 个数据适配
        for (int i = 0; i < totalPage; i++) {
            // Each page's adapter gets the full list together with its page index and page size,
            // along with the shared click handler.
            gridView = (GridView) View.inflate(mActivityBase,R.layout.item_gridview,null);
            gridView.setAdapter(new HomeMiddleGridViewAdpter(mActivityBase, class_gridview_handler, listDatas, i, mPageSize,R.layout.item_ai_home_mid));
            viewPagerList.add(gridView);
        }
        viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
        // On each page change, the selected page's dot is set focused and every other dot
        // unfocused.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        ivPoints[i].setImageResource(R.drawable.page_focuese);
                    } else {
                        ivPoints[i].setImageResource(R.drawable.page_unfocused);
                    }
                }
            }
        });
    }
/**
 * Handles category taps: a message with what 1 carries the position in listDatas. A layernumber of
 * "2" opens YouXuanKeTangActivity instead of the class list. Both get sortid, sortname and a null
 * edittime, and the screen slides in from the left.
 */
private Handler class_gridview_handler = new Handler() {
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            int pos = (Integer) msg.obj;
            HomeZCBean bean = listDatas.get(pos);
            Intent intent = JumpActivityUtil.jumpChompClassesList(mActivityBase);
            String sortid = bean.sortid;
            String sortname = bean.sortname;
            if ("2".equals(bean.layernumber)) {
                intent = new Intent(mActivityBase, YouXuanKeTangActivity.class);
            }

            Bundle bundle = new Bundle();
            bundle.putString("sortid", sortid);
            bundle.putString("edittime", null);
            bundle.putString("sortname",bean.sortname);
            intent.putExtras(bundle);

            startActivity(intent);
            mActivityBase.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }
};
    private void dealData(ArrayList<AIHomeBean> data1) {
        // Expects at least one entry. Up to the first three albums of its albumList become the
        // banner data, and the whole list is then handed to display.
        mBannerData1 = new ArrayList<>();;
        List<AIHomeBean.AlbumListBean> albumList = data1.get(0).albumList;
        for (int i = 0; i < 3 && i < albumList.size(); i++) {
            mBannerData1.add(albumList.get(i));
        }

        display(data1);

    }

    /**
     * Only the back icon is handled; it opens the search screen with the slide-left animation.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        if (v.getId() == R.id.img_left) {
            i = JumpActivityUtil.jumpSearch(mActivityBase);
            mActivityBase.startActivity(i);
            mActivityBase.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("onResume");
        // The banner turns its page every 3000 ms while the fragment is resumed, and onPause stops
        // it.
        mConvenientBanner.startTurning(3000);
        loaddata();
        // Refreshes an existing album list, since loaddata skips the list once it holds data.
        if (mYoyoListAdpter!=null) {
            mYoyoListAdpter.notifyDataSetChanged();
        }
        checkDiandukeben();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e("onPause");
        mConvenientBanner.stopTurning();
    }
    /**
     * The size check keeps a click that arrives before any banner data from indexing an empty
     * list.
     */
    private void bannerItemClick(int position) {

        if(mBannerData.size()>0){
            TagContentDB item = mBannerData.get(position);
            bannerClick(position);
        }
    }
    /**
     * Maps adtype "1" to "6" onto cases 0 to 5; any other value leaves id at -1 and reaches the
     * empty default. For example, adtype "6" gives id 5, which builds an album entry from the ad's
     * title, image and gotolink parsed as the album id.
     */
    private void bannerClick(int position) {
        TagContentDB item = mBannerData.get(position);
        String adtype = item.adtype;
        int id = -1;
        switch (adtype) {
            case "1":
                id = 0;
                break;
            case "2":
                id = 1;
                break;
            case "3":
                id = 2;
                break;
            case "4":
                id = 3;
                break;
            case "5":
                id = 4;
                break;
            case "6":
                id = 5;
                break;

        }
        switch (id) {
            case 0:
                // Case 0 opens the user-guide screen with the ad's title and gotolink as its URL.
                Intent intent = JumpActivityUtil.jumpUserGuide(mActivityBase);
                intent.putExtra("title", item.adtitle);
                intent.putExtra("adurl", item.gotolink);
                startActivity(intent);
                break;
            case 1:
                // Case 1 opens gotolink with a plain VIEW intent, but only when the link contains
                // "html"; otherwise the click does nothing.
                if (item.gotolink.contains("html")) {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(item.gotolink);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case 2:
                // Case 2 treats gotolink as the category sort id and the ad title as its name.
                intent = JumpActivityUtil.jumpChompClassesList(mActivityBase);
                Bundle bundle = new Bundle();
                bundle.putString("sortid", item.gotolink);
                bundle.putString("sortname", item.adtitle);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 3:
                break;
            case 4:
                startBaiDuAlbum(item.adtitle);
                break;
            case 5:
                AIHomeBean.AlbumListBean aihomebean = new AIHomeBean.AlbumListBean();
                aihomebean.title = item.adtitle;
                aihomebean.album_id = DataUtils.parseInt(item.gotolink);
                aihomebean.coverUrlSmall = item.imgurl;
                AispeechUtils.jumpListActivit(mActivityBase,aihomebean);
                break;
            default:

                break;
        }

    }
    /**
     * Opens AlbumActivity with the banner title as the category and the access_token field.
     */
    private void startBaiDuAlbum(String category) {
        Intent intent = new Intent(getActivity(),AlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("category",category);
        bundle.putString("access_token",access_token);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
