/*
 * Holds shared constants and no logic. Most are string keys and result codes. The string keys name
 * values stored through SpUtils or passed between components; for example, HttpSocket reads the
 * stored user id under EXTRA_USER_ID. The result codes are compared with what the server returns,
 * some as strings and some as ints, so each comparison must use the matching type. A few fields
 * are static but not final, so any code can reassign them and every reader then sees the new
 * value.
 */
package com.fenbetia.talkypenlibrary.constants;

public class Constant {

	/**
	 * Starts as an empty string. Because it is not final, it holds whatever value was last
	 * assigned anywhere in the process.
	 */
	public static String WifiSsid = "";
	public static String ZOOM = "zoom"; // null为原始大小，zoom为放大
	/**
	 * Like WifiSsid and ZOOM, this key is not final and can be reassigned at runtime.
	 */
	public static String ISPLAYSOUND = "isplaysound";

	public static final String BLUE_OFF = "blue_off";
	// 蓝牙用的
	public static final String BLE = "ble";
	//绑定
	public static final String BINDTOKEN = "bindToken";

	// 闹钟状态
	public static final String CLOCK_STATE = "clock_state";
	// 闹钟修改，新 加
	public static final String CLOCK_EDIT = "clock_edit";
	/**
	 * CLOCK_ADD and CLOCK_EDIT have different values, so a receiver can tell an added clock from
	 * an edited one.
	 */
	public static final String CLOCK_ADD = "clock_add";

	// 设备是否上网和服务器是否连通
	public static final String NETWORK_CONNECTED = "network_connected";
	// 上网 标识设备所在地的标识码
	public static final String LOCATION_UDID = "location_udid";
	// 是否是点点宝
	public static final String MIBUTIRTOY = "MIBUTIRTOY";
	public static final String IS_YUNZHISHENG = "IS_YUNZHISHENG";
	//制定行为类表名称
	public static final String HXG_NAME = "HXG_NAME";
	//行为id
	public static final String HXG_ID = "HXG_ID";
	//行为习惯开始时间id  CHour
	public static final String HXG_CHOUR = "HXG_CHOUR";
	//行为习惯结束时间id  CMin
	public static final String HXG_CMIN = "HXG_CMIN";
	//行为习惯重复星期id
	public static final String HXG_TIMEID = "HXG_TIMEID";
	//行为习惯语音id
	public static final String HXG_VOICEID = "HXG_VOICEID";
	//行为习惯语音时长
	public static final String HXG_PLAYTIME = "HXG_PLAYTIME";
	//是否星期几有闹钟
	public static final String HXG_NWEEKDAY = "HXG_NWEEKDAY";
	//星期几
	public static final String HXG_WEEKDAY = "HXG_WEEKDAY";


	public static final String HXG_BEAN = "HXG_BEAN";
	public static final String HXG_USERVOICE = "HXG_USERVOICE";
	public static final String HXG_BUNDLE = "HXG_BUNDLE";
//-----------------------------------------------------------------------------------------
	// 百度
	public static final String BAIDU_INFO = "baidu_info";
	public static final String ALBUM = "album";
	//是否能被隔空宝搜索到
	public static final String IS_LOCATION = "is_location";

	//是否第一次大便和起床
	public static final String IS_NO_FAST_GOOD_HABIT = "is_no_fast_good_habit";

	//百度添加自制好习惯闹钟标题
	public static final String GOOD_HABIT_CLOCK_TITLE = "good_habit_clock_title";

	/**
	 * The constant's name and its stored key differ: the key actually used is "deviceid", so code
	 * that looks the value up with any other literal will not find it.
	 */
	public static final String USER_APP_MEID = "deviceid";
	// 用户app版本号
	public static final String USER_APP_VERSION = "App_version";

	// 用户更新app版本
	public static String APPIDUPDATE = "appidupdate";
	public static final String REGIST = "regist";


	// 进入配网状态
	public static final String SIMPLECONFIG_SUCCESS = "simpleconfig_success";
	//本地账户
	public static final String ACCOUNT = "account";
	// 本地密码
	public static final String PASSWORD = "password";

	// 账户登陆过期
	public static final String CODE_ACCOUNT_EXIT = "10002";

	//请求成功的标识
	public static final String CODE_ACCOUNT_UNEXIT = "success";

	//改密码判斷验证碼正確
	public static final String CODE_RESET_PASSWORD_CODE_ERROR = "0305";
	//判断是否已经设置了静音等params
	public static final String CODE_OK = "ok";
	// 请求成功的标识
	public static final String CODE_REQUEST_SUCC = "success";

	//设备已被绑定
	public static final int HAS_BEEN_BOUND = 3002;

