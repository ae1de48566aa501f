/*
 * Helpers shared by the speech-content screens to interpret server result objects: checking
 * success codes, testing lists for emptiness, showing a result's message, and trimming a prefix
 * from album track titles. The class also holds a hard-coded JSON sample shaped like a home-page
 * response, with a success flag, a message and a list of category groups. Every method works on
 * its arguments alone and writes no fields. The only side effect is the message display in
 * showMsg, which reads the application singleton. The two success checks read different result
 * types and compare the code against different values, so each must be paired with its own result
 * class.
 */
package com.fenbetia.common.aispeech;

import android.text.TextUtils;

import com.fenbetia.common.model.AIBaseHomeResult;
import com.fenbetia.common.model.AIBaseResult;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.WifiApplication;

import java.util.List;

/**
 * Holds no instance state. Every member is static except isSuccessHomeData, which is an instance
 * method and so needs an AISpeechDataUtils object, even though it reads nothing from that object.
 */
public class AISpeechDataUtils {

    /**
     * Sample home-page payload as one JSON string. Its top level has "code" set to the boolean
     * true, an empty "message", and a "data" array of three groups. Each group pairs a "category"
     * label with an "albumList" of objects holding "album_id", "coverUrlSmall" and "title". The
     * groups hold 35, 11 and 9 albums. Some album ids, such as 1883, 1935 and 2068, appear in both
     * of the first two groups, so code that keys albums by id across groups will meet duplicates.
     * The boolean code matches the check in isSuccessHomeData, not the numeric check in isSuccess.
     */
    final public static String testData = "{\n" +
            "  \"code\": true,\n" +
            "  \"message\": \"\",\n" +
            "  \"data\": [\n" +
            "      {\n" +
            "          \"albumList\": [\n" +
            "              {\n" +
            "                  \"album_id\": 2271,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlMK2APSQiAAfkhXYH8mQ077.png\",\n" +
            "                  \"title\": \"蓝迪奇妙发现\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1882,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C5/CiAB81vk9OWAPwmnAAOrWD2EK48938.png\",\n" +
            "                  \"title\": \"神话传说\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2266,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlMAOAWdOCAACXWm88VaU977.jpg\",\n" +
            "                  \"title\": \"坚强故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2076,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D8/CiAB81vlBbGAT-OcAASe9K0UqSo865.png\",\n" +
            "                  \"title\": \"好性格故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2068,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D5/CiAB81vlBEeAZuomAASVZwMKgKI903.png\",\n" +
            "                  \"title\": \"中国儿童成长必读故事好习惯故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1935,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D3/CiAB81vlA72AHhF4AARh9Q_Oa5w274.png\",\n" +
            "                  \"title\": \"和爸爸妈妈一起读好习惯故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1883,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C5/CiAB81vk9QCAKWXAAARmO9zRBIY449.png\",\n" +
            "                  \"title\": \"品德习惯故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1475,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/B4/CiAB81vk7luAEU0VAAQvfWY0wWI421.png\",\n" +
            "                  \"title\": \"感动小学生的120篇故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1898,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/CC/CiAB81vk_bGAfp9iAASXcIitt8s950.png\",\n" +
            "                  \"title\": \"情商故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2109,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/E1/CiAB81vlCRSAP2KqAARAFlKVbpA701.png\",\n" +
            "                  \"title\": \"双语故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2309,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlMyiAVBb1AABC7mTiHe8277.jpg\",\n" +
            "                  \"title\": \"the little prince\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1877,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C3/CiAB81vk9E-AP5xTAAQJZGKBhis224.png\",\n" +
            "                  \"title\": \"寓言故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2265,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlLvqAfJDAAAR8l9x4i30461.png\",\n" +
            "                  \"title\": \"论语故事1\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2225,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/16/CiAB81vlLgCAFkxmAAR8l9x4i30792.png\",\n" +
            "                  \"title\": \"论语故事2\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2330,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/20/CiAB81vqMYyAamW5AAL40Gqmhpw399.png\",\n" +
            "                  \"title\": \"写给儿童的通俗文学-东周列国志\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2343,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/1D/CiAB81vqMGKANCLPAALvQ63GtK0532.png\",\n" +
            "                  \"title\": \"写给儿童的通俗文学-儒林外史\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2332,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/20/CiAB81vqMWyAeOA6AAN2MD1ZRuU338.png\",\n" +
            "                  \"title\": \"写给儿童的通俗文学-西游记\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2333,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/1F/CiAB81vqMVqAWgxvAAN-S-dAeQ4617.png\",\n" +
            "                  \"title\": \"写给儿童的通俗文学-三国演义\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2340,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/1E/CiAB81vqMNuALoUuAAPqA3VUl00381.png\",\n" +
            "                  \"title\": \"写给儿童的通俗文学-济公传\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1183,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlQASAQ4I9AAT1whYUSfc758.png\",\n" +
            "                  \"title\": \"俄罗斯童话精选\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2850,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/1937879C705A331743A5DEB1F7485C09.jpg\",\n" +
            "                  \"title\": \"安徒生童话\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2794,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/6C0A53C9BBD67A7797C2CF25066F8E7F.png\",\n" +
            "                  \"title\": \"格林童话\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2165,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/6C0A53C9BBD67A7797C2CF25066F8E7F.png\",\n" +
            "                  \"title\": \"宝宝的异想世界\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2138,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/ED/CiAB81vlI5-AN3sFAARxv37Df98161.png\",\n" +
            "                  \"title\": \"宝宝童谣\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2099,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/DD/CiAB81vlCAuASjX3AAOVYORA2hU775.png\",\n" +
            "                  \"title\": \"北京童谣\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2096,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/DC/CiAB81vlB86AbfbMAAK5QyGm52I628.png\",\n" +
            "                  \"title\": \"妈妈哼唱的歌\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2268,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlMGKAMhgGAAKv88592yM576.png\",\n" +
            "                  \"title\": \"蓝迪儿歌\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2273,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlMMmAaeA_AAPQmGXPd-s416.png\",\n" +
            "                  \"title\": \"蓝迪儿歌第二季\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2319,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlNHWADOGUAAGm0YFvPLQ015.jpg\",\n" +
            "                  \"title\": \"亲宝儿歌\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2316,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlNCKABka6AABt4MvrRlw880.jpg\",\n" +
            "                  \"title\": \"小伴龙儿歌\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2303,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlMoSAYYAHAAFi2MPDSFI133.jpg\",\n" +
            "                  \"title\": \"咕力说唱学英语儿歌\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2284,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlMdmAC_VNAAH5rKlEoas594.jpg\",\n" +
            "                  \"title\": \"亲宝新英文儿歌\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2118,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/E5/CiAB81vlDGOANpazAAQ-wS6KRWs857.png\",\n" +
            "                  \"title\": \"英文童谣\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2317,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlNEeABi2ZAAAxhRrVSLo131.jpg\",\n" +
            "                  \"title\": \"鹅妈妈歌谣\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2312,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlM2KAOAbWAAA8-Yva2Jk670.jpg\",\n" +
            "                  \"title\": \"26个字母歌\"\n" +
            "              }\n" +
            "          ],\n" +
            "          \"category\": \"热门推荐\"\n" +
            "      },\n" +
            "      {\n" +
            "          \"albumList\": [\n" +
            "              {\n" +
            "                  \"album_id\": 2322,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/17/CiAB81vlNRqAZZRNAATjMwV9Des995.png\",\n" +
            "                  \"title\": \"勤学故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1883,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C5/CiAB81vk9QCAKWXAAARmO9zRBIY449.png\",\n" +
            "                  \"title\": \"品德习惯故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1935,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D3/CiAB81vlA72AHhF4AARh9Q_Oa5w274.png\",\n" +
            "                  \"title\": \"和爸爸妈妈一起读好习惯故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2068,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D5/CiAB81vlBEeAZuomAASVZwMKgKI903.png\",\n" +
            "                  \"title\": \"中国儿童成长必读故事好习惯故事\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1917,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D1/CiAB81vlAd6AA-MNAASTJiN2L9g275.png\",\n" +
            "                  \"title\": \"安全救援知识\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1859,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/BF/CiAB81vk8hOAIOPKAAN5Ynsg3PY036.png\",\n" +
            "                  \"title\": \"待客和用餐礼仪\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1864,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C0/CiAB81vk8qmAUEXdAAVgRRoZEgo365.png\",\n" +
            "                  \"title\": \"运动和运动安全\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1891,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/CA/CiAB81vk_OCAaRmhAASpKeh-5p4763.png\",\n" +
            "                  \"title\": \"游戏安全和习惯\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1888,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C8/CiAB81vk_I2AFB-VAAMty0ZrJF0265.png\",\n" +
            "                  \"title\": \"交通和出行\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1865,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C0/CiAB81vk8riAAf8nAAG1FU6smrc990.png\",\n" +
            "                  \"title\": \"开心上学\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1875,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C3/CiAB81vk8_iAMFBEAATIxrnsETU007.png\",\n" +
            "                  \"title\": \"培养交往的故事\"\n" +
            "              }\n" +
            "          ],\n" +
            "          \"category\": \"生活好习惯\"\n" +
            "      },\n" +
            "      {\n" +
            "          \"albumList\": [\n" +
            "              {\n" +
            "                  \"album_id\": 2198,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/08/CiAB81vlKx-ARFFnAAPN4qRGQ6s002.png\",\n" +
            "                  \"title\": \"小提琴曲\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1863,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/C0/CiAB81vk8pKACmSKAAQhFZiAArc564.png\",\n" +
            "                  \"title\": \"名画解说\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1911,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D0/CiAB81vk_q6AZWR9AAMyJgbWYv8231.png\",\n" +
            "                  \"title\": \"莫扎特名曲\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2206,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/0D/CiAB81vlLAGAD92MAAR1F8fscUg514.png\",\n" +
            "                  \"title\": \"班得瑞轻音乐\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 1916,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/D1/CiAB81vlAc2AdgzUAANYdlazM98608.png\",\n" +
            "                  \"title\": \"奥尔夫音乐\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2191,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/04/CiAB81vlKoqAAHtbAADT3ZwZoG4980.png\",\n" +
            "                  \"title\": \"钢琴曲\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2139,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/ED/CiAB81vlI7KAC8lWAARr0CAHx9I851.png\",\n" +
            "                  \"title\": \"贝多芬名曲\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2199,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/04/09/CiAB81vlKzeAE4-3AASu3EQLets201.png\",\n" +
            "                  \"title\": \"理查德克莱德曼经典曲目\"\n" +
            "              },\n" +
            "              {\n" +
            "                  \"album_id\": 2081,\n" +
            "                  \"coverUrlSmall\": \"http://oss.iot.aispeech.com/dcmp/03/DA/CiAB81vlBmyADDtmAANoZJ8hU1Q370.png\",\n" +
            "                  \"title\": \"莫扎特胎教音乐\"\n" +
            "              }\n" +
            "          ],\n" +
            "          \"category\": \"艺术点评\"\n" +
            "      }\n" +
            "  ]\n" +
            "}\n";

