/*
 * Shared string keys for passing values between screens, such as account, user id, album and Wi-Fi
 * details, and play or like counts. Fields in an interface are implicitly public static final, so
 * any class can read them, and sender and receiver must use the same key.
 */
package com.fenbetia.common.ui.sharingcircle.util;

public interface IntentConstant {
	/**
	 * 用户账号
	 */
	public String ACCOUNT = "account";
	/**
	 * 用户Id
	 */
	public String USERID = "userid";
	public String DATA = "data";
	public String TYPE1 = "type1";
	public String TYPE2 = "type2";
	/**
	 * 标识码
	 */
	public String CHILDKEY = "childkey";
	public String TYPE3 = "type3";
	public String SHAREID = "shareid";
	/**
	 * The stored key is "albumId2", not the field name, so a hand-written literal "albumId" would
	 * not match it.
	 */
	public String ALBUMID = "albumId2";
	public String ALBUMID_URL = "albumIdurl";
	public String ALBUMID_TITLE = "ALBUMID_TITLE";
	public String FIRSTSHOW = "FIRSTSHOW";
	public String WIFIPASSWD = "wifipasswd";
	public String WIFINAME = "wifiname";
	public String TMDEVICEID = "tmdeviceid";

	/**
	 * 是否更新
	 */
	public String UPDATATAG = "updata_tag";

	public String PLAYNUM = "playnum";
	public String LICKNUM = "licknum";
	public String COMMENTNUM = "commentnum";

	public String ISLOCALFILE = "isLocalFile";
	public String ISAISPEECH = "isaispeech";
	public String TAG = "tag";
	public String URL = "URL";
	public String TITLE = "title";
	public String CONTAINUSER = "containuser";
	public String VIDEONAME = "VIDEONAME";
	public String VCODE = "VCODE";
	public String HAS_TH = "HAS_TH";
	public String LIGHT = "light";
	public String FLOATVIDEO = "FLOATVIDEO";

	public String ADD_HXG = "ADD_HXG";
	public String REMOVE_HXG = "REMOVE_HXG";

	public String LEARNING_TYPE = "learning_type";

}
