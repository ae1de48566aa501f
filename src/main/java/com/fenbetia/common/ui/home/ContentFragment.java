/*
 * Builds a home screen with a banner carousel, a paged grid of category tiles, a textbook grid and
 * a list of content sections, and sends taps on them to other screens. Network calls go through
 * ZcHttpServicer, and its replies reach zcServicerHandler keyed by a tag. A banner reply fills the
 * carousel. A token reply triggers the home-display and device requests. The home-display JSON
 * rebuilds the textbook grid and the section list. The token, device uuid and bind token together
 * drive two BaiduOpenApi threads that report back on messageHandler, while category lists cached
 * from replies are searched when a grid tile is tapped.
 */
package com.fenbetia.common.ui.home;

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

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaiDuHeadListAdpter;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.adpter.HomeBaiDuAdpter;
import com.fenbetia.common.adpter.HongEnImageHolderView;
import com.fenbetia.common.adpter.MyGridViewAdpter;
import com.fenbetia.common.adpter.MyViewPagerAdapter;
import com.fenbetia.common.adpter.NetworkImageHolderView;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.dao.AudiobooksType;
import com.fenbetia.common.dao.HomeBaiduItem;
import com.fenbetia.common.dao.HongEnDataMsg;
import com.fenbetia.common.dao.ProdctBean;
import com.fenbetia.common.dao.TagContentDB;
import com.fenbetia.common.ui.chomp_resource_list.YouXuanKeTangActivity;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.baidu.BaiduOpenApi;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseFragment for mActivityBase and for acting as a click listener, since img_left
 * registers this and onClick overrides it.
 */
public class ContentFragment extends BaseFragment {

    private ImageView img_left;
    private TextView text_title;
    private ScrollView scrollView;

    private ConvenientBanner mConvenientBanner; // 视图变换组件
    /**
     * The whole list is replaced on each banner reply. loaddata re-requests the banner only while
     * this list is empty, and carousel clicks index into it.
     */
    private List<TagContentDB> mBannerData = new ArrayList<TagContentDB>();// 本页数据
    private HomeBaiduItem mBaiduItem;
    /**
     * Non-null while an isHasedBind thread is running; askBindbdSevice checks it so that it never
     * starts a second one.
     */
    private BaiduOpenApi.isHasedBind isHasedBind;
    private BaiduOpenApi.thirdPartBind thirdPartBind;


    private ViewPager viewPager;
    private LinearLayout group;
    private ImageView ivPoints[];
    private int totalPage; //总的页数
    /**
     * With 8 per page, 19 local tiles give ceil(19/8) = 3 pages, and the last page holds 3 tiles.
     */
    private int mPageSize = 8; //每页显示的最大个数
    private int currentPage = 0;
    private List<ProdctBean> listDatas; //总的数据源

    private List<View> viewPagerList;//GridView作为一个View对象添加到ViewPager集合中

    /**
     * Filled from ALBUMLIST replies and searched first by the tile handler. mDiantaiData, filled
     * from ALBUMLIST_DIANTAI replies, is the fallback.
     */
    private List<AudiobooksType> mZhuangjiData = new ArrayList<AudiobooksType>();// 装机数据
    private List<AudiobooksType> mDiantaiData = new ArrayList<AudiobooksType>();// 点听数据

    private ListView listView;
    private GridView listbook;
    private BaseViewHolderAdapter<String> mTextBook_adapter;
    private ZcHttpServicer zcHttpServicer;

    private ArrayList<String> bookData = new ArrayList<String>();

    /**
     * Null means no token yet: loaddata asks for one and askBindbdSevice returns early. It is
     * cleared when the fragment is hidden or its view is destroyed, so the next loaddata call
     * requests it again.
     */
    private String access_token=null;
    private HomeBaiDuAdpter baiDuAdpter;

