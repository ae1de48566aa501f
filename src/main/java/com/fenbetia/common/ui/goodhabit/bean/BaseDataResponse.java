/*
 * Generic server reply: the BaseResponseBean status plus a list of T in data, which callers read
 * only after DataUtils.isSuccess passes.
 */
package com.fenbetia.common.ui.goodhabit.bean;

import com.fenbetia.common.model.BaseResponseBean;

import java.util.ArrayList;

public class BaseDataResponse<T> extends BaseResponseBean {
    public String timeid; //更新时间戳
    public String edittime; //更新时间软件展示时间
    public String url; //视频或者照片路径，好习惯无此参数
    public String path; //语音文件压缩包路径，直接播放此url里的任意文件即可，名称查表里voiceid字段即可
    public String likenum; //点赞数
    public String playnum; //播放数
    public String commentnum; //评论数
    public ArrayList<T> data;

}