    /**
     * Reports whether a home-page result counts as successful. It returns true only when the
     * result exists and its code equals true, and false in every other case. A null result returns
     * false instead of throwing, unlike isSuccess below. For the sample payload above, whose code
     * is true, this returns true once it is parsed into an AIBaseHomeResult.
     */
    public boolean isSuccessHomeData(AIBaseHomeResult result){
        // The null test comes first, so short-circuit evaluation reads result.code only for a
        // non-null result. Swapping the two operands would throw NullPointerException when result
        // is null.
        if(result != null && true == result.code) return true;
        return false;
    }

    /**
     * Shows a user-visible message for a result and then reports false. When the result is null,
     * or its msg is null or zero-length (TextUtils.isEmpty covers both), a fixed fallback text
     * about a failed server connection is shown. Otherwise the server's own msg text is shown
     * verbatim. The return value is false on both branches, so it never signals success and can
     * serve as the value of a failure path.
     */
    public static boolean showMsg(AIBaseResult result){
        if(result == null || TextUtils.isEmpty(result.msg)){
            // The application instance from WifiApplication.getInstance() is the context for both
            // messages. The call therefore needs no Activity, but it does need that singleton to
            // be set up before any result arrives.
            MessageUtil.showMessage(WifiApplication.getInstance(),"服务器连接失败");
        }else
            MessageUtil.showMessage(WifiApplication.getInstance(), result.msg);
        // The method returns false unconditionally, after either message has been shown. Callers
        // cannot use the return value to tell which branch ran.
        return false;
    }