    /**
     * Receives taps from the paged category grids; what 1 carries the tapped index into listDatas
     * in obj.
     */
    private Handler class_gridview_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                int arg2 = (int) msg.obj;
                ProdctBean duTianse= listDatas.get(arg2);
                Intent intent = JumpActivityUtil.jumpChompClassesList(mActivityBase);
                String edittime = null;
                int sortid = duTianse.sortid;
                String sortname = duTianse.name;
                // Three tile names differ from the server sort names and are rewritten before
                // lookup; for example, the tile "成语课堂" is matched against "成语故事".
                if(sortname.equals("成语课堂")){
                    sortname = "成语故事";
                }else if(sortname.equals("经典国学")){
                    sortname = "国学经典";
                }else if(sortname.equals("宝贝英语")){
                    sortname = "英语园地";
                }
                // The first match wins and supplies both edittime and sortid. The second list is
                // searched only when the first gave no edittime.
                int j = 0;
                for (j = 0; j < mZhuangjiData.size(); j++) {
                    if(sortname.equals(mZhuangjiData.get(j).getSortname())){
                        edittime = mZhuangjiData.get(j).edittime;
                        sortid = mZhuangjiData.get(j).getSortid();
                        break;
                    }
                }
                if(edittime == null){
                    for (j = 0; j < mDiantaiData.size(); j++) {
                        if(sortname.equals(mDiantaiData.get(j).getSortname())){
                            edittime = mDiantaiData.get(j).getEdittime();
                            sortid = mDiantaiData.get(j).getSortid();
                            break;
                        }
                    }
                }
                // sortid is 0 when the tile's own sortid is 0 and nothing matched, or when the
                // match itself carried 0; in that case a different activity opens.
                if(sortid == 0){
                    intent = new Intent(mActivityBase,YouXuanKeTangActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("sortid",sortid + "");
                bundle.putString("edittime",edittime);
                // The extra carries the tile's own name, not the rewritten sort name used for the
                // lookup.
                bundle.putString("sortname",duTianse.name);
                intent.putExtras(bundle);
                startActivity(intent);

                mActivityBase.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    };

    /**
     * what 3 holds a reply that is dispatched by its tag. what 4 only shows a message for banner
     * replies and ignores other tags. gettag and getobj both read from the string carried in obj.
     */
    private Handler zcServicerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 4:
                    String requestNetwork_failure = (String) msg.obj;
                    String tag_failure = zcHttpServicer.gettag(requestNetwork_failure);
                    if (ZcHttpServicer.GETBANNER.equals(tag_failure)) {
                        MessageUtil.showMessage(mActivityBase, zcHttpServicer.getobj(requestNetwork_failure));
                    }
                    break;
                case 3:
                    String requestNetwork = (String) msg.obj;
                    String tag = zcHttpServicer.gettag(requestNetwork);
                    if (ZcHttpServicer.GETBANNER.equals(tag)) {
                        String json = zcHttpServicer.getobj(requestNetwork);
                        update_Banner(json);
                        LogUtils.e("update_Banner");
                    }else if (ZcHttpServicer.ACCESS_TOKEN.equals(tag)) {
                        access_token = zcHttpServicer.getobj(requestNetwork);
                        if (ControlUtils.getInstance().isDTYS()){
                            zcHttpServicer.get_home_display_dtys();
                        }else {
                            zcHttpServicer.get_home_display();
                        }
                        zcHttpServicer.getBaiDuDevice();
                    }else if (ZcHttpServicer.ALBUMLIST.equals(tag)) {
                        Gson gson = new Gson();
                        mZhuangjiData.clear();
                        // The list is swapped for the newly parsed one, so a later tile tap sees
                        // only the latest reply.
                        mZhuangjiData = gson.fromJson(zcHttpServicer.getobj(requestNetwork), new TypeToken<ArrayList<AudiobooksType>>() {}.getType());
                    }
                    else if (ZcHttpServicer.ALBUMLIST_DIANTAI.equals(tag)) {
                        Gson gson = new Gson();
                        mDiantaiData.clear();
                        mDiantaiData = gson.fromJson(zcHttpServicer.getobj(requestNetwork), new TypeToken<ArrayList<AudiobooksType>>() {}.getType());
                    }else if (ZcHttpServicer.HOMEDISPLAY.equals(tag)) {
                        baidu_home_display(zcHttpServicer.getobj(requestNetwork));
                    }else if (ZcHttpServicer.UUIDBINBTOKEN.equals(tag)) {
                        // The JSON must contain both bindToken and uuid; a missing key throws, is
                        // logged, and skips askBindbdSevice.
                        String obj = zcHttpServicer.getobj(requestNetwork);
                        if (obj!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(obj);
                                bindToken = jsonObject.getString("bindToken").toString();
                                deviceUuid =  jsonObject.getString("uuid").toString();
                                askBindbdSevice();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Both are set together from an UUIDBINBTOKEN reply and passed to the BaiduOpenApi threads.
     */
    private String deviceUuid=null;
    private String bindToken =null;

    /**
     * Starts an isHasedBind thread only once a token and a uuid are both known and no such thread
     * is held; otherwise it returns without effect.
     */
    private void askBindbdSevice(){
        if (access_token == null){
            return;
        }
        if (deviceUuid == null){
            return;
        }
        if (isHasedBind != null){
            return;
        }
        isHasedBind = new BaiduOpenApi.isHasedBind(messageHandler, access_token, deviceUuid);
        isHasedBind.start();
    }

    /**
     * what 0 drops the isHasedBind thread and starts a thirdPartBind thread with the token, uuid
     * and bind token; what 1 only drops it. Other codes are ignored.
     */
    public  Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                       clearIsHasedBind();
                        thirdPartBind = new BaiduOpenApi.thirdPartBind(messageHandler, access_token, deviceUuid, bindToken);
                        thirdPartBind.start();
                    break;
                case 1:
                    clearIsHasedBind();
                    break;
            }
        }
    };
    /**
     * Interrupts and forgets the thread so that a later askBindbdSevice call can start a new one.
     */
    private void clearIsHasedBind() {
        if (isHasedBind == null){
            return;
        }
        isHasedBind.interrupt();
        isHasedBind = null;
    }

