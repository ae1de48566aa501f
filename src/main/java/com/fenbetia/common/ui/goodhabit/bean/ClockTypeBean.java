/*
 * One habit category; sortid and sortname go into the opened screen's extras.
 */
package com.fenbetia.common.ui.goodhabit.bean;

public class ClockTypeBean {
    public String sortid;
    public String sortname; //钟点分类名称
    public String img2x; //钟点分类对应图标缩略图
    public String img3x; //清单图标
}