    /**
     * Treats a null list and a list of size 0 the same way: both return true. A one-element list
     * returns false. The parameter is a raw List, so any element type is accepted and only size()
     * is used, with no elements read. Checking null first keeps size() from being called on a
     * missing list.
     */
    public static boolean isListEmpty(List data){
        // The expression reads left to right, so data.size() is reached only when data is
        // non-null. For example, isListEmpty(null) returns true without touching size(), and an
        // empty ArrayList also returns true.
        if(data == null || data.size() == 0) return true;
        return false;
    }

    /**
     * Reports whether a general result succeeded, judged only by a numeric code of exactly 1. Any
     * other value, such as 0 or 2, yields false. The result must be non-null, because result.code
     * is read with no null check; a null argument throws NullPointerException here, whereas
     * isSuccessHomeData returns false for null.
     */
    public static boolean isSuccess(AIBaseResult result){
        // Success is the single value 1. Nothing else in the result, such as msg, affects the
        // answer, so a result carrying an error message but code 1 still counts as successful.
        if(result.code == 1){
            return true;
        }else{
            // Every code other than 1, negative values included, lands in this branch.
            return false;
        }
    }

    // Strips the "<title>——" prefix from the album title
    public static String getSongName(String title,String albumTitle){
        // A null or zero-length albumTitle short-circuits to an empty string, so callers always
        // get a non-null String back and never a null title. The title argument is not examined on
        // this path.
        if(TextUtils.isEmpty(albumTitle)) return "";
        // String.replace works on literal text, not a regex, and removes every occurrence of title
        // immediately followed by two em-dash characters, wherever it appears, not only at the
        // start. Example: title "Tales" and albumTitle "Tales——Chapter 1" give "Chapter 1". If the
        // prefix is absent, albumTitle comes back unchanged. If title is null, string
        // concatenation turns it into "null——", so only that literal text would be removed. An
        // empty title removes every standalone "——" separator.
        return albumTitle.replace(title+"——","");
    }

}
