package com.fenbetia.common.model;

/**
 * 评论Bean
 */

public class CommentBean {

    /**
     * Every field is a string, including edittime; nothing here parses it.
     */
    public String ctext;      //内容
    public String commentid;  //评论Id
    public String usernick;   //用户昵称
    public String userimg;    //用户头像
    public String edittime;   //编辑时间
    public String userid;

}
