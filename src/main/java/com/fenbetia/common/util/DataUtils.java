/*
 * Static helpers shared across screens. They build fixed placeholder lists for list and grid
 * screens, turn server reply beans into yes/no checks on their code field, format week and time
 * text, and pick drawables and colours from fixed resource tables. Module filtering works in two
 * steps through the preference key "ModuleName": getMuduType fetches and stores the server's
 * module string, and getmoduleName and isShowDianDuKeBen later read it. Those readers therefore
 * see whatever the last successful reply stored, or the empty value set when there is no pin code.
 * Messages and preferences go through the WifiApplication instance rather than a passed context.
 */
package com.fenbetia.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.ProdctBean;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.MuduTypeBean;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.bean.ClockTypeBean;
import com.fenbetia.common.ui.goodhabit.bean.ColTitle;
import com.fenbetia.common.ui.goodhabit.bean.DataResponse;
import com.fenbetia.common.ui.goodhabit.bean.TabletimeListBean;
import com.fenbetia.common.ui.sharingcircle.SharingCircleActivity;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DataUtils {
    /**
     * sHabitstr and sRes are parallel arrays, six entries each: getHablitData pairs index i of
     * both, so they must keep the same length and order.
     */
    private static String[] sHabitstr = new String[]{ "睡前惯例表","起床惯例表","课程表","周末提醒","生日提醒","临时提醒"};
    private static int[] sRes=new int[]{R.drawable.shuiqianguanlibiao,R.drawable.qichuangguanlibiao,R.drawable.kechengbiao,R.drawable.zhoumotixing,
            R.drawable.shengritixing,R.drawable.lianshitixing};
    /**
     * Ten colour ids; getRandomColor draws an index from 0 to 9, so this array must keep at least
     * ten entries.
     */
    private static int[] colors=new int[]{R.color.t_1,R.color.t_2,R.color.t_3,R.color.t_4,R.color.t_5
            ,R.color.t_6,R.color.t_7,R.color.t_8,R.color.t_9,R.color.t_10};

    /**
     * Builds one ClockTypeBean per label and stores the drawable id as a decimal string in img3x,
     * so a reader must parse it back to an int before using it as a resource.
     */
    public static ArrayList<ClockTypeBean> getHablitData(){
        ArrayList<ClockTypeBean>mlist = new ArrayList<>();
        for(int i=0;i<sHabitstr.length;i++){
            ClockTypeBean bean = new ClockTypeBean();
            bean.sortname = sHabitstr[i];
            bean.img3x = sRes[i]+"";
            mlist.add(bean);
        }
        return mlist;
    }


    /**
     * Accepts either of two case-sensitive code strings, "success" or "ok"; a null bean counts as
     * failure.
     */
    public static boolean isSuccess(BaseResponseBean bodyBean) {
        if (bodyBean == null) {
            return false;
        }

        return bodyBean.getCode().equals("success") || bodyBean.getCode().equals("ok");
    }

    /**
     * Shows the server's message if it has one, otherwise a fixed connection-failed text; returns
     * false in every case.
     */
    public static boolean showMsg(BaseDataResponse bodyBean){
        if(bodyBean!=null&& !TextUtils.isEmpty(bodyBean.message)){
            MessageUtil.showMessage(WifiApplication.getInstance(), bodyBean.message);
        }else{
            MessageUtil.showMessage(WifiApplication.getInstance(),"服务器连接失败");
        }
        return false;
    }
    /**
     * Same as the BaseDataResponse overload, but for the other reply type; it also returns false
     * in every case.
     */
    public static boolean showMsg(BaseResponseBean bodyBean){
        if(bodyBean!=null&& !TextUtils.isEmpty(bodyBean.message)){
            MessageUtil.showMessage(WifiApplication.getInstance(), bodyBean.message);
        }else{
            MessageUtil.showMessage(WifiApplication.getInstance(),"服务器连接失败" );
        }
        return false;
    }

    /**
     * Returns 0 for null, empty or non-numeric input, so a caller cannot tell "0" from a bad
     * value; for example, "7a" gives 0 and a printed stack trace.
     */
    public static int parseInt(String s){
        int v=0;
        try {
            v = Integer.parseInt(s);
        }catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Picks one of three backgrounds by coverType modulo 3. Empty or unparseable input and
     * multiples of 3 give the first, remainder 1 gives the second, and everything else gives the
     * third: "5" has remainder 2 and "-1" has remainder -1 in Java, so both land on the third.
     */
    public static int getSharingCircle(String coverType){
        if (TextUtils.isEmpty(coverType)||parseInt(coverType)%3==0){
            return R.drawable.icon_music_play_bg_01;
        }else if (parseInt(coverType)%3==1){
            return R.drawable.icon_music_play_bg_02;

        }else{
            return R.drawable.icon_music_play_bg_03;


        }
    }

    public static void showError(Exception e) {
        ToastUtils.Error(e);
    }

    /**
     * 根据每周日期标记 转换为字符串
     */
    public static String parseWeek(String weekDays) {
        StringBuilder builder = new StringBuilder();
        // Null and empty input both return an empty string before any check.
        if (TextUtils.isEmpty(weekDays)) {
            return "";
        }
        // Digits are matched as characters anywhere in the string, so separators and order don't
        // matter: "0,1,2,3,4,5,6" and "6543210" both give the every-day label.
        if (weekDays.contains("0") && weekDays.contains("1") && weekDays.contains("2") && weekDays.contains("3")
                && weekDays.contains("4") && weekDays.contains("5") && weekDays.contains("6")
                ) {
            return "每天";
        } else {
            // Output order is fixed, Monday first and Sunday ("0") last, whatever the input order;
            // for example, "035" builds "周三,周五,周日,".
            if (weekDays.contains("1")) {
                builder.append("周一,");
            }
            if (weekDays.contains("2")) {
                builder.append("周二,");
            }
            if (weekDays.contains("3")) {
                builder.append("周三,");
            }
            if (weekDays.contains("4")) {
                builder.append("周四,");
            }
            if (weekDays.contains("5")) {
                builder.append("周五,");
            }
            if (weekDays.contains("6")) {
                builder.append("周六,");
            }
            if (weekDays.contains("0")) {
                builder.append("周日,");
            }
        }
        // Reached when no digit from 0 to 6 is found, e.g. "7" or "abc"; returning here keeps the
        // substring below from being asked for length -1.
        if (builder.length() == 0) {
            return "";
        }
        // Drops the trailing comma added after each day label.
        return builder.substring(0,builder.length()-1);
    }

    /**
     * Seven labels in the same Monday-to-Sunday order as the ids "1" to "6" then "0" that getCell7
     * produces.
     */
    public static List<String> getWeekData() {
        List<String> data = new ArrayList<>();

        data.add("一");
        data.add("二");
        data.add("三");
        data.add("四");
        data.add("五");
        data.add("六");
        data.add("日");
        return data;
    }

    /**
     * Four identical title placeholders, the same count as the rows built by getCellData.
     */
    public static List<ColTitle> getColTitleData() {
        List<ColTitle> data = new ArrayList<>();


        data.add(new ColTitle("点击设置"));
        data.add(new ColTitle("点击设置"));
        data.add(new ColTitle("点击设置"));
        data.add(new ColTitle("点击设置"));

        return data;
    }

    /**
     * 获取上课时间表
     */
    public static List<TabletimeListBean.ClocksBean> getCell7() {
        // Seven cells with ids "1" to "6" then "0", the same order parseWeek uses for Monday
        // through Sunday.
        List<TabletimeListBean.ClocksBean> data = new ArrayList<>();

        for (int i = 1; i < 7; i++) {
            data.add(new TabletimeListBean.ClocksBean(i + ""));
        }
        data.add(new TabletimeListBean.ClocksBean("0"));
        return data;
    }

    /**
     * Four rows, each a separate list from its own getCell7 call, so editing one row's cells
     * leaves the others unchanged.
     */
    public static List<List<TabletimeListBean.ClocksBean>> getCellData() {
        List<List<TabletimeListBean.ClocksBean>> data = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            data.add(getCell7());
        }
        return data;
    }

    /**
     * Creates a new Random on each call; nextInt(10) yields 0 to 9, an index into colors.
     */
    public static int getRandomColor(){
        int i =  new Random().nextInt(10);
        return colors[i];
    }

	/**
	 * Pads one character to two, e.g. "5" to "05". An empty string gives "0", longer strings pass
	 * through unchanged, and a null argument throws.
	 */
	public static String fillZero(String minStr) {
        return minStr.length()<2? "0"+minStr:minStr;
    }

    /**
     * True unless the stored module string contains that label; matching is by substring, as in
     * getmoduleName.
     */
    public static boolean isShowDianDuKeBen(){
        return !PreferenceUtil.getString(WifiApplication.getInstance(),"ModuleName").contains("点读课本");
    }

    /**
     * Builds the product list from ControlUtils' parallel arrays modulenameArr and moduleUrl. When
     * startMatchPattern() is true and a module string is stored, it then removes each entry whose
     * name occurs as a substring of that string.
     */
    public static List<ProdctBean>getmoduleName(){

        String moduleName =  PreferenceUtil.getString(WifiApplication.getInstance(),"ModuleName");
        String [] modulename= ControlUtils.getInstance().modulenameArr;
        int [] aimers= ControlUtils.getInstance().moduleUrl;
        List<ProdctBean>datalist=new ArrayList<>();
        // Index i is read from both arrays, so moduleUrl must be at least as long as
        // modulenameArr.
        for (int i=0;i<modulename.length;i++){
            datalist.add(new ProdctBean(modulename[i],aimers[i]));
        }
        if (ControlUtils.getInstance().startMatchPattern()&&!TextUtils.isEmpty(moduleName)){
            for (int i=0;i<datalist.size(); i++){
                if(moduleName.contains(datalist.get(i).getName())){
                    // Stepping i back re-checks the element that slid into this index; without it,
                    // every element right after a removed one would be skipped.
                    datalist.remove(i);
                    i--;
                }
            }
            LogUtils.e("datalist"+datalist.toString());
        }
        return datalist;
    }

    /**
     * 更新 mudutype
     */
     public static void getMuduType(){

         // Does nothing when match mode is off, leaving the stored module string as it is.
         if(!ControlUtils.getInstance().startMatchPattern()){
             return;
         }

         // With no pin code, the stored module string is cleared before the request, so
         // getmoduleName filters nothing until a reply stores a new value.
         if(TextUtils.isEmpty(PreferenceUtil.getPinCode(WifiApplication.getInstance()))){
           PreferenceUtil.setString(WifiApplication.getInstance(),"ModuleName","");
         }

         // Only onResponse(Object, Object) acts; errors and the other callbacks leave stored
         // values as they are.
         HttpUtils2.getMuduType(WifiApplication.getInstance(), "mudutype", new OkHttpUtils2.OkCallBack() {
             @Override
             public void onBefore(Request request, Object tag) {

             }

             @Override
             public void onAfter(Object tag) {

             }

             @Override
             public void onResponse(Object response, Object tag) {
                 if(response!=null){
                     // DataResponse is passed to isSuccess(BaseResponseBean), so it must be a
                     // subtype of that bean; a reply whose code is neither "success" nor "ok"
                     // changes nothing.
                     DataResponse dataResponse  =  JsonParseUtil.json2Object(response.toString(), DataResponse.class);
                     if(DataUtils.isSuccess(dataResponse)){
                         MuduTypeBean data = dataResponse.data;
                         LogUtils.e("modules 存的参数"+data.modules);
                         // ModuleName is the key that getmoduleName and isShowDianDuKeBen read.
                         PreferenceUtil.setString(WifiApplication.getInstance(),"ModuleName", data.modules);
                         PreferenceUtil.setClientId(WifiApplication.getInstance(), data.client_id);
                         PreferenceUtil.setString(WifiApplication.getInstance(), "qrhint",data.invite_dis);
                         }
                 }
             }

             @Override
             public void onError(Call call, Response response, Exception e, Object tag) {

             }

             @Override
             public void onResponse(Call call, Response response, Object tag) {

             }
         });
     }

    /**
     * 解析文本 时间    00:60
     */
    public static String parseTime(float v) {
        // v is split into units of 60: 125.5 gives h 2 and m 5, formatted "02:05". h is capped at
        // 60, so 4000 gives "60:40".
        int h = (int) (v / 60);
        if (h>60){
            h=60;
        }
        int m = (int) (v % 60);

        return DataUtils.fillZero(h+"")+":"+DataUtils.fillZero(m+"");
    }

    public static String decode (String astring ) {
        String outputString = astring ;
        try {
            // Decodes percent escapes, and '+' as a space, using UTF-8; if the charset lookup
            // fails, the input is returned unchanged.
            outputString = URLDecoder .decode(astring , "UTF-8" );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return outputString ;
    }

    /**
     * True only for a non-empty code equal to "10002"; a null bean or empty code gives false.
     */
    public static boolean loadMore(BaseDataResponse resultBean){
        if(checkDataNull(resultBean)){
            return false;
        }else{
           return "10002".equals(resultBean.code);
        }
    }

    /**
     * Same pattern as loadMore, with code "10003".
     */
    public static boolean loadNoComment(BaseDataResponse resultBean){
        if(checkDataNull(resultBean)){
            return false;
        }else{
            return "10003".equals(resultBean.code);
        }
    }

    /**
     * Treats a null bean or a null or empty code as no data; loadMore, loadNoComment, delError and
     * noBells all return false in that case.
     */
    public static boolean checkDataNull(BaseDataResponse resultBean){
        if(resultBean==null||TextUtils.isEmpty(resultBean.code)){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Same pattern as loadMore, with code "10005".
     */
    public static boolean delError(BaseDataResponse resultBean){
        if(checkDataNull(resultBean)){
            return false;
        }else{
            return "10005".equals(resultBean.code);
        }
    }

    /**
     * Same pattern as loadMore, with code "10060".
     */
    public static boolean noBells(BaseDataResponse resultBean){
        if(checkDataNull(resultBean)){
            return false;
        }else{
            return "10060".equals(resultBean.code);
        }
    }

    /**
     * Starts SharingCircleActivity with three string extras taken from resources and type3 set to
     * the int 1, so the receiving screen must read type3 as an int.
     */
    public static void jumpShareCircleActivity(Context context){
        Intent intent = new Intent(context, SharingCircleActivity.class);
        intent.putExtra("title", StringMatchesUtils.getString(R.string.diy));
        intent.putExtra("type1", StringMatchesUtils.getString(R.string.diy_week_ranking));
        intent.putExtra("type2", StringMatchesUtils.getString(R.string.diy));
        intent.putExtra("type3", 1);
        context.startActivity(intent);
    }

}