	// 请求错误的评判标识
	public static final String CODE_REQUEST_FAILURE = "10003";

	// 请求错误的评判标识
	public static final int CODE_3012 = 3012;

	/**
	 * The value is the string "10006", not the digits in the constant's name, so a check against
	 * this constant matches only "10006".
	 */
	public static final String CODE_1006 = "10006";
	/**
	 * Like CODE_1006, this code is a string and must be compared as text, not as an int.
	 */
	public static final String CODE_NO_SEARCH = "10090";

	public static final String QRHINT = "qrhint";

	// 指定wifi_ssid
	public static final String CURRENT_SSID = "current_ssid";
	/**
	 * WIFINAME and WIFIPASSWD are separate keys for the network name and its password.
	 */
	public static final String WIFINAME = "wifiname";
	// 密码
	public static final String WIFIPASSWD = "wifipasswd";
	public static final String ID = "id";
	public static final String NAME = "name";
	// chat传数据名字
	public static final String UNICKNAME = "unickname";
	// chat传数据图片
	public static final String USERIMG = "userimg";
	// chat交互传数据名字
	public static final String CNICKNAME = "cnickname";
	// chat交互传数据图片
	public static final String CHILDIMG = "childimg";

	public static final String DDB_NICK = "ddbnick";
	public static final String DDB_IMG = "ddbimg";

	public static final String CBIRTHDAY = "cbirthday";
	public static final String CHILDSEX = "childsex";
	public static final String USEX = "usex";

	// 方块是那一种账户
	public static final String USERAREA = "userarea";
	// wifi列表显示
	public static final String SSID_LIST = "ssid_list";
	// wifi地址和密码
	public static final String SSID_AND_PASSWORD = "ssid_and_password";

	public static final String ONOFF = "onoff";

	public static final String ISNOTIFICATION = "isnotification";

	public static final String BANNER_INFO = "banner_info";

	/**
	 * Values stored under URL use the key "adurl", not "url".
	 */
	public static final String URL = "adurl";
	public static final String YOUXUAN = "youxuan";
	public static final String STORY_KEY = "story";

	public static final String MODULENAME = "ModuleName";

	// 标题title
	public static final String TITLE = "title";
	// 类型
	public static final String TYPE = "type";

	public static final String HOUR = "hour";
	public static final String MIN = "min";

	public static final String WEEK = "week";

	public static final String SORTID = "sortid";
	//闹钟更新时间
	public static final String UPDE_TIME = "upde_time";
	//默认
	public static final String MOREN = "默认";
	//更多
	public static final String MOREMORE = "更多";

	//是否是小孩
	public static final String IS_CHILD = "is_child";

	/**
	 * The SHARED_ keys use short literals such as "tk" and "udId", which differ from the constant
	 * names, so lookups must go through these constants.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String SHARED_USERINFO = "userinfo";
	public static final String SHARED_PHONE_NUM = "phone_num";
	public static final String SHARED_UDID = "udId";
	public static final String SHARED_USER_PASSPORT = "passport";
	public static final String SHARED_USER_TOKEN = "tk";
	public static final String SHARED_USER_NICKNAME = "nickName";
	public static final String SHARED_USER_GENDER = "gender";
	public static final String SHARED_USER_BIRTHDAY = "birthday";

	public static final String LINE_MUSIC_START = "line_music_start";
	public static final String LINE_MUSIC_FINISH = "line_music_finish";
	public static final String LINE_MUSIC_ERROE = "line_music_error";

	public static final String FINISH_APP = "finish_karrobot_app";


	public static final String EXTRA_GSJ_VersionNumber = "versionNumber";
	/** 用户ID */
	public static final String EXTRA_USER_ID = "userId";
	// 客户端id
	public static final String CLIENTID = "client_id";
	/** 频道ID */
	public static final String EXTRA_PINCODE_ID = "pincode";
	/**
	 * The value stored under "chatType" is one of the CHATTYPE_ ints below: 1, 2 or 3.
	 */
	public static final String EXTRA_CHAT_TYPE = "chatType";
	/** 单聊 */
	public static final int CHATTYPE_SINGLE = 1;
	/** 群聊 */
	public static final int CHATTYPE_GROUP = 2;
	/** 聊天室 */
	public static final int CHATTYPE_CHATROOM = 3;

	public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";

	//判断快速是否进行充值获取新的refreshToken
	public static final String KEY_FLUSH_TOKEN = "flushToken";
	/**
	 * This is a separate key from KEY_FLUSH_TOKEN, so a token and its timestamp are stored and
	 * read independently.
	 */
	public static final String KEY_FLUSH_TOKEN_TIME_STAMP = "flushToken_timestamp";

}
