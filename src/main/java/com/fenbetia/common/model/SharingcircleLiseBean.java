/*
 * Serializable share record with counts, times, source and content strings, the sharer's user
 * fields and a selection flag.
 */
package com.fenbetia.common.model;

import java.io.Serializable;

public class SharingcircleLiseBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable while field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 201807201402473570L;
	/**
	 * 评论数量
	 */
	public String commentnum;
	public int containuser;
	/**
	 * 分享上传时间
	 */
	public String edittime;
	/**
	 * 分享的历史ID
	 */
	public String historyid;
	/**
	 * 点赞数量
	 */
	public String likenum;
	public String playnum;
	/**
	 * 播放时间
	 */
	public String playtime;
	/**
	 * 历史对应的小程序跳转来源
	 */
	public String rfrom;
	/**
	 * 写入历史的日期
	 */
	public String rtime;
	/**
	 * 历史原文标题
	 */
	public String rtitle;
	/**
	 * 历史分享类型 视频/音频/媒文
	 */
	public String rtype;
	/**
	 * 历史的原文链接
	 */
	public String rurl;
	/**
	 * 分享的ID
	 */
	public String shareid;
	/**
	 * 历史所属的小程序标识
	 */
	public String tabletag;
	/**
	 * 分享的媒语内容
	 */
	public String ucontent;
	/**
	 * 用户ID
	 */
	public String userid;
	/**
	 * 头像地址
	 */
	public String userimg;
	/**
	 * 昵称
	 */
	public String usernick;

	/**
	 * The counts here are strings except containuser, which is an int; selectPlay is the only
	 * boolean and defaults to false.
	 */
	public boolean selectPlay;
}