    /**
     * Replaces the banner list with the parsed JSON and rebuilds the carousel pages, the two-image
     * indicator and the accordion transform. Clicks then resolve against the new list.
     */
    private void update_Banner(String json){
        Gson gson = new Gson();
        mBannerData = gson.fromJson(json, new TypeToken<ArrayList<TagContentDB>>() {}.getType());
        //设置两个点图片作为翻页指示器

        mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, mBannerData).setPageIndicator(new int[]{R.drawable.scroll_point1, R.drawable.scroll_line1}).setPageTransformer(new AccordionTransformer());
        mConvenientBanner.notifyDataSetChanged();
        mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                bannerItemClick(position);

            }
        });
    }

    /**
     * Same setup as update_Banner, but it uses beanData from initData2 with its own holder and
     * click handling.
     */
    private void HongEnUpdate_Banner(){
        //设置两个点图片作为翻页指示器

        mConvenientBanner.setPages(new CBViewHolderCreator<HongEnImageHolderView>() {
            @Override
            public HongEnImageHolderView createHolder() {
                return new HongEnImageHolderView();
            }
        }, beanData).setPageIndicator(new int[]{R.drawable.scroll_point1, R.drawable.scroll_line1}).setPageTransformer(new AccordionTransformer());
        mConvenientBanner.notifyDataSetChanged();
        mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                hongenBannerItemClick(position);

            }
        });
    }

    /**
     * The last home display JSON that was applied; an identical reply is skipped so the grid and
     * list are not rebuilt.
     */
    private String mhomeBaidu;

    /**
     * Rebuilds the textbook grid and the section list from a home display reply. filedomain is
     * shared by every item, and baiduResult is JSON array text whose objects carry name, columns,
     * headList and detailList.
     */
    private void baidu_home_display(String obj) {
        // A null reply still resets mhomeBaidu, so the next non-null reply is applied even if it
        // matches an earlier one.
        if (obj != null && obj.equals(mhomeBaidu)){
            return;
        }
        mhomeBaidu = obj;

        if (obj == null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String filedomain = jsonObject.getString("filedomain").toString();
            String baiduResult = jsonObject.getString("baiduResult").toString();
            if (baiduResult==null){
                return;
            }
            JSONArray jsonArray = new JSONArray(baiduResult);
            ArrayList<HomeBaiduItem> baiduItems = new ArrayList<HomeBaiduItem>();
            ArrayList<HomeBaiduItem> point_readbook_items = new ArrayList<HomeBaiduItem>();

            for (int i = 0; i <jsonArray.length(); i++) {

                JSONObject object = (JSONObject) jsonArray.get(i);
                String name = object.getString("name");

                ArrayList<String> headList = jsonArrayToString(object.getString("headList").toString());
                ArrayList<String> detailList = jsonArrayToString(object.getString("detailList").toString());

                // Items named "点读课本" feed the textbook grid, and only the first of them is used;
                // all other items become list sections.
                if(name.equals("点读课本")){
                    point_readbook_items.add( new HomeBaiduItem(filedomain,name,object.getInt("columns"),headList,detailList) );
                }else{
                    baiduItems.add( new HomeBaiduItem(filedomain,name,object.getInt("columns"),headList,detailList) );
                }
            }
            int layoutId;

            if (point_readbook_items.size() > 0){
                mBaiduItem = point_readbook_items.get(0);

                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) listbook.getLayoutParams();
                layoutId = R.layout.item_story_type;

                // columns 1 gives one 4-column row of fixed height. columns 2 gives 2 columns at
                // 155dip per row, with rows equal to heads/2 rounded up. So 5 heads give 3 rows,
                // 465dip in all. Any other value keeps item_story_type and the current grid
                // height.
                switch ( mBaiduItem.getColumns()){
                    case 1:
                        listbook.setNumColumns(4);
                        linearParams.height = (int) WifiApplication.getInstance().getResources().getDimension(R.dimen.dimen_135_dip);
                        layoutId = R.layout.item_story_type_4;
                        listbook.setLayoutParams(linearParams);
                        break;
                    case 2:
                        listbook.setNumColumns(2);
                        layoutId = R.layout.item_story_type_2;
                        linearParams.height = (int) WifiApplication.getInstance().getResources().getDimension(R.dimen.dimen_155_dip);
                        linearParams.height = linearParams.height *  ( (mBaiduItem.getHeadList().size()+1)/2);
                        listbook.setLayoutParams(linearParams);
                        break;
                }
                ArrayList<String> headlist = new ArrayList<String>();

                // With isLJKJ on, the head "吉林美术" is renamed inside mBaiduItem's own list before
                // the list is copied, so the grid shows the new label.
                if (ControlUtils.getInstance().isLJKJ()){
                        for (int f = 0; f < mBaiduItem.getHeadList().size();f++){
                            if ("吉林美术".equals(mBaiduItem.getHeadList().get(f))){
                                mBaiduItem.getHeadList().set(f,"乐教科技");
                            }
                        }
                    LogUtils.w("乐教科技====");
                 }




                headlist.addAll(mBaiduItem.getHeadList());
                // A tapped head resolves by press name to sortid 43, 44 or 45. Any other name,
                // including a renamed "乐教科技", opens sortid 46.
                BaiDuHeadListAdpter headListAdpter = new BaiDuHeadListAdpter(WifiApplication.getInstance(),headlist,mBaiduItem.getFiledomain(),layoutId,access_token) {
                    @Override
                    protected void startBaiDuAlbum(int position) {
                        Intent intent = JumpActivityUtil.jumpTextBookList(mActivityBase);
                        intent.putExtra("textbook_press", true);
                        String press = headlist.get(position);
                        if("吉林美术".equals(press)){
                            intent.putExtra("sortid","43");
                            intent.putExtra("title","吉林美术");
                        }else if("二十一世纪".equals(press)){
                            intent.putExtra("sortid","44");
                            intent.putExtra("title","二十一世纪");
                        }else if("北方妇女儿童".equals(press)){
                            intent.putExtra("sortid","45");
                            intent.putExtra("title","北方妇女儿童");
                        }else {
                            intent.putExtra("sortid","46");
                            intent.putExtra("title","锦程文化出版社");
                        }
                        startActivity(intent);
                    }
                };

              listbook.setAdapter(headListAdpter);
            }

            // The list gets a fixed height summed here: 50dip per section, plus 135dip for a
            // one-column section or 155dip per pair of heads otherwise. For example, a one-column
            // section and a two-column section with 3 heads give 50+135 + 50+155*2 = 545dip.
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) listView.getLayoutParams();
            int heigt = 0;
            Resources resources = mActivityBase.getResources();
            for (int i = 0; i < baiduItems.size();i++ ){
                heigt = (int) (heigt + resources.getDimension(R.dimen.dimen_50_dip));
                HomeBaiduItem baiduItem = baiduItems.get(i);

                if(baiduItem.getColumns() == 1){
                    heigt = heigt +  (int)resources.getDimension(R.dimen.dimen_135_dip);
                }else {
                    heigt = heigt + (int)resources.getDimension(R.dimen.dimen_155_dip) * ((baiduItem.getHeadList().size()+1)/2);
                }
            }
            linearParams.height = heigt;
            // Hidden while the adapter is swapped; the delayed task below shows it again whether
            // or not there were sections.
            listView.setVisibility(View.GONE);
            if (baiduItems.size()>0){
                listView.setLayoutParams(linearParams);
                baiDuAdpter = new HomeBaiDuAdpter(mActivityBase, baiduItems,access_token);
                listView.setAdapter(baiDuAdpter);
            }

            // After 300 ms the list is shown and the ScrollView is moved back to the top, so the
            // rebuilt page starts from its first row.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                }

            }, 300);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
       /**
        * Turns JSON array text into a list of strings. It returns null for null input or text that
        * cannot be parsed, and each element must be a JSON string because it is cast to String.
        */
       private ArrayList<String> jsonArrayToString(String jsonArray) {
          if (jsonArray==null){
                  return null;
          };
        try {
            JSONArray jsonArray1 = new JSONArray(jsonArray);

            ArrayList<String> stringList = new ArrayList<>();
            for (int i = 0; i < jsonArray1.length(); i++) {
                stringList.add( (String)jsonArray1.get(i));
            }
            return stringList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clearing both forces a new token request and a full home display rebuild for the next view,
     * even if the server returns the same JSON.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        access_token=null;
        mhomeBaidu = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
           access_token=null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_content, container,false);
        initView(view);
        return view;
    }

    /**
     * Runs on each onResume. It requests both category lists every time, the token only when it is
     * missing, and the banner only while its list is empty; the isHongEn flag picks the banner
     * source.
     */
    private void loaddata() {
        zcHttpServicer.getTrack();
        zcHttpServicer.getDianTai();
        if(access_token == null){
            zcHttpServicer.getAccessToken();
        }
        if (ControlUtils.getInstance().isHongEn){
            if (beanData == null || beanData.size() == 0) {
                initData2();
            }
        }else{
            if (mBannerData == null || mBannerData.size() == 0) {
                zcHttpServicer.getbanner();
            }
        }


    }


    /**
     * ZcHttpServicer is built first because every reply from the requests made here and later is
     * routed to zcServicerHandler.
     */
    private void initView(View view) {
        zcHttpServicer = new ZcHttpServicer(getActivity(),zcServicerHandler);
        scrollView = (ScrollView) view.findViewById(R.id.MySearchScroll);
        img_left = (ImageView) view.findViewById(R.id.img_left);
        img_left.setOnClickListener(this);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText(R.string.home_story);
        mConvenientBanner= (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        group = (LinearLayout) view.findViewById(R.id.points);
        listDatas = ControlUtils.getInstance().getHomelocalData();
        // Pages are rounded up: 8 tiles give 1 page and 9 give 2. An empty local list gives 0
        // pages, no dots and no grids.
        totalPage = (int)Math.ceil(listDatas.size()*1.0/mPageSize);//计算页数
        ivPoints=new ImageView[totalPage];
        for (int i = 0; i < totalPage; i++) {
            ivPoints[i] = new ImageView(getActivity());
            if (i==0) {
                //默认第一个选中
                ivPoints[i].setImageResource(R.drawable.page_focuese);
            } else {
                ivPoints[i].setImageResource(R.drawable.page_unfocused);
            }
            ivPoints[i].setPadding(18, 0, 18, 0);
            group.addView(ivPoints[i]);
        }

        //viewpager 添加GridView对象
        viewPagerList = new ArrayList<View>();
        for (int i = 0; i < totalPage; i++) {
            GridView gridView= (GridView) View.inflate(mActivityBase,R.layout.item_gridview, null);

            // Each page's adapter gets the full list plus its page index and page size, and
            // reports taps through class_gridview_handler.
            gridView.setAdapter(new MyGridViewAdpter(mActivityBase,class_gridview_handler,listDatas,i,mPageSize,R.layout.item_view));
            viewPagerList.add(gridView);
        }

        viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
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

        View ll_dian_du = view.findViewById(R.id.ll_dian_du);
        // The textbook block's visibility comes from DataUtils in match-pattern mode and from
        // ControlUtils otherwise.
        if(ControlUtils.getInstance().startMatchPattern()){
            ll_dian_du.setVisibility(DataUtils.isShowDianDuKeBen()?View.VISIBLE:View.GONE);
        }else {
            ll_dian_du.setVisibility(ControlUtils.getInstance().isShowDianDuKeBen()?View.VISIBLE:View.GONE);
        }



        listbook = (GridView) view.findViewById(R.id.list_textbook);
        // This default textbook grid is built from resource arrays, with page 0 and size 3, and
        // stays until a home display reply with a "点读课本" item swaps in another adapter. Index 0, 1
        // and 2 map to sortid 43, 44 and 45; a higher index opens the list with no sortid.
        listbook.setAdapter(new MyGridViewAdpter(getActivity(),  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    int arg2 = (int) msg.obj;
                    Intent intent = JumpActivityUtil.jumpTextBookList(mActivityBase);
                    intent.putExtra("textbook_press", true);
                    if(arg2 == 0){
                        intent.putExtra("sortid","43");
                        intent.putExtra("title","吉林美术");
                    }else if(arg2 == 1){
                        intent.putExtra("sortid","44");
                        intent.putExtra("title","二十一世纪");
                    }else if(arg2 == 2){
                        intent.putExtra("sortid","45");
                        intent.putExtra("title","北方妇女儿童");
                    }
                    startActivity(intent);
                }
            }
        }, getProdctBean(R.array.books_title, R.array.books_title_icon), 0, 3, R.layout.item_story_type));
        //全部课本
        RelativeLayout all_text_book = (RelativeLayout) view.findViewById(R.id.all_textbook);

        all_text_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(JumpActivityUtil.jumpAllBookList(mActivityBase));
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        // Same banner choice as loaddata. onResume repeats the request only while the matching
        // list is still empty.
        if (ControlUtils.getInstance().isHongEn){
            initData2();
        }else{
             LogUtils.e("没有去洪恩");
            zcHttpServicer.getbanner();
        }


        intnte(view);
    }
    /**
     * Builds tiles for the given titles, taking each icon from the position where that title
     * appears in the string array. A title at index 2 of the strings gets icon 2, and a title that
     * is not found gets R.drawable.gushi. Only as many strings as the icon array has entries are
     * searched.
     */
    private List<ProdctBean> getProdctBean(ArrayList<String> title,Integer stringArray, Integer iconArray) {
        List<ProdctBean> prodctBeans = new ArrayList<>();
        String[] stringTitle = mActivityBase.getResources().getStringArray(stringArray);
        TypedArray typedArray = mActivityBase.getResources().obtainTypedArray(iconArray);
        int integer = typedArray.length();
        int sIcon[] = new int[title.size()];
        for (int i = 0; i < title.size(); i++) {
            int j;
            for (j = 0; j < integer; j++) {
                if (title.get(i).equals(stringTitle[j])){
                    sIcon[i] = typedArray.getResourceId(j, 0);
                    break;
                }
            }
            if (j >= integer){
                sIcon[i] = R.drawable.gushi;
            }
        }

        // The icon ids are copied into sIcon before the typed array is recycled, so it is not read
        // after release.
        typedArray.recycle();

        for (int i = 0; i < title.size(); i++) {
            prodctBeans.add(new ProdctBean(title.get(i),sIcon[i]));
        }
        return prodctBeans;
    }

    /**
     * Pairs titles and icons by index; the icon array needs at least as many entries as the title
     * array, or indexing sIcon past its end throws.
     */
    private List<ProdctBean> getProdctBean(Integer stringArray, Integer iconArray) {
            List<ProdctBean> prodctBeans = new ArrayList<>();
            String[] stringTitle = mActivityBase.getResources().getStringArray(stringArray);
            TypedArray typedArray = mActivityBase.getResources().obtainTypedArray(iconArray);
            int integer = typedArray.length();
            int sIcon[] = new int[integer];
            for (int i = 0; i < integer; i++) {
                sIcon[i] = typedArray.getResourceId(i, 0);
            }

            typedArray.recycle();

            for (int i = 0; i < stringTitle.length; i++) {
                prodctBeans.add(new ProdctBean(stringTitle[i],sIcon[i]));
            }
            return prodctBeans;
        }


    public void intnte(View view) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_left) {
            Intent intent = JumpActivityUtil.jumpSearch(mActivityBase);
            mActivityBase.startActivity(intent);

            mActivityBase.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        mConvenientBanner.startTurning(3000);
        loaddata();
        if (baiDuAdpter!=null){
            baiDuAdpter.notifyDataSetChanged();
        }

    }

    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        mConvenientBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Clicks are ignored while the banner list is empty; otherwise position indexes into
     * mBannerData.
     */
    private void bannerItemClick(int position) {
        if(mBannerData.size() > 0){
            TagContentDB contentDB = mBannerData.get(position);

        bannerClick( position);
        }
    }



    /**
     * adtype picks the action. "1" opens the user guide with the title and link. "2" opens
     * gotolink in an external viewer when it contains "html". "3" opens a class list with gotolink
     * as sortid. "5" opens an album by adtitle. Any other value, "4" included, starts nothing.
     */
    private void bannerClick(int position) {
        TagContentDB contentDB = mBannerData.get(position);
        int i = -1;
        switch (contentDB.adtype){
            case "1":
                i = 0;
                break;
            case "2":
                i = 1;
                break;
            case "3":
                i = 2;
                break;
            case "4":
                i = 3;
                break;
            case "5":
                i = 4;
                break;
        }

        switch (i){
            case 0:
                Intent intent = JumpActivityUtil.jumpUserGuide(mActivityBase);
                intent.putExtra("title", contentDB.adtitle);
                intent.putExtra("adurl", contentDB.gotolink);
                startActivity(intent);
                break;
            case 1:
                if(!contentDB.gotolink.contains("html")){
                    return;
                }

                Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                Uri content_url =  Uri.parse(contentDB.gotolink);
                intent2.setData(content_url);
                startActivity(intent2);
                break;
            case 2:
                Intent intent3 = JumpActivityUtil.jumpChompClassesList(mActivityBase);
                Bundle bundle = new Bundle();
                bundle.putString("sortid", contentDB.gotolink);
                bundle.putString("sortname", contentDB.adtitle);
                intent3.putExtras(bundle);
                startActivity(intent3);
                break;
            case 4:
                startBaiDuAlbum(contentDB.adtitle);
                break;

        }

    }

    /**
     * The target intent comes from ControlUtils; the current token is passed along and is still
     * null if none has arrived.
     */
    private void startBaiDuAlbum(String categoryName) {
        LogUtils.e("name=="+categoryName);
        Intent intent = ControlUtils.getInstance().getBanner(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("category", categoryName);
        bundle.putString("access_token", access_token);
        intent.putExtras(bundle);
        startActivity(intent);
    }


   /**
    * Null until the first HongEn reply; loaddata treats null and empty alike.
    */
   ArrayList<HongEnDataMsg> beanData;


    /**
     * Fetches the HongEn banner. On success each entry's image name gets the reply path as a
     * prefix (path "p/" and name "a.png" give "p/a.png") and the carousel is rebuilt; otherwise
     * the reply's message is shown.
     */
    protected void initData2() {
        HttpUtils2.getHongEnBanner(WifiApplication.getInstance(), ZcHttpServicer.GETBANNER, new OkminOkhttpCallBack<BaseDataResponse<HongEnDataMsg>>() {

            @Override
            protected void onSuccess(BaseDataResponse<HongEnDataMsg> obj, String msg) {
                if (DataUtils.isSuccess(obj)) {
                    beanData = new ArrayList<>();
                    for (int i = 0 ; i < obj.data.size(); i++) {
                        HongEnDataMsg data = new HongEnDataMsg();
                        data.setImgname(obj.path + obj.data.get(i).getImgname());
                        data.setUrl(obj.data.get(i).getUrl());
                        beanData.add(data);
                    }
                    HongEnUpdate_Banner();
                } else {
                    DataUtils.showMsg(obj);
                }
            }
        });
    }

    /**
     * Expects beanData to have been set by initData2, which is the only place its carousel click
     * listener is installed.
     */
    private void hongenBannerItemClick(int position) {
        if(beanData.size() > 0){
            HongenBannerClick( position);
        }
    }

    /**
     * Links that contain "#" or lack "http" are ignored; any other link opens through ACTION_VIEW.
     */
    private void HongenBannerClick(int position) {
        HongEnDataMsg contentDB = beanData.get(position);
        if (contentDB.getUrl().contains("#")){
            return;
        }
        if(!contentDB.getUrl().contains("http")){
            return;
        }
        Intent intent2 = new Intent();
        intent2.setAction("android.intent.action.VIEW");
        Uri content_url =  Uri.parse(contentDB.getUrl());
        intent2.setData(content_url);
        startActivity(intent2);

    }


}
