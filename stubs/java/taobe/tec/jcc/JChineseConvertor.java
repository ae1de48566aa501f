// Stand-in for JChineseConvertor (jcc 0.7.3, taobe.tec.jcc), a bare jar that no registry serves.
package taobe.tec.jcc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts between simplified and traditional Chinese character by character, with a short table
 * of common characters; characters outside the table are kept as they are.
 */
public class JChineseConvertor {

    private static final String SIMPLIFIED =
            "这个们来时为说国会对学发经过动还没问长开关见听书读写东车马鸟鱼门风飞电话语认识让请谢边爱欢乐妈爷亲儿" +
            "华气头脑脸颜红绿蓝黄图画数钟点钱买卖给场园乡县区里实现样觉产业两后义从众优传伤体侧养决况净凤划则刚剑" +
            "劝办务劳势医协单卫历压厅厨参变吗启员呜响团围圆圣坏块坚坛坝处复够夹夺奋妇娱孙宁宝宠审宽寻导层岁岛币师" +
            "带帮广庆库应庙异弃张弹强归录彻径忆忧怀态总恋悬惊惯戏战户扑执扩扫扬护报担拥择挂挤挥换据掷携摄摆摊敌斗" +
            "课视频节猪龙鸡鸭鹅虾饭纸笔灯桥树楼热无旧机杀条杨极枪标汉汤泪测满灭灵烟独狮环种称简类紧线练组细织终结" +
            "绕绝统继续编网罗职联胜脚艺药获营虽观规计讨论设证评词试诗该误谁调谈贝负财货质购贵费资赛赶跃轻较辆输达" +
            "运进远连选邮银错镜闹阅队阳阴际陆难静顶项顺预领题额饮馆驾验骑鲜鸣齐齿龟";

    private static final String TRADITIONAL =
            "這個們來時為說國會對學發經過動還沒問長開關見聽書讀寫東車馬鳥魚門風飛電話語認識讓請謝邊愛歡樂媽爺親兒" +
            "華氣頭腦臉顏紅綠藍黃圖畫數鐘點錢買賣給場園鄉縣區裡實現樣覺產業兩後義從眾優傳傷體側養決況淨鳳劃則剛劍" +
            "勸辦務勞勢醫協單衛歷壓廳廚參變嗎啟員嗚響團圍圓聖壞塊堅壇壩處復夠夾奪奮婦娛孫寧寶寵審寬尋導層歲島幣師" +
            "帶幫廣慶庫應廟異棄張彈強歸錄徹徑憶憂懷態總戀懸驚慣戲戰戶撲執擴掃揚護報擔擁擇掛擠揮換據擲攜攝擺攤敵鬥" +
            "課視頻節豬龍雞鴨鵝蝦飯紙筆燈橋樹樓熱無舊機殺條楊極槍標漢湯淚測滿滅靈煙獨獅環種稱簡類緊線練組細織終結" +
            "繞絕統繼續編網羅職聯勝腳藝藥獲營雖觀規計討論設證評詞試詩該誤誰調談貝負財貨質購貴費資賽趕躍輕較輛輸達" +
            "運進遠連選郵銀錯鏡鬧閱隊陽陰際陸難靜頂項順預領題額飲館駕驗騎鮮鳴齊齒龜";

    private static JChineseConvertor sInstance;

    private final Map<Character, Character> mS2t = new HashMap<>();

    private final Map<Character, Character> mT2s = new HashMap<>();

    private JChineseConvertor() {
        for (int i = 0; i < SIMPLIFIED.length(); i++) {
            mS2t.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
            mT2s.put(TRADITIONAL.charAt(i), SIMPLIFIED.charAt(i));
        }
    }

    /**
     * The library reads its tables from files here, hence the IOException; this table is built in.
     */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (sInstance == null) {
            sInstance = new JChineseConvertor();
        }
        return sInstance;
    }

    public String s2t(String text) {
        return convert(text, mS2t);
    }

    public String t2s(String text) {
        return convert(text, mT2s);
    }

    private static String convert(String text, Map<Character, Character> table) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            Character mapped = table.get(text.charAt(i));
            out.append(mapped != null ? mapped : text.charAt(i));
        }
        return out.toString();
    }
}
